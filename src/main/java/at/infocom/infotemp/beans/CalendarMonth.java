/*
 * Holds one entry of a calendar-month response, keyed by a date string. The date is parsed from
 * the key with DateTimeHelper.getDateAPI, and InfotempResponse sorts entries by it. Every other
 * value is kept as text via optString, so a missing key becomes "".
 */
package at.infocom.infotemp.beans;

import at.infocom.infotemp.utils.DateTimeHelper;

import java.util.Date;

import org.json.JSONObject;

public class CalendarMonth {

    private String reportSum;
    private String pausesSum;
    private String reportsItems;
    private String reportTypes;
    private String overtime;
    private String undertime;
    private String freeDay;
    private String reportsApproved;

    private Date date;

    public CalendarMonth(JSONObject dataJSON, String dateStr) {
        this.date = DateTimeHelper.getDateAPI(dateStr);

        this.reportSum = dataJSON.optString("reports_sum");
        this.pausesSum = dataJSON.optString("pauses_sum");
        this.reportsItems = dataJSON.optString("reports_items");
        this.reportTypes = dataJSON.optString("report_types");
        this.overtime = dataJSON.optString("overtime");
        this.undertime = dataJSON.optString("undertime");
        this.freeDay = dataJSON.optString("free_day");
        this.reportsApproved = dataJSON.optString("reports_approved");
    }

    public String getReportSum() {
        return reportSum;
    }

    public String getPausesSum() {
        return pausesSum;
    }

    public String getReportsItems() {
        return reportsItems;
    }

    public String getReportTypes() {
        return reportTypes;
    }

    public String getOvertime() {
        return overtime;
    }

    public String getUndertime() {
        return undertime;
    }

    public String getFreeDay() {
        return freeDay;
    }

    public String getReportsApproved() {
        return reportsApproved;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Both tests must pass. For example, approved "1" with items "0" gives false, and approved "1"
     * with items "3" gives true; an empty items value also passes the second test.
     */
    public boolean areApproved() {
        return (!this.reportsApproved.equals("") && !this.reportsItems.equals("0"));
    }
}
