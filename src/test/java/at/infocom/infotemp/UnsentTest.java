/*
 * Tests the unsent records list, which holds the reports kept on the phone after a send could not
 * reach the server. Most tests put a record into the phone database with save, open the list
 * through More, then send, delete or edit a row and check three things: the list's row count from
 * rows, the local database, and the server's calendar day from serverDay. serverDown and serverUp
 * stop and restart the test REST server. Every serverDown is paired with a serverUp in a finally
 * block, so that later steps and tests still reach a server.
 */
package at.infocom.infotemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Time;
import java.util.Date;

import at.infocom.infotemp.activities.RecordActivity;
import at.infocom.infotemp.activities.UnsentRecordListActivity;
import at.infocom.infotemp.database.InfotempDBHelper;
import at.infocom.infotemp.enums.RecordType;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.utils.DateTimeHelper;
import at.infocom.infotemp.utils.EncodeDecodeData;
import at.infocom.infotemp.utils.RequestHelper;
import standin.RestServer;

/** Unsent records: reports saved on the phone, listed, sent, deleted, edited and resent. */
@RunWith(RobolectricTestRunner.class)
public class UnsentTest {

    /**
     * User ids of the two accounts these tests log in with; records are stored and listed per user
     * id.
     */
    private static final String ANNA = "11";
    private static final String LUKAS = "12";

    private final AppDriver app = new AppDriver();

    @Test
    public void reportSavedWithoutConnectionIsListed() throws Exception {
        app.login("anna.berger@huberbau.example", "anna2026");
        app.click("Manual record");
        app.click("projectLayoutButton");
        app.click("Office and planning");
        // Dates are entered as dd.MM.yyyy, and the list later shows them in the same form.
        app.pick("dateFromText", "05.10.2026");
        app.pick("timeFromText", "08:00");
        app.pick("timeToText", "12:30");
        app.type("description", "Plans for block C");
        serverDown();
        try {
            app.click("sendLayoutButton");
            app.click("Yes");
            // The send fails without the server, and Save on phone puts the report into the unsent
            // list.
            app.click("Save on phone");
        } finally {
            serverUp();
        }
        app.back();
        app.click("More");
        app.click("more_unsent_records_button");

        assertEquals(1, rows());
        app.find("Office and planning");
        app.find("05.10.2026");
        // A work row shows its start and end time joined by " - ".
        app.find("08:00 - 12:30");
        app.find("Plans for block C");
    }

    @Test
    public void sendPostsReportAndRemovesIt() throws Exception {
        app.login("anna.berger@huberbau.example", "anna2026");
        save(ANNA, RecordType.WORK, "2026-10-06 07:00", "2026-10-06 15:00", "00:00", "Roof tiles");
        openList();

        app.click("Send");
        app.find("Send this record?");
        // Sending asks for confirmation first; only Yes posts the report.
        app.click("Yes");

        assertEquals("Record sent.", app.toast());
        assertEquals(0, rows());
        // A sent report is removed both from the list and from the phone database.
        assertEquals(0, new InfotempDBHelper(app.top()).getRecords(ANNA).size());
        assertTrue(serverDay("2026-10-06").contains("Roof tiles"));
    }

    @Test
    public void deleteAsksAndRemovesReport() throws Exception {
        app.login("anna.berger@huberbau.example", "anna2026");
        save(ANNA, RecordType.WORK, "2026-10-07 07:00", "2026-10-07 15:00", "00:00", "Scaffold check");
        openList();

        app.click("Delete");
        app.find("Delete this record?");
        app.click("Yes");

        assertEquals("Record deleted.", app.toast());
        assertEquals(0, rows());
        assertEquals(0, new InfotempDBHelper(app.top()).getRecords(ANNA).size());
        // Deleting never sends: the server's day stays without the comment.
        assertFalse(serverDay("2026-10-07").contains("Scaffold check"));
    }

    @Test
    public void editedReportIsResentAndListReopens() throws Exception {
        app.login("anna.berger@huberbau.example", "anna2026");
        save(ANNA, RecordType.WORK, "2026-10-08 07:00", "2026-10-08 15:00", "00:00", "Draft");
        openList();

        app.click("Draft");
        // Tapping a row opens the record screen filled from the stored report.
        assertEquals(RecordActivity.class, app.top().getClass());
        assertEquals("08.10.2026", app.text("dateFromText"));
        assertEquals("07:00", app.text("timeFromText"));
        app.type("description", "Roof beams ordered");
        app.click("sendLayoutButton");
        app.click("Yes");

        // After a successful send from the record screen, the app returns to the unsent list,
        // which reloads without the row.
        assertEquals(UnsentRecordListActivity.class, app.top().getClass());
        assertEquals(0, rows());
        assertEquals(0, new InfotempDBHelper(app.top()).getRecords(ANNA).size());
        assertTrue(serverDay("2026-10-08").contains("Roof beams ordered"));
    }

    @Test
    public void failedSendKeepsReport() throws Exception {
        app.login("anna.berger@huberbau.example", "anna2026");
        save(ANNA, RecordType.WORK, "2026-11-03 07:00", "2026-11-03 15:00", "00:00", "Late entry");
        openList();

        // the server refuses (the day is approved): its error is shown, the report stays
        app.click("Send");
        app.click("Yes");
        // The server refuses this day and the app shows the server's message; the report stays in
        // the list.
        app.find("This day is already approved and cannot be changed: 03.11.2026");
        app.back();
        assertEquals(1, rows());

        // no connection: said so, the report stays
        serverDown();
        try {
            app.click("Send");
            app.click("Yes");
        } finally {
            serverUp();
        }
        // Without the server the app reports no connection and keeps the report both in the list
        // and in the database.
        assertEquals("There is no internet connection.", app.toast());
        assertEquals(1, rows());
        assertEquals(1, new InfotempDBHelper(app.top()).getRecords(ANNA).size());
    }

    @Test
    public void radiusReportIsSentOnlyInsideRadiusWithPosition() throws Exception {
        app.location(false);
        app.login("anna.berger@huberbau.example", "anna2026");
        // The trailing arguments give project 101 with a position and a radius, so sending needs
        // the phone's location.
        save(ANNA, RecordType.WORK, "2026-10-12 07:00", "2026-10-12 15:00", "00:00", "Block C walls", "101", "48.2245", "16.5069", "150");
        openList();

        app.click("Send");
        app.click("Yes");
        app.find("Location is off");
        app.click("Cancel");

        app.position(48.2100, 16.3700);
        app.click("Send");
        app.click("Yes");
        app.find("You are not inside the radius of this project. Get your location again, then send the record.");
        // Get location records the current position, which is still outside the radius, so the
        // next send is refused again and the row stays.
        app.click("Get location");
        app.click("Send");
        app.click("Yes");
        app.find("Project location");
        assertEquals(1, rows());

        app.position(48.2250, 16.5070);
        app.click("Get location");
        app.click("Send");
        app.click("Yes");
        assertEquals("Record sent.", app.toast());
        assertEquals(0, rows());
        // The latitude is stored as the double prints, so 48.2250 appears as "48.225".
        assertTrue(serverDay("2026-10-12").contains("\"submited_latitude\":\"48.225\""));
    }

    @Test
    public void listShowsOnlyOwnReportsWithLabelAndTimes() throws Exception {
        // Saved before any login under the other user id, so it must not appear in this user's
        // list.
        save(LUKAS, RecordType.WORK, "2026-10-09 06:00", "2026-10-09 14:00", "00:00", "Lukas on site");
        app.login("anna.berger@huberbau.example", "anna2026");
        save(ANNA, RecordType.WORK, "2026-10-09 08:00", "2026-10-09 16:30", "00:30", "Anna in office");
        save(ANNA, RecordType.HOLIDAY, "2026-10-13", "2026-10-16", "00:00", "Autumn break");
        openList();

        assertEquals(2, rows());
        app.find("Anna in office");
        // The row appends the pause after " / " when the report has one.
        app.find("08:00 - 16:30 / 00:30");
        app.find("Holiday");
        app.find("13.10.2026 - 16.10.2026");
        // A holiday row shows its label and date range, and the test expects this text in place of
        // times.
        app.find("working model - working model");
    }

    /**
     * Puts a report on the phone the way the app stores one: its decoded request. from and to are
     * "yyyy-MM-dd HH:mm" or a bare date; place is project id, latitude, longitude and radius.
     */
    private static void save(String user, RecordType type, String from, String to, String pause, String comment,
                             String... place) throws Exception {
        // The date is the part before the space; a bare date such as "2026-10-13" is used whole.
        Date dateFrom = DateTimeHelper.getDateAPI(from.split(" ")[0]);
        Date dateTo = DateTimeHelper.getDateAPI(to.split(" ")[0]);
        // A bare date has no time part, so holiday reports get null times.
        Time timeFrom = from.contains(" ") ? DateTimeHelper.getTime(from.split(" ")[1]) : null;
        Time timeTo = to.contains(" ") ? DateTimeHelper.getTime(to.split(" ")[1]) : null;
        // Non-work types always get project 0; work defaults to 103 unless place[0] gives another
        // id.
        int project = type != RecordType.WORK ? 0 : place.length > 0 ? Integer.parseInt(place[0]) : 103;
        // Only ids 101 and 103 have a project name here; any other id gets an empty name.
        String name = project == 101 ? "Seestadt Aspern housing" : project == 103 ? "Office and planning" : "";
        // Example: save(ANNA, WORK, "2026-10-06 07:00", ...) with no place uses the overload
        // without a position, for project 103, "Office and planning".
        String request = place.length == 0
                ? RequestHelper.createRecordRequestData(user, dateFrom, dateTo, timeFrom, timeTo, comment, type, project,
                name, null, pause)
                : RequestHelper.createRecordRequestData(user, dateFrom, dateTo, timeFrom, timeTo, comment, type, project,
                name, null, pause, place[1], place[2], place[3]);
        new InfotempDBHelper(RuntimeEnvironment.getApplication()).insertRecord(user, new EncodeDecodeData().DecodeData(request));
    }

    private void openList() {
        app.click("More");
        app.click("more_unsent_records_button");
    }

    private int rows() {
        // Counts the rows the list adapter holds; the unsent list screen must be the top activity.
        return ((android.widget.ListView) app.top().findViewById(R.id.unsent_record_list)).getAdapter().getCount();
    }

    private static void serverDown() {
        AppDriver.server.stop();
    }

    private static void serverUp() throws Exception {
        // Starts a fresh server on the same port, because the driver's requests and the app are
        // aimed at AppDriver.PORT.
        AppDriver.server = RestServer.start(AppDriver.PORT, null);
    }

    /** The day's reports as the stand-in's calendar holds them. */
    private static String serverDay(String date) throws Exception {
        // Always queries the ANNA user's day; the tests search the returned JSON text with
        // contains.
        return AppDriver.ask(RequestType.CALENDAR_DAY, RequestHelper.createCalendarDayRequestData(ANNA, date)).toString();
    }
}
