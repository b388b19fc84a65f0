package com.yunos.tv.edu.manager;

import android.content.Context;
import android.net.Uri;

/**
 * Opens the viewing-time limit page, child://limit, which tells the child that today's time is up.
 */
public class LimitManager {

    /** from: where the limit struck; page: the page name the limit page reports. */
    public static void startLimitActivity(Context context, String from, String page) {
        Uri uri = new Uri.Builder().scheme(ChargeActivityManager.SCHEME_CHILD).authority("limit")
                .appendQueryParameter("from", from).appendQueryParameter("page", page).build();
        // The limit page gets no statistics source.
        ChargeActivityManager.startInternalActivityByUri(context, uri.toString(), null);
    }
}
