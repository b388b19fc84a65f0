package com.yunos.tv.edu.ut;

import android.util.Log;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.playvideo.entity.ProgramRBO;

import java.util.Map;

/**
 * Usage statistics: page properties and events, written to the log under the tag "UT".
 */
public class UtHelper {

    private static final String TAG = "UT";

    /** Whether events are reported. */
    public static boolean isUTEnable = true;

    /** The program a report compares the current one with. */
    public static class ProgramUtInfo {
        public String albumId;
        public String albumName;
        public String videoId;
        public String videoName;
    }

    public static void appendCommonProperties(Map<String, String> properties) {
        if (EduApplication.getApplication() != null) {
            properties.put("app_package", EduApplication.getApplication().getPackageName());
        }
    }

    public static void updatePageProperties(Object page, Map<String, String> properties) {
        Log.i(TAG, "page " + page.getClass().getSimpleName() + " " + properties);
    }

    /** Puts a property, leaving out a null value. */
    public static void insertProperty(Map<String, String> properties, String key, String value) {
        if (value != null) {
            properties.put(key, value);
        }
    }

    /** Puts the program's id, name and show type. */
    public static void appendProgramProperties(ProgramRBO program, Map<String, String> properties) {
        insertProperty(properties, "album_id", program.getShow_showId());
        insertProperty(properties, "album_name", program.getShow_showName());
        properties.put("show_type", String.valueOf(program.getShow_showType()));
    }

    /** Puts the recommendation tracking info the program was opened with, if any. */
    public static void appendProgramScmInfo(ProgramRBO program, Map<String, String> properties) {
        insertProperty(properties, "scm", program.scmInfo);
    }

    public static void commitEvent(String pageName, String eventId, Map<String, String> properties) {
        Log.i(TAG, "event " + pageName + "/" + eventId + " " + properties);
    }

    public static void commitExposureEvent(String pageName, String eventId, Map<String, String> properties) {
        Log.i(TAG, "exposure " + pageName + "/" + eventId + " " + properties);
    }
}
