/*
 * Small working replacement of the outside playback library's player tracking: it keeps one
 * tracking record per playback, lets the page fill its own properties in when the track starts,
 * and writes the track's events (start, rate, screen mode, completion) to the log.
 */
package com.yunos.tv.playvideo.manager;

import android.util.Log;

import com.yunos.tv.playvideo.entity.MTopPlayerTrackInfo;
import com.yunos.tv.playvideo.entity.ProgramRBO;

public class PlayerTrackManager {

    private static final String TAG = "PlayerTrackManager";

    private final MTopPlayerTrackInfo mTrackInfo = new MTopPlayerTrackInfo();
    private ICustomTrackInfoLisenter mCustomTrackInfoListener;
    private IAvcTrackInfoLisenter mAvcTrackInfoListener;
    private String mCurrentRate;
    private int mPlayPosition;
    private boolean mStarted;

    /** Lets the page add its own properties to the record. */
    public interface ICustomTrackInfoLisenter {
        void fillCustomTrackInfo(MTopPlayerTrackInfo info);
    }

    /** Hears the record once the track has started. */
    public interface IAvcTrackInfoLisenter {
        void avcTrackInfoLisenter(MTopPlayerTrackInfo info);
    }

    public MTopPlayerTrackInfo getTrackInfo() {
        return mTrackInfo;
    }

    public void setProgram(ProgramRBO program) {
        if (program != null) {
            mTrackInfo.showId = program.getShow_showId();
            mTrackInfo.videoName = program.getShow_showName();
            mTrackInfo.categoryID = String.valueOf(program.getShow_showType());
            mTrackInfo.videoId = program.fileId;
        }
    }

    public void setCustomTrackInfoListener(ICustomTrackInfoLisenter listener) {
        mCustomTrackInfoListener = listener;
    }

    public void setAvcTrackInfoListener(IAvcTrackInfoLisenter listener) {
        mAvcTrackInfoListener = listener;
    }

    public void startTrack() {
        if (mCustomTrackInfoListener != null) {
            mCustomTrackInfoListener.fillCustomTrackInfo(mTrackInfo);
        }
        if (mAvcTrackInfoListener != null) {
            mAvcTrackInfoListener.avcTrackInfoLisenter(mTrackInfo);
        }
        mStarted = true;
        Log.i(TAG, "start " + mTrackInfo + " rate=" + mCurrentRate);
    }

    public void updatePlayPosition(int position) {
        mPlayPosition = position;
    }

    public void setCurrentRate(String rate) {
        mCurrentRate = rate;
    }

    public void changeRate(String from, String to) {
        mCurrentRate = to;
        Log.i(TAG, "rate " + from + " -> " + to);
    }

    /** 2005 full screen, 2006 small window. */
    public void onScreenModeChanged(int mode) {
        trackPlayerEvent(mode);
    }

    public void trackPlayerEvent(int eventId) {
        Log.i(TAG, "event " + eventId + " video=" + mTrackInfo.videoId);
    }

    /** Ends the track: "normal" at the end of a video, "skip" when the user moved on. */
    public void complete(boolean isError, String reason) {
        if (mStarted) {
            mStarted = false;
            Log.i(TAG, "complete " + reason + (isError ? " (error)" : "") + " at " + mPlayPosition + " ms, " + mTrackInfo);
        }
    }
}
