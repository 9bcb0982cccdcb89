/*
 * Collects the fixed values the app shares: the server base address, the path parts appended to
 * it, the key names used in requests and responses, the date and time patterns, the dialog ids and
 * time-unit sizes. SERVER_URL is the only value read at run time, from a system property;
 * TAG_PREFIX and DEEP_LINK_PREFIX are plain static fields that any code can reassign. The other
 * public static final literals are compile-time constants, which Java copies into each class that
 * uses them, so changing one means recompiling every user.
 */
package at.infocom.infotemp;

public class Constants {

    private static final String REAL_SERVER_URL = "https://app.timetracker.example/Rest/";

    private static final String REAL_REGISTRATION_URL = "https://app.timetracker.example/appreg";

    public static final String TEST_SERVER_URL = "http://203.0.113.15/MAIN/html/Rest/";

    /**
     * Ends with a slash, so a request part such as "login" can be appended with no separator.
     * The Java system property "infotemp.server.url" (read once, at class load) overrides it,
     * e.g. http://127.0.0.1:18765/Rest/ for the stand-in server.
     */
    public static final String SERVER_URL = System.getProperty("infotemp.server.url", "https://app.timetracker.example/Rest/");

    public static final String REGISTRATION_URL = "https://app.timetracker.example/appreg";

    public static final String PASSWORD_FORGOT_URL = "https://app.timetracker.example/profile/pswdfrgt";

    /**
     * Each request part is appended straight to SERVER_URL, so with the default base "login" gives
     * the base address followed by "login".
     */
    public static final String URL_LOGIN_REQUEST_PART = "login";

    public static final String URL_GET_PROJECT_REQUEST_PART = "projects";

    public static final String URL_CREATE_PROJECT_REQUEST_PART = "projectcreate";

    public static final String URL_SAVE_REPORTS_REQUEST_PART = "storereports";

    public static final String URL_GET_CALENDAR_MONTH_REQUEST_PART = "calendarmonth";

    public static final String URL_GET_CALENDAR_DAY_REQUEST_PART = "calendarday";

    public static final String URL_TIMER_START_STOP_WATCH = "startstopwatch";

    public static final String URL_TIMER_PAUSE_STOP_WATCH = "pausestopwatch";

    public static final String URL_TIMER_CLEAR_STOP_WATCH = "clearstopwatch";

    public static final String URL_TIMER_GET_STOP_WATCH = "getstopwatch";

    /**
     * These six ids are all different (1 to 6), so a single switch on the id can tell which date,
     * time or pause field a dialog is editing.
     */
    public static final int TIME_FROM_DIALOG = 3;

    public static final int TIME_TO_DIALOG = 4;

    public static final int DATE_FROM_DIALOG = 1;

    public static final int DATE_TO_DIALOG = 2;

    public static final int PAUSE_FROM_DIALOG = 5;

    public static final int PAUSE_TO_DIALOG = 6;

    /**
     * Several key names below share a value, for example USER_ID_PARAM and CREATE_PROJECT_USER_ID
     * are both "user_id", and PROJECT_NAME_PARAM and CREATE_PROJECT_NAME are both "project_name".
     * PROJECT_NAME, however, is "name", so pick a constant by its value, not by its prefix.
     */
    public static final String LOGIN_NAME_PARAM = "username";

    public static final String LOGIN_PASS_PARAM = "password";

    public static final String FB_ID_PARAM = "fb_id";

    public static final String GP_ID_PARAM = "gp_id";

    public static final String PREFIX_PARAM = "prefix";

    public static final String TIME_START_PARAM = "time_start";

    public static final String TIME_END_PARAM = "time_end";

    public static final String PAUSE_PARAM = "pause";

    public static final String PAUSE_METADATA = "pause_metadata";

    public static final String DATE_START_PARAM = "date_start";

    public static final String DATE_END_PARAM = "date_end";

    public static final String PROJECT_ID_PARAM = "project_id";

    public static final String PROJECT_NAME_PARAM = "project_name";

    /**
     * Patterns in SimpleDateFormat form: a four-digit year, then a two-digit month and day,
     * separated by hyphens.
     */
    public static final String DATE_FORMAT_API = "yyyy-MM-dd";

    /**
     * HH is the 24-hour clock, so half past five in the afternoon is written "17:30".
     */
    public static final String TIME_FORMAT_API = "HH:mm";

    /**
     * An empty time in the TIME_FORMAT_API shape; TIMER_DEFAULT below adds seconds, giving hours,
     * minutes and seconds.
     */
    public static final String ZERO_TIME = "00:00";

    public static final String TIMER_DEFAULT = "00:00:00";

    public static final String COMMENT_PARAM = "comment";

    public static final String USER_ID_PARAM = "user_id";

    public static final String MONTH_PARAM = "month";

    public static final String YEAR_PARAM = "year";

    public static final String FINISH_ACTIVITIES = "finish";

    public static final String PROJECT_NAME = "name";

    public static final String CREATE_PROJECT_ONLY_LOCATION = "only_location";

    public static final String CREATE_PROJECT_USER_ID = "user_id";

    public static final String CREATE_PROJECT_RADIUS = "radius";

    public static final String CREATE_PROJECT_LATITUDE = "latitude";

    public static final String CREATE_PROJECT_LONGITUDE = "longtitude";

    public static final String CREATE_PROJECT_POSTAL_CODE = "postal_code";

    public static final String CREATE_PROJECT_CITY = "city";

    public static final String CREATE_PROJECT_COUNTRY = "country";

    public static final String CREATE_PROJECT_NAME = "project_name";

    public static final String CREATE_PROJECT_DESCRIPTION = "description";

    public static final String CREATE_PROJECT_ADDRESS = "address";

    public static final String PROJECT_SUPERVISORS = "supervisors";

    public static final String PROJECT_DEVICE_TYPE = "type";

    public static final String PROJECT_LATITUDE = "latitude";

    public static final String PROJECT_LONGITUDE = "longtitude";

    public static final String PROJECT_RADIUS = "radius";

    public static final String PROJECT_POSTAL_CODE = "postal_code";

    public static final String PROJECT_CITY = "city";

    public static final String PROJECT_COUNTRY = "country";

    public static final String PROJECT_DESCRIPTION = "description";

    public static final String PROJECT_ONLY_LOCATION = "only_location";

    public static final String PROJECT_ADDRESS = "address";

    public static final int MIN_RADIUS = 50;

    /**
     * This is the word null as plain text, for comparing against a field that was read out as a
     * string, not the Java null reference.
     */
    public static final String JSON_NULL = "null";

    /**
     * The CALENDAR_DAY_ keys repeat the request keys (prefix, comment, time_start, time_end,
     * pause, project_id), so both directions use the same names.
     */
    public static final String CALENDAR_DAY_PREFIX = "prefix";

    public static final String CALENDAR_DAY_APPROVED = "approved";

    public static final String CALENDAR_DAY_DATE = "date";

    public static final String CALENDAR_DAY_COMMENT = "comment";

    public static final String CALENDAR_DAY_TIME_END = "time_end";

    public static final String CALENDAR_DAY_TIME_START = "time_start";

    public static final String CALENDAR_DAY_PAUSE = "pause";

    public static final String CALENDAR_DAY_PROJECT = "project";

    public static final String CALENDAR_DAY_PROJECT_ID = "project_id";

    /**
     * Keys for the fields of the month summary, each read from the calendarmonth response.
     */
    public static final String CALENDAR_MONTH_REPORTS_ITEMS = "reports_items";

    public static final String CALENDAR_MONTH_REPORTS_SUM = "reports_sum";

    public static final String CALENDAR_MONTH_PAUSES_SUM = "pauses_sum";

    public static final String CALENDAR_MONTH_OVERTIME = "overtime";

    public static final String CALENDAR_MONTH_UNDERTIME = "undertime";

    public static final String CALENDAR_MONTH_FREE_DAY = "free_day";

    public static final String CALENDAR_MONTH_REPORT_TYPES = "report_types";

    public static final String CALENDAR_MONTH_REPORTS_APPROVED = "reports_approved";

    /**
     * This field is not final, so a reassignment anywhere changes the prefix for every later use.
     */
    public static String TAG_PREFIX = "Infotemp ";

    public static final int SECOND_IN_MILLIS = 1000;

    public static final int MINUTE_IN_MILLIS = 60 * SECOND_IN_MILLIS;

    /**
     * 24 * 60 * 60000 = 86,400,000, which still fits in an int; a week's worth of milliseconds
     * would also fit, but anything past about 24 days overflows.
     */
    public static final int DAY_IN_MILLIS = 24 * 60 * MINUTE_IN_MILLIS;

    public static final int ANDROID_TYPE_NUMBER = 42;

    public static final String NEW_LINE = "\n";

    public static final int CONNECTION_TIMEOUT = 3000;

    /**
     * Marker tokens in text form; each has a different value, so more than one of them can appear
     * in the same string.
     */
    public static final String PLACEHOLDER = "#HOLDER#";

    public static final String PLACEHOLDER_TWO = "#HOLDER2#";

    public static final String COUNT_PLACEHOLDER = "#COUNT#";

    public static final String DATE_PLACEHOLDER = "#DATE#";

    public static final String RECORD_SUBMITTED_LATITUDE = "submited_latitude";

    public static final String RECORD_SUBMITTED_LONGITUDE = "submited_longtitude";

    /**
     * This field is not final either, so code can change the deep-link prefix at run time.
     */
    public static String DEEP_LINK_PREFIX = "infotemp://appreg";
}
