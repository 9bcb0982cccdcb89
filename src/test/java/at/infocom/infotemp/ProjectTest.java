/*
 * Robolectric tests that log in through AppDriver and drive the real screens to cover the project
 * list, location-bound project choice for the stopwatch, the detail and map tabs, the create form,
 * and the empty-list notice; radiusRules checks Project directly. Positions reach the app only
 * through gpsDevice, via fix(), which makes each simulated fix newer than the one before.
 * AppDriver.server is a static field, so a test that stops it must start a new one in a finally
 * block, or later steps and later tests would have no server to reach. names(), row() and map()
 * read the top activity's views, so they are only meaningful after app.settle() has let pending
 * work finish.
 */
package at.infocom.infotemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import at.infocom.infotemp.activities.ProjectDetailActivity;
import at.infocom.infotemp.activities.TimerActivity;
import at.infocom.infotemp.beans.Project;
import standin.RestServer;

/**
 * DeviceGeocoder is installed as a shadow, so the app's geocoder lookups go through it; the
 * create-form test depends on it turning a position into a street line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ProjectTest {

    /**
     * Login of the user whose list is checked in several tests; ANNA_PROJECTS is the expected
     * server order, with the default project first.
     */
    private static final String ANNA = "anna.berger@huberbau.example";
    private static final List<String> ANNA_PROJECTS = Arrays.asList("Default project", "Seestadt Aspern housing",
            "Roof renovation Mariahilfer Strasse", "Office and planning");

    /**
     * JUnit builds a new test instance per test method, so every test starts with its own driver
     * and no screens from an earlier test.
     */
    private final AppDriver app = new AppDriver();

    /**
     * Shadow of the system LocationManager; tests switch providers on and off and push positions
     * through it instead of a real device.
     */
    private final ShadowLocationManager gpsDevice = shadowOf((LocationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    /**
     * Base for the fix timestamps; fix() adds 2000 ms each time, so every simulated position is
     * strictly newer than the previous one.
     */
    private long fixTime = System.currentTimeMillis();

    @Test
    public void projectListLoadsFromServerRefreshesBySwipeAndRowOpensDetails() throws Exception {
        app.login(ANNA, "anna2026");
        // The server is stopped after login, so only opening the list meets the missing
        // connection.
        AppDriver.server.stop();
        try {
            app.click("moreLayoutButton").click("more_projects_button");
            assertTrue(app.screen(), app.screen().contains("There is no internet connection."));
            app.click("OK");
            assertEquals(Collections.emptyList(), names());
        } finally {
            // A fresh server is assigned to the static field even if an assertion above failed, so
            // the refresh below and later tests have a server again.
            AppDriver.server = RestServer.start(AppDriver.PORT, null);
        }

        // pulled down: the list comes from the server, the default project first
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(app.find("swiperefresh"), "mListener")).onRefresh();
        // settle() lets the reload finish before the adapter is read.
        app.settle();
        assertEquals(ANNA_PROJECTS, names());

        app.click("Roof renovation Mariahilfer Strasse");
        // A row click opens ProjectDetailActivity, whose title is the project name.
        assertEquals(ProjectDetailActivity.class, app.top().getClass());
        assertEquals("Roof renovation Mariahilfer Strasse", app.top().getTitle().toString());
    }

    @Test
    public void stopwatchPicksLocationBoundProjectOnlyInsideItsRadius() {
        // Both providers are on before the screen opens; the GPS-off step later switches only GPS,
        // so the app's separate "Location is off" branch is reached.
        gpsDevice.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gpsDevice.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        app.login("lukas.steiner@huberbau.example", "lukas2026");
        app.click("playLayoutButton");
        // flag_allow_reports_if_has_project 1: no default project
        assertEquals(Arrays.asList("Seestadt Aspern housing", "Main station refit"), names());

        // no position yet: the location-only project is dimmed and refused
        assertEquals(0.6f, row("Seestadt Aspern housing").getAlpha(), 0.01);
        // 0.6 alpha marks a project that needs a position inside its radius; a project without
        // that rule stays fully opaque and can be picked.
        assertEquals(1f, row("Main station refit").getAlpha(), 0.01);
        app.click("Seestadt Aspern housing");
        assertTrue(app.screen(), app.screen().contains("You are not inside the radius of this project."));
        app.click("OK");

        // GPS off: the location settings are offered
        gpsDevice.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.click("Seestadt Aspern housing");
        assertTrue(app.screen(), app.screen().contains("Location is off"));
        app.click("Settings");
        // app.external records intents sent outside the app; the last one must be the system
        // location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.external.get(app.external.size() - 1).getAction());
        gpsDevice.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // about 330 m from the site (radius 150 m): still refused
        fix(48.2275, 16.5069);
        assertEquals(0.6f, row("Seestadt Aspern housing").getAlpha(), 0.01);
        app.click("Seestadt Aspern housing");
        assertTrue(app.screen(), app.screen().contains("You are not inside the radius of this project."));
        app.click("OK");

        // about 60 m from the site, seen after a refresh: picked, and the stopwatch runs on it
        fix(48.2250, 16.5072);
        // The new fix alone is not checked; the row brightens after the menu refresh. 0.0005°
        // north ≈ 56 m plus 0.0003° east ≈ 22 m gives about 60 m, inside 150 m.
        app.menu("refresh_project_menu_button");
        assertEquals(1f, row("Seestadt Aspern housing").getAlpha(), 0.01);
        app.click("Seestadt Aspern housing");
        assertEquals(TimerActivity.class, app.top().getClass());
        // Picking the project moves to TimerActivity, whose projectName field names it.
        assertEquals("Seestadt Aspern housing", ((TextView) app.find("projectName")).getText().toString());
    }

    @Test
    public void projectDetailsShowDataAndMapWithRadiusAndOwnPosition() throws Exception {
        gpsDevice.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gpsDevice.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Logs in and opens the list; the project below has a location and a 150 m radius.
        openProjectList();
        app.click("Seestadt Aspern housing");
        assertEquals("Austria", app.text("country"));
        assertEquals("1220", app.text("zipCode"));
        assertEquals("Wien", app.text("city"));
        assertEquals("Maria-Tusch-Strasse 2", app.text("address"));
        assertEquals("150", app.text("radius"));
        assertEquals("Residential block C, shell construction", app.text("description"));
        // "Yes" reflects the project's only_location flag.
        assertEquals("Yes", app.text("locationOnly"));
        // rebuilt by the system, each tab still shows the project
        app.restore();
        // After the activity is rebuilt, the detail tab still holds the project's data.
        assertEquals("Maria-Tusch-Strasse 2", app.text("address"));

        app.click("mapButton");
        // The map tab is rebuilt too, then read through map().
        app.restore();
        // Camera, marker and circle all sit on the project's coordinates, printed with five
        // decimals; the circle uses the 150 m radius.
        assertEquals("Map at 48.22450, 16.50690, zoom 17.0; marker Seestadt Aspern housing at 48.22450, 16.50690;"
                + " circle of 150 m at 48.22450, 16.50690", map());
        fix(48.2250, 16.5072);
        // A fix adds a marker for the device's own position.
        assertTrue(map(), map().contains("; marker Your position at 48.22500, 16.50720"));
        fix(48.2260, 16.5080);
        assertTrue(map(), map().contains("; marker Your position at 48.22600, 16.50800"));
        // The second fix moves that marker: the first position's latitude no longer appears
        // anywhere in the map text.
        assertFalse(map(), map().contains("48.22500"));

        app.click("detailButton");
        assertEquals("Austria", app.text("country"));
        app.back().click("Office and planning").click("mapButton");
        // A project without coordinates shows a toast instead of a map.
        assertEquals("This project has no location.", app.toast());
    }

    @Test
    public void createProjectWithSearchedPlaceAndRadiusThenShowsAfterRefresh() throws Exception {
        // The nanoTime suffix makes the name new on every run; the server refuses a name it
        // already has, as the last form test shows.
        String name = "Cathedral roof " + System.nanoTime();
        openProjectList();
        app.menu("add_project_menu_button");
        app.type("projectName", name);
        app.type("description", "Tiles on the south side");
        app.type("autocomplete_places", "stephans");
        // Typing "stephans" lists suggestions; clicking one sets the place, whose parts later show
        // in the detail tab.
        app.click("Stephansdom, Stephansplatz 3, 1010 Wien, Austria");
        app.click("radiusSwitch");
        app.type("radius", "120");
        app.click("sendLayoutButton");
        assertEquals("Project created.", app.toast());
        // After success the form is cleared: name, place and the radius switch are reset.
        assertEquals("", app.text("projectName"));
        assertEquals("", app.text("autocomplete_places"));
        assertFalse(((Switch) app.find("radiusSwitch")).isChecked());

        app.back();
        // Going back does not reload the list; the new project appears only after the refresh menu
        // item.
        assertFalse(names().contains(name));
        app.menu("refresh_project_menu_button");
        assertTrue(names().toString(), names().contains(name));
        app.click(name);
        assertEquals("Stephansplatz 3", app.text("address"));
        assertEquals("1010", app.text("zipCode"));
        assertEquals("Wien", app.text("city"));
        assertEquals("Austria", app.text("country"));
        assertEquals("120", app.text("radius"));
        assertEquals("Yes", app.text("locationOnly"));
        app.click("mapButton");
        // The marker sits on the chosen place's coordinates and the circle uses the 120 m typed in
        // the form.
        assertTrue(map(), map().contains("marker " + name + " at 48.20849, 16.37312; circle of 120 m"));
    }

    @Test
    public void createFormRefusesMissingNameAndBadRadiusAndShowsServerError() throws Exception {
        gpsDevice.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gpsDevice.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The fix is simulated before the form opens, so the form reports "Position found." as it
        // starts.
        fix(48.2082, 16.3738);
        openProjectList();
        app.menu("add_project_menu_button");
        assertEquals("Position found.", app.toast());

        // the position icon fills the place from the geocoder
        app.click("positionIcon");
        // The position icon turns the current fix into a street line through the geocoder shadow.
        assertEquals("Stephansplatz 3", app.text("autocomplete_places"));

        // The checks run in this order: name, then radius empty, then not a whole number, then
        // below 50; each click shows only the first failing message.
        app.click("sendLayoutButton");
        assertEquals("Please enter a project name.", app.toast());
        app.type("projectName", "Office and planning");
        app.click("radiusSwitch");
        app.click("sendLayoutButton");
        assertEquals("Please enter a radius.", app.toast());
        app.type("radius", "fifty");
        app.click("sendLayoutButton");
        assertEquals("The radius must be a whole number.", app.toast());
        app.type("radius", "49");
        app.click("sendLayoutButton");
        // 49 is refused and 50 passes, so the lower limit of 50 m is inclusive.
        assertEquals("The radius must be at least 50 metres.", app.toast());

        // accepted here, refused by the server: the name is taken
        app.type("radius", "50");
        // The form accepts this input and sends it; the name already belongs to another project,
        // so the server's refusal is shown and the typed name stays in the form.
        app.click("sendLayoutButton");
        assertEquals("A project with this name already exists.", app.toast());
        assertEquals("Office and planning", app.text("projectName"));
    }

    @Test
    public void userWithoutProjectsAndDefaultProjectGetsNoticeNamingAdministrator() {
        // A user with no assigned projects and no default project; the notice names the
        // administrator to ask.
        app.login("nina.bauer@huberbau.example", "nina2026");
        app.click("moreLayoutButton").click("more_projects_button");
        assertTrue(app.screen(), app.screen().contains("You have no projects yet. Please ask your administrator"
                + " Maria Huber (maria.huber@huberbau.example) to assign you one."));
        app.click("OK");
        assertEquals(Collections.emptyList(), names());
        // The list's empty view is shown when no rows load.
        assertTrue(app.find("empty").isShown());
    }

    @Test
    public void radiusRules() throws Exception {
        // A project with coordinates, a 150 m radius and only_location "1" is location-only.
        Project site = project("48.2245", "16.5069", "150", "1");
        assertTrue(site.onlyLocation());
        assertTrue(site.isInRadius(location(48.2245, 16.5069)));
        // 0.0013° of latitude ≈ 145 m is inside 150 m; 0.0015° ≈ 167 m on the next line is
        // outside.
        assertTrue(site.isInRadius(location(48.2258, 16.5069)));   // about 145 m north
        assertFalse(site.isInRadius(location(48.2260, 16.5069)));  // about 167 m north

        // An empty radius string means no radius: hasLocation is true but no position, not even
        // the exact centre, counts as inside.
        Project noRadius = project("48.2", "16.3", "", "0");
        assertTrue(noRadius.hasLocation());
        assertFalse(noRadius.hasRadius());
        assertFalse(noRadius.onlyLocation());
        assertFalse(noRadius.isInRadius(location(48.2, 16.3)));

        // Without coordinates a project has neither a location nor a radius, even with radius
        // "150".
        assertFalse(project("", "", "150", "1").hasLocation());
        assertFalse(project("", "", "150", "1").hasRadius());
        // A radius of "0" counts as no radius.
        assertFalse(project("48.2", "16.3", "0", "1").hasRadius());
    }

    /**
     * Builds a Project from JSON holding the keys the app reads, including "longtitude" as spelled
     * there; every value is a string, as from the server.
     */
    private static Project project(String latitude, String longitude, String radius, String onlyLocation) throws Exception {
        return new Project(new JSONObject().put("latitude", latitude).put("longtitude", longitude)
                .put("radius", radius).put("only_location", onlyLocation), "1");
    }

    /**
     * Only the first four rows are compared, so any further rows do not fail the check.
     */
    private void openProjectList() {
        app.login(ANNA, "anna2026");
        app.click("moreLayoutButton").click("more_projects_button");
        assertEquals(ANNA_PROJECTS, names().subList(0, 4));
    }

    /** A new position from the GPS provider, newer than the last one. */
    private void fix(double latitude, double longitude) {
        // Two seconds pass on the main looper before each fix, and the fix takes its
        // elapsed-realtime stamp after that, so successive fixes are spaced in elapsed time as
        // well as in their fixTime stamps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = location(latitude, longitude);
        fixTime += 2000;
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gpsDevice.simulateLocation(location);
        // settle() lets the app handle the new position before the caller asserts.
        app.settle();
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 5 m accuracy keeps the reported error far below the 150 m radii used here.
        location.setAccuracy(5);
        return location;
    }

    private ListView list() {
        // Read from the top activity each time, so it follows whichever screen is in front.
        return (ListView) app.top().findViewById(R.id.project_list);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListView list = list();
        // Before the first load the adapter may be null, which yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((Project) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private View row(String name) {
        ListView list = list();
        // Only rows currently laid out as child views are searched; a missing row fails with a
        // dump of the screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.projectName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("No row " + name + " on " + app.screen());
    }

    /** What the map stand-in shows: its camera, markers and circles. */
    private String map() {
        // The map is the first child of the first child of the detail fragment container; its
        // content description carries the camera, markers and circles as text.
        ViewGroup tab = (ViewGroup) ((ViewGroup) app.top().findViewById(R.id.project_detail_frament_container)).getChildAt(0);
        return String.valueOf(tab.getChildAt(0).getContentDescription());
    }
}
