/*
 * Starting screen: it sets its own layout and then adds an InitFragment to R.id.content on first
 * creation. Back closes the activity, and the options menu is left without the parent's items.
 */
package at.infocom.infotemp.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;

import at.infocom.infotemp.R;
import at.infocom.infotemp.fragments.InitFragment;
import at.infocom.infotemp.fragments.LoginFragment;
import at.infocom.infotemp.utils.Log;

public class InitActivity extends InfotempParentActivity {

    private static final String TAG = InitActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_fragment_container);

        FragmentManager fm = getSupportFragmentManager();
        // No tag lookup is done before the add; the saved-state check alone keeps the fragment
        // from being added twice. The fragment gets LoginFragment.TAG and the login title, but it
        // is added under InitFragment.TAG.
        if (state == null) {
            Log.d(TAG, " onCreate() savedInstanceState is null");
            InitFragment fragment = InitFragment.newInstance(LoginFragment.TAG, getString(R.string.login_title));
            fm.beginTransaction().add(R.id.content, fragment, InitFragment.TAG).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only finishes this activity.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super is not called, so nothing the parent would add to the menu is added here;
        // returning true still lets the menu be shown.
        return true;
    }
}
