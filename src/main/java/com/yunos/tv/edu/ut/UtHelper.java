package com.yunos.tv.edu.ut;

import android.content.Context;
import android.util.Log;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.activity.EduActivity;
import com.yunos.tv.playvideo.entity.Program;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.extra.RecommendInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics: page properties and events, written to the log under the tag "UT".
 */
public class UtHelper {

    private static final String TAG = "UT";

    /** Whether usage statistics are sent; they go to the log here, so always. */
    public static boolean isUTEnable = true;

    /** The program a report compares the current one with. */
    public static class ProgramUtInfo {
        public String albumId;
        public String albumName;
        public String videoId;
        public String videoName;
    }

    /** The program and episode a purchase is asked for. */
    public static class ChargeInfo {
        public String albumId;
        public String showName;
        public String fileId;
        public String sequenceName;
    }

    public static void appendCommonProperties(Map<String, String> properties) {
        // Without an application instance the package property is simply left out.
        if (EduApplication.getApplication() != null) {
            properties.put("app_package", EduApplication.getApplication().getPackageName());
        }
    }

    public static void updatePageProperties(Object page, Map<String, String> properties) {
        // page must be non-null; its simple class name labels the log line.
        Log.i(TAG, "page " + page.getClass().getSimpleName() + " " + properties);
    }

    /** Puts a property, leaving out a null value. */
    public static void insertProperty(Map<String, String> properties, String key, String value) {
        // Skipping nulls keeps "key=null" entries out of the logged map.
        if (value != null) {
            properties.put(key, value);
        }
    }

    /** Puts the program's id, name and show type. */
    public static void appendProgramProperties(ProgramRBO program, Map<String, String> properties) {
        // program must be non-null; every appendProgram* method, and every event that calls one,
        // throws otherwise.
        insertProperty(properties, "album_id", program.getShow_showId());
        insertProperty(properties, "album_name", program.getShow_showName());
        // The show type is always put, even when the id and name are missing.
        properties.put("show_type", String.valueOf(program.getShow_showType()));
    }

    /** Puts the program's id, name and show type and the selected episode's index. */
    public static void appendProgramProperties(ProgramRBO program, int fileIndex, Map<String, String> properties) {
        appendProgramProperties(program, properties);
        properties.put("file_index", String.valueOf(fileIndex));
    }

    /** Puts the recommendation tracking info the program was opened with, if any. */
    public static void appendProgramScmInfo(ProgramRBO program, Map<String, String> properties) {
        insertProperty(properties, "scm", program.scmInfo);
    }

    /** A detail page button was clicked: controlName names it. */
    public static void utDetailButtonClick(Context context, String controlName) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("control_name", controlName);
        commitEvent(pageName(context), "click_detail_button", properties);
    }

    /** A detail page menu showed. */
    public static void utDetailMenuShow(Context context, Map<String, String> properties) {
        // The caller's map is logged as given; nothing common is added.
        commitEvent(pageName(context), "show_detail_menu", properties);
    }

    /** The detail page's charge banner showed. */
    public static void utDetailCustomChargeShow(Context context) {
        // Logged as an exposure, not a click, with no properties.
        commitExposureEvent(pageName(context), "exposure_detail_charge", new HashMap<String, String>());
    }

    /** A detail page menu entry was clicked on the program. */
    public static void utDetailMenuClick(Context context, ProgramRBO program, String controlName,
                                         Map<String, String> properties) {
        // The caller's map is changed in place; control_name overwrites any value it held.
        properties.put("control_name", controlName);
        appendProgramProperties(program, properties);
        commitEvent(pageName(context), "click_detail_menu", properties);
    }

    /** An episode was picked in the episode menu: from the playing index to the picked one. */
    public static void tbsXuanjiClick(Context context, ProgramRBO program, String from, int oldIndex, int newIndex) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("from", from);
        properties.put("old_index", String.valueOf(oldIndex));
        properties.put("new_index", String.valueOf(newIndex));
        appendProgramProperties(program, properties);
        commitEvent(pageName(context), "click_xuanji", properties);
    }

    /** A recommendation card on the program's exit page was first seen, at position. */
    public static void utDetailRecommendExposure(Context context, ProgramRBO program, RecommendInfo info,
                                                 int position) {
        Map<String, String> properties = new HashMap<String, String>();
        // info must be non-null; a null programId just leaves recommend_id out.
        insertProperty(properties, "recommend_id", info.programId);
        properties.put("position", String.valueOf(position));
        appendProgramProperties(program, properties);
        commitExposureEvent(pageName(context), "exposure_detail_recommend", properties);
    }

    /** A recommendation card on the exit page was clicked, at position. */
    public static void utDetailRecommendClick(Context context, RecommendInfo info, int position) {
        // Unlike the exposure, no program properties are added, so click and exposure rows share
        // only recommend_id and position.
        Map<String, String> properties = new HashMap<String, String>();
        insertProperty(properties, "recommend_id", info.programId);
        properties.put("position", String.valueOf(position));
        commitEvent(pageName(context), "click_child_detail_recommend", properties);
    }

    /**
     * The recommendation tracking info of a program opened with none: nothing is known here, so
     * nothing is set.
     */
    public static void updateProgramScmInfo(Program program) {
    }

    /** The picture quality's name in tracking: its level (5 automatic). */
    public static String utStringOfHuazhiIndex(int huazhiIndex) {
        // For example 3 gives "huazhi_3"; no range is checked.
        return "huazhi_" + huazhiIndex;
    }

    private static String pageName(Context context) {
        // Contexts that are not an EduActivity log an empty page name.
        return context instanceof EduActivity ? ((EduActivity) context).getPageName() : "";
    }

    public static void commitEvent(String pageName, String eventId, Map<String, String> properties) {
        // Properties print through Map.toString; a HashMap's entries come in no fixed order.
        Log.i(TAG, "event " + pageName + "/" + eventId + " " + properties);
    }

    public static void commitExposureEvent(String pageName, String eventId, Map<String, String> properties) {
        Log.i(TAG, "exposure " + pageName + "/" + eventId + " " + properties);
    }
}
