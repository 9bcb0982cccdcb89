package at.infocom.infotemp.utils;

import at.infocom.infotemp.Constants;

/**
 * Wrapper for android's Log util class
 *
 * @see Constants#TAG_PREFIX
 */
public class Log {

    /**
     * Debug logging is disabled; the message is dropped.
     */
    public static void d(String tag, String msg) {
    }

    /**
     * Debug logging is disabled; the exception is dropped.
     */
    public static void d(String tag, Exception ex) {
    }

    /**
     * Debug logging is disabled; the value is dropped.
     */
    public static void d(String tag, int i) {
    }

    /**
     * see the origin {@link android.util.Log#e(String, String)}, the tag will be prepended by TAG_PREFIX
     */
    public static void e(String tag, String msg) {
        // Only the e overloads reach android.util.Log. The d overloads above do nothing, although
        // their arguments are still built at every call site.
        android.util.Log.e(Constants.TAG_PREFIX + tag, msg);
    }

    /**
     * see the origin {@link android.util.Log#e(String, String)}, the tag will be prepended by TAG_PREFIX
     */
    public static void e(String tag, Exception ex) {
        // The whole stack trace is logged as the message text under the prefixed tag.
        android.util.Log.e(Constants.TAG_PREFIX + tag, ExceptionHelper.stackTraceToString(ex));
    }
}
