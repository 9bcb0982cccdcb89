/*
 * A time picker dialog that keeps a Calendar in step with the hour and minute the user turns to.
 * The first constructor creates its own Calendar, while the second keeps the caller's Calendar
 * object, so every change made in onTimeChanged is visible to that caller.
 */
package at.infocom.infotemp.pickers;

import android.content.Context;
import android.widget.TimePicker;

import at.infocom.infotemp.utils.Log;

import java.util.Calendar;

public class MyTimePickerDialog extends TimePickerDialogCore {
    private final static String TAG = MyTimePickerDialog.class.getSimpleName();
    private Calendar calendar;

    public MyTimePickerDialog(
            Context context, TimePickerDialogCore.OnTimeSetListener callBack, int hourOfDay, int minutes, boolean is24HourView
    ) {

        super(context, callBack, hourOfDay, minutes, is24HourView);
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minutes);
    }

    public MyTimePickerDialog(Context context, TimePickerDialogCore.OnTimeSetListener callBack, Calendar calendar, boolean is24HourView) {
        super(context, callBack, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24HourView);
        // Stores the reference, not a copy, so the caller sees each update.
        this.calendar = calendar;
    }

    public void onTimeChanged(TimePicker view, int hourOfDay, int minutes) {
        // The parent is updated first; this class then sets only hour and minute, leaving the date
        // fields of calendar untouched.
        super.onTimeChanged(view, hourOfDay, minutes);
        Log.d(TAG, "onTimeChanged() " + hourOfDay + ":" + minutes);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minutes);
    }


}
