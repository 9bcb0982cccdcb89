/*
 * Robolectric tests that drive the record screen for manual work records and absences, the pauses
 * screen, the no-connection choices and the radius check on sending. Each test works through
 * AppDriver on the app's UI and then reads back what the server stored with day(), and only()
 * insists on exactly one record. AppDriver.server is static; tests that stop it start a new one in
 * a finally block so later steps and tests can reach it. Row lookups in the pauses list go by view
 * id names resolved at run time, so they are valid only while that list is on top.
 */
package at.infocom.infotemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import java.time.YearMonth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import at.infocom.infotemp.activities.MoreActivity;
import at.infocom.infotemp.activities.PauseMetadataListActivity;
import at.infocom.infotemp.activities.RecordActivity;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.RequestHelper;
import standin.RestServer;

/** Manual work records, absences and the pauses screen; September 2026 days of Anna (id 11). */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * A new driver per test instance, so no screens carry over between tests.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void manualWorkRecordWithTwoPausesReachesTheCalendarDay() throws Exception {
        openManualRecord("Office and planning");
        app.pick("dateFromText", "08.09.2026");
        // Choosing the start date fills the end date with the same day.
        assertEquals("08.09.2026", app.text("dateToText"));
        app.pick("timeFromText", "07:30");
        app.pick("timeToText", "16:00");
        app.click("pauseLayoutButton");
        // Pause times are set per row of the pauses list; row 0 exists when the screen opens.
        app.pick(row(0, "pauseFromText"), "12:00");
        app.pick(row(0, "pauseToText"), "12:30");
        app.menu("add_pause_menu_button");
        app.pick(row(1, "pauseFromText"), "09:00");
        app.pick(row(1, "pauseToText"), "09:15");
        app.click("saveLayoutButton");
        // 30 min (12:00–12:30) plus 15 min (09:00–09:15) gives 00:45 on the record screen.
        assertEquals("00:45", app.text("pauseDuration"));
        app.type("description", "Planning meeting");
        app.click("sendLayoutButton");
        assertTrue(app.screen().contains("Send this work record?"));
        app.click("Yes");

        assertEquals("Record saved.", app.toast());
        JSONObject record = only(day("2026-09-08"));
        assertEquals("07:30", record.getString("time_start"));
        assertEquals("16:00", record.getString("time_end"));
        assertEquals("00:45", record.getString("pause"));
        // Pauses are stored in the order they were entered, not sorted by start.
        assertEquals("[[\"12:00\",\"12:30\"],[\"09:00\",\"09:15\"]]", record.getJSONArray("pause_metadata").toString());
        // An empty prefix marks plain work; absences carry a letter code instead.
        assertEquals("", record.getString("prefix"));
        assertEquals("103", record.getString("project_id"));
        assertEquals("Planning meeting", record.getString("comment"));
    }

    @Test
    public void absencesAreSentWithTheirQuestionAndPrefix() throws Exception {
        app.login("anna.berger@huberbau.example", "anna2026");
        app.click("moreLayoutButton");
        // Each row: button id on the More screen, day of month, confirmation question, and prefix
        // the server must store.
        String[][] absences = {{"more_holiday_button", "09", "Send this holiday?", "U"},
                {"more_illness_button", "10", "Send this illness?", "K"},
                {"more_overtimes_button", "11", "Send this overtime record?", "ZA"},
                {"more_unpaid_holiday_button", "14", "Send this unpaid holiday?", "UF"}};
        for (String[] absence : absences) {
            app.click(absence[0]);
            // Absence screens hide the project and pause buttons.
            assertFalse(app.top().findViewById(R.id.projectLayoutButton).isShown());
            assertFalse(app.top().findViewById(R.id.pauseLayoutButton).isShown());
            app.pick("dateFromText", absence[1] + ".09.2026");
            app.click("sendLayoutButton");
            assertTrue(app.screen().contains(absence[2]));
            app.click("Yes");

            // Sending an absence returns to MoreActivity, which the next loop pass relies on to
            // find the next button.
            assertEquals(MoreActivity.class, app.top().getClass());
            JSONObject record = only(day("2026-09-" + absence[1]));
            assertEquals(absence[3], record.getString("prefix"));
            // Absences carry no start time and no project.
            assertEquals("", record.getString("time_start"));
            assertEquals("", record.getString("project_id"));
        }
    }

    @Test
    public void pausesScreenRefusesGapsAndOverlapsAndSumsPastMidnight() {
        openManualRecord("Office and planning");
        // rebuilt by the system, the screen is still a work record's
        app.restore();
        // After a rebuild the project button is still shown, so the screen did not fall back to
        // the absence layout.
        assertTrue(app.find("projectLayoutButton").isShown());
        app.click("pauseLayoutButton");
        // The pauses screen opens with one empty row.
        assertEquals(1, pauses().getCount());
        app.click("saveLayoutButton");
        assertEquals(PauseMetadataListActivity.class, app.top().getClass());
        // Saving an empty row is refused and the screen stays.
        assertEquals(app.top().getString(R.string.pause_validation_fail), app.toast());

        app.pick(row(0, "pauseFromText"), "12:00");
        app.pick(row(0, "pauseToText"), "13:00");
        app.menu("add_pause_menu_button");
        // 12:30–12:45 lies inside 12:00–13:00, so the overlap is refused.
        app.pick(row(1, "pauseFromText"), "12:30");
        app.pick(row(1, "pauseToText"), "12:45");
        // Toasts are cleared so the assertion sees one raised by this save, not the identical
        // earlier message.
        ShadowToast.reset();
        app.click("saveLayoutButton");
        assertEquals(PauseMetadataListActivity.class, app.top().getClass());
        assertEquals(app.top().getString(R.string.pause_validation_fail), app.toast());

        row(1, "deleteImageView").performClick();
        app.settle();
        // After deleting the second row and settling, one pause is left.
        assertEquals(1, pauses().getCount());
        // a pause over midnight (23:30 to 00:30) adds its hour to the others: 1 h + 1 h
        app.menu("add_pause_menu_button");
        // 23:30 to 00:30 is 60 min across midnight; with 12:00–13:00 the sum is 02:00.
        app.pick(row(1, "pauseFromText"), "23:30");
        app.pick(row(1, "pauseToText"), "00:30");
        app.click("saveLayoutButton");
        assertEquals(RecordActivity.class, app.top().getClass());
        assertEquals("02:00", app.text("pauseDuration"));

        // a pause whose to lies before its from runs past midnight, whatever the pauses before it
        app.click("pauseLayoutButton");
        app.pick(row(1, "pauseFromText"), "13:00");
        // To before from is read as running to the next day: 13:00 to 12:30 is 23 h 30 min, plus
        // the first pause's 1 h gives 24:30.
        app.pick(row(1, "pauseToText"), "12:30");
        app.click("saveLayoutButton");
        assertEquals("24:30", app.text("pauseDuration"));
    }

    @Test
    public void approvedPausesOpenReadOnly() {
        app.login("anna.berger@huberbau.example", "anna2026");
        app.click("moreLayoutButton").click("more_calendar_button");
        // Steps month by month, at most 240 times, backward if the current month is past the
        // target and forward otherwise, until the label shows the approved month.
        for (int i = 0; i < 240 && !app.text("dateLabel").equals("November 2026"); i++) {
            app.click(YearMonth.now().isAfter(YearMonth.of(2026, 11)) ? "previous" : "next");
        }
        app.click("02");
        app.click("Seestadt Aspern housing");
        app.click("pauseLayoutButton");
        assertEquals("12:00", app.text("pauseFromText"));
        // For an approved record the add-pause menu item is hidden, save is hidden and the time
        // fields are disabled.
        assertFalse(shadowOf(app.top()).getOptionsMenu().findItem(R.id.add_pause_menu_button).isVisible());
        assertFalse(app.top().findViewById(R.id.saveLayoutButton).isShown());
        assertFalse(app.find("pauseFromText").isEnabled());
    }

    @Test
    public void manualRecordShowsItsValidationMessagesAndTheServerReplies() throws Exception {
        app.login("anna.berger@huberbau.example", "anna2026");
        // The checks appear in this order: project, date and time, length under a minute, then
        // pauses too long.
        app.click("manualReportLayoutButton");
        app.click("sendLayoutButton");
        assertEquals(app.top().getString(R.string.project_selection_fail), app.toast());
        app.click("projectLayoutButton");
        app.click("Office and planning");
        app.click("sendLayoutButton");
        assertEquals(app.top().getString(R.string.date_time_validation_fail), app.toast());
        app.pick("dateFromText", "15.09.2026");
        app.pick("timeFromText", "12:00");
        app.pick("timeToText", "12:00");
        app.click("sendLayoutButton");
        // Equal start and end times give a record shorter than a minute.
        assertEquals(app.top().getString(R.string.report_shorter_than_minute), app.toast());
        // pauses from the earliest from (12:00) to the latest to (13:00) as long as the work
        app.pick("timeToText", "13:00");
        app.click("pauseLayoutButton");
        app.pick(row(0, "pauseFromText"), "12:30");
        app.pick(row(0, "pauseToText"), "13:00");
        app.menu("add_pause_menu_button");
        app.pick(row(1, "pauseFromText"), "12:00");
        // The pauses cover 12:00–13:00, a full 60 min against 60 min of work, which is refused.
        app.pick(row(1, "pauseToText"), "12:30");
        app.click("saveLayoutButton");
        app.click("sendLayoutButton");
        assertEquals(app.top().getString(R.string.error_pause_overflow), app.toast());
        // The refusal comes before any confirmation dialog.
        assertEquals(null, app.dialog());

        // November 2026 is approved: the server refuses, the screen stays
        app.pick("dateFromText", "10.11.2026");
        // With 14:00 the 60 min of pauses fit into 120 min of work, so the question is asked and
        // the server answers for the approved day.
        app.pick("timeToText", "14:00");
        app.click("sendLayoutButton");
        app.click("Yes");
        assertTrue(app.screen(), app.screen().contains("This day is already approved and cannot be changed: 10.11.2026"));
        app.click("OK");
        // After the refusal the record screen stays open with its input.
        assertEquals(RecordActivity.class, app.top().getClass());

        // a span of free days only: nothing is stored, the server's warning is shown
        app.pick("dateFromText", "19.09.2026");
        // A span made only of free days is sent; the server stores nothing and warns about the two
        // days.
        app.pick("dateToText", "20.09.2026");
        app.click("sendLayoutButton");
        app.click("Yes");
        assertTrue(app.screen(), app.screen().contains("2 days have no working hours."));
        assertEquals(0, day("2026-09-19").length());
    }

    @Test
    public void noConnectionOffersSendAgainAndSaveOnPhone() throws Exception {
        app.login("anna.berger@huberbau.example", "anna2026");
        app.click("moreLayoutButton");
        app.click("more_illness_button");
        app.pick("dateFromText", "16.09.2026");
        // The server stops after the form is filled, so only the send meets the missing
        // connection.
        AppDriver.server.stop();
        try {
            app.click("sendLayoutButton");
            app.click("Yes");
            assertTrue(app.screen(), app.screen().contains(app.top().getString(R.string.no_internet_error_question)));
        } finally {
            // A new server is assigned even if the assertion failed, so "Send again" below finds
            // it.
            AppDriver.server = RestServer.start(AppDriver.PORT, null);
        }
        // Sending again with the server back stores the illness with prefix "K" and returns to the
        // More screen.
        app.click("Send again");
        assertEquals("K", only(day("2026-09-16")).getString("prefix"));
        assertEquals(MoreActivity.class, app.top().getClass());

        app.click("more_holiday_button");
        app.pick("dateFromText", "17.09.2026");
        AppDriver.server.stop();
        try {
            app.click("sendLayoutButton");
            app.click("Yes");
            // "Save on phone" keeps the record on the device: the server holds nothing for that
            // day.
            app.click("Save on phone");
        } finally {
            AppDriver.server = RestServer.start(AppDriver.PORT, null);
        }
        assertEquals(app.top().getString(R.string.record_saved_in_phone), app.toast());
        assertEquals(0, day("2026-09-17").length());
        app.back();
        // The More screen counts the one record kept on the phone.
        assertTrue(app.screen().contains("Unsent records (1)"));
    }

    @Test
    public void projectWithRadiusSendsThePositionInsideAndOffersSavingOutside() throws Exception {
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Location services and both providers are on, and the last known GPS position lies about
        // 13 m from the site (0.0001° in each direction).
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(48.2246, 16.5070));
        openManualRecord("Seestadt Aspern housing");
        app.pick("dateFromText", "22.09.2026");
        app.pick("timeFromText", "08:00");
        app.pick("timeToText", "12:00");
        // With GPS off, sending shows the GPS alert; Cancel keeps the screen, and GPS is turned
        // back on.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.click("sendLayoutButton");
        assertTrue(app.screen(), app.screen().contains(app.top().getString(R.string.gps_alert_message)));
        app.click("Cancel");
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.click("sendLayoutButton");
        app.click("Yes");
        JSONObject record = only(day("2026-09-22"));
        assertEquals("101", record.getString("project_id"));
        // Inside the radius the record goes out with the position's latitude as the string
        // "48.2246".
        assertEquals("48.2246", record.getString("submited_latitude"));

        openManualRecord("Seestadt Aspern housing");
        // A position about 10 km from the site, mostly 0.137° of longitude ≈ 10 km, far outside
        // 150 m.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(48.2100, 16.3700));
        app.pick("dateFromText", "23.09.2026");
        app.pick("timeFromText", "08:00");
        app.pick("timeToText", "12:00");
        ShadowToast.reset();
        app.click("sendLayoutButton");
        app.click("Yes");
        assertTrue(app.screen(), app.screen().contains(app.top().getString(R.string.not_in_project_radius)));
        app.click("Get location again"); // found outside again: asked again
        assertTrue(app.screen(), app.screen().contains(app.top().getString(R.string.not_in_project_radius)));
        // "Save" shows the saved toast but sends nothing: the server's day stays empty.
        app.click("Save");
        assertEquals("Record saved.", app.toast());
        assertEquals(0, day("2026-09-23").length());
    }

    private void openManualRecord(String project) {
        // Logs in only when no activity is open, so a second call in the same test reuses the
        // session.
        if (app.top() == null) {
            app.login("anna.berger@huberbau.example", "anna2026");
        }
        app.click("manualReportLayoutButton");
        app.click("projectLayoutButton");
        app.click(project);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The time is now so the position counts as current; no accuracy is set.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private ListView pauses() {
        return (ListView) app.find("pause_metadata_list");
    }

    private View row(int index, String id) {
        // Resolves the id name in the app package's resources and looks it up inside the row at
        // that index of the pauses list.
        return pauses().getChildAt(index).findViewById(app.top().getResources().getIdentifier(id, "id", "at.infocom.infotemp"));
    }

    /** What the stand-in holds for Anna on the given day, keyed by record id. */
    private static JSONObject day(String date) throws Exception {
        return AppDriver.ask(RequestType.CALENDAR_DAY, RequestHelper.createCalendarDayRequestData("11", date));
    }

    private static JSONObject only(JSONObject day) throws Exception {
        // Fails with the day's JSON unless it holds exactly one record, then returns that record
        // under its single key.
        assertEquals(day.toString(), 1, day.length());
        return day.getJSONObject(day.keys().next());
    }
}
