package at.infocom.infotemp.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import at.infocom.infotemp.Constants;
import at.infocom.infotemp.R;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.SessionManager;

/**
 * Base of every activity: the session, the fragment container layout (id content), the options
 * menu whose items the screens show, Up as Back, and logout.
 */
public abstract class InfotempParentActivity extends FragmentActivity {

    private static final String TAG = InfotempParentActivity.class.getSimpleName();

    protected SessionManager sessionManager;

    /**
     * Set when the activity was started with the Constants.FINISH_ACTIVITIES extra true; it is then
     * finishing and subclasses stop their onCreate.
     */
    protected boolean finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = SessionManager.getInstance(getApplicationContext());
        // Screens that set a layout of their own replace this one.
        setContentView(R.layout.activity_fragment_container);

        if (getIntent().getBooleanExtra(Constants.FINISH_ACTIVITIES, false)) {
            Log.d(TAG, "Started to finish.");
            finish = true;
            finish();
            return;
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null && !isTaskRoot()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the session, closes the screens down to the timer and the timer itself (started anew
     * with Constants.FINISH_ACTIVITIES, it finishes at once) and opens the login screen.
     */
    public void logoutUser() {
        sessionManager.logoutUser();
        Intent finishIntent = new Intent(this, TimerActivity.class);
        finishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finishIntent.putExtra(Constants.FINISH_ACTIVITIES, true);
        startActivity(finishIntent);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
