package at.infocom.infotemp.pickers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import at.infocom.infotemp.utils.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Base class for the date and time pickers. The arguments hold the id, type, target view id and
 * preselected text, so the dialog can be rebuilt after recreation. The targetView field is not
 * kept across recreation; initTargetView restores it.
 */
abstract public class PickerFragmentDialog extends DialogFragment {
    public static final String DATE_FORMAT = "dd.MM.yyyy";
    public static final String TIME_FORMAT = "HH:mm";
    protected final static String DIALOG_ID_ARG = "DIALOG_ID_ARG";
    protected final static String DIALOG_PRESELECTED_VALUE = "DIALOG_PRESELECTED_VALUE";
    protected static final String DIALOG_TARGET_VIEW_ID = "DIALOG_TARGET_VIEW_ID";
    private static final String DIALOG_PICKER_TYPE = "DIALOG_PICKER_TYPE";
    private static final String TAG = PickerFragmentDialog.class.getSimpleName();
    protected PickerFragmentDialogListener mListener;
    protected PickerType pickerType;
    protected int dialogId;
    protected Calendar calendar;
    private View targetView;

    /**
     * @param dialogId    Used to distinguish views using a picker.
     * @param pickerType  Which type of picker is used.
     * @param targetView  TextView used for picker.
     * @return Picker instance of the type given by pickerType.
     */
    public static PickerFragmentDialog newInstance(int dialogId, PickerType pickerType, View targetView) {
        Log.d(TAG, "New instance of PickerFragmentDialog");

        PickerFragmentDialog pickerFragmentDialog;
        // Any type other than TIME_PICKER yields a date picker.
        if (pickerType == PickerType.TIME_PICKER) {
            pickerFragmentDialog = new TimePickerFragmentDialog();
        } else {
            pickerFragmentDialog = new DatePickerFragmentDialog();
        }

        // Set directly on the instance; it is lost when the fragment is recreated.
        pickerFragmentDialog.targetView = targetView;

        Bundle args = new Bundle();
        // Stored as a string; the subclasses read it back with Integer.valueOf.
        args.putString(DIALOG_ID_ARG, String.valueOf(dialogId));
        args.putString(DIALOG_PICKER_TYPE, pickerType.toString());
        args.putInt(DIALOG_TARGET_VIEW_ID, targetView.getId());
        // targetView must be a TextView. Its current text becomes the preselected value that the
        // subclass tries to parse.
        args.putString(DIALOG_PRESELECTED_VALUE, ((TextView) targetView).getText().toString());
        pickerFragmentDialog.setArguments(args);

        return pickerFragmentDialog;
    }

    /**
     * Method which set TextView in Form layout to be used for picker.
     *
     * @param fragment  Fragment whose FragmentManager shows the picker.
     * @param layout 	Layout which is used to find the TextView.
     * @param viewId 	Unique id of the TextView.
     * @param dialogId 	Used to distinguish views using a picker.
     * @param pickerType Which type of picker is used.
     * @param value     Initial text of the TextView.
     */
    public static TextView pickerTextView(
            final Fragment fragment, final View layout, int viewId, final int dialogId, final PickerType pickerType, String value
    ) {
        final TextView textItem = layout.findViewById(viewId);
        textItem.setText(value);

        // Each click creates a new dialog. The tag joins type and id, e.g. "TIME_PICKER3".
        textItem.setOnClickListener(

                new View.OnClickListener() {

                    public void onClick(View v) {
                        // Only show the picker while the fragment has a FragmentManager

                        if (fragment.getFragmentManager() != null) {
                            FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();

                            PickerFragmentDialog dialog = PickerFragmentDialog.newInstance(dialogId, pickerType, textItem);
                            dialog.show(fragmentTransaction, pickerType.toString() + dialogId);
                        }
                    }
                }
        );

        return textItem;
    }

    /**
     * The listener is the host activity, not the calling fragment; an activity without the
     * interface fails here at attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            mListener = (PickerFragmentDialogListener) activity;
        } catch (ClassCastException e) {
            // The host activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement PickerFragmentDialogListener");
        }
    }

    /**
     * The format is used only for the log line; the calendar time is returned as it is.
     */
    public Date getResult() {
        String dateFormat = "HH:mm dd. MM. yyyy";

        if (getArguments() != null) {
            Log.d(TAG, "getResult() USER_ID of this dialog: " + dialogId + ", dialog type: " + pickerType);
            dateFormat = PickerType.DATE_PICKER == pickerType ? "dd. MM. yyyy" : TIME_FORMAT;
        }

        DateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Log.d(TAG, "getResult() " + sdf.format(calendar.getTime()));
        return calendar.getTime();
    }

    public int getDialogId() {
        return dialogId;
    }

    public View getTargetView() {
        return targetView;
    }

    /**
     * Only runs while targetView is null, i.e. after recreation. The id is looked up in the whole
     * activity, so it must be unique there; if no match is found, targetView stays null.
     */
    protected void initTargetView(int targetViewId) {
        // Used when activity was destroyed and dialog reopened and we need to obtain targetView from activity
        if (targetView == null && getActivity() != null) {
            targetView = getActivity().findViewById(targetViewId);
        }
    }

    @Override
    public abstract Dialog onCreateDialog(Bundle savedInstanceState);

    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface PickerFragmentDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    public enum PickerType {DATE_PICKER, TIME_PICKER}
}
