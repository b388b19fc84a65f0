/*
 * Small working replacement of the outside playback library's page monitor: page-load times and
 * open-page alarms go to the log.
 */
package com.yunos.tv.playvideo.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppMonitorUtil {

    private static final String TAG = "AppMonitorUtil";

    private static final Map<String, Long> sStartTimes = new HashMap<String, Long>();

    public static void timeStart(String page) {
        sStartTimes.put(page, SystemClock.uptimeMillis());
    }

    /** Milliseconds since timeStart(page), or -1 when it was not started. */
    public static long timeEnd(String page) {
        Long start = sStartTimes.remove(page);
        return start == null ? -1 : SystemClock.uptimeMillis() - start;
    }

    public static void commitPageLoadPerformance(String page) {
        commitPageLoadPerformance(page, timeEnd(page));
    }

    public static void commitPageLoadPerformance(String page, long costMs) {
        Log.i(TAG, "page load " + page + ": " + costMs + " ms");
    }

    public static void commitAlarmOpenPageSuccess(String page) {
        Log.i(TAG, "page open ok: " + page);
    }

    public static void commitAlarmOpenPageFailed(String page, Exception e) {
        Log.w(TAG, "page open failed: " + page, e);
    }

    public static void commitVideoAuthenticateSuccess(String page, boolean success) {
        Log.i(TAG, "video authenticate " + page + ": " + success);
    }
}
