package com.yunos.tv.edu.monitor;

import android.content.Context;
import android.util.Log;

/**
 * Follows whether a video plays, for the app's warm tips (the reminders that ask a child to take a
 * break), and passes the tips' showing and hiding on to the player that listens. The tips screen
 * itself belongs to another part of the app and reports through showTips and hideTips.
 */
public class WarmTipsMonitor {

    private static final String TAG = "WarmTipsMonitor";

    public enum VideoPlayState {
        VIDEO_PLAY_START, VIDEO_PLAY_STOP
    }

    /** Told when the tips show (a playing video pauses) and hide. */
    public interface ShowVoiceTipsListener {
        void onShowVoiceTips();

        void onHideVoiceTips();
    }

    /**
     * Created with the class, so every caller shares one state and one listener.
     */
    private static final WarmTipsMonitor sInstance = new WarmTipsMonitor();

    private ShowVoiceTipsListener mListener;
    private boolean mShowing;

    public static WarmTipsMonitor instance() {
        return sInstance;
    }

    public boolean isWarmTipsShowing() {
        return mShowing;
    }

    public void setShowVoiceTipsListener(ShowVoiceTipsListener listener) {
        // One listener at a time: a new one replaces the old, and null removes it.
        mListener = listener;
    }

    public void onVideoPlayStateChanged(Context context, VideoPlayState state) {
        // Only logs; the state is neither kept nor passed on.
        Log.d(TAG, "video play state " + state);
    }

    public void showTips() {
        // Set before the listener runs, so the listener reads the new state from
        // isWarmTipsShowing.
        mShowing = true;
        if (mListener != null) {
            mListener.onShowVoiceTips();
        }
    }

    public void hideTips() {
        // Cleared first, as in showTips.
        mShowing = false;
        if (mListener != null) {
            mListener.onHideVoiceTips();
        }
    }
}
