package at.infocom.infotemp.pickers;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Date picker dialog preset to the year, month and day of a Calendar.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener listener, Calendar calendar) {
        super(context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
