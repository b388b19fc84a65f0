package com.yunos.tv.edu.activity;

import android.net.Uri;

/**
 * The base of the pages built from style layouts; the views of those pages take their page
 * tracking from it: where the page was opened from, which the page may change for what it opens
 * next, and the recommendation tracking info ("scm" in the page's URI).
 */
public abstract class BaseActivity2 extends EduActivity {

    public void setUTFromAct(String fromAct) {
        // Replaces the value EduActivity.onCreate read from the intent. getPageProperties and
        // createTBSInfo report the new value from then on.
        mUTFromAct = fromAct;
    }

    /** The scm parameter of the page's URI, or null. */
    public String getUTFromScm() {
        Uri uri = getIntent().getData();
        // Null when the page was opened without a URI, or the URI has no scm.
        return uri == null ? null : uri.getQueryParameter("scm");
    }

    public String getSimpleActivityName() {
        return getClass().getSimpleName();
    }
}
