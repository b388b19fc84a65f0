/*
 * Plain stand-in of the outside media library's TV video view, on the VideoView stand-in (which
 * decodes nothing and walks the player states). It adds what the players use: the stream info whose
 * definition setDefinition plays, full screen, a media controller laid over the video, the center
 * view that shows loading and errors, seek-complete and info listeners, and a preparing timeout.
 */
package com.yunos.tv.media.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.yunos.tv.player.entity.OttVideoInfo;
import com.yunos.tv.player.error.MediaError;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.player.media.view.VideoView;
import com.yunos.tv.playvideo.widget.BaseMediaController;

public class TVBoxVideoView extends VideoView {

    /** The info code sent when the first frame shows, as Android's MEDIA_INFO_VIDEO_RENDERING_START. */
    public static final int INFO_RENDERING_START = 3;
    public static final int ERROR_NO_STREAM = 1004;
    public static final int ERROR_PREPARING_TIMEOUT = 1005;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private OttVideoInfo mVideoInfo;
    private BaseMediaController mMediaController;
    private MediaCenterView mCenterView;
    private int mSmallWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mSmallHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private boolean mFullScreen;
    private int mPreparingTimeout;

    private final Runnable mPreparingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            fail(ERROR_PREPARING_TIMEOUT, "preparing timed out");
        }
    };

    public TVBoxVideoView(Context context) {
        super(context);
    }

    public TVBoxVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
        super.setOnErrorListener(listener);
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /** The streams the next setDefinition chooses from. */
    public void setOttVideoInfo(OttVideoInfo info) {
        mVideoInfo = info;
    }

    /**
     * Plays the stream of the given definition (the first one when that definition is missing)
     * from position ms.
     */
    public void setDefinition(int definition, int position) {
        String url = mVideoInfo == null ? null : mVideoInfo.getUrl(definition);
        if (url == null) {
            fail(ERROR_NO_STREAM, "no stream for definition " + definition);
            return;
        }
        setVideoURI(Uri.parse(url));
        seekTo(position);
        start();
    }

    @Override
    public void seekTo(int ms) {
        super.seekTo(ms);
        if (mOnSeekCompleteListener != null && isInPlaybackState()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete();
                    }
                }
            });
        }
    }

    /** Goes on with a paused video when the page comes back. */
    public void onActivityResume(Activity activity) {
        if (isPause()) {
            start();
        }
    }

    private void fail(int code, String msg) {
        stopPlayback();
        setState(IVideo.STATE_ERROR);
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(new MediaError(code, msg));
        }
    }

    /** Shows the video as failed: the center view shows msg and code. */
    public void showError(int code, int extra, String msg) {
        setState(IVideo.STATE_ERROR);
        if (mCenterView != null) {
            mCenterView.showError(code, msg);
        }
    }

    /** Fails a video that is still preparing after ms; 0 waits for ever. */
    public void setPreparingTimeout(int ms) {
        mPreparingTimeout = ms;
    }

    public boolean isPause() {
        return getCurrentState() == IVideo.STATE_PAUSED;
    }

    /** This build plays no ads. */
    public boolean isAdPlaying() {
        return false;
    }

    /** Prepared, playing, paused or completed. */
    public boolean isInPlaybackState() {
        int state = getCurrentState();
        return state >= IVideo.STATE_PREPARED && state <= IVideo.STATE_PLAYBACK_COMPLETED;
    }

    public void setCurrentState(int state) {
        setState(state);
    }

    @Override
    protected void setState(int state) {
        boolean rendering = state == IVideo.STATE_PLAYING && getCurrentState() == IVideo.STATE_PREPARED;
        mHandler.removeCallbacks(mPreparingTimeoutRunnable);
        if (state == IVideo.STATE_PREPARING && mPreparingTimeout > 0) {
            mHandler.postDelayed(mPreparingTimeoutRunnable, mPreparingTimeout);
        }
        super.setState(state);
        if (mCenterView != null) {
            mCenterView.onStateChange(state);
        }
        if (mMediaController != null) {
            mMediaController.onStateChange(state);
        }
        if (rendering && mOnInfoListener != null) {
            mOnInfoListener.onInfo(INFO_RENDERING_START, 0);
        }
    }

    /** The overlay that shows loading and errors over this video. */
    public void setMediaCenterView(MediaCenterView centerView) {
        mCenterView = centerView;
    }

    /**
     * Lays controller over the video, in this view's parent, in place of the previous one; null
     * takes the controller away.
     */
    public void setMediaController(BaseMediaController controller) {
        if (mMediaController != null && mMediaController.getParent() instanceof ViewGroup) {
            ((ViewGroup) mMediaController.getParent()).removeView(mMediaController);
        }
        mMediaController = controller;
        if (controller != null) {
            controller.setVideoView(this);
            if (controller.getParent() == null && getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                parent.addView(controller, parent.indexOfChild(this) + 1,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /** Fills the parent; unFullScreen gives back the small window's size. */
    public void fullScreen() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (!mFullScreen && params != null) {
            mSmallWidth = params.width;
            mSmallHeight = params.height;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
        mFullScreen = true;
    }

    public void unFullScreen() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (mFullScreen && params != null) {
            params.width = mSmallWidth;
            params.height = mSmallHeight;
            setLayoutParams(params);
        }
        mFullScreen = false;
    }

    /** Marks a view that the layout already made full screen; its size stays as it is. */
    public void setIsFullScreen(boolean fullScreen) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (fullScreen && params != null) {
            mSmallWidth = params.width;
            mSmallHeight = params.height;
        }
        mFullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /** The small window has one place in this stand-in, so the position is not used. */
    public void setVideoViewPosition(int position) {
    }

    /** Nothing is decoded, so there is no picture to stretch. */
    public void setStretch(boolean stretch) {
    }
}
