package com.yunos.tv.edu.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that hands its messages to the activity's handleMessage, without keeping a
 * finished activity alive.
 */
public class ActivityHandler extends Handler {

    private final WeakReference<BaseEduActivity> mActivity;

    public ActivityHandler(BaseEduActivity activity) {
        // Bound to the main looper, so messages are handled on the UI thread whatever thread
        // builds the handler.
        super(Looper.getMainLooper());
        mActivity = new WeakReference<BaseEduActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        BaseEduActivity activity = mActivity.get();
        // Once the activity is collected, messages are dropped.
        if (activity != null) {
            activity.handleMessage(msg);
        }
    }
}
