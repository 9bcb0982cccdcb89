/*
 * Shows the pause entries passed in the intent extra "pauseData" in a PauseMetadataListFragment,
 * and lets the user add one through the menu. The add item's visibility depends on the
 * PAUSE_APPROVED extra and on the session's manual-report permission. As a picker dialog listener,
 * it writes the result of the time pickers with ids 5 and 6 into the dialog's target TextView as a
 * formatted time.
 */
package at.infocom.infotemp.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.infocom.infotemp.R;
import at.infocom.infotemp.fragments.PauseMetadataListFragment;
import at.infocom.infotemp.fragments.ProjectListFragment;
import at.infocom.infotemp.pickers.PickerFragmentDialog;
import at.infocom.infotemp.utils.DateTimeHelper;
import at.infocom.infotemp.utils.Log;

import java.util.ArrayList;

public class PauseMetadataListActivity extends InfotempParentActivity implements PickerFragmentDialog.PickerFragmentDialogListener {
    private static final String TAG = PauseMetadataListActivity.class.getSimpleName();

    /**
     * Intent extra key; the value "1" hides the add-pause item.
     */
    public static final String PAUSE_APPROVED = "pauseApproved";

    private PauseMetadataListFragment pauseMetadataListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.pause_metadata_title));

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (savedInstanceState == null) {
            Log.d(TAG, " onCreate() savedInstanceState is null");

            // The list is passed on unchanged; it is null when the extra is absent.
            ArrayList pauseData = getIntent().getParcelableArrayListExtra("pauseData");

            pauseMetadataListFragment = PauseMetadataListFragment.newInstance(PauseMetadataListFragment.TAG, getString(R.string.pause_metadata_title), pauseData);

            if (fragmentManager.findFragmentByTag(ProjectListFragment.TAG) == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content, pauseMetadataListFragment, PauseMetadataListFragment.TAG).commit();
            }
        } else {
            // After recreation, the restored fragment is found by tag instead of building a new
            // one.
            pauseMetadataListFragment = (PauseMetadataListFragment) fragmentManager.findFragmentByTag(PauseMetadataListFragment.TAG);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // findItem below needs the menu from super to hold add_pause_menu_button, or it returns
        // null.
        super.onCreateOptionsMenu(menu);

        String pauseApproved = null;
        if (getIntent().getExtras()!=null){
            pauseApproved = getIntent().getExtras().getString(PAUSE_APPROVED);
        }

        // Cases: "1" hides the item; any other non-null value leaves its visibility as it is; no
        // extras or no value shows it.
        if (pauseApproved != null){
            if (pauseApproved.equals("1")){
                menu.findItem(R.id.add_pause_menu_button).setVisible(false);
            }
        }else {
            menu.findItem(R.id.add_pause_menu_button).setVisible(true);
        }

        // Checked last, so lacking the manual-report permission hides the item in every case.
        if (!sessionManager.isAllowedManualReport()) {
            menu.findItem(R.id.add_pause_menu_button).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.add_pause_menu_button) {
            // Adding a pause is left to the fragment.
            pauseMetadataListFragment.newPause();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        PickerFragmentDialog pickerFragmentDialog = (PickerFragmentDialog) dialog;
        // May be null, in which case the time branch changes nothing.
        TextView targetView = (TextView) pickerFragmentDialog.getTargetView();

        Log.d(TAG, "Positive click: ");

        switch (pickerFragmentDialog.getDialogId()) {

            // time picker dialogs
            case 5:
            case 6:
                if (targetView != null) {
                    // The picked Date is turned into milliseconds and formatted by DateTimeHelper
                    // before it replaces the view's text.
                    long resultInMillis = pickerFragmentDialog.getResult().getTime();
                    String timeString = DateTimeHelper.getTimeString(resultInMillis);
                    targetView.setText(timeString);
                }

                break;

            default:
                Log.d(TAG, "Anonymous dialog.");
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    public PauseMetadataListFragment getPauseMetadataListFragment() {
        return pauseMetadataListFragment;
    }
}
