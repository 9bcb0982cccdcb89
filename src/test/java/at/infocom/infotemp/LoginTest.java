/*
 * Covers login by email, Google, Facebook and registration deep link, plus the register and
 * forgotten-password pages. Results are checked through the screen shown and through
 * SessionManager's shared preferences, which hold the user id and stayLoggedIn. restart() swaps in
 * a new AppDriver to imitate a fresh launch, while the preferences persist within the test. That
 * is how each test checks whether a start lands on the timer or on login.
 */
package at.infocom.infotemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import at.infocom.infotemp.activities.InitActivity;
import at.infocom.infotemp.activities.LoginActivity;
import at.infocom.infotemp.activities.TimerActivity;
import at.infocom.infotemp.utils.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * These ids are typed into the sign-in input as the Google and Facebook account ids.
     */
    private static final String ANNA = "anna.berger@huberbau.example";
    private static final String ANNA_GOOGLE = "104729384756102938475";
    private static final String LUKAS_FACEBOOK = "10158234567890123";

    /**
     * Not final, because restart() replaces it.
     */
    private AppDriver app = new AppDriver();

    @Test
    public void startWithoutSessionShowsLoginForm() {
        app.start(InitActivity.class);

        assertEquals(LoginActivity.class, app.top().getClass());
        assertTrue(app.find("email").isShown());
        assertTrue(app.find("password").isShown());
        assertTrue(app.find("login_button").isShown());
    }

    @Test
    public void emailLoginKeepsTheSessionOnlyWhenAsked() {
        app.login(ANNA, "anna2026");
        assertEquals(TimerActivity.class, app.top().getClass());
        // The user id "11" is stored, but the password is not, so without "stay logged in" a
        // restart lands on login.
        assertEquals("11", prefs().getString("id", null));
        assertNull(prefs().getString("password", null));
        assertEquals(LoginActivity.class, restart().getClass());

        // type and click return the driver, so a whole form can be filled in one chain.
        app.type("email", ANNA).type("password", "anna2026").click("stay_logged_in").click("login_button");
        assertEquals(TimerActivity.class, app.top().getClass());
        assertEquals(TimerActivity.class, restart().getClass());
    }

    @Test
    public void emailLoginRefusalsShowTheirMessages() {
        app.start(InitActivity.class);
        app.click("login_button");
        assertDialog(R.string.provide_username_password);

        // a Google sign-in given up before doesn't change the message
        app.click("google_plus_login_button").back();
        assertDialog(R.string.error_login_no_user, ANNA, "wrong");
        assertDialog(R.string.error_login_user_deactivated, "thomas.koller@huberbau.example", "thomas2026");
        assertDialog(R.string.error_login_client_locked, "sabine.hofer@gruber-elektro.example", "sabine2026");
        assertDialog(R.string.app_not_allowed, "eva.wallner@huberbau.example", "eva2026");
        assertEquals(LoginActivity.class, app.top().getClass());
    }

    @Test
    public void startEndsOnLoginWhenTheStoredLoginFails() {
        // a plan without the mobile app, stored with "stay logged in"
        app.start(InitActivity.class);
        app.click("stay_logged_in");
        assertDialog(R.string.app_not_allowed, "eva.wallner@huberbau.example", "eva2026");
        assertStartEndsOnLogin();

        // a stored password the server refuses
        restart();
        app.type("email", ANNA).type("password", "anna2026").click("stay_logged_in").click("login_button");
        // Overwrites the stored password with one the server refuses, so the automatic login at
        // start fails.
        SessionManager.getInstance(context()).storeDefaultCredentials(ANNA, "changed", true);
        assertStartEndsOnLogin();

        // no network
        restart();
        app.type("email", ANNA).type("password", "anna2026").click("stay_logged_in").click("login_button");
        // A null active network makes the start behave as if offline.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertStartEndsOnLogin();
    }

    @Test
    public void googleLogin() {
        app.start(InitActivity.class);
        // Id "999" matches no account, so the login is refused with the no-Google-user message.
        signIn("google_plus_login_button", "999", "Sign in");
        assertDialog(R.string.error_login_no_google_user);

        app.click("stay_logged_in");
        signIn("google_plus_login_button", ANNA_GOOGLE, "Sign in");
        assertEquals(TimerActivity.class, app.top().getClass());
        assertEquals("11", prefs().getString("id", null));
        assertEquals(TimerActivity.class, restart().getClass());
    }

    @Test
    public void facebookLogin() {
        // with the Facebook app on the phone too, its login screen opens once and the login goes on
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        // Registers the Facebook package with the shadow package manager, so the app sees it as
        // installed.
        shadowOf(context().getPackageManager()).installPackage(facebookApp);
        app.start(InitActivity.class);
        app.click("google_plus_login_button").back();
        signIn("facebook_login_button", "999", "Log in");
        assertDialog(R.string.error_login_no_facebook_user);

        app.click("stay_logged_in");
        signIn("facebook_login_button", LUKAS_FACEBOOK, "Log in");
        assertEquals(TimerActivity.class, app.top().getClass());
        assertEquals("12", prefs().getString("id", null));
        // The id "12" and stayLoggedIn must both be stored for the restart below to reach the
        // timer.
        assertTrue(prefs().getBoolean("stayLoggedIn", false));
        assertEquals(TimerActivity.class, restart().getClass());
    }

    @Test
    public void registerAndForgottenPasswordOpenTheirPages() {
        app.start(InitActivity.class);
        app.click("register_button");
        // The register page loads in a dialog's WebView, which webView() finds by walking the
        // dialog's view tree.
        assertEquals(Constants.REGISTRATION_URL, shadowOf(webView(app.dialog().getWindow().getDecorView())).getLastLoadedUrl());
        app.back();
        app.click("forgottenPasswordButton");
        assertEquals(Constants.PASSWORD_FORGOT_URL, shadowOf(webView(app.dialog().getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void registrationLinkLogsIn() {
        // The link's query is the URL-encoded JSON of the credentials, appended after
        // DEEP_LINK_PREFIX and a "?".
        Uri link = Uri.parse(Constants.DEEP_LINK_PREFIX + "?" + Uri.encode("{'email':'" + ANNA + "','password':'anna2026'}"));
        app.start(new Intent(Intent.ACTION_VIEW, link).setClassName(context(), LoginActivity.class.getName()));

        assertEquals(TimerActivity.class, app.top().getClass());
        assertEquals("11", prefs().getString("id", null));
    }

    /** The start shows one login screen: Back leaves the app. */
    private void assertStartEndsOnLogin() {
        assertEquals(LoginActivity.class, restart().getClass());
        // If a second login screen were stacked under the first, Back would leave an activity on
        // top.
        app.back();
        assertNull(app.top());
    }

    private void signIn(String button, String id, String confirm) {
        app.click(button);
        app.type("input", id);
        app.click(confirm);
    }

    private void assertDialog(int message, String email, String password) {
        // Fills both fields and submits, then checks for the message.
        app.type("email", email).type("password", password).click("login_button");
        assertDialog(message);
    }

    private void assertDialog(int message) {
        // The screen text doubles as the failure message, and OK must leave no dialog open.
        assertTrue(app.screen(), app.screen().contains(context().getString(message)));
        app.click("OK");
        assertNull(app.dialog());
    }

    /** Starts the app again, as after closing it. */
    private Activity restart() {
        // A new driver leaves the last one's screens behind, but stored preferences carry over.
        app = new AppDriver();
        return app.start(InitActivity.class);
    }

    private static WebView webView(View view) {
        // Depth-first search in child order; returns the first WebView found, or null when the
        // tree has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static android.content.SharedPreferences prefs() {
        return SessionManager.getInstance(context()).getSharedPreferences();
    }
}
