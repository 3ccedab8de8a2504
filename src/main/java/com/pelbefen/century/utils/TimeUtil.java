package com.pelbefen.century.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. Server times come as "yyyy-MM-dd HH:mm:ss" (sometimes only "yyyy-MM-dd");
 * text that cannot be parsed counts as time 0.
 */
public class TimeUtil {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String getDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Milliseconds of a server time; 0 when empty or not a date.
     */
    public static long date2long(String date) {
        if (TextUtils.isEmpty(date)) return 0;
        String pattern = date.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            Date d = new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim());
            return d == null ? 0 : d.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Seconds of a play offset such as "00:01:05", "01:05" or "65" (65 for each), which the
     * players compare with progress / 1000; 0 when empty or not a number.
     */
    public static long offsetToSeconds(String time) {
        if (TextUtils.isEmpty(time)) return 0;
        long seconds = 0;
        try {
            for (String part : time.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    /**
     * Whole calendar days from the day of from to the day of to; negative when to is earlier.
     */
    private static long daysBetween(long from, long to) {
        // Rounded, so a daylight-saving day still counts as one.
        return Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY);
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static boolean IsToday(String date) {
        return !TextUtils.isEmpty(date) && daysBetween(System.currentTimeMillis(), date2long(date)) == 0;
    }

    /**
     * True while now is within [start, end), e.g. a live that is on air.
     */
    public static boolean compareTime(String start, String end) {
        long now = System.currentTimeMillis();
        return date2long(start) <= now && now < date2long(end);
    }

    /**
     * Days left until date: 0 on that day, 1 the day before, negative once it has passed.
     */
    public static long dateDiff2(String date) {
        return daysBetween(System.currentTimeMillis(), date2long(date));
    }

    /**
     * Days since date, the day itself counted: 1 on that day, 2 the day after.
     */
    public static long daysSinceInclusive(String date) {
        return daysBetween(date2long(date), System.currentTimeMillis()) + 1;
    }

    /**
     * "yyyy-MM-dd" part of a server time; the text itself when it is not a date.
     */
    public static String serverTimeToDay(String date) {
        long millis = date2long(date);
        return millis == 0 ? (date == null ? "" : date) : getDate(millis, "yyyy-MM-dd");
    }

    public static String formatDay(long millis) {
        return getDate(millis, "yyyy-MM-dd");
    }

    public static String formatDateTime(long millis) {
        return getDate(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatChineseDate(long millis) {
        return getDate(millis, "yyyy年MM月dd日");
    }

    /**
     * A duration in seconds as "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String formatTime(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /**
     * Clock time "HH:mm", e.g. a live's start.
     */
    public static String formatClockTime(long millis) {
        return getDate(millis, "HH:mm");
    }

    public static String getFormatTime(long millis) {
        return getDate(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * "今天", "明天", or the day of the week such as "周三".
     */
    public static String getDayWeek(long millis) {
        long days = daysBetween(System.currentTimeMillis(), millis);
        if (days == 0) return "今天";
        if (days == 1) return "明天";
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * How long ago: "今天", "昨天", "2天前" up to "6天前"; "n" for anything older or in the future.
     */
    public static String getDeltaDay(long millis) {
        long days = daysBetween(millis, System.currentTimeMillis());
        if (days == 0) return "今天";
        if (days == 1) return "昨天";
        if (days > 1 && days < 7) return days + "天前";
        return "n";
    }

    /**
     * Current month as "yyyyMM", e.g. "202401".
     */
    public static String getYearMonth() {
        return getDate(System.currentTimeMillis(), "yyyyMM");
    }

    public static String getYearMonthDaySpot() {
        return getDate(System.currentTimeMillis(), "yyyy.MM.dd");
    }

    /**
     * Both texts are millisecond counts; true when they fall on the same day.
     */
    public static boolean isSameDate(String millis1, String millis2) {
        try {
            return daysBetween(Long.parseLong(millis1), Long.parseLong(millis2)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A server time as "yyyy.MM.dd"; the text itself when it is not a date.
     */
    public static String swapDateFormat(String date) {
        long millis = date2long(date);
        return millis == 0 ? (date == null ? "" : date) : getDate(millis, "yyyy.MM.dd");
    }
}
