/*
 * Starts the timer screen: it asks for location and storage permissions through Dexter, then
 * places a TimerFragment in the content container on first creation. Setup stops entirely when the
 * inherited finish flag is already set.
 */
package at.infocom.infotemp.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import at.infocom.infotemp.R;
import at.infocom.infotemp.fragments.TimerFragment;
import at.infocom.infotemp.utils.Log;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class TimerActivity extends InfotempParentActivity {
    private static final String TAG = TimerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited flag is set, neither permissions nor the fragment are set up.
        if(finish)
            return;
        // The permission check runs asynchronously, and the fragment is added right after it
        // without waiting; the report in onPermissionsChecked is ignored, so denial does not stop
        // the timer screen.
        Dexter.withActivity(this)
                .withPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system permission prompt without showing any
                        // rationale UI first.
                        token.continuePermissionRequest();
                    }
                }).check();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Only on first creation; a recreated activity gets its fragment back from the fragment
        // manager.
        if (savedInstanceState == null) {
            Log.d(TAG, " onCreate() savedInstanceState is null");
            TimerFragment timerFragment = TimerFragment.newInstance(TimerFragment.TAG, getString(R.string.timer_title));
            if (fragmentManager.findFragmentByTag(TimerFragment.TAG) == null) {
                // Uses add rather than replace, and commitAllowingStateLoss avoids an
                // IllegalStateException if state was already saved, at the cost of losing this
                // transaction on restore.
                fragmentManager.beginTransaction()
                        .add(R.id.content, timerFragment, TimerFragment.TAG)
                        .commitAllowingStateLoss();
            }
        }
    }
}
