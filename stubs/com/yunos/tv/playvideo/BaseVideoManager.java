/*
 * Small working replacement of the outside playback library's video manager: the part every player
 * page shares. It owns the video view, its center view and a handler that passes messages to the
 * page's handleMessage (1000 = retry). It looks up the stream of a file (play for source 0/1,
 * setVideoInfo for source 7) and answers onMtopInfoReady with it on the main looper; the stream is
 * the episode's playInfo.webUrl from the current program, else an address made from the file id,
 * and a preview when the billing stand-in leaves the episode unpaid and not free.
 * It hears the player: a completed video goes to playNext, a failed one to onErrorCode and
 * sendTryMessage, and each state to the registered VideoStateChangedListeners. It keeps the retry
 * counter, the screen-lock pause (resume goes on with a paused video, else asks the page to
 * resumePlay) and the player tracking.
 */
package com.yunos.tv.playvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.aliyun.video.charge.ChargeUtils;
import com.yunos.advert.sdk.core.AdSites;
import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.media.view.MediaCenterView;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.net.network.NetworkManager;
import com.yunos.tv.player.entity.Definition;
import com.yunos.tv.player.entity.OttVideoInfo;
import com.yunos.tv.player.entity.TaotvVideoInfo;
import com.yunos.tv.player.entity.YoukuVideoInfo;
import com.yunos.tv.player.error.IMediaError;
import com.yunos.tv.player.error.MediaError;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.player.media.MediaPlayer;
import com.yunos.tv.player.top.PlaybackInfo;
import com.yunos.tv.player.top.YkAdTopParams;
import com.yunos.tv.playvideo.def.VideoPlayType;
import com.yunos.tv.playvideo.entity.MTopPlayerTrackInfo;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.SequenceRBO;
import com.yunos.tv.playvideo.entity.TBSInfo;
import com.yunos.tv.playvideo.exception.ErrorCodes;
import com.yunos.tv.playvideo.exception.MTopException;
import com.yunos.tv.playvideo.exception.SourceException;
import com.yunos.tv.playvideo.manager.PlayerTrackManager;
import com.yunos.tv.playvideo.utils.AsyncLoadTask;
import com.yunos.tv.playvideo.widget.BaseMediaController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseVideoManager implements PlayerTrackManager.ICustomTrackInfoLisenter {

    private static final String TAG = "BaseVideoManager";

    public static final int MSG_RETRY_PLAY = 1000;
    public static final int MSG_SKIP_OVER = 2005;
    public static final int MAX_RETRY = 3;
    /** showError codes: no videos, no item to play, no network. */
    public static final int ERROR_NO_VIDEOS = 2001;
    public static final int ERROR_NO_ITEM = 2002;
    public static final int ERROR_NO_NETWORK = 2003;

    private final Activity mActivity;
    private final MediaPlayer.Type mMediaPlayerType;
    private final Handler mLookupHandler = new Handler(Looper.getMainLooper());
    private final List<VideoStateChangedListener> mStateListeners = new CopyOnWriteArrayList<VideoStateChangedListener>();
    private boolean mNeedPlayVideo = true;
    private boolean mScreenLock;
    private boolean mScreenLockPause;
    private boolean mAdComplete = true;
    private boolean mSingleLoop;
    private int mVideoFrom;
    private int mEndTimeMs;

    protected TVBoxVideoView mVideoView;
    protected MediaCenterView mCenterView;
    protected Handler mHandler;
    protected TextView mTitleView;
    protected RetryCounter mGetMtopRetryCounter = new RetryCounter(MAX_RETRY);
    protected AsyncLoadTask<?> mAsyncTask;
    protected ProgramRBO mCurrentProgramRBO;
    protected int mCurrentFileIndex;
    protected VideoPlayType mVideoPlayType = VideoPlayType.none;
    protected PlaybackInfo mYoukuPlayInfo;
    protected PlayerTrackManager mPlayerTrackManager;
    protected MTopPlayerTrackInfo mMTopPlayerTrackInfo;
    protected boolean isCompleted;
    /** When the current video was ready to play (System.currentTimeMillis()). */
    protected long playStartTime;
    /** The preview time left, in ms, of a trial video. */
    protected int TRIAL_LFET_TIME;
    protected OnTrialLeftListener mOnTrialLeftListener;
    protected NotifyDataChangedListener mNotifyDataChangedListener;

    /** Notes when a video is ready (playStartTime) and keeps the background black until it plays. */
    protected VideoStateChangedListener mVideoStateChangedListener = new VideoStateChangedListener() {
        @Override
        public void updateState(Context context, int state) {
            if (state == IVideo.STATE_PREPARED) {
                playStartTime = System.currentTimeMillis();
            } else if (state == IVideo.STATE_PLAYING) {
                setPlayingBg();
            } else if (!isInPlaybackState()) {
                setBgBlack();
            }
        }
    };

    protected IVideo.VideoStateChangeListener mVideoStateChangeListener = new IVideo.VideoStateChangeListener() {
        @Override
        public void onStateChange(int state) {
            for (VideoStateChangedListener listener : mStateListeners) {
                listener.updateState(mActivity, state);
            }
        }
    };

    protected IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(Object completion) {
            isCompleted = true;
            playNext();
        }
    };

    protected IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaError error) {
            Log.w(TAG, "player error " + error.getCode() + ": " + error);
            showYingshiError(error.getCode(), String.valueOf(error));
            onErrorCode(error.getCode());
            sendTryMessage();
            return true;
        }
    };

    /** The first frame shows: the video needs no black background any more. */
    protected IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(int what, int extra) {
            if (what == TVBoxVideoView.INFO_RENDERING_START) {
                setPlayingBg();
            }
            return false;
        }
    };

    /**
     * @param playerType the index of the MediaPlayer.Type to play with; an unknown one means the
     *                   system player
     * @param params     the page's further settings; this replacement needs none
     */
    public BaseVideoManager(Activity activity, TVBoxVideoView videoView, MediaCenterView centerView, int playerType, Object... params) {
        mActivity = activity;
        mVideoView = videoView;
        mCenterView = centerView;
        mHandler = new ManagerHandler(this);
        MediaPlayer.Type type = MediaPlayer.Type.SYSTEM_PLAYER;
        for (MediaPlayer.Type t : MediaPlayer.Type.values()) {
            if (t.getIndex() == playerType) {
                type = t;
            }
        }
        mMediaPlayerType = type;
        if (videoView != null) {
            videoView.setMediaPlayerType(type);
            videoView.setOnCompletionListener(mOnCompletionListener);
            videoView.setOnErrorListener(mOnErrorListener);
            videoView.setOnVideoStateChangeListener(mVideoStateChangeListener);
            videoView.setOnInfoListener(mOnInfoListener);
        }
        setMediaCenterView();
        // Added directly: a page may override the registration with a list its constructor has not
        // built yet.
        mStateListeners.add(mVideoStateChangedListener);
    }

    /** Hears every player state (IVideo.STATE_*). */
    public interface VideoStateChangedListener {
        void updateState(Context context, int state);
    }

    /** Hears the preview time left of a trial video. */
    public interface OnTrialLeftListener {
        void updateTrialLeftTime(int leftTimeMs);
    }

    /** Hears which episode is about to play. */
    public interface NotifyDataChangedListener {
        void OnDataChangedListener(int fileIndex);
    }

    /** A page that plays video and reports where it was opened from. */
    public interface IVideoPage {
        String getPageName();

        String getUTFrom();

        String getUTFromAct();

        TBSInfo createTBSInfo();
    }

    /** Passes its messages to the manager's handleMessage while the manager lives. */
    public static class ManagerHandler extends Handler {
        private final WeakReference<BaseVideoManager> mManager;

        public ManagerHandler(BaseVideoManager manager) {
            super(Looper.getMainLooper());
            mManager = new WeakReference<BaseVideoManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseVideoManager manager = mManager.get();
            if (manager != null) {
                manager.handleMessage(msg);
            }
        }
    }

    /** Counts the retries of one video, up to a maximum. */
    public static class RetryCounter {
        private final int mMax;
        private int mCount;

        public RetryCounter(int max) {
            mMax = max;
        }

        public boolean canRetry() {
            return mCount < mMax;
        }

        public void increaseRetryCount() {
            mCount++;
        }

        public void resetRetryCount() {
            mCount = 0;
        }

        public int getRetryCount() {
            return mCount;
        }
    }

    // ---- hooks the page implements

    /** Messages of mHandler; 1000 means retry the current video. */
    public abstract void handleMessage(Message msg);

    /** The current video ended: play the next one. */
    public abstract void playNext();

    /** The player failed with code (for the error report). */
    public abstract void onErrorCode(int code);

    /** The player failed: schedule a retry (message 1000) while the counter allows. */
    protected abstract void sendTryMessage();

    /** Nothing is paused to go on with: start playing (again). */
    public abstract void resumePlay();

    /** Creates the player tracking, through playerTrackManageInit(Context, TVBoxVideoView). */
    public abstract void playerTrackManageInit();

    public abstract Object getPlayInfo();

    public abstract void setPlayInfo(Object playInfo);

    public abstract void setCurrentPlayPosition(int position);

    public abstract BaseMediaController getMediaController();

    public abstract void unFullScreen();

    public abstract void toggleVideoScreen();

    /** Keeps where the current video is, before the page stops or loses the network. */
    public abstract void saveLastPlayPosition(String from);

    // ---- the stream lookup

    /**
     * Looks up the stream of fileId (source 0/1) in the given definition and answers
     * onMtopInfoReady with it; the page then plays it from its position with setDefinition.
     *
     * @throws MTopException MTOP_FILEID_INVALID when fileId is empty
     */
    public void play(String name, String showId, String fileId, int position, int definition, boolean isTBOVip) throws Exception {
        if (TextUtils.isEmpty(fileId)) {
            throw new MTopException(ErrorCodes.MTOP_FILEID_INVALID);
        }
        SequenceRBO sequence = findSequence(fileId);
        String url = sequence == null ? null : sequence.getPlayInfo_webUrl();
        long head = sequence == null ? 0 : sequence.head;
        long tail = sequence == null ? 0 : sequence.tail;
        TaotvVideoInfo info = new TaotvVideoInfo(definitions(definition, url, fileId), head, tail);
        // The billing service decides: an episode the user may not watch whole streams as a preview.
        info.setPreview(sequence == null ? ChargeUtils.isChargeAndNotPurchased(mCurrentProgramRBO)
                : !ChargeUtils.isSequenceFree(mCurrentProgramRBO, sequence.sequence));
        lookUp(info);
    }

    /** Looks up the stream of a source-7 request ("uri", "filed_id", "definition"). */
    public void setVideoInfo(PlaybackInfo info) {
        String fileId = info == null ? "" : info.getString("filed_id");
        String url = info == null ? "" : info.getString("uri");
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(fileId)) {
            ErrorCodes code = ErrorCodes.MTOP_FILEID_INVALID;
            onMtopVideoError(new MediaError(code.getCode(), code.getMessage()));
            return;
        }
        int definition = 0;
        try {
            definition = Integer.parseInt(info.getString("definition"));
        } catch (NumberFormatException e) {
            Log.d(TAG, "source-7 request without definition");
        }
        lookUp(new YoukuVideoInfo(definitions(definition, url, fileId), 0, 0));
    }

    private SequenceRBO findSequence(String fileId) {
        List<SequenceRBO> list = mCurrentProgramRBO == null ? null : mCurrentProgramRBO.getVideoSequenceRBO_ALL();
        if (list != null) {
            for (SequenceRBO s : list) {
                if (s != null && fileId.equals(s.getVideoId())) {
                    return s;
                }
            }
        }
        return null;
    }

    /** The file's streams: smooth to super definition (0 to 3) and the one asked for, on one URL. */
    private static List<Definition> definitions(int definition, String url, String fileId) {
        int level = Math.max(0, Math.min(5, definition));
        String stream = TextUtils.isEmpty(url) ? "ott://video/" + fileId : url;
        List<Definition> list = new ArrayList<Definition>();
        for (int i = 0; i <= Math.max(3, level); i++) {
            if (i <= 3 || i == level) {
                list.add(new Definition(i, stream));
            }
        }
        return list;
    }

    private void lookUp(final OttVideoInfo info) {
        if (mPlayerTrackManager == null) {
            playerTrackManageInit();
        }
        mLookupHandler.removeCallbacksAndMessages(null);
        mLookupHandler.post(new Runnable() {
            @Override
            public void run() {
                onMtopInfoReady(info);
            }
        });
    }

    /** The stream is found: the video view plays from it on setDefinition. */
    public void onMtopInfoReady(OttVideoInfo info) {
        isCompleted = false;
        mVideoView.setOttVideoInfo(info);
    }

    /** The stream lookup failed. */
    public void onMtopVideoError(IMediaError error) {
        showYingshiError(error.getCode(), String.valueOf(error));
    }

    /** The current file, or null before one is chosen. */
    public String getSequenceFileId() {
        return mCurrentProgramRBO == null ? null : mCurrentProgramRBO.fileId;
    }

    /** This build plays no ads. */
    public YkAdTopParams generateAdParams(AdSites site) {
        return null;
    }

    // ---- state and pausing

    public boolean isNeedPlayVideo() {
        return mNeedPlayVideo;
    }

    public void setNeedPlayVideo(boolean needPlayVideo) {
        mNeedPlayVideo = needPlayVideo;
    }

    /** The page pauses: a load that finishes now does not start the video. */
    public void pause() {
        setNeedPlayVideo(false);
    }

    public void resume() {
        setNeedPlayVideo(true);
    }

    public boolean isScreenLock() {
        return mScreenLock;
    }

    public void setScreenLock(boolean screenLock) {
        mScreenLock = screenLock;
    }

    public boolean isScreenLockPause() {
        return mScreenLockPause;
    }

    public void setScreenLockPause(boolean screenLockPause) {
        mScreenLockPause = screenLockPause;
    }

    /** Pauses a playing video. */
    public void screenLockPause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    /** Goes on with a paused video, else asks the page to resumePlay; nothing while locked. */
    public void screenLockResume() {
        if (isScreenLock()) {
            Log.d(TAG, "screenLockResume: screen locked");
        } else if (isVideoViewPause()) {
            mVideoView.start();
        } else {
            resumePlay();
        }
    }

    public boolean isVideoViewPause() {
        return mVideoView != null && mVideoView.isPause();
    }

    public boolean isInPlaybackState() {
        return mVideoView != null && mVideoView.isInPlaybackState();
    }

    public int getCurrentState() {
        return mVideoView == null ? IVideo.STATE_IDLE : mVideoView.getCurrentState();
    }

    public int getDuration() {
        return mVideoView == null ? 0 : mVideoView.getDuration();
    }

    public boolean isFullScreen() {
        return mVideoView != null && mVideoView.isFullScreen();
    }

    public boolean isNetworkAvailable() {
        return NetworkManager.isNetworkAvailable(mActivity);
    }

    public MediaPlayer.Type getMediaPlayerType() {
        return mMediaPlayerType;
    }

    public boolean isSingleLoop() {
        return mSingleLoop;
    }

    /** True: the current video plays again when it ends. */
    public void setSingleLoop(boolean singleLoop) {
        mSingleLoop = singleLoop;
    }

    public boolean isAdComplete() {
        return mAdComplete;
    }

    public void setAdComplete(boolean adComplete) {
        mAdComplete = adComplete;
    }

    public boolean isTrialCharge() {
        return mCurrentProgramRBO != null && mCurrentProgramRBO.isTrial;
    }

    public void setVideoPlayType(VideoPlayType type) {
        mVideoPlayType = type;
    }

    /** The source (show.from) of what plays now, for the tracking. */
    public void setVideoViewFrom(int from) {
        mVideoFrom = from;
    }

    public void registerOnVideoStateChangedListener(VideoStateChangedListener listener) {
        if (listener != null && !mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
    }

    public void unRegisterOnVideoStateChangedListener(VideoStateChangedListener listener) {
        mStateListeners.remove(listener);
    }

    // ---- skipping the tail

    /** The head (ms) is where setDefinition starts, so nothing more is kept for it. */
    public void setHeadTimeSDK(int ms) {
    }

    /** Where the tail starts, in ms; 0 plays to the end. */
    public void setEndTimeSDK(int ms) {
        mEndTimeMs = ms;
    }

    /** Schedules message 2005 for when the playing video reaches its tail. */
    public void resetSkipOverTimer() {
        mHandler.removeMessages(MSG_SKIP_OVER);
        if (mEndTimeMs > 0 && mVideoView != null && mVideoView.isPlaying()) {
            mHandler.sendEmptyMessageDelayed(MSG_SKIP_OVER, Math.max(0, mEndTimeMs - mVideoView.getCurrentPosition()));
        }
    }

    // ---- what shows

    /** Lets the video view drive the center view (loading, errors); the constructor does it too. */
    public void setMediaCenterView() {
        if (mVideoView != null) {
            mVideoView.setMediaCenterView(mCenterView);
        }
    }

    public void setTitleView(TextView titleView) {
        mTitleView = titleView;
    }

    public void startMarquee() {
        if (mTitleView instanceof MarqueeTextView) {
            ((MarqueeTextView) mTitleView).startMarquee();
        }
    }

    /** The controller's title becomes the current program's name. */
    public void setMediacontrollerTitle() {
        if (getMediaController() != null && mCurrentProgramRBO != null) {
            getMediaController().setTitle(mCurrentProgramRBO.getShow_showName());
        }
    }

    public void setScreenAlwaysOn(boolean on) {
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(on);
        }
    }

    public void setBgBlack() {
        if (mVideoView != null) {
            mVideoView.setBackgroundColor(Color.BLACK);
        }
    }

    public void setPlayingBg() {
        if (mVideoView != null) {
            mVideoView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /** Nothing is decoded, so there is no picture ratio to change. */
    public void setRatio(int ratio) {
    }

    /** The stand-in streams are all on demand. */
    public void setLive(boolean live) {
    }

    /** This build plays no ads. */
    public void setPauseAdPlugin(boolean enable) {
    }

    public void showLoading() {
        setBgBlack();
        if (mCenterView != null) {
            mCenterView.showLoading();
        }
    }

    /** 2001 no videos, 2002 no item to play, 2003 no network. */
    public void showError(int code) {
        String message;
        switch (code) {
            case ERROR_NO_VIDEOS:
                message = "暂无视频";
                break;
            case ERROR_NO_ITEM:
                message = "没有可以播放的视频";
                break;
            case ERROR_NO_NETWORK:
                message = "网络未连接";
                break;
            default:
                message = "播放出错";
                break;
        }
        showYingshiError(code, message);
    }

    public void showYingshiError(int code, String message) {
        setBgBlack();
        if (mCenterView != null) {
            mCenterView.showError(code, message);
        }
    }

    /** Shows what failed; e may be null (an unknown failure). */
    public void handleMtopException(Exception e) {
        ErrorCodes code;
        if (e instanceof MTopException) {
            code = ((MTopException) e).getErrorCode();
        } else if (e instanceof SourceException) {
            code = ((SourceException) e).getErrorCode();
        } else if (!isNetworkAvailable()) {
            code = ErrorCodes.NETWORK_INVALID;
        } else {
            code = ErrorCodes.MTOP_EDU_UNKOWN_ERROR;
        }
        Log.w(TAG, "handleMtopException " + code, e);
        showYingshiError(code.getCode(), code.getMessage());
    }

    // ---- tracking

    public void playerTrackManageInit(Context context, TVBoxVideoView videoView) {
        if (mPlayerTrackManager == null) {
            mPlayerTrackManager = new PlayerTrackManager();
        }
    }

    /** Ends the track of the current video: "normal" at its end, "skip" when left for another. */
    public void playerTrackComplete(boolean isError, String reason) {
        if (mPlayerTrackManager != null) {
            if (mVideoView != null) {
                mPlayerTrackManager.updatePlayPosition(mVideoView.getCurrentPosition());
            }
            mPlayerTrackManager.complete(isError, reason);
        }
    }

    /** Fills what the library knows; pages add their own properties after super. */
    @Override
    public void fillCustomTrackInfo(MTopPlayerTrackInfo info) {
        if (info == null) {
            return;
        }
        info.isSingleLoog = isSingleLoop();
        info.provider = String.valueOf(mVideoFrom);
        if (mCurrentProgramRBO != null) {
            info.showId = mCurrentProgramRBO.getShow_showId();
            info.videoId = mCurrentProgramRBO.fileId;
        }
    }

    public void releasePlayerTrack() {
        if (mPlayerTrackManager != null) {
            playerTrackComplete(false, "release");
            mPlayerTrackManager = null;
        }
        mMTopPlayerTrackInfo = null;
    }

    // ---- stopping

    public void _cancelTask() {
        if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
            mAsyncTask.cancel(true);
        }
    }

    /** Stops the video and any stream lookup under way. */
    public void stopPlayback() {
        mLookupHandler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    public void releaseVideoPlay() {
        stopPlayback();
    }

    public void releaseHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /** The page leaves the foreground: its position is kept and the video stops. */
    public void onPause() {
        saveLastPlayPosition("onPause");
        setNeedPlayVideo(false);
        _cancelTask();
        stopPlayback();
    }

    public void onStop() {
        setNeedPlayVideo(false);
        _cancelTask();
        stopPlayback();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_RETRY_PLAY);
        }
    }

    public void onDestroy() {
        _cancelTask();
        releaseVideoPlay();
        releaseHandler();
        mStateListeners.clear();
        if (mVideoView != null) {
            mVideoView.setMediaController(null);
        }
    }
}
