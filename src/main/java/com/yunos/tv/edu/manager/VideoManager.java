package com.yunos.tv.edu.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.app.widget.style.inflater.IManager;
import com.yunos.tv.app.widget.style.inflater.NativeLayoutInflater;
import com.yunos.tv.edu.AppSettings;
import com.yunos.tv.edu.player.UserViewMediaController;
import com.yunos.tv.media.view.MediaCenterView;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.player.ad.VideoEvent;
import com.yunos.tv.player.data.TaoTvPlaybackInfo;
import com.yunos.tv.player.error.IMediaError;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.player.top.PlaybackInfo;
import com.yunos.tv.playvideo.BaseVideoManager;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.widget.BaseMediaController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yunos.media.drm.interfc.DrmManager;

/**
 * The player of a page whose video fills it (the detail page): the page's inflater builds it for the
 * layout element that names it, and it plays in the TVBoxVideoView and MediaCenterView inside that
 * element. Everything else shows over the video as a "user view", inflated once with the page's
 * inflater when first shown and added over the video while it shows: USER_VIEW_UP (the episode menu,
 * on the up key), USER_VIEW_ESC (the exit page, on Back), USER_VIEW_MENU (the settings menu, on Menu)
 * and USER_VIEW_DEFAULT (the charge banner, which takes the keys while no other user view shows and
 * hands back those it does not use). A key whose view is not in the
 * build is not used, so Back then closes the page. The page's program is the one getProgramRBO gives.
 */
public abstract class VideoManager extends BaseVideoManager implements IManager {

    private static final String TAG = "VideoManager";

    public static final String USER_VIEW_UP = "up";
    public static final String USER_VIEW_ESC = "esc";
    public static final String USER_VIEW_DEFAULT = "default";
    public static final String USER_VIEW_MENU = "menu";

    /** The layout of each user view, by its key. */
    private static final Map<String, String> USER_VIEW_LAYOUTS = new HashMap<String, String>();

    static {
        USER_VIEW_LAYOUTS.put(USER_VIEW_UP, "detail_xuanji_layout");
        USER_VIEW_LAYOUTS.put(USER_VIEW_ESC, "detail_exit_layout");
        USER_VIEW_LAYOUTS.put(USER_VIEW_DEFAULT, "detail_charge_layout");
        USER_VIEW_LAYOUTS.put(USER_VIEW_MENU, "detail_menu_layout");
    }

    /** Hears that the user's data for the program (bought or not) changed. */
    public interface IUpdateUserDataListener {
        void updateUserData();
    }

    private final ViewGroup mRootView;
    private final NativeLayoutInflater mInflater;
    private final Map<String, View> mUserViews = new HashMap<String, View>();
    /** Whether a key goes through the charge banner now, so the keys it hands back are not sent to it again. */
    private boolean mInDefaultView;
    /** The user view being taken off: it no longer counts as showing while it hears of its removal. */
    private View mRemovingView;
    private int mSelectedPos;
    private int mHeadTimeMs;
    private int mEndTimeMs;
    private boolean mDonePreLoad;
    private boolean mSoundMode;
    private int mSoundModeLayoutId;
    private View mSoundModeView;

    protected UserViewMediaController mMediaController;
    protected IUpdateUserDataListener mUpdateDataListener;
    /** Whether the tracking of the current program was started. */
    protected boolean playerTrackInit;

    public VideoManager(Context context, AttributeSet attrs, View rootView, NativeLayoutInflater inflater) {
        // find walks the page's view tree depth first and takes the first match. Either view may
        // be absent, hence the null checks on mVideoView and mCenterView throughout.
        super((Activity) context, find(rootView, TVBoxVideoView.class), find(rootView, MediaCenterView.class),
                AppSettings.player_type);
        mRootView = (ViewGroup) rootView;
        mInflater = inflater;
        mMediaController = new UserViewMediaController(context);
        if (mVideoView != null) {
            // The video fills the page.
            mVideoView.setIsFullScreen(true);
            mVideoView.setMediaController(mMediaController);
            mVideoView.setOnVideoStateChangeListener(new IVideo.VideoStateChangeListener() {
                @Override
                public void onStateChange(int state) {
                    // The base class's listener hears the state first, then the subclass hook.
                    mVideoStateChangeListener.onStateChange(state);
                    onVideoStateChange(state);
                }
            });
            mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaError error) {
                    // The result says whether the error was handled; the onVideoErroInfo here
                    // always returns true.
                    return onVideoErroInfo(error);
                }
            });
            mVideoView.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete() {
                    onVideoSeekComplete();
                }
            });
        }
        if (mCenterView != null) {
            mCenterView.prepareFullScreen();
        }
        mMediaController.setCenterView(mCenterView);
        // This is called from the constructor, so a subclass override runs before the subclass's
        // own fields are initialized.
        initVideoView(new ArrayList<View>());
    }

    /**
     * Returns view itself when it is of type, else the first match among its children, depth
     * first; null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The views the controller shows; subclasses add theirs after super. */
    protected void initVideoView(List<View> controllers) {
    }

    /** The program the page plays, or null before it has one. */
    public ProgramRBO getProgramRBO() {
        return null;
    }

    public void setUpdateDataListener(IUpdateUserDataListener listener) {
        mUpdateDataListener = listener;
    }

    // ---- the episode

    /** The index of the episode selected to play. */
    public int getSelectePos() {
        return mSelectedPos;
    }

    public void setSelectePos(int pos) {
        mSelectedPos = pos;
    }

    /** The file id of the episode at position; null here, pages that know their program say. */
    public String getSequenceFileId(int position) {
        return null;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public boolean isDonePreLoad() {
        return mDonePreLoad;
    }

    public void setIsDonePreLoad(boolean done) {
        mDonePreLoad = done;
    }

    /** The stand-in player loads nothing ahead, so the next episode's request is not kept. */
    public void setPreLoadVideoInfo(PlaybackInfo info) {
    }

    /**
     * Looks up the stream of a request: a source-0 request (TaoTvPlaybackInfo) as play does, with the
     * head and tail of the page's episode, any other as the library does.
     */
    @Override
    public void setVideoInfo(PlaybackInfo info) {
        // Read before either branch, so both see the page's current program.
        mCurrentProgramRBO = getProgramRBO();
        if (info instanceof TaoTvPlaybackInfo) {
            try {
                // A missing or empty definition means 0. A value that is not a number throws and
                // goes to handleMtopException, like a failed lookup.
                int definition = TextUtils.isEmpty(info.getString("definition")) ? 0
                        : Integer.parseInt(info.getString("definition"));
                play(info.getString("name"), null, info.getString("filed_id"), 0, definition, false);
            } catch (Exception e) {
                handleMtopException(e);
            }
        } else {
            super.setVideoInfo(info);
        }
    }

    /** Plays the current stream in the definition at index from position (ms). */
    public void setDefinition(int index, int position) {
        if (mVideoView != null) {
            mVideoView.setDefinition(index, position);
        }
    }

    /** The user picked another picture quality; pages that keep one play it. */
    public void playNewMalv(int index) {
    }

    /** The stand-in player has no network adaption to set. */
    public void setNetAdaption(String mode) {
    }

    // ---- the player's state

    public int getCurrentPosition() {
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    public int getVideoDuration() {
        return getDuration();
    }

    public boolean isVideoPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    public boolean isVideoPaused() {
        return isVideoViewPause();
    }

    public boolean isVideoInPlaybackState() {
        return isInPlaybackState();
    }

    public boolean isAdPlaying() {
        return mVideoView != null && mVideoView.isAdPlaying();
    }

    /** The program's source is the content provider's own streams (0 or 1). */
    public boolean isHuashu() {
        ProgramRBO program = getProgramRBO();
        return program != null && (program.getShow_from() == 0 || program.getShow_from() == 1);
    }

    /** The program's source is the video site's streams (7 or 9). */
    public boolean isYouku() {
        ProgramRBO program = getProgramRBO();
        return program != null && (program.getShow_from() == 7 || program.getShow_from() == 9);
    }

    public int getHeadTimeSDK() {
        return mHeadTimeMs;
    }

    @Override
    public void setHeadTimeSDK(int ms) {
        // Passed to the base and also kept here, because the getter reads only the kept copy.
        super.setHeadTimeSDK(ms);
        mHeadTimeMs = ms;
    }

    public int getEndTimeSDK() {
        return mEndTimeMs;
    }

    @Override
    public void setEndTimeSDK(int ms) {
        super.setEndTimeSDK(ms);
        mEndTimeMs = ms;
    }

    /** A player state (IVideo.STATE_*; STATE_PLAYING is also the first frame); subclasses add theirs. */
    public void onVideoStateChange(int state) {
    }

    public void onVideoSeekComplete() {
    }

    /** The video took too long to load. */
    public void onVideoLoadingOverTime() {
    }

    /** This build plays no DRM streams, so these never come. */
    public void tbsDrmPlay(VideoEvent event) {
    }

    public void onVideoDrmInfo(DrmManager drmManager, int extra1, int extra2, int extra3) {
    }

    /** The player failed: the error shows and a retry is scheduled while the counter allows. */
    public boolean onVideoErroInfo(IMediaError error) {
        if (error != null) {
            // With a null error no message shows, but a retry is still scheduled.
            showYingshiError(error.getCode(), String.valueOf(error));
        }
        sendTryMessage();
        return true;
    }

    @Override
    protected void sendTryMessage() {
        // Each scheduled retry uses one count; once the counter runs out, errors only show. A
        // waiting retry is removed first, so at most one is pending, and it fires after 1000 ms.
        if (mHandler != null && mGetMtopRetryCounter.canRetry()) {
            mGetMtopRetryCounter.increaseRetryCount();
            mHandler.removeMessages(MSG_RETRY_PLAY);
            mHandler.sendEmptyMessageDelayed(MSG_RETRY_PLAY, 1000);
        }
    }

    /** Subclasses handle their messages after super; this player has none of its own. */
    @Override
    public void handleMessage(Message msg) {
    }

    // ---- playing

    public void startVideo() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    public void pauseVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public void stopVideo() {
        stopPlayback();
    }

    /** The video ended. */
    @Override
    public void playNext() {
        playNext("onComplete");
    }

    /** Plays what follows the current episode; from tells who asks. Subclasses decide what follows. */
    public void playNext(String from) {
    }

    public boolean canPauseVideo() {
        return isVideoPlaying();
    }

    public boolean isSoundMode() {
        return mSoundMode;
    }

    /** Sound mode covers the video with the sound-mode layout while it plays on. */
    public void setSoundMode(boolean soundMode) {
        mSoundMode = soundMode;
        // With no layout set (0), sound mode only changes the flag. The view is inflated once
        // without being attached (false), and the parent checks make repeated calls change
        // nothing.
        if (soundMode && mSoundModeView == null && mSoundModeLayoutId != 0) {
            mSoundModeView = LayoutInflater.from(mRootView.getContext()).inflate(mSoundModeLayoutId, mRootView, false);
        }
        if (mSoundModeView != null) {
            if (soundMode && mSoundModeView.getParent() == null) {
                mRootView.addView(mSoundModeView);
            } else if (!soundMode && mSoundModeView.getParent() != null) {
                mRootView.removeView(mSoundModeView);
            }
        }
    }

    /** The layout that covers the video in sound mode. */
    public void setSoundModeView(int layoutId) {
        mSoundModeLayoutId = layoutId;
    }

    // ---- what shows

    public void fullScreen() {
        if (mVideoView != null) {
            mVideoView.fullScreen();
        }
        if (mCenterView != null) {
            mCenterView.prepareFullScreen();
        }
    }

    public void unfullScreen() {
        if (mVideoView != null) {
            mVideoView.unFullScreen();
        }
    }

    @Override
    public void unFullScreen() {
        unfullScreen();
    }

    @Override
    public void toggleVideoScreen() {
        if (isFullScreen()) {
            unfullScreen();
        } else {
            fullScreen();
        }
    }

    /** The caption shown while a video loads ("" for the plain loading text). */
    public void setLoadingCenterView(String caption) {
        if (mCenterView != null) {
            mCenterView.setLoadingText(caption);
        }
    }

    public void hideAllCenterView() {
        if (mCenterView != null) {
            mCenterView.resetViews();
        }
    }

    /** Shows the error, and no retry follows it. */
    public void showErrorNoRetry(int code, String message) {
        if (mHandler != null) {
            // Drops a retry that is already waiting, so the error stays without a later retry.
            mHandler.removeMessages(MSG_RETRY_PLAY);
        }
        showYingshiError(code, message);
    }

    public void setMediacontrollerTitle(String title) {
        mMediaController.setTitle(title);
    }

    /** The controller of this player shows no picture quality. */
    public void setMediacontrollerDefinition(int definition) {
    }

    /** Hides the user views and the controller. */
    public void hideAll() {
        // Loops over a copy of the keys, as the other loops here do, so changes to the map made
        // while views are removed cannot break the loop.
        for (String key : new ArrayList<String>(mUserViews.keySet())) {
            hideUserView(key);
        }
        mMediaController.hide(false);
    }

    /**
     * Puts the user view of key over the video (inflated the first time); false when the build has
     * no view for key.
     */
    public boolean showUserView(String key) {
        View view = mUserViews.get(key);
        if (view == null) {
            // getIdentifier returns 0 for a name the build lacks; a key with no layout name is
            // treated the same way.
            String layout = USER_VIEW_LAYOUTS.get(key);
            Context context = mRootView.getContext();
            int layoutId = layout == null ? 0 : context.getResources().getIdentifier(layout, "layout",
                    context.getPackageName());
            if (layoutId == 0) {
                Log.d(TAG, "showUserView: no view for " + key);
                return false;
            }
            // Inflated without a parent, so its size comes from the MATCH_PARENT params given when
            // it is added.
            view = mInflater.inflate(layoutId, null);
            // Kept for the page's life; later calls reuse the same view with its state.
            mUserViews.put(key, view);
        }
        // The charge banner neither hides the other views nor takes the focus. It can stay up
        // under an open view and gets only the keys no other view takes.
        if (!USER_VIEW_DEFAULT.equals(key)) {
            // One view takes the keys at a time.
            for (String other : new ArrayList<String>(mUserViews.keySet())) {
                if (!other.equals(key) && !USER_VIEW_DEFAULT.equals(other)) {
                    hideUserView(other);
                }
            }
            mMediaController.hide(false);
        }
        // A view that already shows is not added twice; it is only raised.
        if (view.getParent() == null) {
            mRootView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.bringToFront();
        if (!USER_VIEW_DEFAULT.equals(key)) {
            // The view that takes the keys takes the focus, where it chose to put it.
            view.requestFocus();
        }
        return true;
    }

    public void hideUserView(String key) {
        View view = mUserViews.get(key);
        if (view != null && view.getParent() != null) {
            // While it is being removed it no longer counts as showing, so code run by its removal
            // sees the state after it.
            mRemovingView = view;
            try {
                mRootView.removeView(view);
            } finally {
                // Cleared in finally, so a failure during removal does not leave the view marked
                // as removing.
                mRemovingView = null;
            }
            // The root takes the focus back, so the focus does not stay on a view that is gone.
            mRootView.requestFocus();
        }
    }

    /** Hides the user views that take keys. */
    public void hideUserView() {
        // The charge banner stays up.
        for (String key : new ArrayList<String>(mUserViews.keySet())) {
            if (!USER_VIEW_DEFAULT.equals(key)) {
                hideUserView(key);
            }
        }
    }

    public boolean isUserViewShowing(String key) {
        View view = mUserViews.get(key);
        return view != null && view.getParent() != null && view != mRemovingView;
    }

    /** Whether a user view that takes keys shows over the video. */
    public boolean isViewAdded() {
        return keyView() != null;
    }

    /**
     * Returns the first key view in the map's order. showUserView lets at most one show at a time,
     * so the order does not matter.
     */
    private View keyView() {
        for (Map.Entry<String, View> entry : mUserViews.entrySet()) {
            if (!USER_VIEW_DEFAULT.equals(entry.getKey()) && entry.getValue().getParent() != null
                    && entry.getValue() != mRemovingView) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The page's keys: a user view that shows takes them, else the charge banner; the keys left
     * over: up shows the episode menu, Back the exit view, Menu the settings menu (none is used when
     * its view is not in the build) and the controller takes the others (pause, seek).
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // An open key view takes every key, Back included, so it decides itself when to close.
        View userView = keyView();
        if (userView != null) {
            return userView.dispatchKeyEvent(event);
        }
        // The flag is set while the banner handles the key. A key the banner hands back to this
        // method skips the banner and goes on to the cases below instead of going back to it.
        // finally resets the flag even if the banner throws.
        if (!mInDefaultView && isUserViewShowing(USER_VIEW_DEFAULT)) {
            mInDefaultView = true;
            try {
                return mUserViews.get(USER_VIEW_DEFAULT).dispatchKeyEvent(event);
            } finally {
                mInDefaultView = false;
            }
        }
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Only the first press of up opens the menu. Holding the key does not reopen it,
                // and its release is not used.
                return down && event.getRepeatCount() == 0 && showUserView(USER_VIEW_UP);
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // Back and Menu act on release and their press is not used. When the view is
                // missing the release is not used either, so Back closes the page.
                return !down && showUserView(USER_VIEW_ESC);
            case KeyEvent.KEYCODE_MENU:
                return !down && showUserView(USER_VIEW_MENU);
            default:
                // Every other key, press and release alike, goes to the controller.
                return mMediaController.dispatchKeyEvent(event);
        }
    }

    @Override
    public BaseMediaController getMediaController() {
        return mMediaController;
    }

    // ---- tracking

    @Override
    public void playerTrackManageInit() {
        playerTrackManageInit(mRootView.getContext(), mVideoView);
    }

    /** The next track is a switch the user made, not the program going on; the tracker counts both alike. */
    public void PlayerTrackNoSwitch() {
    }

    @Override
    public void releasePlayerTrack() {
        super.releasePlayerTrack();
        // Cleared so the next program starts its tracking again.
        playerTrackInit = false;
    }

    @Override
    public Object getPlayInfo() {
        return getProgramRBO();
    }

    /** The page's program comes through the page, not through here. */
    @Override
    public void setPlayInfo(Object playInfo) {
    }

    @Override
    public void setCurrentPlayPosition(int position) {
        ProgramRBO program = getProgramRBO();
        if (program != null) {
            // Stored on the program itself; with no program the position is dropped.
            program.lastplayPosition = position;
        }
    }

    // ---- the page's lifecycle

    /** The page comes back: a paused video goes on, else the page plays again. */
    public void onActivityResume() {
        // resume() runs first. A paused video then goes on from where it stopped; otherwise
        // resumePlay plays it again.
        resume();
        if (isVideoPaused()) {
            startVideo();
        } else {
            resumePlay();
        }
    }

    /** The page leaves the foreground: the position is kept and the video stops. */
    public void onActivityPause() {
        onPause();
    }

    public void onActivityStop() {
        onStop();
    }

    public void onActivityDestroy() {
        // The player stops and the views over it are removed before the base teardown.
        release();
        onDestroy();
    }

    /** Lets go of the player and the views shown over it. */
    public void release() {
        // Stops first, then takes every user view off, the charge banner included. The inflated
        // views stay in the map for reuse.
        stopPlayback();
        for (String key : new ArrayList<String>(mUserViews.keySet())) {
            hideUserView(key);
        }
    }
}
