package com.yunos.tv.edu.sdk;

import android.content.Context;

import com.yunos.tv.edu.EduApplication;

/**
 * The app's parental settings as the players see them. The viewing-time limit is set and counted
 * by the app's parental-control part, which writes KEY_LIMIT_REACHED in the preferences file
 * PREF_NAME once today's viewing time is used up.
 */
public class EduSdk {

    public static final String PREF_NAME = "edu_limit";
    public static final String KEY_LIMIT_REACHED = "limit_reached";
    /** Today's viewing time in minutes, when the parents set one. */
    public static final String KEY_LIMIT_MINUTES = "limit_minutes";

    private static final EduSdk sInstance = new EduSdk();

    public static EduSdk getInstance() {
        return sInstance;
    }

    /** Whether a viewing-time limit is set. */
    public boolean isLimitTime() {
        // Only a positive minute count is a limit; a missing key or zero means none.
        return EduApplication.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_LIMIT_MINUTES, 0) > 0;
    }

    public boolean isLimitReached() {
        // Read afresh on each call, so a flag the parental-control part writes is seen at once;
        // false until it is written.
        return EduApplication.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_LIMIT_REACHED, false);
    }
}
