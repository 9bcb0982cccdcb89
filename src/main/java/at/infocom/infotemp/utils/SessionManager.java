/*
 * Keeps the app's per-user session in one shared-preferences file: login credentials and login
 * type, the logged-in flag and user record, the state of a work timer with its pauses, and the
 * selected project with its location settings. A single instance, built lazily from the
 * application context, holds one editor that the save methods write through, most of them
 * committing at once, plus in-memory project and unsent-record lists. The timer is driven in
 * order: start, then any number of pause start and pause end pairs, then stop and reset.
 * Permission checks and administrator details come from parsing JSON strings stored under the
 * "flags" and "administrator" keys, and deep-link URIs are decoded into a login e-mail and
 * password.
 */
package at.infocom.infotemp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import at.infocom.infotemp.beans.InfotempResponse;
import at.infocom.infotemp.beans.Project;
import at.infocom.infotemp.beans.Record;
import at.infocom.infotemp.beans.User;
import at.infocom.infotemp.database.InfotempDBHelper;
import at.infocom.infotemp.enums.TimerStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    private int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "userData";

    private static final String IS_LOGGED_IN = "isLoggedIn";

    private static final String TIMER_START = "timerStart";
    private static final String TIMER_PAUSE_START = "timerPauseStart";
    private static final String TIMER_PAUSE_STOP = "timerPauseStop";
    private static final String TIMER_PAUSE_DURATION = "timerPauseDuration";
    private static final String TIMER_PAUSE_METADATA = "timerPauseMetadata";
    private static final String TIMER_STOP = "timerStop";
    private static final String TIMER_STATUS = "timerStatus";

    private static final String PROJECT_NAME = "projectName";
    private static final String PROJECT_ID = "projectId";
    private static final String PROJECT_HAS_RADIUS = "projectHasRadius";
    private static final String PROJECT_RADIUS = "projectRadius";
    private static final String PROJECT_LATITUDE = "projectLatitude";
    private static final String PROJECT_LONGITUDE = "projectLongitude";
    private static final String PROJECT_ONLY_LOCATION = "projectOnlyLocation";

    private static final String STAY_LOGGED_IN = "stayLoggedIn";
    private static final String REMEMBER_GPS = "rememberGpsOn";

    private static final String PASSWORD = "password";
    private static final String LOGIN = "login";
    private static final String FACEBOOK_ID = "facebookId";
    private static final String GOOGLE_ID = "googleId";
    private static final String LOGIN_TYPE = "loginType";

    /**
     * Process-wide instance; getInstance builds it only on the first call, so any context passed
     * in later calls is ignored.
     */
    private static SessionManager sessionManager;
    private SharedPreferences pref;
    /**
     * One editor lives for the life of the instance, and a commit writes every pending put, so a
     * put that is not committed right away is persisted by whichever method commits next.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * Projects offered for selection; getProjectList and setProjectList may insert a default
     * project at index 0.
     */
    protected List<Project> projectList;
    protected List<Record> unsentRecordList;

    private final String TAG = SessionManager.class.getSimpleName();

    /**
     * Held only in memory, not in preferences, so it starts as false again whenever the process is
     * recreated.
     */
    private boolean projectSelection;

    private SessionManager(Context context){
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Stores the application context of the caller rather than the caller itself, and creates the
     * two lists here because the constructor leaves them null.
     */
    public static SessionManager getInstance(Context context) {
        if(sessionManager == null){
            sessionManager = new SessionManager(context.getApplicationContext());
            sessionManager.projectList = new ArrayList<>();
            sessionManager.unsentRecordList = new ArrayList<>();
        }
        return sessionManager;
    }

    /**
     * Each credential method also overwrites the one stay-logged-in flag that all login types
     * share.
     */
    public void storeDefaultCredentials(String login, String password, boolean stayLoggedIn){
        editor.putString(LOGIN, login);
        editor.putString(PASSWORD, password);
        editor.putBoolean(STAY_LOGGED_IN, stayLoggedIn);
        editor.commit();
    }

    public void storeFacebookCredentials(String facebookId, boolean stayLoggedIn){
        editor.putString(FACEBOOK_ID, facebookId);
        editor.putBoolean(STAY_LOGGED_IN, stayLoggedIn);
        editor.commit();
    }

    public void storeGooglePlusCredentials(String googleId, boolean stayLoggedIn){
        editor.putString(GOOGLE_ID, googleId);
        editor.putBoolean(STAY_LOGGED_IN, stayLoggedIn);
        editor.commit();
    }

    public void storeStayLoginCredential(boolean stayLoggedIn){
        editor.putBoolean(STAY_LOGGED_IN, stayLoggedIn);
        editor.commit();
    }

    public void storeLoginType(int loginType){
        editor.putInt(LOGIN_TYPE, loginType);
        editor.commit();
    }
    
    /**
     * The logged-in flag takes the stayLoggedIn value, so isLoggedIn reports true only when the
     * user asked to stay logged in; this method does not commit, so its values reach storage with
     * the next commit on the shared editor.
     */
    public void createLoginSession(InfotempResponse response, boolean stayLoggedIn){
        // Storing login state
        editor.putBoolean(IS_LOGGED_IN, stayLoggedIn);

        // Storing user in pref
        User.setUserInSharedPreferences(response.getUser(), editor);
    }

    /**
     * Reads the "id" key and defaults to "0" when no user is stored; getUnsentRecordSize filters
     * database records by this value.
     */
    public String getUserId(){
        return pref.getString("id", "0");
    }

    /**
     * Timer timestamps default to -1 when never saved, which sets "unset" apart from any saved
     * time; the pause duration instead defaults to 0, meaning no pause time so far.
     */
    public long getTimerStart(){
        return pref.getLong(TIMER_START, -1);
    }

    public long getTimerStop(){
        return pref.getLong(TIMER_STOP, -1);
    }

    public long getTimerPauseStart(){
        return pref.getLong(TIMER_PAUSE_START, -1);
    }

    public long getTimerPauseStop(){
        return pref.getLong(TIMER_PAUSE_STOP, -1);
    }

    public long getTimerPauseDuration(){
        return pref.getLong(TIMER_PAUSE_DURATION, 0);
    }

    public String getTimerPauseMetadata(){
        return pref.getString(TIMER_PAUSE_METADATA, "");
    }

    /**
     * Returns the name of a TimerStatus constant, NOT_USED when nothing has been saved, so callers
     * compare against enum names.
     */
    public String getTimerStatus(){
        return pref.getString(TIMER_STATUS, TimerStatus.NOT_USED.name());
    }

    /**
     * Start and pause end set the status to RUNNING and pause start sets PAUSED; saveTimerStop
     * leaves the status as it is, so the caller sets it through saveTimerStatus.
     */
    public void saveTimerStart(long timerStart){
        editor.putLong(TIMER_START, timerStart);
        editor.putString(TIMER_STATUS, TimerStatus.RUNNING.name());
        editor.commit();
    }

    public void saveTimerPauseStart(long timerPauseStart){
        editor.putLong(TIMER_PAUSE_START, timerPauseStart);
        editor.putString(TIMER_STATUS, TimerStatus.PAUSED.name());
        editor.commit();
    }

    public void saveTimerPauseEnd(long timerPauseStop){
        editor.putLong(TIMER_PAUSE_STOP, timerPauseStop);
        editor.putString(TIMER_STATUS, TimerStatus.RUNNING.name());
        editor.commit();
    }

    public void savePauseDuration(long pauseDuration){
        editor.putLong(TIMER_PAUSE_DURATION, pauseDuration);
        editor.commit();
    }

    public void saveTimerStatus(TimerStatus timerStatus){
        editor.putString(TIMER_STATUS, timerStatus.name());
        editor.commit();
    }

    public void saveTimerStop(long timerStop){
        editor.putLong(TIMER_STOP, timerStop);
        editor.commit();
    }

    /**
     * Appends one pause interval to the stored metadata: both ends are rounded down to the minute
     * and formatted by DateTimeHelper before JSONHelper merges them, and the first call passes
     * null as the existing metadata; a pause from 10:15:40 to 10:20:05 is stored as 10:15 to
     * 10:20.
     */
    public void saveTimerPauseMetadata(long start, long stop){
        String metadata = pref.getString(TIMER_PAUSE_METADATA, null);
        metadata = JSONHelper.addPauseMetadata(metadata, DateTimeHelper.getTimeAPIString(new Date(DateTimeHelper.roundToMinuteDown(start))),
                DateTimeHelper.getTimeAPIString(new Date(DateTimeHelper.roundToMinuteDown(stop))));
        editor.putString(TIMER_PAUSE_METADATA, metadata);
        editor.commit();
    }

    /**
     * Clears only the total pause duration and the interval list; the single pause start and stop
     * pair is cleared separately by resetPauseStartAndStopTime.
     */
    public void resetTimerPauseMetadata(){
        editor.remove(TIMER_PAUSE_DURATION);
        editor.remove(TIMER_PAUSE_METADATA);
        editor.commit();
    }

    public void resetPauseStartAndStopTime(){
        editor.remove(TIMER_PAUSE_START);
        editor.remove(TIMER_PAUSE_STOP);
        editor.commit();
    }

    /**
     * Ends a tracking session by removing every timer key plus the selected project's id and name,
     * but keeps the project's radius, coordinates and location flags as well as all login data.
     */
    public void resetTimerValues(){
        editor.remove(TIMER_START);
        editor.remove(TIMER_STOP);
        editor.remove(TIMER_PAUSE_DURATION);
        editor.remove(TIMER_PAUSE_START);
        editor.remove(TIMER_PAUSE_STOP);
        editor.remove(TIMER_STATUS);
        editor.remove(TIMER_PAUSE_METADATA);
        editor.remove(PROJECT_ID);
        editor.remove(PROJECT_NAME);
        editor.commit();
    }

    public void saveProjectName(String projectName){
        editor.putString(PROJECT_NAME, projectName);
        editor.commit();
    }

    public void saveProjectHasRadius(boolean flagRadius){
        editor.putBoolean(PROJECT_HAS_RADIUS, flagRadius);
        editor.commit();
    }
    /**
     * Coordinates and radius are kept as strings and their getters return an empty string when
     * unset, so callers must handle that before parsing a number.
     */
    public void saveProjectLatitude(String latitude){
        editor.putString(PROJECT_LATITUDE, latitude);
        editor.commit();
    }
    public void saveProjectRadius(String projectRadius){
        editor.putString(PROJECT_RADIUS, projectRadius);
        editor.commit();
    }

    public void saveProjectLongitude(String longitude){
        editor.putString(PROJECT_LONGITUDE, longitude);
        editor.commit();
    }

    public void saveProjectOnlyLocation(boolean onlyLocation){
        editor.putBoolean(PROJECT_ONLY_LOCATION, onlyLocation);
        editor.commit();
    }

    public boolean checkVersion(){
        return false;
    }

    /**
     * True only when flag_substract_pause is the string "1": a missing key yields an empty string
     * from optString, and when no flags are stored the empty default fails to parse and lands in
     * the catch, both giving false.
     */
    public boolean isPauseNotAllowed(){
        Log.d(TAG, "User flags: " + pref.getString("flags", ""));
        JSONObject flagsJSON;
        try {
            flagsJSON = new JSONObject(pref.getString("flags", ""));
            if(flagsJSON.optString("flag_substract_pause").equals("1")){
                return true;
            }
        } catch (JSONException e) {
            Log.d(TAG, e);
        }
        return  false;
    }

    /**
     * Same pattern for flag_new_projects: true only for "1", false when the key is missing or the
     * flags do not parse.
     */
    public boolean isAllowedCreateProject(){
        Log.d(TAG, "User flags: " + pref.getString("flags", ""));
        JSONObject flagsJSON;
        try {
            flagsJSON = new JSONObject(pref.getString("flags", ""));
            if(flagsJSON.optString("flag_new_projects").equals("1")){
                return true;
            }
        } catch (JSONException e) {
            Log.d(TAG, e);
        }
        return  false;
    }

    /**
     * Opposite sense: manual reports are allowed only when flag_start_stop_only is explicitly "0",
     * so a missing flag or an unparsable flags string denies them.
     */
    public boolean isAllowedManualReport(){
        Log.d(TAG, "User flags: " + pref.getString("flags", ""));
        JSONObject flagsJSON;
        try {
            flagsJSON = new JSONObject(pref.getString("flags", ""));
            if(flagsJSON.optString("flag_start_stop_only").equals("0")){
                return true;
            }
        } catch (JSONException e) {
            Log.d(TAG, e);
        }
        return  false;
    }

   // when set (1), no default project is offered to users without projects
   public boolean isAllowedReportsIfHasProject(){
       Log.d(TAG, "User flags: " + pref.getString("flags", ""));
       JSONObject flagsJSON;
       try {
           flagsJSON = new JSONObject(pref.getString("flags", ""));
           // Any other value, or flags that fail to parse, return false, which lets getProjectList
           // and setProjectList insert the default project.
           if(flagsJSON.optString("flag_allow_reports_if_has_project").equals("1")){
               return true;
           }
       } catch (JSONException e) {
           Log.d(TAG, e);
       }
       return  false;
   }

    // app types 2 and 3 include the mobile app
    public boolean hasMobileAppAllowed(){
       Log.d(TAG, "User flags: " + pref.getString("flags", ""));
       JSONObject flagsJSON;
       try {
           flagsJSON = new JSONObject(pref.getString("flags", ""));
           // optString returns an empty string for a missing key, so users without flag_app_type
           // are refused.
           if(flagsJSON.optString("flag_app_type").equals("2") || flagsJSON.optString("flag_app_type").equals("3"))
               return true;
       } catch (JSONException e) {
           Log.d(TAG, e);
       }
       return false;
   }


    /**
     * Only ever sets the flag to true; it goes back to false only when logoutUser clears the whole
     * file.
     */
    public void rememberGpsSettings(){
        editor.putBoolean(REMEMBER_GPS, true);
        editor.commit();
    }

    public boolean wasGpsSettingsConfirmed(){
        return pref.getBoolean(REMEMBER_GPS, false);
    }

    public void saveProjectId(String projectId){
        editor.putString(PROJECT_ID, projectId);
        editor.commit();
    }

    public String getProjectName(){
        return pref.getString(PROJECT_NAME, "");
    }

    public boolean getProjectHasRadius(){
        return pref.getBoolean(PROJECT_HAS_RADIUS, false);
    }

    public String getProjectRadius(){
        return pref.getString(PROJECT_RADIUS, "");
    }

    public String getProjectLatitude(){
        return pref.getString(PROJECT_LATITUDE, "");
    }

    public String getProjectLongitude(){
        return pref.getString(PROJECT_LONGITUDE, "");
    }

    public boolean getProjectOnlyLocation(){
        return pref.getBoolean(PROJECT_ONLY_LOCATION, false);
    }

    /**
     * Defaults to "0" when no project is selected, the same default as the user id.
     */
    public String getProjectId(){
        return pref.getString(PROJECT_ID, "0");
    }

    /**
     * Clears every key in the file, including timer state, the selected project and the remembered
     * GPS confirmation, not just credentials; the in-memory project list and projectSelection stay
     * as they are.
     */
    public void logoutUser(){
        editor.clear();
        editor.commit();
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGGED_IN, false);
    }

    public String getUserLogin(){
        return pref.getString(LOGIN, null);
    }

    public String getUserPassword(){
        return pref.getString(PASSWORD, null);
    }

    public String getUserFacebookID(){
        return pref.getString(FACEBOOK_ID, null);
    }

    public String getUserGooglePlusID(){
        return pref.getString(GOOGLE_ID, null);
    }

    public int getLoginType(){
        return pref.getInt(LOGIN_TYPE, 0);
    }

    /**
     * Values put through the returned editor are persisted by whichever commit comes next, whether
     * here or in the caller.
     */
    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public SharedPreferences getSharedPreferences(){
        return pref;
    }

    /**
     * Inserts the default project only while the list is empty and
     * flag_allow_reports_if_has_project is not "1"; after that the list is no longer empty, so
     * repeated calls do not add it again.
     */
    public List<Project> getProjectList() {
        if(projectList.size() == 0 && !isAllowedReportsIfHasProject()){
            projectList.add(0, Project.getDefaultProjectInstance(context));
        }
        return projectList;
    }

    /**
     * Keeps the caller's list itself and inserts the default project at its front when the flag is
     * not "1", so the list must be modifiable and the caller sees the insertion; passing two
     * server projects yields three, with the default first.
     */
    public void setProjectList(List<Project> projectList) {
        this.projectList = projectList;
        if(!isAllowedReportsIfHasProject()){
            this.projectList.add(0, Project.getDefaultProjectInstance(context));
        }
    }

    /**
     * Counts the current user's database records by loading them all through a new helper created
     * on each call.
     */
    public int getUnsentRecordSize(Activity activity) {
        InfotempDBHelper dbHelper = new InfotempDBHelper(activity);
        return dbHelper.getRecords(getUserId()).size();
    }

    public void setProjectSelection(boolean projectSelection) {
        this.projectSelection = projectSelection;
    }

    public boolean isProjectSelection() {
        return projectSelection;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; with no active
        // network the result is false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each administrator getter parses the stored "administrator" JSON again; a missing or
     * unparsable value leaves the object null and yields an empty string, and a missing field also
     * yields an empty string through optString.
     */
    public String getAdministratorFirstName(){
        Log.d(TAG, "User's administrator: " + pref.getString("administrator", ""));
        JSONObject administratorJSON = null;
        try {
            administratorJSON = new JSONObject(pref.getString("administrator", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(administratorJSON != null)
            return administratorJSON.optString("first_name");
        return "";
    }

    public String getAdministratorLastName(){
        Log.d(TAG, "User's administrator: " + pref.getString("administrator", ""));
        JSONObject administratorJSON = null;
        try {
            administratorJSON = new JSONObject(pref.getString("administrator", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(administratorJSON != null)
            return administratorJSON.optString("last_name");
        return "";
    }

    public String getAdministratorEmail(){
        Log.d(TAG, "User's administrator: " + pref.getString("administrator", ""));
        JSONObject administratorJSON = null;
        try {
            administratorJSON = new JSONObject(pref.getString("administrator", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(administratorJSON != null)
            return administratorJSON.optString("email");
        return "";
    }

    // Drops the fixed-length link prefix (all of a shorter link) and decodes the JSON payload twice
    public String parseDeepLink(Uri uri){
        String url = uri.toString();
        url = url.substring(Math.min(18, url.length()));
        // Single quotes become %22, which the first decode turns into double quotes, so a payload
        // written with single quotes can still be parsed as JSON.
        url = url.replaceAll("'", "%22");
        try {
            // Decoding twice handles a payload that was percent-encoded two times: %2540 becomes
            // %40 after the first pass and @ after the second.
            url = URLDecoder.decode(url, "UTF-8");
            url = URLDecoder.decode(url, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Returns the "email" field of the decoded link JSON, or an empty string when the link does
     * not parse or lacks that field.
     */
    public String parseDeepLinkLogin(Uri uri){
        JSONObject loginJSON = null;
        try {
            loginJSON = new JSONObject(parseDeepLink(uri));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(loginJSON == null)
            return "";

        return loginJSON.optString("email");
    }

    /**
     * Same as parseDeepLinkLogin, but reads the "password" field.
     */
    public String parseDeepLinkPassword(Uri uri){
        JSONObject loginJSON = null;
        try {
            loginJSON = new JSONObject(parseDeepLink(uri));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(loginJSON == null)
            return "";

        return loginJSON.optString("password");
    }
}
