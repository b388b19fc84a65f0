package com.yunos.tv.edu.entity.extra;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.playvideo.entity.extra.RecommendInfo;

/**
 * Opens a recommended programme's detail page when its card is clicked; the page plays it from its
 * history, so no episode is named.
 */
public class RecommendHandler {

    private static final String TAG = "RecommendHandler";
    private final Context mContext;
    private final String mPageName;
    private final String mClickEvent;

    /** pageName and clickEvent name the click in tracking. */
    public RecommendHandler(Context context, String pageName, String clickEvent) {
        mContext = context;
        mPageName = pageName;
        mClickEvent = clickEvent;
    }

    /** Opens info's detail page; cookie is not used; fromShowName is the programme it was recommended on. */
    public void handleClick(RecommendInfo info, Object cookie, String fromShowName) {
        // Without a program id there is no page to open, so the click is ignored.
        if (info == null || info.programId == null) {
            return;
        }
        Log.d(TAG, mPageName + "/" + mClickEvent + ": " + info.programId + " from " + fromShowName);
        // appendQueryParameter encodes the id. Program id 123 gives a URI ending in
        // //detail?id=123 under SCHEME_CHILD.
        Uri uri = new Uri.Builder().scheme(ChargeActivityManager.SCHEME_CHILD).authority("detail")
                .appendQueryParameter("id", info.programId).build();
        ChargeActivityManager.startInternalActivityByUri(mContext, uri.toString(), null);
    }
}
