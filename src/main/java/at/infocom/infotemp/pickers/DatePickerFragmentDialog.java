/*
 * A date picker dialog fragment whose choice is kept in the shared calendar field of
 * PickerFragmentDialog. The dialog is preset from the target text in DATE_FORMAT, or today if that
 * text is missing or does not parse. The Select button first copies the picker's date into
 * calendar through getDateTime and then tells the host listener, so the host reads the chosen
 * date; Cancel only notifies the listener.
 */
package at.infocom.infotemp.pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import at.infocom.infotemp.R;
import at.infocom.infotemp.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragmentDialog extends PickerFragmentDialog implements DatePickerDialog.OnDateSetListener {
    private static final String TAG = DatePickerFragmentDialog.class.getSimpleName();
    MyDatePickerDialog myDp;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String dateOrTimePreselectedValue = null;
        if (getArguments() != null) {
            // The id is stored in the arguments as a string, so it is converted back here; a value
            // that is not a number would throw.
            dialogId = Integer.valueOf(getArguments().getString(DIALOG_ID_ARG));
            pickerType = PickerFragmentDialog.PickerType.DATE_PICKER;

            Log.d(TAG, "USER_ID of this dialog: " + dialogId);

            dateOrTimePreselectedValue = getArguments().getString(DIALOG_PRESELECTED_VALUE);
            initTargetView(getArguments().getInt(DIALOG_TARGET_VIEW_ID));
        }

        calendar = Calendar.getInstance();

        Log.d(TAG, "Dialog created");

        if (dateOrTimePreselectedValue != null) {
            // This parser is lenient by default, so out-of-range text such as day 32 rolls over
            // instead of failing.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            try {
                calendar.setTime(sdf.parse(dateOrTimePreselectedValue));
            } catch (ParseException e) {
                Log.d(TAG, "Can't preselect value for picker, current date is used.");
            }
        }

        myDp = new MyDatePickerDialog(getActivity(), this, calendar);

        myDp.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.select_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Must run before the listener call, because the host reads the result from
                // calendar and it would otherwise still hold the preset date.
                getDateTime();
                mListener.onDialogPositiveClick(DatePickerFragmentDialog.this);

            }
        });
        myDp.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mListener.onDialogNegativeClick(DatePickerFragmentDialog.this);

            }
        });


        return myDp;
    }

    /**
     * Left empty because the result is read when Select is clicked instead of through this
     * callback.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    public Calendar getDateTime() {
        // Only year, month and day are replaced, so hour and minute stay as they were. DatePicker
        // and Calendar both count months from zero, so the month passes through unchanged.
        calendar.set(myDp.getDatePicker().getYear(), myDp.getDatePicker().getMonth(), myDp.getDatePicker().getDayOfMonth());
        Log.d(TAG, "My Date Set: " + myDp.getDatePicker().getYear() + " " + myDp.getDatePicker().getMonth() + " " + myDp.getDatePicker().getDayOfMonth());
        return calendar;
    }
}
