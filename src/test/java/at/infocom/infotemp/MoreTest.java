/*
 * Checks the More screen: each entry opens its screen with the expected title, and the four record
 * entries pass their RecordType name in TYPE_ARG. The unsent-records label counts reports stored
 * in the phone's database. Other tests cover the profile's user, client and administrator fields,
 * and a logout that clears both the back stack and the stored session. The last test checks an
 * alert whose action sends the user back to login. Every test begins by logging in through
 * AppDriver, and openMore and opens wrap the navigation and the class and title checks.
 */
package at.infocom.infotemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import at.infocom.infotemp.activities.CalendarMonthListActivity;
import at.infocom.infotemp.activities.InitActivity;
import at.infocom.infotemp.activities.LoginActivity;
import at.infocom.infotemp.activities.MoreActivity;
import at.infocom.infotemp.activities.ProfileActivity;
import at.infocom.infotemp.activities.ProjectDetailActivity;
import at.infocom.infotemp.activities.ProjectListActivity;
import at.infocom.infotemp.activities.RecordActivity;
import at.infocom.infotemp.activities.TimerActivity;
import at.infocom.infotemp.activities.UnsentRecordListActivity;
import at.infocom.infotemp.database.InfotempDBHelper;
import at.infocom.infotemp.dialogs.AlertFragmentDialog;
import at.infocom.infotemp.enums.AlertDialogAction;
import at.infocom.infotemp.enums.AlertDialogType;
import at.infocom.infotemp.enums.RecordType;
import at.infocom.infotemp.utils.EncodeDecodeData;
import at.infocom.infotemp.utils.RequestHelper;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private final AppDriver app = new AppDriver();

    private void openMore(String email, String password) {
        app.login(email, password);
        app.click("moreLayoutButton");
        assertEquals(MoreActivity.class, app.top().getClass());
    }

    /**
     * Clicks the entry, then checks both the activity class and its title.
     */
    private void opens(String entry, Class<? extends Activity> screen, String title) {
        app.click(entry);
        assertEquals(screen, app.top().getClass());
        assertEquals(title, app.top().getTitle().toString());
    }

    @Test
    public void everyEntryOpensItsScreen() throws Exception {
        openMore("anna.berger@huberbau.example", "anna2026");
        assertEquals("Unsent records", app.text("more_unsent_records_button"));

        opens("Projects", ProjectListActivity.class, "Projects");
        app.click("Office and planning"); // browse mode: a row shows the project instead of picking it
        assertEquals(ProjectDetailActivity.class, app.top().getClass());
        // The first Back leaves the detail and the second leaves the project list.
        app.back().back();
        opens("Calendar", CalendarMonthListActivity.class, "Calendar");
        app.back();
        // Each pair holds the entry's text, which is also the screen title, and the expected
        // TYPE_ARG value.
        String[][] records = {{"Holiday", "HOLIDAY"}, {"Illness", "ILLNESS"}, {"Overtimes", "OVERTIMES"},
                {"Unpaid holiday", "UNPAID_HOLIDAY"}};
        for (String[] record : records) {
            opens(record[0], RecordActivity.class, record[0]);
            assertEquals(record[1], app.top().getIntent().getStringExtra(RecordActivity.TYPE_ARG));
            app.back();
        }
        opens("Profile", ProfileActivity.class, "Profile");
        app.back();

        // a report kept on the phone, stored as the app's saveReport stores it
        String request = RequestHelper.createRecordRequestDataFromTimer("11", new Date(System.currentTimeMillis() - 7_200_000L),
                new Date(), "", RecordType.WORK, 103, "", "Office and planning", 0L);
        // Once this row is stored, the More label is expected to read "Unsent records (1)" when
        // the screen shows again.
        new InfotempDBHelper(app.top()).insertRecord("11", new EncodeDecodeData().DecodeData(request));
        opens("Unsent records", UnsentRecordListActivity.class, "Unsent records");
        app.back();
        assertEquals(MoreActivity.class, app.top().getClass());
        assertEquals("Unsent records (1)", app.text("more_unsent_records_button"));
    }

    @Test
    public void profileShowsTheLoggedInUser() {
        openMore("anna.berger@huberbau.example", "anna2026");
        app.click("Profile");

        assertEquals("Hello Anna", app.text("hello"));
        assertEquals("You are logged in to Huber Bau GmbH with this email address:", app.text("client_name"));
        assertEquals("anna.berger@huberbau.example", app.text("user_email").trim());
        assertEquals("Your administrator: Maria Huber", app.text("administrator"));
        assertEquals("maria.huber@huberbau.example", app.text("administrator_email").trim());
        assertEquals("Version " + BuildConfig.VERSION_NAME, app.text("version"));
        assertEquals("Infotemp records your working time.", app.text("infotemp_info"));

        // a client name is shown as it is, "$" and "\\" included
        app.back();
        // Writes the name straight to the "userData" preferences. "$1" and "\\" are characters
        // that Java regex replacement strings treat specially, and the name must appear unchanged.
        app.top().getSharedPreferences("userData", 0).edit().putString("client_name", "Huber $1 \\ Bau").commit();
        app.click("Profile");
        assertEquals("You are logged in to Huber $1 \\ Bau with this email address:", app.text("client_name"));
    }

    @Test
    public void profileWithoutEmailShowsPhoneAndHidesMissingAdministrator() {
        app.start(InitActivity.class);
        app.click("facebook_login_button");
        app.type("input", "10158234567890131"); // Jakob Mayr: email null, company without administrator
        app.click("Log in");
        app.click("moreLayoutButton");
        app.click("Profile");

        assertEquals("You are logged in to Mayr Transporte OG with this phone number:", app.text("client_name"));
        assertEquals("+436601234531", app.text("user_email").trim());
        // Each view is looked up by its resource name, and the name is passed as the assertion
        // message.
        for (String hidden : new String[]{"administrator", "administrator_email_info", "administrator_email"}) {
            assertFalse(hidden, app.top().findViewById(app.top().getResources()
                    .getIdentifier(hidden, "id", "at.infocom.infotemp")).isShown());
        }
    }

    @Test
    public void logoutClosesTheAppsScreensAndAFreshStartStaysOnLogin() {
        app.start(InitActivity.class);
        app.type("email", "lukas.steiner@huberbau.example");
        app.type("password", "lukas2026");
        // Logging in with "stay logged in" means the fresh start below only lands on login if
        // logout cleared the stored session.
        app.click("stay_logged_in");
        app.click("login_button");
        app.click("moreLayoutButton");
        app.click("Profile");
        app.back();

        app.click("Log out");
        assertEquals(LoginActivity.class, app.top().getClass());
        app.back();
        assertNull("no screen of the app stays under the login screen", app.top());

        AppDriver fresh = new AppDriver();
        fresh.start(InitActivity.class);
        assertEquals(LoginActivity.class, fresh.top().getClass());
    }

    @Test
    public void alertWithLoginActionLogsOutOnOkAndOnCancel() {
        // Both ways of leaving run in one test. Each pass logs in again, since the previous pass
        // ended with no screen.
        for (String leave : new String[]{"OK", "back"}) {
            app.login("anna.berger@huberbau.example", "anna2026");
            assertEquals(TimerActivity.class, app.top().getClass());
            // Shows the alert directly on the timer's fragment manager, with the action that
            // starts the login screen.
            AlertFragmentDialog.newInstance("Session", "Please log in again.", AlertDialogAction.START_LOGIN_ACTIVITY,
                    AlertDialogType.FAIL).show(((FragmentActivity) app.top()).getSupportFragmentManager(), "alert");
            app.settle();
            if (leave.equals("OK")) {
                app.click("OK");
            } else {
                app.back();
            }
            assertEquals(leave, LoginActivity.class, app.top().getClass());
            app.back();
            assertNull(leave, app.top());
        }
    }
}
