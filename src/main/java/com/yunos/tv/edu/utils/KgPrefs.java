package com.yunos.tv.edu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yunos.tv.edu.EduApplication;

/**
 * Kindergarten state kept in SharedPreferences: visit counters of the timetable and the grade
 * picker, and the grade the user picked (GradeInfo as JSON). All of it lives in the file
 * PREF_NAME of the application context.
 */
public class KgPrefs {
    private static final String PREF_NAME = "kindergarten_prefs";
    private static final String KEY_SYLLABUS_VISITED_TIMES = "syllabus_visited_times";
    private static final String KEY_SELECT_GRADE_VISITED_TIMES = "select_grade_visited_times";
    private static final String KEY_USER_SELECTED_GRADE = "user_selected_grade";
    private static final String KEY_KG_COURSE_COMPLETE_DATE = "kg_course_complete_date";

    /**
     * Writes one boolean to any preferences file, returning whether it was saved.
     */
    public static boolean writeSharedPreferences(Context context, String prefName, String key, boolean value) {
        // commit writes synchronously and reports success, unlike the apply that this class's
        // other writers use.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }

    public static long readSyllabusVisitedTimes() {
        // The counters read 0 before the first write.
        return getPreferences().getLong(KEY_SYLLABUS_VISITED_TIMES, 0);
    }

    public static void writeSyllabusVisitedTimes(long times) {
        // apply returns at once and writes to disk in the background; reads in this process see
        // the new value immediately.
        getPreferences().edit().putLong(KEY_SYLLABUS_VISITED_TIMES, times).apply();
    }

    public static long readSelectGradeVisitedTimes() {
        return getPreferences().getLong(KEY_SELECT_GRADE_VISITED_TIMES, 0);
    }

    public static void writeSelectGradeVisitedTimes(long times) {
        getPreferences().edit().putLong(KEY_SELECT_GRADE_VISITED_TIMES, times).apply();
    }

    /**
     * The picked grade as JSON, or null when none was picked.
     */
    public static String readUserSelectedGrade() {
        return getPreferences().getString(KEY_USER_SELECTED_GRADE, null);
    }

    public static void writeUserSelectedGrade(String json) {
        // A null json removes the key, so readUserSelectedGrade gives null again.
        getPreferences().edit().putString(KEY_USER_SELECTED_GRADE, json).apply();
    }

    /**
     * The date (yyyy-MM-dd) on which the "all of today's courses done" notice was last shown, or
     * null.
     */
    public static String readKGCourseCompleteDate() {
        return getPreferences().getString(KEY_KG_COURSE_COMPLETE_DATE, null);
    }

    public static void writeKGCourseCompleteDate(String date) {
        getPreferences().edit().putString(KEY_KG_COURSE_COMPLETE_DATE, date).apply();
    }

    private static SharedPreferences getPreferences() {
        // Always the application context, so callers need no Context; only writeSharedPreferences
        // takes one.
        return EduApplication.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
