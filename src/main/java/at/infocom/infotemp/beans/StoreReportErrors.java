package at.infocom.infotemp.beans;

import at.infocom.infotemp.utils.JSONHelper;
import at.infocom.infotemp.utils.Log;

import org.json.JSONObject;

/**
 * Bean that represents the errors returned by the InfoTEMP Web API for storing a report.
 */
public class StoreReportErrors {

	/**
	 * Tag that indicates days on which the user was not employed.
	 */
	public static final String NOT_EMPLOYED_ERROR = "not_employed";

	/**
	 * Tag that indicates days that have already been approved.
	 */
	public static final String APPROVED_ERROR = "approved_error";

	/**
	 * Tag that indicates overtime errors (data entry).
	 */
	public static final String OVERTIME_ERROR = "overtime_error";

	/**
	 * Tag that indicates days too far in the past.
	 */
	public static final String PAST_FLAG_ERROR = "past_flag_error";

	/**
	 * Tag that indicates days in the future.
	 */
	public static final String FUTURE_FLAG_ERROR = "future_flag_error";

	/**
	 * Tag that indicates errors in the times of a break.
	 */
	public static final String PAUSE_ERROR = "pause_error";

	/**
	 * Tag that indicates a pause overflow (report).
	 */
	public static final String PAUSE_OVERFLOW = "pause_overflow";

	/**
	 * Tag that is returned to inform about a time to be reverted (data entry).
	 */
	public static final String TIMES_REVERT = "times_revert";

	/**
	 * Tag that is returned to inform that the requested days interval (data entry) has exceeded the limit.
	 */
	public static final String DAYS_LIMIT = "days_limit";

	/**
	 * Never null when built by StoreReportResponse.getErrors; every query below dereferences it
	 * without a check.
	 */
	private JSONObject outputError;

	/**
	 * Creates an instance of this bean.
	 *
	 * @param outputError Errors returned by InfoTEMP.
	 */
	public StoreReportErrors(JSONObject outputError) {

		this.outputError = outputError;
	}

	/**
	 * Returns whether there has been a days limit error (data entry).
	 *
	 * @return Whether there has been a days limit error (data entry).
	 */
	public boolean hasDaysLimit() {
		// has() tests only that the key is present, so a days_limit key with any value, even false
		// or an empty array, counts as an error.
		return outputError.has(DAYS_LIMIT);
	}

	/**
	 * Returns whether there has been pause errors (data entry).
	 *
	 * @return Whether there has been pause errors (data entry).
	 */
	public boolean hasPauseError() {
		// Key presence only; the value is not inspected.
		return outputError.has(PAUSE_ERROR);
	}

	/**
	 * Returns whether there has been pause overflow errors (report).
	 *
	 * @return Whether there has been pause overflow errors (report).
	 */
	public boolean hasPauseOverflow() {
		return outputError.has(PAUSE_OVERFLOW);
	}

	/**
	 * Returns whether there are times to be reverted (data entry).
	 *
	 * @return Whether there are times to be reverted (data entry).
	 */
	public boolean hasTimesRevert() {
		return outputError.has(TIMES_REVERT);
	}

	/**
	 * Returns whether there has been errors with days already approved.
	 *
	 * @return Whether there has been errors with days already approved.
	 */
	public boolean hasApprovedError() {

		// Logs the array, or "null" when the key is missing or is not an array.
		Log.d("API ERROR B: ",outputError.optJSONArray(APPROVED_ERROR) + "");
		// optJSONArray gives null when the key is missing or its value is not an array, so a
		// non-array approved_error counts as no error. An empty array counts as an error with a
		// count of 0.
		return outputError.optJSONArray(APPROVED_ERROR) != null;
	}

	/**
	 * Returns whether there has been overtime errors.
	 *
	 * @return Whether there has been overtime errors.
	 */
	public boolean hasOvertimeError() {
		// Same rule as the approved check: the value must be a JSON array, and an empty one still
		// returns true.
		return outputError.optJSONArray(OVERTIME_ERROR) != null;
	}

	/**
	 * Returns whether there has been errors with days too far in the past.
	 *
	 * @return Whether there has been errors with days too far in the past.
	 */
	public boolean hasPastFlagError() {
		return outputError.optJSONArray(PAST_FLAG_ERROR) != null;
	}

	/**
	 * Returns whether there has been errors with days in the future.
	 *
	 * @return Whether there has been errors with days in the future.
	 */
	public boolean hasFutureFlagError() {
		return outputError.optJSONArray(FUTURE_FLAG_ERROR) != null;
	}

	/**
	 * Days outside employment; same array rule as the other flag checks.
	 */
	public boolean hasNotEmployedError() {
		return outputError.optJSONArray(NOT_EMPLOYED_ERROR) != null;
	}

	/**
	 * Returns a comma separated representation of the errors in days already approved.
	 *
	 * @return Comma-separated errors in days already approved.
	 */
	public String approvedErrorToString() {
		// Returns "" when there is no array; otherwise JSONHelper.arrayToString does the
		// formatting.
		return hasApprovedError() ? JSONHelper.arrayToString(outputError.optJSONArray(APPROVED_ERROR)) : "";
	}

	/**
	 * Returns a comma separated representation of the errors in overtimes.
	 *
	 * @return Comma-separated errors in overtimes.
	 */
	public String overtimeErrorToString() {
		return hasOvertimeError() ? JSONHelper.arrayToString(outputError.optJSONArray(OVERTIME_ERROR)) : "";
	}

	/**
	 * Returns a comma separated representation of the errors in days too far into the past.
	 *
	 * @return Comma-separated errors in days too far into the past.
	 */
	public String pastFlagErrorToString() {
		return hasPastFlagError() ? JSONHelper.arrayToString(outputError.optJSONArray(PAST_FLAG_ERROR)) : "";
	}

	/**
	 * Returns a comma separated representation of the errors in days in the future.
	 *
	 * @return Comma-separated representation of the errors in days in the future.
	 */
	public String futureFlagErrorToString() {
		return hasFutureFlagError() ? JSONHelper.arrayToString(outputError.optJSONArray(FUTURE_FLAG_ERROR)) : "";
	}

	public String notEmployedToString() {
		return hasNotEmployedError() ? JSONHelper.arrayToString(outputError.optJSONArray(NOT_EMPLOYED_ERROR)) : "";
	}

	/**
	 * Returns the count of errors in days already approved.
	 *
	 * @return The count of errors in days already approved.
	 */
	public int approvedErrorCount() {
		// hasApprovedError logs as well, so this path writes two debug lines.
		if (hasApprovedError()) {
			int approved_error = outputError.optJSONArray(APPROVED_ERROR).length();

			Log.d("API ERROR", approved_error + "");
			return approved_error;
		}

		// Returns 0 both when the key is absent and when the array is empty.
		return 0;
	}

	/**
	 * Returns the count of errors in overtimes.
	 *
	 * @return The count of errors in overtimes.
	 */
	public int overtimeErrorCount() {
		// The count is the array length. For example, an array with two entries gives 2.
		return hasOvertimeError() ? outputError.optJSONArray(OVERTIME_ERROR).length() : 0;
	}

	/**
	 * Returns the count of errors in days too far into the past.
	 *
	 * @return The count of errors in days too far into the past.
	 */
	public int pastFlagErrorCount() {
		return hasPastFlagError() ? outputError.optJSONArray(PAST_FLAG_ERROR).length() : 0;
	}

	/**
	 * Returns the count of errors in days in the future.
	 *
	 * @return The count of errors in days in the future.
	 */
	public int futureFlagErrorCount() {
		return hasFutureFlagError() ? outputError.optJSONArray(FUTURE_FLAG_ERROR).length() : 0;
	}

	public int notEmployedErrorCount() {
		return hasNotEmployedError() ? outputError.optJSONArray(NOT_EMPLOYED_ERROR).length() : 0;
	}

}
