package com.yunos.tv.edu.player;

import android.app.Activity;

import com.yunos.tv.edu.manager.DelayManager;
import com.yunos.tv.media.view.MediaCenterView;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.playvideo.BaseVideoManager;

/**
 * The app's video manager base: the playback library's manager plus the page listeners every
 * player of this app takes (full screen, ready-to-play, interrupt) and the start of a playback's
 * tracking, which the app fills with its own properties through fillCustomTrackInfo.
 */
public abstract class EduBaseVideoManager extends BaseVideoManager {

    /**
     * The player type and params go on to the library manager unchanged.
     */
    public EduBaseVideoManager(Activity activity, TVBoxVideoView videoView, MediaCenterView centerView, int playerType, Object... params) {
        super(activity, videoView, centerView, playerType, params);
    }

    public abstract void setOnFullscreenListener(OnFullscreenListener listener);

    public abstract void setOnReadyPlayListener(OnReadyPlayListener listener);

    public abstract void setOnInterruptClikListener(DelayManager.OnInterruptClikListener listener);

    /**
     * Starts tracking the current program once its stream is ready; nothing without a tracker
     * (playerTrackManageInit) or a program.
     */
    protected void playerTrackInit() {
        if (mPlayerTrackManager == null || mCurrentProgramRBO == null) {
            return;
        }
        // The tracker's info object is kept in mMTopPlayerTrackInfo before tracking starts.
        mMTopPlayerTrackInfo = mPlayerTrackManager.getTrackInfo();
        mPlayerTrackManager.setProgram(mCurrentProgramRBO);
        mPlayerTrackManager.setCustomTrackInfoListener(this);
        // Started last, once the program and the custom-info listener are set, so the first track
        // already carries both.
        mPlayerTrackManager.startTrack();
    }
}
