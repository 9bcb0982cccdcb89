/*
 * Static helpers for the user interface: toasts that can be tinted green or red for a good or bad
 * result, hiding the soft keyboard of the focused view, and asking for location and storage
 * permissions through the Dexter library.
 */
package at.infocom.infotemp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import at.infocom.infotemp.R;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class UIHelper {

    /**
     * Below API level 30 the toast's own view is looked up and its message text is tinted, green
     * when correct is true and red otherwise; from level 30 on that step is skipped and the toast
     * keeps its default colors.
     */
    public static void showToast(Context context, String msg, int duration, boolean correct) {
        Toast toast = Toast.makeText(context, msg, duration);
        if(Build.VERSION.SDK_INT < 30) {
            View view = toast.getView();
            TextView text = (TextView) view.findViewById(android.R.id.message);
            if (correct) {
                text.setTextColor(context.getResources().getColor(R.color.calendar_green_color));
            } else {
                text.setTextColor(context.getResources().getColor(R.color.calendar_red_color));
            }
        }
        toast.show();
    }

    public static void showDefaultShortToast(Context context, String text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null && activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Requests coarse location, fine location and external-storage write together; the result
     * report is not used, and when a rationale would be shown the request simply continues without
     * any explanation to the user.
     */
    public static void showPermissionDialog(Activity activity){
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) { }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }
}
