/*
 * Drives the calendar screens through AppDriver and checks what they show. Two tests go through
 * the real screens: one pages through months and sends a record for an empty day, the other edits
 * that kind of record from the day list. Both expect the month row to show the new sums
 * afterwards. The other two tests clear a list's adapter and fill it with hand-built beans, then
 * render rows with getView to check the display rules. openCalendar always lands on the current
 * month, so a day from firstOfLastMonth needs exactly one "previous" click before row() can reach
 * it.
 */
package at.infocom.infotemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import at.infocom.infotemp.activities.CalendarDayListActivity;
import at.infocom.infotemp.activities.CalendarMonthListActivity;
import at.infocom.infotemp.activities.RecordActivity;
import at.infocom.infotemp.adapters.CalendarDayListAdapter;
import at.infocom.infotemp.adapters.CalendarMonthListAdapter;
import at.infocom.infotemp.beans.CalendarMonth;
import at.infocom.infotemp.beans.Record;

/**
 * A fixed screen size keeps the month list's visible range the same on every run, and row()
 * depends on that range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CalendarTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    /** The month pages across the year's end; an empty day takes a new record, which then shows with its sums. */
    @Test
    public void monthPagesAndShowsRecordSentForEmptyDay() {
        openCalendar("anna.berger@huberbau.example", "anna2026");
        // rebuilt by the system, the screen loads its month again
        app.restore();
        // The month list has one row per day, so a 30-day month gives 30 rows.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), list("calendar_month_list").getCount());
        // This test uses a Saturday and dayListRecordIsEditedAndReplaced uses a Sunday, so the two
        // tests' records never share a day.
        Calendar day = firstOfLastMonth(Calendar.SATURDAY);
        app.click("previous");
        assertEquals(label(day), app.text("dateLabel"));
        assertEquals(day.getActualMaximum(Calendar.DAY_OF_MONTH), list("calendar_month_list").getCount());

        // 08:00 to 11:30 enters 03:30 of work. The row is expected to show that span, a count of
        // 1, and the same span as +03:30 remaining.
        sendNewRecord(day, 8, 0, 11, 30);
        assertEquals(CalendarMonthListActivity.class, app.top().getClass());
        View row = row(day);
        assertEquals("03:30", text(row, R.id.enteredTime));
        assertEquals("1", text(row, R.id.recordsCount));
        assertEquals("+03:30", text(row, R.id.remainingTime));

        // A filled row opens the day list, whose title is "Calendar" followed by the date in
        // dd.MM.yyyy.
        row.performClick();
        app.settle();
        assertEquals(CalendarDayListActivity.class, app.top().getClass());
        assertEquals("Calendar " + shown(day), app.top().getTitle().toString());
        // The duration column reads "start - end / pause". No pause was entered, so the pause
        // shows 00:00.
        assertEquals("08:00 - 11:30 / 00:00", text(app.find("Office and planning").getRootView(), R.id.duration));

        // next and previous across the year's end
        app.menu("home");
        Calendar month = Calendar.getInstance();
        // Each pass moves the calendar and the screen one month forward together, until January.
        // From October that takes three clicks; in January it takes none.
        for (; month.get(Calendar.MONTH) != Calendar.JANUARY; month.add(Calendar.MONTH, 1)) {
            app.click("next");
        }
        assertEquals(label(month), app.text("dateLabel"));
        assertEquals("01", text(list("calendar_month_list").getView(0, null, null), R.id.dayNumber));
        // One step back from January is December, which has 31 rows.
        app.click("previous");
        month.add(Calendar.MONTH, -1);
        assertEquals(label(month), app.text("dateLabel"));
        assertEquals(31, list("calendar_month_list").getCount());
    }

    /** A record of the day list opens for editing; the saved edit is stored and replaces its row. */
    @Test
    public void dayListRecordIsEditedAndReplaced() {
        openCalendar("anna.berger@huberbau.example", "anna2026");
        Calendar day = firstOfLastMonth(Calendar.SUNDAY);
        app.click("previous");
        // 13:00 to 15:00 is sent first, so the edit below has a stored record to change.
        sendNewRecord(day, 13, 0, 15, 0);
        row(day).performClick();
        app.settle();

        // Clicking the row's project text opens that record in RecordActivity.
        app.click("Office and planning");
        assertEquals(RecordActivity.class, app.top().getClass());
        assertEquals(shown(day), app.text("dateFromText"));
        assertEquals("13:00", app.text("timeFromText"));
        // Moving the end to 16:30 makes the record 13:00 to 16:30, which is 03:30.
        app.pick("timeToText", "16:30");
        app.click("sendLayoutButton");
        app.click("Yes");

        // The day list still holds one row after the save, so the edit replaced the record and did
        // not add a second one.
        assertEquals(CalendarDayListActivity.class, app.top().getClass());
        assertEquals(1, list("calendar_day_list").getCount());
        assertEquals("13:00 - 16:30 / 00:00", text(app.find("Office and planning").getRootView(), R.id.duration));

        app.menu("home");
        assertEquals(CalendarMonthListActivity.class, app.top().getClass());
        // Home shows the current month again, so one more "previous" click is needed to reach the
        // day.
        app.click("previous");
        assertEquals("03:30", text(row(day), R.id.enteredTime));
        assertEquals("1", text(row(day), R.id.recordsCount));
    }

    /** Month rows: approval, undertime before overtime, absence marks by report type, empty days; refresh. */
    @Test
    public void monthRowRules() throws Exception {
        openCalendar("anna.berger@huberbau.example", "anna2026");
        CalendarMonthListAdapter adapter = list("calendar_month_list");
        // Clearing the adapter and adding beans makes getView render only these four rows,
        // whatever the server returned.
        adapter.clear();
        adapter.add(month("2026-11-02", "{reports_sum:'08:00',reports_items:'1',reports_approved:'1',overtime:'00:30',report_types:[]}"));
        adapter.add(month("2026-11-03", "{reports_sum:'06:30',reports_items:'2',reports_approved:'',overtime:'00:10',undertime:'01:30',report_types:['UF']}"));
        adapter.add(month("2026-11-04", "{reports_sum:'00:00',reports_items:'0',reports_approved:'1',report_types:['U']}"));
        adapter.add(month("2026-11-07", "{reports_sum:'08:00',reports_items:'2',reports_approved:'1',report_types:['K','ZA'],free_day:'Weekend'}"));

        // reports_approved '1' shows the approved mark, and overtime 00:30 shows as +00:30.
        View approved = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, approved.findViewById(R.id.approved).getVisibility());
        assertEquals("+00:30", text(approved, R.id.remainingTime));
        assertMarks(approved, false, false, false, false);

        // This row has both overtime 00:10 and undertime 01:30, and it is expected to show -01:30,
        // so undertime takes precedence. Type 'UF' sets only the unpaid mark.
        View under = adapter.getView(1, null, null);
        assertEquals(View.GONE, under.findViewById(R.id.approved).getVisibility());
        assertEquals("-01:30", text(under, R.id.remainingTime));
        assertMarks(under, false, false, true, false);

        // Zero items hides both the count and the remaining time. Type 'U' sets only the vacation
        // mark.
        View empty = adapter.getView(2, null, null);
        assertEquals(View.GONE, empty.findViewById(R.id.approved).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.remainingTime).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recordsCount).getVisibility());
        assertMarks(empty, true, false, false, false);

        // Types 'K' and 'ZA' set the illness and overtime marks, and free_day text appears in the
        // freeDay view.
        View weekend = adapter.getView(3, null, null);
        assertEquals("Weekend", text(weekend, R.id.freeDay));
        assertMarks(weekend, false, true, false, true);

        // an empty day opens a new work record for its date
        empty.performClick();
        app.settle();
        assertEquals(RecordActivity.class, app.top().getClass());
        assertEquals("04.11.2026", app.text("dateFromText"));
        assertTrue(app.find("sendLayoutButton").isShown());

        // back without sending keeps the rows; the menu's refresh loads the month again
        app.back();
        // Backing out without sending leaves the hand-filled adapter alone. Only refresh reloads
        // the month, with one row per day.
        assertEquals(4, adapter.getCount());
        app.menu("refresh_project_menu_button");
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), adapter.getCount());

        // without manual reports an empty day opens nothing
        openCalendar("lukas.steiner@huberbau.example", "lukas2026");
        CalendarMonthListAdapter lukas = list("calendar_month_list");
        lukas.clear();
        lukas.add(month("2026-11-04", "{reports_sum:'00:00',reports_items:'0'}"));
        // For this user an empty day gets no click listener at all.
        assertFalse(lukas.getView(0, null, null).hasOnClickListeners());
    }

    /** Day rows and the record they open: default project, absence label, pause, approval, order, read-only. */
    @Test
    public void dayRowRules() throws Exception {
        app.login("anna.berger@huberbau.example", "anna2026");
        // Starting the day list directly with selectedDate given as yyyy-MM-dd skips the month
        // screen.
        app.start(new Intent(app.top(), CalendarDayListActivity.class).putExtra("selectedDate", "2025-10-04"));
        CalendarDayListAdapter adapter = list("calendar_day_list");
        adapter.clear();
        // Record 7 is approved with a 00:15 pause and an empty project. Record 8 has no times and
        // prefix 'K'. Record 9 starts at 06:58.
        adapter.add(new Record("7", new JSONObject("{date:'04.10.2025',time_start:'13:00',time_end:'15:00',pause:'00:15',project:'',prefix:'',approved:'1'}")));
        adapter.add(new Record("8", new JSONObject("{date:'04.10.2025',time_start:'',time_end:'',pause:'00:30',project:'',prefix:'K',approved:'0'}")));
        adapter.add(new Record("9", new JSONObject("{date:'04.10.2025',time_start:'06:58',time_end:'12:00',pause:'',project:'Main station refit',project_id:'104',prefix:'',approved:'0'}")));
        // sort() orders the rows by start time: record 8 with no times first, then 06:58, then
        // 13:00.
        adapter.sort();

        // rows in the order of their start times; an absence without times comes first
        View illness = adapter.getView(0, null, null);
        assertEquals("Illness", text(illness, R.id.projectName));
        // An absence without times shows " - ". It is unapproved, so no status background is set.
        assertEquals(" - ", text(illness, R.id.duration));
        assertNull(illness.findViewById(R.id.statusImage).getBackground());
        assertEquals("Main station refit", text(adapter.getView(1, null, null), R.id.projectName));
        View work = adapter.getView(2, null, null);
        // An empty project name shows as "Default project". Being approved, this row is the one
        // given a status background.
        assertEquals("Default project", text(work, R.id.projectName));
        assertEquals("13:00 - 15:00 / 00:15", text(work, R.id.duration));
        assertNotNull(work.findViewById(R.id.statusImage).getBackground());

        // an approved record is read-only; its pauses can still be looked at
        work.performClick();
        app.settle();
        assertEquals(RecordActivity.class, app.top().getClass());
        assertEquals(View.GONE, app.top().findViewById(R.id.sendLayoutButton).getVisibility());
        assertFalse(app.top().findViewById(R.id.timeFromText).isEnabled());
        assertTrue(app.top().findViewById(R.id.pauseLayoutButton).isEnabled());
    }

    /**
     * Logs in, opens Calendar from the More screen, and checks that the label shows the current
     * month.
     */
    private void openCalendar(String email, String password) {
        app.login(email, password);
        app.click("More");
        app.click("Calendar");
        assertEquals(label(Calendar.getInstance()), app.text("dateLabel"));
    }

    /** From the month: opens the empty day, picks a project and the times, sends. */
    private void sendNewRecord(Calendar day, int fromHour, int fromMinute, int toHour, int toMinute) {
        // Precondition: the day must still be empty, with 00:00 entered.
        assertEquals("00:00", text(row(day), R.id.enteredTime));
        row(day).performClick();
        app.settle();
        assertEquals(shown(day), app.text("dateFromText"));
        app.click("projectLayoutButton");
        app.click("Office and planning");
        // Hours and minutes go in unpadded, so 8 and 0 give "8:0" for 08:00.
        app.pick("timeFromText", fromHour + ":" + fromMinute);
        app.pick("timeToText", toHour + ":" + toMinute);
        app.click("sendLayoutButton");
        app.click("Yes");
    }

    /** The first given weekday of last month (a free day no other test reports on). */
    private static Calendar firstOfLastMonth(int weekday) {
        Calendar day = Calendar.getInstance();
        // Setting day 1 before going back a month keeps Calendar.add from clamping a day like the
        // 31st. Walking forward at most six days then stays inside last month.
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, -1);
        while (day.get(Calendar.DAY_OF_WEEK) != weekday) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day;
    }

    /** The shown row of the day (the first days of a month are on screen). */
    private View row(Calendar day) {
        ListView list = (ListView) app.find("calendar_month_list");
        // Row positions start at zero, so day 1 is position 0.
        int position = day.get(Calendar.DAY_OF_MONTH) - 1;
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            // For an off-screen day, setSelection plus an explicit measure and layout make the
            // list create the row's child view right away.
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        // Children are numbered from the first visible row, so the position is offset by
        // getFirstVisiblePosition.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @SuppressWarnings("unchecked")
    private <T extends ArrayAdapter> T list(String id) {
        // Looks up the view id by its resource name in the app package and casts the list's
        // adapter to whatever type the caller expects.
        int view = app.top().getResources().getIdentifier(id, "id", "at.infocom.infotemp");
        return (T) ((ListView) app.top().findViewById(view)).getAdapter();
    }

    private static CalendarMonth month(String date, String json) throws Exception {
        return new CalendarMonth(new JSONObject(json), date);
    }

    /**
     * The four flags are checked in this order: vacation, overtime, unpaid, illness.
     */
    private static void assertMarks(View row, boolean vacation, boolean overtime, boolean unpaid, boolean illness) {
        assertEquals(vacation, row.findViewById(R.id.absenceTypeVacation).getVisibility() == View.VISIBLE);
        assertEquals(overtime, row.findViewById(R.id.absenceTypeOvertime).getVisibility() == View.VISIBLE);
        assertEquals(unpaid, row.findViewById(R.id.absenceTypeUnpaidVacation).getVisibility() == View.VISIBLE);
        assertEquals(illness, row.findViewById(R.id.absenceTypeIllness).getVisibility() == View.VISIBLE);
    }

    private static String label(Calendar month) {
        // Full month name and year in the default locale, matching dateLabel.
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime());
    }

    private static String shown(Calendar day) {
        // The day in dd.MM.yyyy, as the record and title fields show it.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(day.getTime());
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }
}
