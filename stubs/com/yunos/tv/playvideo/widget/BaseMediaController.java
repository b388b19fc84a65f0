/*
 * Small working replacement of the outside playback library's media controller: the bar laid over
 * a full-screen video (title at the top, progress at the bottom) that shows for a few seconds on a
 * key. CENTER pauses and resumes; LEFT/RIGHT drag a seek of SEEK_STEP_MS per press, done when the
 * key is released. Subclasses take keys first through dispatchKeyEvent(from, event). This
 * replacement has no sound mode and no menu layout, so their tips never show.
 */
package com.yunos.tv.playvideo.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yunos.tv.media.view.MediaCenterView;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.playvideo.BaseVideoManager;

public class BaseMediaController extends FrameLayout {

    /** The from value of keys that reach the controller through dispatchKeyEvent(KeyEvent). */
    public static final int FROM_KEY_EVENT = 0;
    public static final int SHOW_TIMEOUT_MS = 5000;
    public static final int SEEK_STEP_MS = 1000;

    protected Context mContext;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected WindowManager mWindowManager;
    protected BaseVideoManager mVideoManager;
    protected boolean mMenuTipVisible;
    protected boolean mSeekDragging;
    /** True once the controller has left the window; subclasses then open no forms. */
    protected boolean isDisposed;

    private final TextView mTitle;
    private final ProgressBar mSeekBar;
    private TVBoxVideoView mVideoView;
    private MediaCenterView mCenterView;
    private boolean mIsNeedShowOnFirstPlay = true;
    private boolean mShownOnPlay;
    private int mSeekTarget;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(true);
        }
    };

    public BaseMediaController(Context context) {
        this(context, null);
    }

    public BaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(28);
        mTitle.setPadding(48, 32, 48, 0);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mSeekBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mSeekBar.setPadding(48, 0, 48, 32);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setVisibility(View.GONE);
    }

    /** Called by TVBoxVideoView.setMediaController: the video these keys control. */
    public void setVideoView(TVBoxVideoView videoView) {
        mVideoView = videoView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return dispatchKeyEvent(FROM_KEY_EVENT, event);
    }

    /** Handles CENTER (pause/resume) and LEFT/RIGHT (seek); true when the key was used. */
    public boolean dispatchKeyEvent(int from, KeyEvent event) {
        if (mVideoView == null || !mVideoView.isInPlaybackState()) {
            return false;
        }
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SPACE:
                if (down && event.getRepeatCount() == 0) {
                    if (mVideoView.isPause()) {
                        mVideoView.start();
                    } else {
                        mVideoView.pause();
                    }
                    show();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                int step = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ? SEEK_STEP_MS : -SEEK_STEP_MS;
                if (down) {
                    if (!mSeekDragging) {
                        mSeekDragging = true;
                        mSeekTarget = mVideoView.getCurrentPosition();
                    }
                    mSeekTarget = Math.max(0, Math.min(mVideoView.getDuration(), mSeekTarget + step));
                    show();
                    mSeekBar.setProgress(mSeekTarget);
                } else if (mSeekDragging) {
                    mSeekDragging = false;
                    mVideoView.seekTo(mSeekTarget);
                    show();
                }
                return true;
            default:
                return false;
        }
    }

    /** Shows the bar with the current progress for SHOW_TIMEOUT_MS. */
    public void show() {
        if (mVideoView != null) {
            mSeekBar.setMax(Math.max(0, mVideoView.getDuration()));
            mSeekBar.setProgress(mVideoView.getCurrentPosition());
        }
        setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, SHOW_TIMEOUT_MS);
    }

    public void hide(boolean animate) {
        mHandler.removeCallbacks(mHideRunnable);
        setVisibility(View.GONE);
    }

    /** Hidden, no seek under way, and shown again on the next video's first play. */
    public void reset() {
        hide(false);
        mSeekDragging = false;
        mShownOnPlay = false;
    }

    /** Called by the video view on each player state: the bar shows when a video starts playing. */
    public void onStateChange(int state) {
        if (state == IVideo.STATE_PREPARING) {
            mShownOnPlay = false;
        } else if (state == IVideo.STATE_PLAYING && !mShownOnPlay) {
            mShownOnPlay = true;
            if (mIsNeedShowOnFirstPlay) {
                show();
            }
        }
    }

    public void setmIsNeedShowOnFirstPlay(boolean isNeedShow) {
        mIsNeedShowOnFirstPlay = isNeedShow;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    public void showSeekbar() {
        mSeekBar.setVisibility(View.VISIBLE);
    }

    public void hideSeekbar() {
        mSeekBar.setVisibility(View.GONE);
    }

    /** The overlay of the video this controller runs over. */
    public void setCenterView(MediaCenterView centerView) {
        mCenterView = centerView;
    }

    /** Puts the center view back beside the controller when something took it off its parent. */
    public void addCenterViewToItParent() {
        if (mCenterView != null && mCenterView.getParent() == null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(mCenterView);
        }
    }

    /** What the top-right corner shows; this replacement keeps the corner empty. */
    public void setTopRightMode(int mode) {
    }

    public void setAutoShowSoundTip(boolean autoShow) {
    }

    public void showSoundModeTipIfNeed() {
    }

    public void hideSoundModeTip() {
    }

    public void startSoundModeAnimate() {
    }

    public void stopSoundModeAnimate() {
    }

    public void hideMenuLayout() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDisposed = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        isDisposed = true;
        mHandler.removeCallbacks(mHideRunnable);
        super.onDetachedFromWindow();
    }
}
