package com.yunos.tv.edu.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.playvideo.entity.TBSInfo;

/**
 * Opens pages by their {@link #SCHEME_CHILD} URIs, handing on the statistics source.
 */
public class ChargeActivityManager {

    private static final String TAG = "ChargeActivityManager";

    public static final String SCHEME_CHILD = "child";
    public static final String ACTION_KINDERGARTEN_TIMETABLE = SCHEME_CHILD + "://kindergarten_timetable";
    public static final String ACTION_EDU_HOME = SCHEME_CHILD + "://home";
    /** The billing service's purchase page. */
    public static final String ACTION_PURCHASE = "com.aliyun.video.charge.action.PURCHASE";

    /** Opens a page of this app by its URI. */
    public static void startInternalActivityByUri(Context context, String uri, TBSInfo tbsInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(context.getPackageName());
        startActivity(context, intent, tbsInfo);
    }

    /** Opens the kindergarten course page on a grade's course of a date. */
    public static void startKindergartenActivity(Context context, String gradeId, String courseId, String date,
                                                 TBSInfo tbsInfo) {
        // Uri.Builder encodes each query value, so a value holding spaces or & stays one
        // parameter.
        Uri uri = new Uri.Builder().scheme(SCHEME_CHILD).authority("kindergarten")
                .appendQueryParameter("gradeId", gradeId).appendQueryParameter("courseId", courseId)
                .appendQueryParameter("date", date).build();
        startInternalActivityByUri(context, uri.toString(), tbsInfo);
    }

    /**
     * Opens a program's detail page on an episode (fileIndex, the episode name). The source, name,
     * show type, list position and the last flag are the callers' context; the page reads the
     * program and the episode.
     */
    public static void startActivityForChildProgram(Context context, int vFrom, String programId, String programName,
                                                    int showType, int fileIndex, int position, TBSInfo tbsInfo,
                                                    boolean flag) {
        // Only the program id and fileIndex go into the URI. The source, name, show type, position
        // and flag do not reach the page.
        Uri uri = new Uri.Builder().scheme(SCHEME_CHILD).authority("detail").appendQueryParameter("id", programId)
                .appendQueryParameter("subItem", String.valueOf(fileIndex)).build();
        startInternalActivityByUri(context, uri.toString(), tbsInfo);
    }

    /**
     * Asks the billing service's purchase page for the package, about the program and episode in
     * info; no page of this app handles ACTION_PURCHASE.
     */
    public static void startActivityForChargeType(Context context, String packageId, TBSInfo tbsInfo,
                                                  UtHelper.ChargeInfo info) {
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra("packageId", packageId);
        if (info != null) {
            intent.putExtra("albumId", info.albumId);
            intent.putExtra("showName", info.showName);
            intent.putExtra("fileId", info.fileId);
            intent.putExtra("sequenceName", info.sequenceName);
        }
        startActivity(context, intent, tbsInfo);
    }

    /** Opens the education home page. */
    public static void startActivityForEduHome(Context context, TBSInfo tbsInfo) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(ACTION_EDU_HOME)), tbsInfo);
    }

    private static void startActivity(Context context, Intent intent, TBSInfo tbsInfo) {
        if (tbsInfo != null) {
            // The statistics source travels as these two extras. With a null tbsInfo the page
            // opens without them.
            intent.putExtra(TBSInfo.TBS_FROM, tbsInfo.tbsFrom);
            intent.putExtra(TBSInfo.TBS_FROM_ACT, tbsInfo.tbsFromAct);
        }
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no page for " + intent.getData(), e);
        }
    }
}
