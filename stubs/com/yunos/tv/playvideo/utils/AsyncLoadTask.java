/*
 * Small working replacement of the outside playback library's AsyncLoadTask, built on Android's own
 * AsyncTask: onPre runs on the UI thread, doProgress in the background, then onPost(success, result)
 * on the UI thread. An exception from onPre or doProgress is kept for getmException(), and onError(e)
 * is called, followed by onPost(false, null). A cancelled task gets onCancel(true) instead of onPost.
 * It takes no parameters; they are typed Object so that a task held in a raw variable can run.
 */
package com.yunos.tv.playvideo.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public abstract class AsyncLoadTask<T> extends AsyncTask<Object, Void, T> {

    private static final String TAG = "AsyncLoadTask";

    private Exception mException;

    /** The callers pass their Activity or application context; this replacement does not need it. */
    public AsyncLoadTask(Context context) {
    }

    public void onPre() throws Exception {
    }

    public abstract T doProgress() throws Exception;

    public void onPost(boolean success, T result) throws Exception {
    }

    public void onError(Exception e) {
        Log.w(TAG, "task failed", e);
    }

    public void onCancel(boolean isManual) {
    }

    public Exception getmException() {
        return mException;
    }

    @Override
    protected final void onPreExecute() {
        try {
            onPre();
        } catch (Exception e) {
            mException = e;
        }
    }

    @Override
    protected final T doInBackground(Object... params) {
        if (mException != null) {
            return null;
        }
        try {
            return doProgress();
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(T result) {
        try {
            if (mException != null) {
                onError(mException);
                onPost(false, null);
            } else {
                onPost(true, result);
            }
        } catch (Exception e) {
            Log.w(TAG, "onPost failed", e);
        }
    }

    @Override
    protected final void onCancelled(T result) {
        onCancel(true);
    }
}
