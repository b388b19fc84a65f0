package com.yunos.tv.edu.utils;

import java.util.Calendar;

/**
 * Maps the current time to the morning, afternoon or evening part of the day.
 */
public class TimeFrameUtils {

    public static final int DAY_FRAME_MORNING = 0;
    public static final int DAY_FRAME_AFTERNOON = 1;
    public static final int DAY_FRAME_EVENING = 2;

    public static int getDayFrameOfNow() {
        // Whatever DateUtils returns is passed on unchanged.
        return DateUtils.getTimeIndexOfDay();
    }

    /** Milliseconds from now to the next midnight. */
    public static long getDelayForNextDay() {
        Calendar next = Calendar.getInstance();
        // Now is read from the same Calendar before it is moved, so the delay is measured from one
        // instant.
        long now = next.getTimeInMillis();
        // Adding to the day of the month rolls over months and years, so 31 December moves to 1
        // January.
        next.add(Calendar.DAY_OF_MONTH, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Local midnight, so on a daylight-saving day the delay is not 24 h minus the time
        // elapsed. At 22:30:00.000 it is 5400000 ms.
        return next.getTimeInMillis() - now;
    }
}
