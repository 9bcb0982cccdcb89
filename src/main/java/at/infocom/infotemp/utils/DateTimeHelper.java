package at.infocom.infotemp.utils;

import at.infocom.infotemp.Constants;
import at.infocom.infotemp.pickers.PickerFragmentDialog;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time conversions in the default time zone. Shown dates are "dd.MM.yyyy"
 * (PickerFragmentDialog.DATE_FORMAT), shown and sent times "HH:mm", sent dates "yyyy-MM-dd"
 * (Constants.DATE_FORMAT_API). The parse methods return null for text that does not fit.
 */
public class DateTimeHelper {
    private static final String TAG = "DateTimeHelper";

    public static long getCurrentTimeAsLong() {
        return System.currentTimeMillis();
    }

    /**
     * Parses a shown date such as "24.12.2024"; null for anything else.
     */
    public static Date getDate(String date) {
        return parse(date, PickerFragmentDialog.DATE_FORMAT, Locale.getDefault());
    }

    /**
     * Parses an API date such as "2024-12-24"; null for anything else.
     */
    public static Date getDateAPI(String date) {
        return parse(date, Constants.DATE_FORMAT_API, Locale.US);
    }

    /**
     * Parses a time such as "14:15" into a Time on 1 January 1970; null for anything else, e.g.
     * a placeholder label.
     */
    public static Time getTime(String time) {
        Date date = parse(time, PickerFragmentDialog.TIME_FORMAT, Locale.getDefault());
        return date == null ? null : new Time(date.getTime());
    }

    /**
     * Shown date, e.g. "24.12.2024".
     */
    public static String getDateString(Date date) {
        return new SimpleDateFormat(PickerFragmentDialog.DATE_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * API date, e.g. "2024-12-24".
     */
    public static String getDateAPIString(Date date) {
        return new SimpleDateFormat(Constants.DATE_FORMAT_API, Locale.US).format(date);
    }

    /**
     * Shown time of day, e.g. "14:15".
     */
    public static String getTimeString(Date date) {
        return new SimpleDateFormat(PickerFragmentDialog.TIME_FORMAT, Locale.getDefault()).format(date);
    }

    public static String getTimeString(long millis) {
        return getTimeString(new Date(millis));
    }

    /**
     * API time of day, e.g. "14:15"; the seconds are dropped.
     */
    public static String getTimeAPIString(Date date) {
        return new SimpleDateFormat(Constants.TIME_FORMAT_API, Locale.US).format(date);
    }

    /**
     * The date of the given instant as API date text, e.g. "2024-12-24".
     */
    public static String longToDate(long millis) {
        return getDateAPIString(new Date(millis));
    }

    /**
     * The time from start to end as "HH:mm:ss", e.g. 3,723,000 ms gives "01:02:03".
     */
    public static String getDurationAsString(long start, long end) {
        long seconds = (end - start) / Constants.SECOND_IN_MILLIS;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * A duration as "HH:mm", whole minutes only, e.g. 5,430,000 ms gives "01:30".
     */
    public static String getDurationAsStringShort(long duration) {
        long minutes = duration / Constants.MINUTE_IN_MILLIS;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * True for a duration of at least one minute.
     */
    public static boolean isMoreThanMinute(long duration) {
        return duration >= Constants.MINUTE_IN_MILLIS;
    }

    /**
     * Drops the seconds and milliseconds, e.g. 10:15:42 gives 10:15:00.
     */
    public static long roundToMinuteDown(long millis) {
        return millis - (millis % Constants.MINUTE_IN_MILLIS);
    }

    /**
     * Moves to the next full minute unless already on one, e.g. 10:15:42 gives 10:16:00.
     */
    public static long roundToMinuteUp(long millis) {
        long down = roundToMinuteDown(millis);
        return down == millis ? millis : down + Constants.MINUTE_IN_MILLIS;
    }

    /**
     * The month as the server counts it, 1 (January) to 12 (December).
     */
    public static int getMonthNumber(Calendar calendar) {
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Month and year for the calendar header, e.g. "December 2024".
     */
    public static String getCalendarMonthDateLabel(Date date) {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date);
    }

    /**
     * Short weekday name, e.g. "Tue".
     */
    public static String getDayName(Date date) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
    }

    /**
     * Day of the month, e.g. "05".
     */
    public static String getDayNumber(Date date) {
        return new SimpleDateFormat("dd", Locale.getDefault()).format(date);
    }

    /**
     * True on Saturday and Sunday.
     */
    public static boolean isWeekend(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    private static Date parse(String text, String pattern, Locale locale) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        sdf.setLenient(false);
        try {
            return sdf.parse(text);
        } catch (ParseException e) {
            Log.d(TAG, e);
            return null;
        }
    }
}
