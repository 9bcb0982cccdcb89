package at.infocom.infotemp.pickers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * Alert dialog holding a TimePicker. OK hands the picked hour and minute to the OnTimeSetListener;
 * cancel only closes the dialog. Subclasses follow the picker through onTimeChanged.
 */
public class TimePickerDialogCore extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker timePicker, int hourOfDay, int minute);
    }

    private final TimePicker timePicker;
    private final OnTimeSetListener listener;

    public TimePickerDialogCore(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context);
        this.listener = listener;

        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setHour(hourOfDay);
        timePicker.setMinute(minute);
        // Set after the preset values, so onTimeChanged is not called while subclasses are built.
        timePicker.setOnTimeChangedListener(this);
        setView(timePicker);

        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            timePicker.clearFocus();
            listener.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute());
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    }

    public TimePicker getTimePicker() {
        return timePicker;
    }
}
