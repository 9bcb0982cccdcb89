/*
 * Part of the stand-in for the app's REST server (see RestServer): the reports of all users,
 * checked and stored by storereports and summed up for calendarmonth and calendarday.
 */
package standin;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Reports {

    static final DateTimeFormatter API_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DISPLAY_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private final JSONObject projects;
    private final JSONObject holidays;
    private final JSONObject rules;
    private final List<JSONObject> reports = new ArrayList<>();
    private int nextReportId = 1;

    /** Reads "reports", "holidays" and "rules" of the data file; projects is the server's project table. */
    Reports(JSONObject data, JSONObject projects) throws JSONException {
        this.projects = projects;
        holidays = data.optJSONObject("holidays") != null ? data.getJSONObject("holidays") : new JSONObject();
        rules = data.optJSONObject("rules") != null ? data.getJSONObject("rules") : new JSONObject();
        JSONArray seed = data.optJSONArray("reports") != null ? data.getJSONArray("reports") : new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject report = seed.getJSONObject(i);
            reports.add(report);
            nextReportId = Math.max(nextReportId, toInt(report.optString("id")) + 1);
        }
    }

    /*============================== storereports ==============================*/

    /**
     * Checks a report (work: prefix "", absences: U, K, ZA, UF) and stores it once per day from
     * date_start to date_end. Errors of the whole request (nothing stored): times_revert, days_limit,
     * pause_error, pause_overflow. Errors of single days (that day left out): not_employed,
     * future_flag_error, past_flag_error, approved_error, overtime_error. Warnings: no_working_hours
     * (free days of an absence or a span, left out), days_skipped (working days without a report
     * since the last one). Every list holds dd.MM.yyyy dates. output_success is "1" only when all of
     * it was stored without an error; reports_ok lists the stored ids.
     */
    JSONObject storeReports(JSONObject user, JSONObject request) throws JSONException {
        String userId = user.getString("id");
        String prefix = request.optString("prefix");
        boolean work = prefix.isEmpty();
        LocalDate from = parseDate(request.optString("date_start"));
        LocalDate to = request.optString("date_end").isEmpty() ? from : parseDate(request.optString("date_end"));
        Integer start = minutes(request.optString("time_start"));
        Integer end = minutes(request.optString("time_end"));
        JSONArray pauseMetadata = request.optJSONArray("pause_metadata");
        Integer pauseSent = minutes(request.optString("pause"));
        int pause = pauseSent != null && pauseSent > 0 ? pauseSent : pauseMetadataSum(pauseMetadata);

        // checks of the whole request: nothing is stored when one fails
        JSONObject errors = new JSONObject();
        if (from == null || to == null || to.isBefore(from)
                || (start == null) != (end == null) || (work && start == null) || (start != null && end <= start)) {
            errors.put("times_revert", new JSONArray().put(from != null ? DISPLAY_DATE.format(from) : ""));
        } else if (to.toEpochDay() - from.toEpochDay() + 1 > rules.optInt("days_limit", 31)) {
            errors.put("days_limit", new JSONArray().put(DISPLAY_DATE.format(from)).put(DISPLAY_DATE.format(to)));
        } else if (!pausesValid(pauseMetadata, start, end)) {
            errors.put("pause_error", new JSONArray().put(DISPLAY_DATE.format(from)));
        } else if (start != null && pause >= end - start) {
            errors.put("pause_overflow", new JSONArray().put(DISPLAY_DATE.format(from)));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("output_success", "0").put("output_error", errors);
        }

        // checks of each day: a day that fails is left out, the others are stored
        LocalDate today = LocalDate.now();
        LocalDate employedSince = parseDate(user.optString("employed_since"));
        boolean multiDay = to.isAfter(from);
        int duration = start != null ? end - start - pause : 0;
        int maxDaily = minutesOr(rules.optString("max_daily_hours"), 24 * 60);
        boolean futureAllowed = contains(rules.optJSONArray("future_allowed_prefixes"), prefix);
        JSONArray noWorkingHours = new JSONArray();
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            String shown = DISPLAY_DATE.format(day);
            if (isFreeDay(day) && (multiDay || !work)) {
                noWorkingHours.put(shown);
            } else if (employedSince != null && day.isBefore(employedSince)) {
                addTo(errors, "not_employed", shown);
            } else if (day.isAfter(today) && !futureAllowed) {
                addTo(errors, "future_flag_error", shown);
            } else if (day.isBefore(today.minusDays(rules.optInt("past_days", 3650)))) {
                addTo(errors, "past_flag_error", shown);
            } else if (isApproved(userId, day)) {
                addTo(errors, "approved_error", shown);
            } else if (work && workedMinutes(userId, day, start, end) + duration > maxDaily) {
                addTo(errors, "overtime_error", shown);
            } else {
                days.add(day);
            }
        }

        JSONObject warnings = new JSONObject();
        if (noWorkingHours.length() > 0) {
            warnings.put("no_working_hours", noWorkingHours);
        }
        if (!days.isEmpty()) {
            JSONArray skipped = skippedDays(user, days.get(0));
            if (skipped.length() > 0) {
                warnings.put("days_skipped", skipped);
            }
        }

        JSONArray saved = new JSONArray();
        for (LocalDate day : days) {
            saved.put(store(user, request, day, start, end, pause, pauseMetadata));
        }

        JSONObject reply = new JSONObject();
        reply.put("output_success", errors.length() == 0 && saved.length() > 0 ? "1" : "0");
        if (saved.length() > 0) {
            reply.put("reports_ok", saved);
        }
        if (errors.length() > 0) {
            reply.put("output_error", errors);
        }
        if (warnings.length() > 0) {
            reply.put("output_flash", warnings);
        }
        return reply;
    }

    /**
     * Stores one day of a report. A stored, unapproved report of the same user and day that clashes
     * with it (overlapping times, or both without times) is replaced and its id reused: that is how
     * an edit from the calendar, which carries no record id, takes the place of the old record.
     */
    private String store(JSONObject user, JSONObject request, LocalDate day, Integer start, Integer end,
                         int pause, JSONArray pauseMetadata) throws JSONException {
        String userId = user.getString("id");
        String id = null;
        for (Iterator<JSONObject> it = reports.iterator(); it.hasNext(); ) {
            JSONObject old = it.next();
            if (isOf(old, userId, day) && clashes(old, start, end)) {
                if (id == null) {
                    id = old.optString("id");
                }
                it.remove();
            }
        }
        if (id == null) {
            id = String.valueOf(nextReportId++);
        }
        String prefix = request.optString("prefix");
        String projectId = prefix.isEmpty() ? request.optString("project_id") : "";
        JSONObject project = projectId.isEmpty() ? null : projects.optJSONObject(projectId);
        JSONObject report = new JSONObject();
        report.put("id", id);
        report.put("user_id", userId);
        report.put("date", API_DATE.format(day));
        report.put("time_start", start != null ? hoursMinutes(start) : "");
        report.put("time_end", end != null ? hoursMinutes(end) : "");
        report.put("pause", start != null ? hoursMinutes(pause) : "");
        if (pauseMetadata != null && pauseMetadata.length() > 0) {
            report.put("pause_metadata", new JSONArray(pauseMetadata.toString()));
        }
        report.put("prefix", prefix);
        report.put("project_id", projectId);
        report.put("project", projectId.isEmpty() ? "" : project != null ? project.optString("name") : request.optString("project_name"));
        report.put("comment", request.optString("comment"));
        report.put("approved", "0");
        report.put("submited_latitude", request.optString("submited_latitude"));
        report.put("submited_longtitude", request.optString("submited_longtitude"));
        reports.add(report);
        return id;
    }

    private boolean pausesValid(JSONArray pauseMetadata, Integer start, Integer end) {
        if (pauseMetadata == null) {
            return true;
        }
        List<int[]> pauses = new ArrayList<>();
        for (int i = 0; i < pauseMetadata.length(); i++) {
            JSONArray pair = pauseMetadata.optJSONArray(i);
            Integer from = pair != null ? minutes(pair.optString(0)) : null;
            Integer to = pair != null ? minutes(pair.optString(1)) : null;
            if (from == null || to == null || to <= from || (start != null && (from < start || to > end))) {
                return false;
            }
            for (int[] other : pauses) {
                if (from < other[1] && other[0] < to) {
                    return false;
                }
            }
            pauses.add(new int[]{from, to});
        }
        return true;
    }

    private static int pauseMetadataSum(JSONArray pauseMetadata) {
        int sum = 0;
        for (int i = 0; pauseMetadata != null && i < pauseMetadata.length(); i++) {
            JSONArray pair = pauseMetadata.optJSONArray(i);
            Integer from = pair != null ? minutes(pair.optString(0)) : null;
            Integer to = pair != null ? minutes(pair.optString(1)) : null;
            if (from != null && to != null && to > from) {
                sum += to - from;
            }
        }
        return sum;
    }

    /** Working days after the user's last report before the given day, up to that day: all have no report. */
    private JSONArray skippedDays(JSONObject user, LocalDate first) {
        String userId = user.optString("id");
        LocalDate last = null;
        for (JSONObject report : reports) {
            LocalDate day = parseDate(report.optString("date"));
            if (userId.equals(report.optString("user_id")) && day != null && day.isBefore(first)
                    && (last == null || day.isAfter(last))) {
                last = day;
            }
        }
        JSONArray skipped = new JSONArray();
        for (LocalDate day = last != null ? last.plusDays(1) : first; day.isBefore(first); day = day.plusDays(1)) {
            if (isWorkingDay(user, day)) {
                skipped.put(DISPLAY_DATE.format(day));
            }
        }
        return skipped;
    }

    private boolean isApproved(String userId, LocalDate day) {
        for (JSONObject report : reports) {
            if (isOf(report, userId, day) && "1".equals(report.optString("approved"))) {
                return true;
            }
        }
        return false;
    }

    /** Work minutes of the day, leaving out reports that a report from start to end would replace. */
    private int workedMinutes(String userId, LocalDate day, Integer start, Integer end) {
        int sum = 0;
        for (JSONObject report : reports) {
            if (isOf(report, userId, day) && report.optString("prefix").isEmpty() && !clashes(report, start, end)) {
                sum += reportMinutes(report);
            }
        }
        return sum;
    }

    private static boolean clashes(JSONObject report, Integer start, Integer end) {
        Integer oldStart = minutes(report.optString("time_start"));
        Integer oldEnd = minutes(report.optString("time_end"));
        if (start == null || oldStart == null || oldEnd == null) {
            return start == null && oldStart == null;
        }
        return start < oldEnd && oldStart < end;
    }

    /*============================== calendar ==============================*/

    /**
     * Per day of the month: the sum of the reports less pauses (a full-day absence fills the day up
     * to the daily hours), pauses, count, absence prefixes, over- or undertime against the daily
     * hours of a working day (undertime only for past days), the free day's name, approval.
     */
    JSONObject calendarMonth(JSONObject user, JSONObject request) throws JSONException {
        int month = request.optInt("month");
        int year = request.optInt("year");
        if (month < 1 || month > 12 || year < 1) {
            return RestServer.error("1");
        }
        String userId = user.getString("id");
        LocalDate today = LocalDate.now();
        JSONObject reply = new JSONObject();
        LocalDate first = LocalDate.of(year, month, 1);
        for (LocalDate day = first; day.getMonthValue() == month; day = day.plusDays(1)) {
            int sum = 0;
            int pauses = 0;
            int items = 0;
            int approved = 0;
            boolean fullDay = false;
            Set<String> types = new LinkedHashSet<>();
            for (JSONObject report : reports) {
                if (isOf(report, userId, day)) {
                    items++;
                    sum += reportMinutes(report);
                    fullDay |= minutes(report.optString("time_start")) == null;
                    Integer pause = minutes(report.optString("pause"));
                    pauses += pause != null ? pause : 0;
                    if (!report.optString("prefix").isEmpty()) {
                        types.add(report.optString("prefix"));
                    }
                    if ("1".equals(report.optString("approved"))) {
                        approved++;
                    }
                }
            }
            if (fullDay) {
                sum = Math.max(sum, dailyMinutes(user));
            }
            int difference = sum - (isWorkingDay(user, day) ? dailyMinutes(user) : 0);
            JSONObject entry = new JSONObject();
            entry.put("reports_sum", hoursMinutes(sum));
            entry.put("pauses_sum", hoursMinutes(pauses));
            entry.put("reports_items", String.valueOf(items));
            entry.put("report_types", new JSONArray(new ArrayList<>(types)));
            entry.put("overtime", difference > 0 ? hoursMinutes(difference) : "");
            entry.put("undertime", difference < 0 && day.isBefore(today) ? hoursMinutes(-difference) : "");
            entry.put("free_day", holidays.has(API_DATE.format(day)) ? holidays.optString(API_DATE.format(day))
                    : isWeekend(day) ? "Weekend" : "");
            entry.put("reports_approved", items > 0 && approved == items ? "1" : "");
            reply.put(API_DATE.format(day), entry);
        }
        return reply;
    }

    JSONObject calendarDay(JSONObject user, JSONObject request) throws JSONException {
        LocalDate day = parseDate(request.optString("date"));
        if (day == null) {
            return RestServer.error("1");
        }
        JSONObject reply = new JSONObject();
        for (JSONObject report : reports) {
            if (isOf(report, user.getString("id"), day)) {
                JSONObject entry = new JSONObject(report.toString());
                entry.remove("id");
                entry.remove("user_id");
                entry.put("date", DISPLAY_DATE.format(day));
                reply.put(report.getString("id"), entry);
            }
        }
        return reply;
    }


    private static boolean isOf(JSONObject report, String userId, LocalDate day) {
        return userId.equals(report.optString("user_id")) && API_DATE.format(day).equals(report.optString("date"));
    }

    /** Minutes of a report's times less its pause; 0 for an absence without times (it fills the day up, see calendarMonth). */
    private static int reportMinutes(JSONObject report) {
        Integer start = minutes(report.optString("time_start"));
        Integer end = minutes(report.optString("time_end"));
        if (start == null || end == null) {
            return 0;
        }
        Integer pause = minutes(report.optString("pause"));
        return Math.max(0, end - start - (pause != null ? pause : 0));
    }

    private static int dailyMinutes(JSONObject user) {
        return minutesOr(user.optString("daily_hours"), 0);
    }

    private boolean isFreeDay(LocalDate day) {
        return isWeekend(day) || holidays.has(API_DATE.format(day));
    }

    private static boolean isWeekend(LocalDate day) {
        return day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
    }

    private boolean isWorkingDay(JSONObject user, LocalDate day) {
        LocalDate employedSince = parseDate(user.optString("employed_since"));
        return !isFreeDay(day) && (employedSince == null || !day.isBefore(employedSince));
    }

    /** Reads "yyyy-MM-dd" (API) or "dd.MM.yyyy" (display); null for anything else. */
    private static LocalDate parseDate(String text) {
        try {
            return LocalDate.parse(text.trim(), text.contains(".") ? DISPLAY_DATE : API_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Minutes since midnight of "HH:mm" (seconds ignored); null for "" or anything unreadable. */
    static Integer minutes(String text) {
        String[] parts = text.trim().split(":");
        if (parts.length < 2) {
            return null;
        }
        try {
            int hours = Integer.parseInt(parts[0]);
            int minutes = Integer.parseInt(parts[1]);
            return hours >= 0 && minutes >= 0 && minutes < 60 && hours * 60 + minutes <= 24 * 60 ? hours * 60 + minutes : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int minutesOr(String text, int fallback) {
        Integer minutes = minutes(text);
        return minutes != null ? minutes : fallback;
    }

    static String hoursMinutes(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static void addTo(JSONObject object, String key, String value) throws JSONException {
        if (object.optJSONArray(key) == null) {
            object.put(key, new JSONArray());
        }
        object.getJSONArray(key).put(value);
    }

    static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
