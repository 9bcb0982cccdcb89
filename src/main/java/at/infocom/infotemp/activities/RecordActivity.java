/*
 * Hosts one record screen whose RecordType comes, as an enum name, from the TYPE_ARG extra of the
 * launching intent, and titles the activity after that type. On first creation it places a
 * RecordFragment in the content container, tagged with the type name. It also receives picker
 * dialog callbacks and writes the picked value, formatted as a date or a time, into the dialog's
 * target TextView, with the format chosen by dialog id.
 */
package at.infocom.infotemp.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import at.infocom.infotemp.R;
import at.infocom.infotemp.enums.RecordType;
import at.infocom.infotemp.fragments.RecordFragment;
import at.infocom.infotemp.pickers.PickerFragmentDialog;
import at.infocom.infotemp.utils.DateTimeHelper;
import at.infocom.infotemp.utils.Log;

public class RecordActivity extends InfotempParentActivity implements PickerFragmentDialog.PickerFragmentDialogListener {
    /**
     * Record argument key.
     */
    public final static String TYPE_ARG = "TYPE";

    private static final String TAG = RecordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, " onCreate()");
        setContentView(R.layout.activity_fragment_container);

        if (getIntent().getExtras() != null) {
            // Enum.valueOf throws if the extra is missing (NullPointerException) or does not match
            // a RecordType constant (IllegalArgumentException), so callers must pass
            // RecordType.name().
            RecordType type = RecordType.valueOf(getIntent().getExtras().getString(TYPE_ARG));

            Log.d(TAG, "Record argument (type): " + type.name());

            setTitle(getString(RecordType.getResourceId(type)));


            // Runs only on first creation; after a configuration change the fragment manager
            // restores the fragment itself, and adding another would stack a second copy.
            if (savedInstanceState == null) {
                Log.d(TAG, " onCreate() savedInstanceState is null");
                RecordFragment recordFragment = RecordFragment.newInstance(type.name(), getString(R.string.record_title));
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The tag lookup is a second guard against placing a duplicate fragment under the
                // same type name.
                if (fragmentManager.findFragmentByTag(type.name()) == null) {
                    // replace removes whatever fragment currently occupies R.id.content before
                    // adding this one.
                    fragmentManager.beginTransaction()
                            .replace(R.id.content, recordFragment, type.name())
                            .commit();
                }
            }
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        PickerFragmentDialog pickerFragmentDialog = (PickerFragmentDialog) dialog;
        // The cast assumes the picker was opened on a TextView; any other target view type throws
        // ClassCastException here.
        TextView textView = (TextView) pickerFragmentDialog.getTargetView();

        Log.d(TAG, "Positive click: ");
        // Ids 1 and 2 are date pickers and ids 3 to 6 are time pickers; any other id is only
        // logged and the target view is left unchanged.
        switch (pickerFragmentDialog.getDialogId()) {
            // date pickers
            case 1:
            case 2:
                textView.setText(DateTimeHelper.getDateString(pickerFragmentDialog.getResult()));
                break;
            // time pickers
            case 3:
            case 4:
            case 5:
            case 6:
                textView.setText(DateTimeHelper.getTimeString(pickerFragmentDialog.getResult()));
                break;
            default:
                Log.d(TAG, "Anonymous dialog.");
        }
    }

    /**
     * Cancelling a picker leaves the target view's existing text as it was.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }
}
