/*
 * Renders one row per day of a month from CalendarMonth items. Each row shows a background for
 * weekend or weekday, the day name and number, the entered time total, an over- or undertime badge
 * with an indicator, absence-type icons, an approved marker, free-day text and a record count.
 * What a tap does depends on the entered total. A day at "00:00" opens a new WORK record for that
 * date, but only when manual reporting is allowed. Any other day replaces the month list with the
 * day list for that date.
 */
package at.infocom.infotemp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.infocom.infotemp.R;
import at.infocom.infotemp.activities.CalendarDayListActivity;
import at.infocom.infotemp.activities.CalendarMonthListActivity;
import at.infocom.infotemp.activities.RecordActivity;
import at.infocom.infotemp.beans.CalendarMonth;
import at.infocom.infotemp.beans.Record;
import at.infocom.infotemp.enums.RecordType;
import at.infocom.infotemp.utils.DateTimeHelper;

import java.util.List;

public class CalendarMonthListAdapter extends ArrayAdapter {

    private Context context;
    private int resource;
    private LayoutInflater inflater;

    /**
     * Matched exactly against getReportSum, so only the string "00:00" counts as a day with
     * nothing entered.
     */
    private static final String ZERO_TIME = "00:00";
    private static final String EMPTY = "";

    public CalendarMonthListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each row is inflated anew with convertView unused, so every visibility and color set
        // below starts from the layout defaults.
        View root = inflater.inflate(resource, null);
        final CalendarMonth calendarMonth = (CalendarMonth) getItem(position);
        TextView dayNumberTextView = root.findViewById(R.id.dayNumber);
        TextView dayTextView = root.findViewById(R.id.dayName);
        //Entered Time
        TextView enteredTimeTextView = root.findViewById(R.id.enteredTime);
        //Free Day
        TextView freeDayTextView = root.findViewById(R.id.freeDay);
        //Remaining time
        TextView remainingTimeTextView = root.findViewById(R.id.remainingTime);
        //Records
        TextView recordsCountTextView = root.findViewById(R.id.recordsCount);

        TextView iconVacation = root.findViewById(R.id.absenceTypeVacation);
        TextView iconOvertime = root.findViewById(R.id.absenceTypeOvertime);
        TextView iconUnpaidVacation = root.findViewById(R.id.absenceTypeUnpaidVacation);
        TextView iconIllness = root.findViewById(R.id.absenceTypeIllness);
        LinearLayout indicator = root.findViewById(R.id.indicator);

        // The cast requires the context to be a CalendarMonthListActivity; the click handlers
        // below rely on the same cast.
        CalendarMonthListActivity activity = (CalendarMonthListActivity) context;

        // Weekend days get calendar_background_color and weekdays get the gray variant.
        if (DateTimeHelper.isWeekend(calendarMonth.getDate()))
            root.setBackgroundResource(R.color.calendar_background_color);
        else
            root.setBackgroundResource(R.color.calendar_background_color_gray);

        dayTextView.setText(DateTimeHelper.getDayName(calendarMonth.getDate()));
        dayNumberTextView.setText(DateTimeHelper.getDayNumber(calendarMonth.getDate()));
        enteredTimeTextView.setText(calendarMonth.getReportSum());
        // All four absence icons start hidden, and the report-type checks further down show only
        // the matching ones.
        iconVacation.setVisibility(View.GONE);
        iconOvertime.setVisibility(View.GONE);
        iconUnpaidVacation.setVisibility(View.GONE);
        iconIllness.setVisibility(View.GONE);

        // A day with no entered time hides the indicator and the record count and uses the plain
        // time color.
        if (calendarMonth.getReportSum().equals(ZERO_TIME)) {
            enteredTimeTextView.setTextColor(context.getResources().getColor(R.color.calendar_time_color));
            indicator.setVisibility(View.GONE);
            recordsCountTextView.setVisibility(View.GONE);

            // Without manual-report permission, an empty day gets no click listener and does
            // nothing when tapped.
            if (((CalendarMonthListActivity) context).getSessionManager().isAllowedManualReport())
            {
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new record carries only the day's date and approval "0"; the WORK
                        // type travels separately in TYPE_ARG.
                        Record record = new Record();
                        record.setFromDate(DateTimeHelper.getDateString(calendarMonth.getDate()));
                        record.setApproved("0");
                        Intent intent = new Intent(context, RecordActivity.class);
                        intent.putExtra(RecordActivity.TYPE_ARG, RecordType.WORK.name());
                        intent.putExtra("data", record);
                        ((CalendarMonthListActivity) context).getCalendarMonthListFragment().startActivityForResult(intent, 1);
                    }
                });
            }
        } else {
            enteredTimeTextView.setTextColor(context.getResources().getColor(R.color.calendar_white_color));
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date is passed in API format under "selectedDate"; the month activity
                    // finishes before the day list starts, so it is not left on the back stack
                    // behind it.
                    Intent intent = new Intent(context, CalendarDayListActivity.class);
                    intent.putExtra("selectedDate", DateTimeHelper.getDateAPIString(calendarMonth.getDate()));
                    ((Activity) context).finish();
                    ((Activity) context).startActivity(intent);
                }
            });
        }

        // If both values are empty, the badge and indicator are hidden. Undertime takes precedence
        // and is shown with "-" in red, for example "00:45" becomes "-00:45". Otherwise overtime
        // is shown with "+", for example "+01:30". On an empty day the indicator was already
        // hidden above, and it stays hidden here.
        if (calendarMonth.getOvertime().equals(EMPTY) && calendarMonth.getUndertime().equals(EMPTY)) {
            remainingTimeTextView.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        } else {
            if (!calendarMonth.getUndertime().equals(EMPTY)) {
                remainingTimeTextView.setText("-" + calendarMonth.getUndertime());
                remainingTimeTextView.setBackgroundColor(context.getResources().getColor(R.color.calendar_red_color));
                indicator.setBackgroundColor(context.getResources().getColor(R.color.calendar_red_color));
            } else {
                remainingTimeTextView.setText("+" + calendarMonth.getOvertime());
            }
        }
        // The approved marker is hidden whenever areApproved returns false.
        if (!calendarMonth.areApproved()) {
            View approved = root.findViewById(R.id.approved);
            approved.setVisibility(View.GONE);
        }

        // These are substring checks on the report-type text. The vacation check looks for U
        // immediately followed by a double quote, so a "UF" entry alone does not match it, while
        // "K" matches any text containing that letter.
        if (calendarMonth.getReportTypes().contains("U\""))
            iconVacation.setVisibility(View.VISIBLE);
        if (calendarMonth.getReportTypes().contains("ZA"))
            iconOvertime.setVisibility(View.VISIBLE);
        if (calendarMonth.getReportTypes().contains("UF"))
            iconUnpaidVacation.setVisibility(View.VISIBLE);
        if (calendarMonth.getReportTypes().contains("K"))
            iconIllness.setVisibility(View.VISIBLE);

        // Free-day text and record count are set whether the day is empty or not, although the
        // count view is hidden on empty days.
        freeDayTextView.setText(calendarMonth.getFreeDay());
        recordsCountTextView.setText(calendarMonth.getReportsItems());
        return root;
    }
}
