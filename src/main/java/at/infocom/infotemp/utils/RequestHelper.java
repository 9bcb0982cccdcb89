/*
 * Builds the request bodies the app sends. Each method fills a JSONObject, or for the login
 * variants an EncodeDecodeData through addData, and returns the text produced by
 * EncodeDecodeData.EncodeData. Every method catches any Exception and returns null, and because
 * Log.d is empty, such a failure leaves no log. The record builders share one field layout: user,
 * start and end date and time, comment, prefix from the RecordType, project id and name, a fixed
 * type of 42, pause and optional pause metadata. Their overloads add either submitted coordinates
 * or the project's latitude, longtitude and radius.
 */
package at.infocom.infotemp.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import at.infocom.infotemp.beans.Project;
import at.infocom.infotemp.enums.RecordType;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestHelper {
    private static final String TAG = "RequestHelper";

    /**
     * Username and password go in through addData and are encoded by the no-argument EncodeData,
     * so no JSONObject is built here; null is returned if encoding throws.
     */
    @Nullable
    public static String createLoginRequestData(@NonNull String email, @NonNull String password) {
        String jsonData = null;
        try {
            EncodeDecodeData e = new EncodeDecodeData();
            e.addData("username", email);
            e.addData("password", password);
            jsonData = e.EncodeData();
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    @Nullable
    public static String createUserIDRequestData(@NonNull String userId) {
        // The body holds only user_id; a null result means building the JSON or encoding it threw.
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    @Nullable
    public static String createCalendarMonthRequestData(@NonNull String userId, @NonNull Calendar selectedMonth) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);

            // The month number comes from DateTimeHelper.getMonthNumber, while the year is read
            // straight from the Calendar's YEAR field.
            int month = DateTimeHelper.getMonthNumber(selectedMonth);
            object.put("month", month);
            object.put("year", selectedMonth.get(Calendar.YEAR));

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        // This call sits after the try block, so it runs even when encoding failed; it does
        // nothing because Log.d is empty.
        Log.d(TAG, "JSON: "+object.toString());

        return jsonData;
    }

    /**
     * The date string is sent exactly as passed in; no formatting happens here.
     */
    @Nullable
    public static String createCalendarDayRequestData(@NonNull String userId, @NonNull String date) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);

            object.put("date", date);

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    /**
     * For the same inputs this produces the same user_id and date body as
     * createCalendarDayRequestData.
     */
    @Nullable
    public static String createTimerRequestData(@NonNull String userId, @NonNull String date) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);
            object.put("date", date);

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    /**
     * Record body without location fields. Dates become API strings through getDateAPIString and
     * times through getTimeAPIString, and a null date or time is sent as "" despite the
     * annotations.
     */
    @Nullable
    public static String createRecordRequestData(@NonNull String userId, @NonNull Date dateFrom, @NonNull Date dateTo, @NonNull Time timeFrom, @NonNull Time timeTo, @NonNull String description, @NonNull RecordType type, int projectId, @NonNull String projectName, @Nullable String pauseMetadata, @NonNull String pauseDuration) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);

            object.put("date_start", dateFrom != null ? DateTimeHelper.getDateAPIString(dateFrom) : "");
            object.put("date_end", dateTo != null ? DateTimeHelper.getDateAPIString(dateTo) : "");
            object.put("time_start", timeFrom != null ? DateTimeHelper.getTimeAPIString(timeFrom) : "");
            object.put("time_end", timeTo != null ? DateTimeHelper.getTimeAPIString(timeTo) : "");
            object.put("comment", description);
            object.put("prefix", type.getPrefix());
            // An id of 0 is sent as ""; any other id is sent as its decimal string, e.g. 17
            // becomes "17".
            object.put("project_id", projectId != 0 ? ""+projectId : "");
            // The same fixed value is written into every record body built in this class.
            object.put("type", 42);
            object.put("project_name", projectName);
            object.put("pause", pauseDuration);

            // The metadata is parsed into a JSONArray, so it goes out as a nested array rather
            // than a quoted string. Null or "" omits the key, and text that is not a JSON array
            // throws, which makes the method return null.
            if (pauseMetadata != null && (!pauseMetadata.equals(""))) {
                object.put("pause_metadata", new JSONArray(pauseMetadata));
            }

            Log.d(TAG, "JSON: "+object.toString());

            EncodeDecodeData data = new EncodeDecodeData();
            // Encoding is the last step, so every field, pause_metadata included, must already be
            // in the object by this point.
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    /**
     * Same fields as the first overload, plus submited_latitude and submited_longtitude copied
     * verbatim from the caller's strings.
     */
    @Nullable
    public static String createRecordRequestData(@NonNull String userId, @NonNull Date dateFrom, @NonNull Date dateTo,
                                                 @NonNull Time timeFrom, @NonNull Time timeTo, @NonNull String description,
                                                 @NonNull RecordType type, int projectId, @NonNull String projectName,
                                                 @Nullable String pauseMetadata, @NonNull String pauseDuration,
                                                 @NonNull String latitude, @NonNull String longitude) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);

            object.put("date_start", dateFrom != null ? DateTimeHelper.getDateAPIString(dateFrom) : "");
            object.put("date_end", dateTo != null ? DateTimeHelper.getDateAPIString(dateTo) : "");
            object.put("time_start", timeFrom != null ? DateTimeHelper.getTimeAPIString(timeFrom) : "");
            object.put("time_end", timeTo != null ? DateTimeHelper.getTimeAPIString(timeTo) : "");
            object.put("comment", description);
            object.put("prefix", type.getPrefix());
            object.put("project_id", projectId != 0 ? ""+projectId : "");
            object.put("type", 42);
            object.put("project_name", projectName);
            object.put("pause", pauseDuration);
            // These keys are spelled as shown and are distinct from the latitude and longtitude
            // keys that carry project location in other overloads.
            object.put("submited_latitude", latitude);
            object.put("submited_longtitude", longitude);

            if (pauseMetadata != null && (!pauseMetadata.equals(""))) {
                object.put("pause_metadata", new JSONArray(pauseMetadata));
            }

            Log.d(TAG, "JSON: "+object.toString());

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    /**
     * Same fields as the first overload, plus the project's latitude, longtitude and radius under
     * the same keys createCreateProjectRequestData uses.
     */
    @Nullable
    public static String createRecordRequestData(@NonNull String userId, @NonNull Date dateFrom, @NonNull Date dateTo,
                                                 @NonNull Time timeFrom, @NonNull Time timeTo, @NonNull String description,
                                                 @NonNull RecordType type, int projectId, @NonNull String projectName,
                                                 @Nullable String pauseMetadata, @NonNull String pauseDuration,
                                                 @NonNull String projectLatitude, @NonNull String projectLongitude, @NonNull String projectRadius) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);

            object.put("date_start", dateFrom != null ? DateTimeHelper.getDateAPIString(dateFrom) : "");
            object.put("date_end", dateTo != null ? DateTimeHelper.getDateAPIString(dateTo) : "");
            object.put("time_start", timeFrom != null ? DateTimeHelper.getTimeAPIString(timeFrom) : "");
            object.put("time_end", timeTo != null ? DateTimeHelper.getTimeAPIString(timeTo) : "");
            object.put("comment", description);
            object.put("prefix", type.getPrefix());
            object.put("project_id", projectId != 0 ? ""+projectId : "");
            object.put("type", 42);
            object.put("project_name", projectName);
            object.put("pause", pauseDuration);
            object.put("latitude", projectLatitude);
            object.put("longtitude", projectLongitude);
            object.put("radius", projectRadius);

            if (pauseMetadata != null && (!pauseMetadata.equals(""))) {
                object.put("pause_metadata", new JSONArray(pauseMetadata));
            }

            Log.d(TAG, "JSON: "+object.toString());

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    /**
     * Timer variant in which date_start and date_end both come from dateFrom, so the record stays
     * on the start day; dateTo only supplies time_end.
     */
    @Nullable
    public static String createRecordRequestDataFromTimer(@NonNull String userId, @NonNull Date dateFrom, @NonNull Date dateTo, @NonNull String description, @NonNull RecordType type, int projectId, @NonNull String pauseMetadata, @NonNull String projectName, @NonNull Long pauseDuration) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);

            object.put("date_start", DateTimeHelper.getDateAPIString(dateFrom));
            // dateFrom, not dateTo, supplies the end date in this overload.
            object.put("date_end", DateTimeHelper.getDateAPIString(dateFrom));

            object.put("time_start", DateTimeHelper.getTimeAPIString(dateFrom));
            // The end instant passes through DateTimeHelper.roundToMinuteUp before it is
            // formatted, while the start time is formatted unchanged.
            object.put("time_end", DateTimeHelper.getTimeAPIString(new Date(DateTimeHelper.roundToMinuteUp(dateTo.getTime()))));
            object.put("comment", description);
            object.put("prefix", type.getPrefix());
            object.put("project_id", projectId != 0 ? ""+projectId : "");
            object.put("type", 42);
            object.put("project_name", projectName);
            // The Long pause duration is turned into text by getDurationAsStringShort instead of
            // being sent as a number.
            object.put("pause", DateTimeHelper.getDurationAsStringShort(pauseDuration));
            // Only "" skips the metadata here; there is no null check, so a null string throws
            // inside the try and the method returns null.
            if (!pauseMetadata.equals("")) {
                object.put("pause_metadata", new JSONArray(pauseMetadata));
            }

            Log.d(TAG, "JSON: "+object.toString());

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    /**
     * Timer variant with explicit Time values: date_end comes from dateTo, and both times are
     * formatted without rounding, unlike the Date-only timer overloads.
     */
    @Nullable
    public static String createRecordRequestDataFromTimer(@NonNull String userId, @NonNull Date dateFrom, @NonNull Date dateTo,
                                                          @NonNull Time timeFrom, @NonNull Time timeTo,
                                                          @NonNull String description, @NonNull RecordType type, int projectId,
                                                          @NonNull String pauseMetadata, @NonNull String projectName,
                                                          @NonNull Long pauseDuration) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);

            object.put("date_start", DateTimeHelper.getDateAPIString(dateFrom));
            object.put("date_end", DateTimeHelper.getDateAPIString(dateTo));

            // Only the times are null-checked in this overload; the dates go to getDateAPIString
            // directly.
            object.put("time_start", timeFrom != null ? DateTimeHelper.getTimeAPIString(timeFrom) : "");
            object.put("time_end", timeTo != null ? DateTimeHelper.getTimeAPIString(timeTo) : "");
            object.put("comment", description);
            object.put("prefix", type.getPrefix());
            object.put("project_id", projectId != 0 ? ""+projectId : "");
            object.put("type", 42);
            object.put("project_name", projectName);
            object.put("pause", DateTimeHelper.getDurationAsStringShort(pauseDuration));
            if (!pauseMetadata.equals("")) {
                object.put("pause_metadata", new JSONArray(pauseMetadata));
            }

            Log.d(TAG, "JSON: "+object.toString());

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    /**
     * Same as the first timer overload, with the submitted coordinates added.
     */
    @Nullable
    public static String createRecordRequestDataFromTimer(@NonNull String userId, @NonNull Date dateFrom, @NonNull Date dateTo, @NonNull String description, @NonNull RecordType type, int projectId, @NonNull String pauseMetadata, @NonNull String projectName, @NonNull Long pauseDuration, @NonNull String latitude, @NonNull String longitude) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);

            object.put("date_start", DateTimeHelper.getDateAPIString(dateFrom));
            object.put("date_end", DateTimeHelper.getDateAPIString(dateFrom));

            object.put("time_start", DateTimeHelper.getTimeAPIString(dateFrom));
            object.put("time_end", DateTimeHelper.getTimeAPIString(new Date(DateTimeHelper.roundToMinuteUp(dateTo.getTime()))));
            object.put("comment", description);
            object.put("prefix", type.getPrefix());
            object.put("project_id", projectId != 0 ? ""+projectId : "");
            object.put("type", 42);
            object.put("project_name", projectName);
            object.put("pause", DateTimeHelper.getDurationAsStringShort(pauseDuration));
            object.put("submited_latitude", latitude);
            object.put("submited_longtitude", longitude);
            if (!pauseMetadata.equals("")) {
                object.put("pause_metadata", new JSONArray(pauseMetadata));
            }

            Log.d(TAG, "JSON: "+object.toString());

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    /**
     * Same as the explicit-time timer overload, with the submitted coordinates added.
     */
    @Nullable
    public static String createRecordRequestDataFromTimer(@NonNull String userId, @NonNull Date dateFrom, @NonNull Date dateTo,
                                                          @NonNull Time timeFrom, @NonNull Time timeTo, @NonNull String description,
                                                          @NonNull RecordType type, int projectId,
                                                          @NonNull String pauseMetadata, @NonNull String projectName, @NonNull Long pauseDuration,
                                                          @NonNull String latitude, @NonNull String longitude) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);

            object.put("date_start", DateTimeHelper.getDateAPIString(dateFrom));
            object.put("date_end", DateTimeHelper.getDateAPIString(dateTo));

            object.put("time_start", timeFrom != null ? DateTimeHelper.getTimeAPIString(timeFrom) : "");
            object.put("time_end", timeTo != null ? DateTimeHelper.getTimeAPIString(timeTo) : "");
            object.put("comment", description);
            object.put("prefix", type.getPrefix());
            object.put("project_id", projectId != 0 ? ""+projectId : "");
            object.put("type", 42);
            object.put("project_name", projectName);
            object.put("pause", DateTimeHelper.getDurationAsStringShort(pauseDuration));
            object.put("submited_latitude", latitude);
            object.put("submited_longtitude", longitude);
            if (!pauseMetadata.equals("")) {
                object.put("pause_metadata", new JSONArray(pauseMetadata));
            }

            Log.d(TAG, "JSON: "+object.toString());

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    /**
     * Same as the first timer overload, with the project's latitude, longtitude and radius added.
     */
    @Nullable
    public static String createRecordRequestDataFromTimer(@NonNull String userId, @NonNull Date dateFrom, @NonNull Date dateTo, @NonNull String description,
                                                          @NonNull RecordType type, int projectId,
                                                          @NonNull String pauseMetadata, @NonNull String projectName, @NonNull Long pauseDuration,
                                                          @NonNull String projectLatitude, @NonNull String projectLongitude, @NonNull String projectRadius) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);

            object.put("date_start", DateTimeHelper.getDateAPIString(dateFrom));
            object.put("date_end", DateTimeHelper.getDateAPIString(dateFrom));

            object.put("time_start", DateTimeHelper.getTimeAPIString(dateFrom));
            object.put("time_end", DateTimeHelper.getTimeAPIString(new Date(DateTimeHelper.roundToMinuteUp(dateTo.getTime()))));
            object.put("comment", description);
            object.put("prefix", type.getPrefix());
            object.put("project_id", projectId != 0 ? ""+projectId : "");
            object.put("type", 42);
            object.put("project_name", projectName);
            object.put("pause", DateTimeHelper.getDurationAsStringShort(pauseDuration));
            object.put("latitude", projectLatitude);
            object.put("longtitude", projectLongitude);
            object.put("radius", projectRadius);
            if (!pauseMetadata.equals("")) {
                object.put("pause_metadata", new JSONArray(pauseMetadata));
            }

            Log.d(TAG, "JSON: "+object.toString());

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    public static String createCreateProjectRequestData(@NonNull String userId, @NonNull Project project) {
        String jsonData = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);
            object.put("project_name", project.getName());
            object.put("latitude", project.getLatitude());
            object.put("longtitude", project.getLongitude());
            object.put("radius", project.getRadius());
            object.put("address", project.getAddress());
            object.put("country", project.getCountry());
            object.put("city", project.getCity());
            object.put("postal_code", project.getPostalCode());
            object.put("description", project.getDescription());
            object.put("only_location", project.getOnlyLocation());

            Log.d(TAG, "JSON: "+object.toString());

            EncodeDecodeData data = new EncodeDecodeData();
            jsonData = data.EncodeData(object.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    /**
     * Login body holding only fb_id, built through addData in the same way as the password login.
     */
    @Nullable
    public static String createLoginRequestDataFB(@NonNull String facebookId) {
        String jsonData = null;
        try {
            EncodeDecodeData data = new EncodeDecodeData();
            data.addData("fb_id", facebookId);
            jsonData = data.EncodeData();
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }

    /**
     * Counterpart of the fb_id login that sends gp_id instead.
     */
    @Nullable
    public static String createLoginRequestDataGP(@NonNull String googleId) {
        String jsonData = null;
        try {
            EncodeDecodeData data = new EncodeDecodeData();
            data.addData("gp_id", googleId);
            jsonData = data.EncodeData();
        } catch (Exception ex) {
            Log.d(TAG, ex);
        }

        return jsonData;
    }
}
