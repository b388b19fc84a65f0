/*
 * Measures tagged spans: start stores the elapsed-realtime clock under a tag in one shared map,
 * and end takes that entry out and logs the tag, its notes and the gap in ms.
 */
package com.yunos.tv.edu.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Timing traces in the log: the time from start(tag) to end(tag, notes).
 */
public class PerfTracer {

    private static final String TAG = "PerfTracer";
    private static final Map<String, Long> sStarts = new HashMap<String, Long>();

    public static synchronized void start(String tag) {
        sStarts.put(tag, SystemClock.elapsedRealtime());
    }

    public static synchronized void end(String tag, String[] notes) {
        Long start = sStarts.remove(tag);
        // An end with no start before it, or a second end for the same tag, logs nothing.
        if (start != null) {
            Log.d(TAG, tag + " " + Arrays.toString(notes) + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
