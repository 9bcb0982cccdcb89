package at.infocom.infotemp.beans;

import at.infocom.infotemp.utils.JSONHelper;
import at.infocom.infotemp.utils.Log;

import org.json.JSONObject;

/**
 * Bean that represents the response of InfoTEMP Web API.
 */
public class StoreReportResponse {

    /**
     * Used only as the log tag.
     */
    private final String TAG = StoreReportResponse.class.getSimpleName();

    public static final String OUTPUT_ERROR = "output_error";
    public static final String OUTPUT_FLASH = "output_flash";
    public static final String OUTPUT_SUCCESS = "output_success";


    /**
     * Name of the field returned by InfoTEMP Web API that indicates that the reports have correctly been inserted into the database.
     */
    public static final String REPORTS_SAVED = "reports_ok";

    /**
     * Tag that indicates that days have been skipped.
     */
    public static final String FLASH_DAYS_SKIPPED = "days_skipped";

    /**
     * Tag that indicates days without working hours.
     */
    public static final String FLASH_NO_WORKING_HOURS = "no_working_hours";

    /**
     * Tag that indicates that days have been trimmed because of overtime.
     */
    public static final String FLASH_OVERTIME = "overtime_trimmed";


    private boolean success, reportsSaved;
    private JSONObject outputError, outputFlash;

    /**
     * Creates an instance of this bean.
     *
     * @param jsonResponse The response JSONObject returned by the InfoTEMP Web API.
     */
    public StoreReportResponse(JSONObject jsonResponse) {


        // Success only when output_success, read through JSONHelper.getString, equals exactly "1";
        // values such as "0" or "true" give false.
        success = JSONHelper.getString(OUTPUT_SUCCESS, jsonResponse).equals("1");
        // reports_ok is judged by presence alone; its value is ignored.
        reportsSaved = jsonResponse.has(REPORTS_SAVED);

        Log.d(TAG,jsonResponse.optJSONObject(OUTPUT_ERROR)+"");
        Log.d(TAG, jsonResponse.optJSONObject(OUTPUT_FLASH)+"");

        // optJSONObject gives null when the key is missing or is not an object. That null is what
        // hasError and hasWarnings test.
        outputError = jsonResponse.optJSONObject(OUTPUT_ERROR);
        outputFlash = jsonResponse.optJSONObject(OUTPUT_FLASH);
    }

    /**
     * Returns whether the operation has been successful.
     *
     * @return Whether the operation has been successful.
     */
    public boolean isSuccessful() {
        return success;
    }

    /**
     * Returns whether the report has been saved by InfoTEMP.
     *
     * @return Whether the report has been saved by InfoTEMP.
     */
    public boolean reportSaved() {
        return reportsSaved;
    }

    /**
     * Returns whether there have been warnings (flash) received from InfoTEMP.
     *
     * @return Whether there have been warnings (flash) received from InfoTEMP.
     */
    public boolean hasWarnings() {
        return outputFlash != null;
    }

    /**
     * Returns whether there are errors from InfoTEMP.
     *
     * @return Whether there are errors from InfoTEMP.
     */
    public boolean hasError() {
        return outputError != null;
    }

    /**
     * Returns the warnings (flash) from InfoTEMP.
     *
     * @return The instance of {@link StoreReportWarnings} that stores the warnings (flash) received from InfoTEMP.
     */
    public StoreReportWarnings getWarnings() {

        // Returns null when there is no flash object. Each of the three arrays may be null
        // independently, and StoreReportWarnings treats null as absent.
        return hasWarnings() ? new StoreReportWarnings(outputFlash.optJSONArray(FLASH_DAYS_SKIPPED), outputFlash.optJSONArray(FLASH_NO_WORKING_HOURS), outputFlash.optJSONArray(FLASH_OVERTIME)) : null;
    }

    /**
     * Returns the errors received from InfoTEMP.
     *
     * @return The instance of {@link StoreReportErrors} that stores the errors received from InfoTEMP.
     */
    public StoreReportErrors getErrors() {
        // Returns null without errors, so StoreReportErrors never receives null from here.
        return hasError() ? new StoreReportErrors(outputError) : null;
    }

    @Override
    public String toString() {
        // Absent errors or warnings print as empty strings; reportsSaved is not included.
        return "success: " + success + ", errors: " + (outputError == null ? "" : outputError.toString()) + ", warnings: " + (outputFlash != null ? outputFlash.toString() : "");
    }
}
