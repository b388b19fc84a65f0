package com.yunos.tv.edu.doraemon;

import android.content.Intent;

import com.yunos.tv.edu.EduApplication;

/**
 * Tells the rest of the app about events of a page, as broadcasts.
 */
public class DoraemonManager {

    /** The extra that names the page the event comes from. */
    public static final String EXTRA_PAGE = "page";

    private static final DoraemonManager INSTANCE = new DoraemonManager();

    public static DoraemonManager getInstance() {
        return INSTANCE;
    }

    /** Sends a broadcast of action from page; extras, when given, go with it. */
    public void sendEvent(String action, Intent extras, String page) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // This is put after the extras, so a "page" entry in extras is overwritten by the page
        // argument.
        intent.putExtra(EXTRA_PAGE, page);
        EduApplication.getApplication().sendBroadcast(intent);
    }
}
