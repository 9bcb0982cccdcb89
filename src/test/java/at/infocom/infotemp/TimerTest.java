/*
 * Drives the timer screen through an AppDriver under Robolectric and checks three places after
 * each action: the views, the SessionManager timer state, and the records held by the test REST
 * server or the phone database. start logs in, keeps the session and begins a project; the tests
 * then move the stored start or pause time into the past with saveTimerStart or
 * saveTimerPauseStart and call tick, so minutes of work appear without waiting. stopwatch and
 * reportOfToday query the server after each step, and phoneRecords reads the local records of the
 * session's user.
 */
package at.infocom.infotemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import at.infocom.infotemp.beans.Result;
import at.infocom.infotemp.database.InfotempDBHelper;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.RequestHelper;
import at.infocom.infotemp.utils.SessionManager;
import standin.RestServer;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    private static final long MINUTE = 60_000L;
    /**
     * A new driver per test instance, so each test starts from its own login.
     */
    private final AppDriver app = new AppDriver();
    private SessionManager session;

    /** Logs in, presses Play and picks the project in the project list. */
    private void start(String email, String password, String project) {
        app.login(email, password);
        // Taken after login, so the tests and the app share the same SessionManager; phoneRecords
        // also needs it for the user id.
        session = SessionManager.getInstance(app.top().getApplicationContext());
        // click returns the driver, so the second click picks the project from the list the Play
        // button opens.
        app.click("playLayoutButton").click(project);
    }

    /** Lets the stopwatch tick once. */
    private void tick() {
        // Advances the main looper clock one second so that the stopwatch's posted update runs and
        // the timer view shows the elapsed time from the stored start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.settle();
    }

    private String stopwatch(String userId) throws Exception {
        // Returns the "status" field of the server's stopwatch reply, which the tests compare with
        // "running", "paused" or "stopped".
        return AppDriver.ask(RequestType.TIMER_GET_STOP_WATCH, RequestHelper.createTimerRequestData(userId, "")).getString("status");
    }

    /** The stand-in's calendar entry of today that starts at the given time. */
    private JSONObject reportOfToday(String userId, long start) throws Exception {
        // Asks for today's calendar day, so only reports started today are found; awayFromMidnight
        // keeps the start on that day.
        JSONObject day = AppDriver.ask(RequestType.CALENDAR_DAY, RequestHelper.createCalendarDayRequestData(userId,
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
        // The server keys reports by an id the test cannot know, so the report is matched by its
        // start formatted as HH:mm.
        String from = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(start));
        for (Iterator<String> it = day.keys(); it.hasNext(); ) {
            JSONObject report = day.getJSONObject(it.next());
            if (report.getString("time_start").equals(from)) {
                return report;
            }
        }
        // Fails the test with the day's whole content so the mismatch can be seen.
        throw new AssertionError("No report from " + from + " in " + day);
    }

    private List<Result> phoneRecords() {
        // Reads the local records of the session's user; start or an explicit session assignment
        // must run first.
        return new InfotempDBHelper(app.top()).getRecords(session.getUserId());
    }

    /** A stopwatch sent now must start on the same day: near midnight the test waits a few minutes. */
    private static void awayFromMidnight() throws InterruptedException {
        String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        // Only times from 00:00 to 00:05 are below "00:06"; the hour is then 00, so the minutes
        // alone give the wait.
        if (now.compareTo("00:06") < 0) {
            // Example: at 00:03 the minutes are 3 and the test sleeps (6 - 3) * MINUTE, three
            // minutes.
            Thread.sleep((6 - Integer.parseInt(now.substring(3))) * MINUTE);
        }
    }

    @Test
    public void startPauseStopAndSendReachesTheServer() throws Exception {
        awayFromMidnight();
        start("anna.berger@huberbau.example", "anna2026", "Office and planning");
        assertEquals("Office and planning", app.text("projectName"));
        assertEquals("running", stopwatch("11"));

        // Four minutes in the past, so after one tick the timer reads 00:04:xx.
        long begin = System.currentTimeMillis() - 4 * MINUTE;
        session.saveTimerStart(begin);
        tick();
        assertTrue(app.text("timerValue"), app.text("timerValue").startsWith("00:04"));

        app.click("pauseLayoutButton");
        assertEquals("paused", stopwatch("11"));
        // The pause is dated three minutes back; after resuming, the sent report carries a pause
        // of "00:03" and one pause entry.
        session.saveTimerPauseStart(System.currentTimeMillis() - 3 * MINUTE);
        String frozen = app.text("timerValue");
        tick();
        // While paused the displayed time must not change across a tick.
        assertEquals(frozen, app.text("timerValue"));

        app.click("playLayoutButton");
        assertEquals("running", stopwatch("11"));
        app.type("description", "Plans checked");
        // Send clears the screen and the running state: zero timer, empty project name and a
        // stopped stopwatch on the server.
        app.click("stopLayoutButton").click("Send");

        assertEquals("Record saved.", app.toast());
        assertEquals("00:00:00", app.text("timerValue"));
        assertEquals("", app.text("projectName"));
        assertEquals("stopped", stopwatch("11"));
        JSONObject report = reportOfToday("11", begin);
        // The project id the server holds for "Office and planning"; the UnsentTest helper uses
        // the same pairing.
        assertEquals("103", report.getString("project_id"));
        assertEquals("Plans checked", report.getString("comment"));
        assertEquals("00:03", report.getString("pause"));
        assertEquals(1, report.getJSONArray("pause_metadata").length());
    }

    @Test
    public void stopwatchPast24HoursIsSplitIntoTwoRecordsOnThePhone() throws Exception {
        start("anna.berger@huberbau.example", "anna2026", "Office and planning");
        // 24 hours and 5 minutes back, so the first tick finds the stopwatch past a full day.
        long begin = System.currentTimeMillis() - 24 * 60 * MINUTE - 5 * MINUTE;
        session.saveTimerStart(begin);
        tick();

        // The overlong stopwatch is split into two phone records rather than sent, both for the
        // same project.
        List<Result> records = phoneRecords();
        assertEquals(2, records.size());
        String starts = "";
        for (Result record : records) {
            assertEquals("103", new JSONObject(record.getValue()).getString("project_id"));
            starts += new JSONObject(record.getValue()).getString("time_start") + " ";
        }
        // One of the two records must start at the original start time.
        assertTrue(starts, starts.contains(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(begin))));
        assertEquals("00:00:00", app.text("timerValue"));
        assertEquals("NOT_USED", session.getTimerStatus());
        assertEquals("stopped", stopwatch("11"));
    }

    @Test
    public void sendWithoutConnectionSavesTheRecordOnThePhone() throws Exception {
        start("anna.berger@huberbau.example", "anna2026", "Roof renovation Mariahilfer Strasse");
        session.saveTimerStart(System.currentTimeMillis() - 5 * MINUTE);
        // With the server stopped, Send fails and the dialog offers "Send again" and "Save on
        // phone".
        AppDriver.server.stop();
        try {
            app.click("stopLayoutButton").click("Send");
            assertTrue(app.screen(), app.find("Send again").isShown());
            app.click("Save on phone");
        } finally {
            // Restarted in finally so that the following assertions and tests reach a server even
            // if this part fails.
            AppDriver.server = RestServer.start(AppDriver.PORT, null);
        }
        assertTrue(app.toast(), app.toast().startsWith("Record saved on the phone"));
        assertEquals(1, phoneRecords().size());
        assertEquals("102", new JSONObject(phoneRecords().get(0).getValue()).getString("project_id"));

        // After the More screen is opened and left, its icon shows the warning drawable because a
        // record waits on the phone.
        app.click("moreLayoutButton").back();
        ImageView more = (ImageView) app.find("moreLayoutButtonIcon");
        assertEquals(R.drawable.icon_more_warning, shadowOf(more.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stopOptionsRefuseUnderAMinuteContinueAndDelete() throws Exception {
        start("anna.berger@huberbau.example", "anna2026", "Office and planning");
        // Stopping right after the start gives a record under one minute, which Send refuses with
        // a message.
        app.click("stopLayoutButton").click("Send");
        assertEquals("A record must be at least one minute long.", app.text("message"));
        app.click("OK");
        // After the refusal the timer keeps running: Stop stays enabled and Play stays disabled.
        assertTrue(app.find("stopLayoutButton").isEnabled());
        assertFalse(app.find("playLayoutButton").isEnabled());

        session.saveTimerStart(System.currentTimeMillis() - 2 * MINUTE);
        // Continue closes the stop dialog and lets the timer run on from the two-minute start.
        app.click("stopLayoutButton").click("Continue");
        tick();
        assertTrue(app.text("timerValue"), app.text("timerValue").startsWith("00:02"));
        // Leaving the stop dialog with Back also keeps the timer running, shown by an enabled
        // Pause button and the RUNNING status.
        app.click("stopLayoutButton").back();
        assertTrue(app.find("pauseLayoutButton").isEnabled());
        assertEquals("RUNNING", session.getTimerStatus());

        app.click("stopLayoutButton").click("Delete");
        assertEquals("00:00:00", app.text("timerValue"));
        assertEquals("NOT_USED", session.getTimerStatus());
        assertEquals("stopped", stopwatch("11"));
        // Delete drops the record entirely: nothing is sent and nothing is stored on the phone.
        assertEquals(0, phoneRecords().size());
    }

    @Test
    public void pauseUnderAMinuteIsNotCountedAndStateSurvivesReopening() throws Exception {
        start("anna.berger@huberbau.example", "anna2026", "Office and planning");
        // A pause ended at once is under a minute, so no pause time and no pause entry are kept.
        app.click("pauseLayoutButton").click("playLayoutButton");
        assertEquals(0, session.getTimerPauseDuration());
        assertEquals("", session.getTimerPauseMetadata());

        session.saveTimerStart(System.currentTimeMillis() - 7 * MINUTE);
        app.click("pauseLayoutButton");
        // Leaving and logging in again must restore the paused timer, its project and its seven
        // minutes from the session.
        app.back();
        app.login("anna.berger@huberbau.example", "anna2026");
        assertEquals("Office and planning", app.text("projectName"));
        assertTrue(app.text("timerValue"), app.text("timerValue").startsWith("00:07"));
        assertTrue(app.find("playLayoutButton").isEnabled());
        assertTrue(app.find("stopLayoutButton").isEnabled());

        // a user whose pause is subtracted by the company sees no Pause button
        app.back();
        app.login("lukas.steiner@huberbau.example", "lukas2026");
        assertFalse(app.top().findViewById(R.id.pauseLayoutButton).isShown());
    }

    @Test
    public void radiusProjectChecksThePositionFirst() throws Exception {
        awayFromMidnight();
        app.login("lukas.steiner@huberbau.example", "lukas2026");
        session = SessionManager.getInstance(app.top().getApplicationContext());
        // A position inside the project's radius; later steps move it outside and back.
        app.position(48.2248, 16.5072);
        app.click("playLayoutButton").click("Seestadt Aspern housing");
        long begin = System.currentTimeMillis() - 3 * MINUTE;
        session.saveTimerStart(begin);

        // With location off, Send shows a message whose Settings button fires the location
        // settings intent the driver records.
        app.location(false);
        app.click("stopLayoutButton").click("Send");
        assertEquals("This project needs your location. Turn on location in the settings.", app.text("message"));
        app.click("Settings");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.external.get(0).getAction());
        assertTrue(app.find("stopLayoutButton").isEnabled());

        // outside the radius: the dialog offers to get the location again or save on the phone
        app.position(48.2100, 16.3700);
        app.click("stopLayoutButton").click("Send");
        assertEquals("You are not inside the radius of this project.", app.text("message"));
        // Getting the location again at the same outside position repeats the refusal; the timer
        // stays active until Save.
        app.click("Get location again"); // found outside again: asked again
        assertEquals("You are not inside the radius of this project.", app.text("message"));
        assertTrue(app.find("stopLayoutButton").isEnabled());
        // Save stores the record on the phone and resets the timer.
        app.click("Save");
        assertEquals(1, phoneRecords().size());
        assertEquals("00:00:00", app.text("timerValue"));

        // inside the radius: sent with the position
        app.position(48.2248, 16.5072);
        app.click("playLayoutButton").click("Seestadt Aspern housing");
        // Reuses the first start so that reportOfToday finds the report sent from inside the
        // radius.
        session.saveTimerStart(begin);
        app.click("stopLayoutButton").click("Send");
        assertEquals("Record saved.", app.toast());
        JSONObject report = reportOfToday("12", begin);
        assertEquals("101", report.getString("project_id"));
        // The report carries the position it was sent from; the server field name is spelled as
        // the server returns it.
        assertEquals("48.2248", report.getString("submited_latitude"));
    }
}
