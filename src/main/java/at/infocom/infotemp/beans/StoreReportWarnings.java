package at.infocom.infotemp.beans;

import at.infocom.infotemp.utils.JSONHelper;

import org.json.JSONArray;

/**
 * Bean that represents the warnings (flash) returned by the InfoTEMP Web API while storing a report.
 */
public class StoreReportWarnings {

	/**
	 * Any of these may be null, meaning the flash object had no such key or a non-array value.
	 * Null gives has* false, count 0 and string "".
	 */
	private JSONArray daysSkipped, noWorkingHours, overtimeTrimmed;

	/**
	 * Creates an instance of this bean.
	 *
	 * @param daysSkipped    Days that have been skipped.
	 * @param noWorkingHours Days without working hours.
	 * @param overtimeTrimmed Days that have been trimmed (overtime limitation).
	 */
	public StoreReportWarnings(JSONArray daysSkipped, JSONArray noWorkingHours, JSONArray overtimeTrimmed) {
		this.daysSkipped = daysSkipped;
		this.noWorkingHours = noWorkingHours;
		this.overtimeTrimmed = overtimeTrimmed;
	}

	/**
	 * Returns whether there are days that have been skipped.
	 *
	 * @return Whether there are days that have been skipped.
	 */
	public boolean hasDaysSkipped() {
		// An empty array still counts as present, so this can be true while daysSkippedCount is 0.
		return daysSkipped != null;
	}

	/**
	 * Returns whether there are days without working hours.
	 *
	 * @return Whether there are days without working hours.
	 */
	public boolean hasNoWorkingHours() {
		return noWorkingHours != null;
	}

	/**
	 * Returns whether there are days that have been trimmed by InfoTEMP (overtime limitation).
	 *
	 * @return Whether there are days that have been trimmed by InfoTEMP (overtime limitation).
	 */
	public boolean hasOvertimeTrimmed() { return overtimeTrimmed != null; }

	/**
	 * Returns a comma separated representation of the days that have been skipped by InfoTEMP.
	 *
	 * @return Comma-separated skipped days.
	 */
	public String daysSkippedToString() {
		// Returns "" when the array is absent.
		return hasDaysSkipped() ? JSONHelper.arrayToString(daysSkipped) : "";
	}

	/**
	 * Returns a comma separated representation of the days without working hours.
	 *
	 * @return Comma-separated days without working hours.
	 */
	public String noWorkingHoursToString() {
		return hasNoWorkingHours() ? JSONHelper.arrayToString(noWorkingHours) : "";
	}

	/**
	 * Returns a comma separated representation of the days that have been trimmed by InfoTEMP (overtime limitation).
	 *
	 * @return Comma-separated overtime-trimmed days.
	 */
	public String overtimeTrimmedToString() {
		return hasOvertimeTrimmed() ? JSONHelper.arrayToString(overtimeTrimmed) : "";
	}

	/**
	 * Returns the count of the days that have been skipped by InfoTEMP.
	 *
	 * @return Count of skipped days.
	 */
	public int daysSkippedCount() {
		// The count is the array length. For example, three skipped days give 3.
		return hasDaysSkipped() ? daysSkipped.length() : 0;
	}

	/**
	 * Returns the count of the days without working hours.
	 *
	 * @return Count of days without working hours.
	 */
	public int noWorkingHoursCount() {
		return hasNoWorkingHours() ? noWorkingHours.length() : 0;
	}

	/**
	 * Returns the count of the days that have been trimmed by InfoTEMP (overtime limitation).
	 *
	 * @return Count of overtime-trimmed days.
	 */
	public int overtimeTrimmedCount() { return hasOvertimeTrimmed() ? overtimeTrimmed.length() : 0; }
}
