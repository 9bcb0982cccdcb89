package at.infocom.infotemp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import at.infocom.infotemp.activities.InitActivity;
import at.infocom.infotemp.beans.ServerResponse;
import at.infocom.infotemp.enums.RequestType;
import at.infocom.infotemp.pickers.TimePickerDialogCore;
import at.infocom.infotemp.utils.EncodeDecodeData;
import at.infocom.infotemp.utils.HttpHelper;
import at.infocom.infotemp.utils.SessionManager;
import standin.RestServer;

/**
 * Drives the app in Robolectric as a person would: starts activities as the app asks for them,
 * hands results back to the caller, finds views by id name or visible text, and prints what a
 * screen shows. Used by the tests and by the start command (AppStart).
 */
public class AppDriver {

    /** The stand-in server's port, from the address the build hands the app. */
    public static final int PORT = java.net.URI.create(Constants.SERVER_URL).getPort();

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Entry caller;
    }

    /** The stand-in server of this JVM; a test may stop it (no connection) and start it anew on PORT. */
    public static RestServer server;

    private final List<Entry> stack = new ArrayList<>();

    public AppDriver() {
        try {
            server = RestServer.start(PORT, null);
        } catch (Exception alreadyRunning) {
            // one stand-in server serves every test of this JVM
        }
        ReflectionHelpers.setStaticField(SessionManager.class, "sessionManager", null);
        // every background task gets a new worker, which counts as active from the hand-over on
        // (a task handed to an idle worker counts as nothing until that worker wakes up)
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        pool.setCorePoolSize(0);
        pool.setKeepAliveTime(1, TimeUnit.NANOSECONDS);
        // the person taps "allow" on the permission questions
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public Activity start(Intent intent) {
        launch(intent, -1, null);
        settle();
        return top();
    }

    public Activity start(Class<? extends Activity> activity) {
        return start(new Intent(Intent.ACTION_MAIN).setClassName("at.infocom.infotemp", activity.getName()));
    }

    /** Opens a link as the browser does: the screen whose intent filter takes it starts on top. */
    public Activity link(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        if (taker == null) {
            throw new AssertionError("No screen takes the link " + uri);
        }
        return start(view.setClassName(taker.activityInfo.packageName, taker.activityInfo.name));
    }

    /** Closes every screen and starts the launcher anew, as a reopened app; prefs and database stay. */
    public Activity restart() {
        ReflectionHelpers.setStaticField(SessionManager.class, "sessionManager", null);
        return start(new Intent(Intent.ACTION_MAIN).setClassName("at.infocom.infotemp", InitActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The system ends the app in the background; back on it, the top screen is rebuilt from its saved state. */
    public Activity restore() {
        Entry entry = stack.get(stack.size() - 1);
        Bundle state = new Bundle();
        entry.controller.pause().saveInstanceState(state).stop().destroy();
        ReflectionHelpers.setStaticField(SessionManager.class, "sessionManager", null);
        entry.controller = Robolectric.buildActivity(entry.controller.get().getClass(), entry.intent).setup(state);
        settle();
        return top();
    }

    /** Lets real time pass, as on a phone left alone, and runs the work the app posted over that span. */
    public AppDriver letTimePass(long seconds) {
        sleep(seconds * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
        return this;
    }

    /** Starts the app and logs in through the login screen. */
    public Activity login(String email, String password) {
        start(InitActivity.class);
        type("email", email);
        type("password", password);
        click("login_button");
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode, Entry caller) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            return;
        }
        int keep = stack.size();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            keep = 0;
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // closes the last screen of this class and those above it; the class starts anew
            for (int i = 0; i < stack.size(); i++) {
                keep = stack.get(i).controller.get().getClass() == type ? i : keep;
            }
        }
        if (keep < stack.size()) {
            while (stack.size() > keep) {
                stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            }
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.caller = caller;
        stack.add(entry);
        entry.controller = Robolectric.buildActivity(type, intent);
        entry.controller.setup();
    }

    /** Lets background requests and posted work finish, then follows started and finished screens. */
    public void settle() {
        long until = System.nanoTime() + 20_000_000_000L;
        int quiet = 0;
        while (quiet < 3 && System.nanoTime() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || follow()) {
                quiet = 0;
                sleep(5);
            } else {
                quiet++;
            }
        }
    }

    private boolean follow() {
        Activity top = top();
        if (top != null) {
            // screens open in the order the app started them (Robolectric hands the last first)
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
                shadowOf(top).getNextStartedActivity();
                started.add(0, next);
            }
            Entry caller = stack.get(stack.size() - 1);
            for (ShadowActivity.IntentForResult next : started) {
                if (next.intent.getComponent() == null) {
                    external.add(next.intent);
                } else {
                    launch(next.intent, next.requestCode, caller);
                }
            }
            if (!started.isEmpty()) {
                return true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                entry.controller.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    Entry below = stack.get(stack.size() - 1);
                    below.controller.restart();
                    if (entry.requestCode >= 0 && entry.caller == below) {
                        shadowOf(below.controller.get()).callOnActivityResult(entry.requestCode,
                                shadowOf(entry.controller.get()).getResultCode(),
                                shadowOf(entry.controller.get()).getResultIntent());
                    }
                    below.controller.resume();
                }
                return true;
            }
        }
        return false;
    }

    /** Intents without a component (web pages, system settings) that the app asked to open. */
    public final List<Intent> external = new ArrayList<>();

    public Dialog dialog() {
        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // a closed screen's windows go with it
            if (d.isShowing() && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
                shown = d;
            }
        }
        return shown;
    }

    /** A shown popup window (an AutoCompleteTextView's suggestions), or null. */
    public View popup() {
        Object global = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getClass().getName().contains("Popup") && views.get(i).isShown()) {
                return views.get(i);
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (popup() != null) {
            roots.add(popup());
        }
        Dialog d = dialog();
        if (d != null) {
            roots.add(d.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    public View find(String target) {
        for (View root : roots()) {
            int id = root.getResources().getIdentifier(target, "id", "at.infocom.infotemp");
            if (id == 0) {
                id = root.getResources().getIdentifier(target, "id", "android");
            }
            View byId = id != 0 ? root.findViewById(id) : null;
            if (byId != null && byId.isShown()) {
                return byId;
            }
            View byText = findText(root, target, true);
            if (byText != null) {
                return byText;
            }
        }
        for (View root : roots()) {
            View row = scrollTo(root, target);
            if (row != null) {
                return row;
            }
        }
        throw new AssertionError("No view '" + target + "' on " + screen());
    }

    /** A list on screen with a row, off screen, that holds the text: scrolls it there as a person would. */
    private View scrollTo(View view, String text) {
        if (view instanceof AbsListView && view.isShown()) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (findText(list.getAdapter().getView(i, null, list), text, false) != null) {
                    list.setSelection(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return findText(list, text, true);
                }
            }
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollTo(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View findText(View view, String text, boolean onScreen) {
        if (onScreen ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AppDriver type(String target, String text) {
        EditText field = (EditText) find(target);
        field.setText(text);
        if (field instanceof AutoCompleteTextView) {
            // suggestions are filtered on a background thread; a person waits for them to show
            // (Robolectric's window never counts as visible, so the driver opens the list itself)
            AutoCompleteTextView search = (AutoCompleteTextView) field;
            for (int i = 0; i < 200 && search.getAdapter().isEmpty(); i++) {
                sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (!search.getAdapter().isEmpty()) {
                search.showDropDown();
            }
            settle();
        }
        return this;
    }

    public AppDriver click(String target) {
        return click(find(target));
    }

    public AppDriver click(View view) {
        View clicked = view;
        while (clicked != null && !clicked.hasOnClickListeners() && !(clicked instanceof CompoundButton)) {
            ViewParent parent = clicked.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(clicked);
                list.performItemClick(clicked, position, list.getItemIdAtPosition(position));
                settle();
                return this;
            }
            clicked = parent instanceof View ? (View) parent : null;
        }
        (clicked != null ? clicked : view).performClick();
        settle();
        return this;
    }

    /** Opens the picker behind a view, sets it to a date (dd.MM.yyyy) or a time (HH:mm) and confirms. */
    public AppDriver pick(String target, String value) {
        return pick(find(target), value);
    }

    public AppDriver pick(View target, String value) {
        click(target);
        AlertDialog picker = (AlertDialog) dialog();
        String[] parts = value.split("[.:]");
        if (picker instanceof DatePickerDialog) {
            ((DatePickerDialog) picker).getDatePicker().updateDate(Integer.parseInt(parts[2]),
                    Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
        } else {
            TimePicker time = ((TimePickerDialogCore) picker).getTimePicker();
            time.setHour(Integer.parseInt(parts[0]));
            time.setMinute(Integer.parseInt(parts[1]));
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return this;
    }

    public String text(String target) {
        return ((TextView) find(target)).getText().toString();
    }

    /** The device's location: both providers on or off. */
    public ShadowLocationManager location(boolean on) {
        ShadowLocationManager device = shadowOf((LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        return device;
    }

    /** The device finds itself at this position (a newer fix than any before). */
    public AppDriver position(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis() + ++fixes);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes);
        location(true).simulateLocation(fix);
        settle();
        return this;
    }

    private int fixes;

    /** Asks the stand-in server a request part, as the app does (its request encoding). */
    public static JSONObject ask(RequestType part, String requestData) throws Exception {
        ServerResponse reply = new HttpHelper().doPostRequest(Constants.SERVER_URL + RequestType.getRequestURLPart(part),
                requestData, part);
        return new JSONObject(new EncodeDecodeData().DecodeData(reply.getJsonResponse()));
    }

    public AppDriver menu(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", "at.infocom.infotemp");
        if (id == 0) {
            id = android.R.id.home;
        }
        shadowOf(top()).clickMenuItem(id);
        settle();
        return this;
    }

    public AppDriver back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
        return this;
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen's name, then every visible text, one a line; a showing dialog comes first. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (popup() != null) {
            out.append("[popup]\n");
            texts(popup(), out);
        }
        Dialog d = dialog();
        if (d != null) {
            out.append("[dialog]\n");
            texts(d.getWindow().getDecorView(), out);
        }
        if (top() != null) {
            out.append("[").append(top().getClass().getSimpleName()).append("] ").append(top().getTitle()).append('\n');
            texts(top().getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString().trim();
            if (text.isEmpty() && tv.getHint() != null) {
                text = "(" + tv.getHint() + ")";
            }
            if (view instanceof CompoundButton) {
                text += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
            }
            if (!text.isEmpty()) {
                String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
                out.append("  ").append(name).append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    public void screenshot(File file) throws Exception {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
