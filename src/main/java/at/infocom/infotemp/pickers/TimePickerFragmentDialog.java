/*
 * A time picker dialog fragment that shares the calendar field of PickerFragmentDialog with
 * MyTimePickerDialog. The dialog is preset from the target text in TIME_FORMAT, or the current
 * time if that text is missing or does not parse, and runs in 24-hour mode. The Select button
 * reads the picker's hour and minute into calendar through getDateTime before notifying the host
 * listener; Cancel only notifies.
 */
package at.infocom.infotemp.pickers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import at.infocom.infotemp.R;
import at.infocom.infotemp.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerFragmentDialog extends PickerFragmentDialog implements TimePickerDialogCore.OnTimeSetListener {
    private static final String TAG = TimePickerFragmentDialog.class.getSimpleName();
    MyTimePickerDialog myTp;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String dateOrTimePreselectedValue = null;
        if (getArguments() != null) {
            dialogId = Integer.valueOf(getArguments().getString(DIALOG_ID_ARG));
            pickerType = PickerType.TIME_PICKER;

            Log.d(TAG, "USER_ID of this dialog: " + dialogId);

            dateOrTimePreselectedValue = getArguments().getString(DIALOG_PRESELECTED_VALUE);
            initTargetView(getArguments().getInt(DIALOG_TARGET_VIEW_ID));

        }

        calendar = Calendar.getInstance();

        Log.d(TAG, "Dialog created");

        if (dateOrTimePreselectedValue != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
            try {
                // A value parsed from HH:mm also replaces the date with the parser's default day,
                // so after a successful preset calendar no longer holds today's date.
                calendar.setTime(sdf.parse(dateOrTimePreselectedValue));
            } catch (ParseException e) {
                Log.d(TAG, "Can't preselect value for picker, current time is used.");
            }
        }

        // The same calendar object is passed in, so the dialog's onTimeChanged updates it directly
        // as the user scrolls.
        myTp = new MyTimePickerDialog(getActivity(), this, calendar, true);
        myTp.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.select_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reads the picker again so calendar holds the shown time even if no change
                // callback ran.
                getDateTime();
                mListener.onDialogPositiveClick(TimePickerFragmentDialog.this);
            }
        });
        myTp.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mListener.onDialogNegativeClick(TimePickerFragmentDialog.this);
            }
        });

        return myTp;
    }

    /**
     * Left empty; the time is taken when Select is clicked rather than here.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
    }

    public Calendar getDateTime() {
        // Sets only hour and minute; the date part of calendar is kept as it is.
        calendar.set(Calendar.HOUR_OF_DAY, myTp.getTimePicker().getCurrentHour());
        calendar.set(Calendar.MINUTE, myTp.getTimePicker().getCurrentMinute());
        return calendar;
    }

}
