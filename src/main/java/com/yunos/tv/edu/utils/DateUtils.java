package com.yunos.tv.edu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers for the weekly kindergarten schedule. Weeks start on Monday and days of the week
 * are numbered Monday = 1 to Sunday = 7. Dates are "yyyy-MM-dd" strings, the format the server
 * takes as the request date and uses as the keys of the week schedule.
 */
public class DateUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The time (ms) as date and time of day, for logs. */
    public static String getDateFormat(long time) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date(time));
    }
    private static final int DAYS_PER_WEEK = 7;
    // The day is split into morning, afternoon and evening at these hours.
    private static final int AFTERNOON_START_HOUR = 12;
    private static final int EVENING_START_HOUR = 18;

    public static String date2Str(Date date) {
        // A new SimpleDateFormat per call, since one instance is not safe to share between
        // threads; the device's time zone applies.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * Returns null when the text is not a "yyyy-MM-dd" date.
     */
    public static Date str2Date(String str) {
        try {
            // Parsing is lenient and stops at the end of a valid prefix, so out-of-range fields
            // roll over and trailing text is ignored instead of giving null; a null str throws.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date getDateOfToday() {
        return new Date();
    }

    public static String getDateStrOfToday() {
        return date2Str(getDateOfToday());
    }

    /** Whether a date2Str date is today. */
    public static boolean isToday(String date) {
        // Compares strings, so the argument must be exactly in date2Str's form; null gives false.
        return getDateStrOfToday().equals(date);
    }

    /**
     * Midnight at the start of Monday of the current week.
     */
    public static Date getFirstDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        // Steps back to Monday: on Wednesday (3) it adds -2 days; on Monday (1) it adds 0.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - getDayOfWeek(calendar));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The seven dates of the current week, Monday to Sunday, as date2Str gives them.
     */
    public static List<String> getCurWeekDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getFirstDayOfWeek());
        List<String> days = new ArrayList<String>(DAYS_PER_WEEK);
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            days.add(date2Str(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * Today's day of the week, Monday = 1 to Sunday = 7.
     */
    public static int getTodayOfWeek() {
        return getDayOfWeek(Calendar.getInstance());
    }

    /**
     * Zero-based day of the week of a date2Str date, Monday = 0 to Sunday = 6.
     */
    public static int getIndexOfWeek(String date) {
        Calendar calendar = Calendar.getInstance();
        // A date str2Date cannot parse gives null, and setTime(null) throws.
        calendar.setTime(str2Date(date));
        return getDayOfWeek(calendar) - 1;
    }

    /**
     * The day of the week of a date as a label for reports: "1" for Monday to "7" for Sunday.
     */
    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return String.valueOf(getDayOfWeek(calendar));
    }

    /**
     * The part of the day now: 0 morning (before 12:00), 1 afternoon (before 18:00), 2 evening.
     */
    public static int getTimeIndexOfDay() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < AFTERNOON_START_HOUR) {
            return TimeFrameUtils.DAY_FRAME_MORNING;
        } else if (hour < EVENING_START_HOUR) {
            return TimeFrameUtils.DAY_FRAME_AFTERNOON;
        }
        return TimeFrameUtils.DAY_FRAME_EVENING;
    }

    /**
     * Monday = 1 to Sunday = 7; Calendar itself counts Sunday = 1 to Saturday = 7.
     */
    private static int getDayOfWeek(Calendar calendar) {
        // Calendar's Sunday 1 gives (1+5)%7+1 = 7; Monday 2 gives (2+5)%7+1 = 1; Saturday 7 gives
        // 12%7+1 = 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % DAYS_PER_WEEK + 1;
    }
}
