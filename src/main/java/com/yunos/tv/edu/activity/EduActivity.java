package com.yunos.tv.edu.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.yunos.tv.playvideo.entity.TBSInfo;
import com.yunos.tv.playvideo.utils.AsyncLoadTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Page-tracking identity of an activity: its page name, where it was opened from, and the
 * {@link TBSInfo} it hands on to the pages it opens; it also runs the page's background tasks.
 */
public abstract class EduActivity extends Activity {

    protected String mUTFromAct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the opener set no from-act extra; setUTFromAct may replace it later.
        mUTFromAct = getIntent().getStringExtra(TBSInfo.TBS_FROM_ACT);
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public String getUTFrom() {
        return getIntent().getStringExtra(TBSInfo.TBS_FROM);
    }

    public String getUTFromAct() {
        return mUTFromAct;
    }

    public Map<String, String> getPageProperties() {
        Map<String, String> properties = new HashMap<String, String>();
        // Null values are left out of the map, not stored.
        if (getUTFrom() != null) {
            properties.put(TBSInfo.TBS_FROM, getUTFrom());
        }
        if (mUTFromAct != null) {
            properties.put(TBSInfo.TBS_FROM_ACT, mUTFromAct);
        }
        return properties;
    }

    public TBSInfo createTBSInfo() {
        TBSInfo tbsInfo = new TBSInfo();
        // This page becomes the origin of the page it opens, and passes on its own origin as that
        // page's from-act.
        tbsInfo.tbsFrom = getPageName();
        tbsInfo.tbsFromAct = getUTFromAct();
        return tbsInfo;
    }

    /** Starts task in the background, unless it has already been started. */
    public void runTask(AsyncLoadTask<?> task) {
        // An AsyncTask can run only once, so a task that is running or finished is ignored here
        // instead of throwing.
        if (task.getStatus() == AsyncTask.Status.PENDING) {
            task.execute();
        }
    }
}
