/*
 * Plays a serial full screen: a list of catalogs, each holding playlist items, with one item
 * playing at a time. setPlayInfo loads the list and picks the item to start with, using the saved
 * record when one matches and the first item otherwise. playCurrentVideo then checks the network,
 * fills the shared ProgramRBO and starts playback. Items with provider value 7 first obtain tokens
 * and go through setVideoInfo; all other items go straight to play. After each start, the item's
 * catalog id and file id are saved through SqlSerialDao, and playlist clicks, playNext and handler
 * retries all lead back to playCurrentVideo.
 */
package com.yunos.tv.edu.bundle.detail.player;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ut.mini.IUTPageTrack;
import com.yunos.advert.sdk.core.AdSites;
import com.yunos.tv.app.tools.IYoukuYKTKCallback;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.common.common.Logger;
import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.AppSettings;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.activity.ChildSerialPlayActivity;
import com.yunos.tv.edu.bundle.detail.dao.SqlSerialDao;
import com.yunos.tv.edu.bundle.detail.model.SerialLastData;
import com.yunos.tv.edu.entity.Catalogs;
import com.yunos.tv.edu.entity.PlayListItem;
import com.yunos.tv.edu.form.player.BasePlaylistForm;
import com.yunos.tv.edu.manager.BirthInfoManager;
import com.yunos.tv.edu.manager.DelayManager;
import com.yunos.tv.edu.player.EduBaseVideoManager;
import com.yunos.tv.edu.player.EduMediaCenterView;
import com.yunos.tv.edu.player.HuazhiIndexUtils;
import com.yunos.tv.edu.player.OnFullscreenListener;
import com.yunos.tv.edu.player.OnReadyPlayListener;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.media.view.MediaCenterView;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.player.entity.Definition;
import com.yunos.tv.player.entity.OttVideoInfo;
import com.yunos.tv.player.entity.TaotvVideoInfo;
import com.yunos.tv.player.entity.YoukuVideoInfo;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.player.top.YkAdTopParams;
import com.yunos.tv.player.top.YouKuPlaybackInfo;
import com.yunos.tv.playvideo.BaseVideoManager;
import com.yunos.tv.playvideo.def.VideoPlayType;
import com.yunos.tv.playvideo.entity.MTopPlayerTrackInfo;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.TBSInfo;
import com.yunos.tv.playvideo.exception.ErrorCodes;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.playvideo.widget.BaseMediaController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Extends the education base manager and keeps mCurrentPlayItem as the single pointer into
 * mVideoInfo that the navigation, saving and tracking code all read.
 */
public class SerialVideoManager extends EduBaseVideoManager {
    // 系列剧视频容器VideoView的位置索引
    private static final int VIDEOVIEW_POSITION = 0;

    /**
     * Preparing timeout in milliseconds (15 s), handed to the video view in the three-argument
     * constructor.
     */
    public static final int PREPARING_TIMEOUT = 1000 * 15;
    /**
     * Delay before a queued MSG_RETRY_PLAY fires, used by sendTryMessage.
     */
    public static final int TIME_RETRY_PLAY_DUR_10s = 10 * 1000;
    public static final int MSG_PLAY = 1001;
    public static final int MSG_UPDATE_CHANNEL_ITEMS = 1003;
    public static final int UPDATE_CHANNEL_ITEMS_INTERVAL = 1000 * 60 * 30;        // 30分钟刷新一下全局channel列表
    public static final int UPDATE_CHANNEL_ITEMS_RETRY_INTERVAL = (1000 * 10); // 重新去获取频道列表间隔(10秒钟)
    /**
     * Assigned only by the three-argument constructor, which casts the activity to
     * ChildSerialPlayActivity; the state listener, setTitle and the click tracking use it.
     */
    protected ChildSerialPlayActivity mActivity;
    /**
     * Created in initMediaController and set to null in onDestroy, so the code that runs after
     * destroy checks it for null.
     */
    protected SerialMediaController mMediaController;
    // 控制组件区域是否为全屏
    boolean mIsFullScreen = false;

    /**
     * Compared by reference in the click handler, so only the very same object counts as already
     * playing.
     */
    PlayListItem mCurrentPlayItem; // 当前分集播放

    // 系列剧信息
    private List<Catalogs> mVideoInfo = new ArrayList<>();
    /**
     * Set to false after the first STATE_PLAYING, so the serial form is shown at most once for
     * each manager instance.
     */
    private boolean isFirst = true;
    // 默认UI逻辑显示设置
    BaseVideoManager.VideoStateChangedListener mOnVideoStateListener = new BaseVideoManager.VideoStateChangedListener() {
        @Override
        public void updateState(Context context, int state) {
            android.util.Log.d("BaseVideoManager", "updateState " + state);
            // The controls are shown only on the first STATE_PLAYING event. After that, isFirst
            // stays false, so later state changes do not show the serial form again.
            if (state == IVideo.STATE_PLAYING) {

                if (isFirst) {
                    mMediaController.post(new Runnable() {
                        @Override
                        public void run() {
                            mMediaController.showSerialForm();
                        }
                    });
                    mMediaController.sendMsgHide(5 * 1000);
                    isFirst = false;
                }
            } else if (state == IVideo.STATE_PREPARING) {
                // The loading view is hidden as soon as preparing starts, not when playback
                // begins.
                mActivity.hideLoading();
            }
        }
    };
    /**
     * True when initCurrentPlayItem resolved the start item from the saved record, false when it
     * fell back to the first item.
     */
    private boolean isComeFromDB;
    private String mPageName;
    /**
     * The from and from-act values come from an IVideoPage activity and are written into trackInfo
     * by fillCustomTrackInfo.
     */
    private String mUTFrom;
    private String mUTFromAct;
    private TBSInfo mTBSInfo;
    /**
     * Handles a pick in the serial form, where catalogIndex selects a Catalogs entry and itemIndex
     * selects an item within it.
     */
    private BasePlaylistForm.PlaylistClickListener mOnPlaylistClickListener = new BasePlaylistForm.PlaylistClickListener() {
        @Override
        public void onClick(int catalogIndex, int itemIndex) {
            android.util.Log.d("BaseVideoManager", "onClick: catalogIndex=" + catalogIndex + " position=" + itemIndex);
            // Out-of-range indices are ignored without any effect; for example, with 2 catalogs a
            // catalogIndex of 2 or -1 returns here.
            if (mCurrentPlayItem == null || mVideoInfo == null || catalogIndex < 0 || catalogIndex >= mVideoInfo.size()) {
                android.util.Log.w("BaseVideoManager", "onClick: mCurrentPlayItem==null|| mVideoInfo==null || error catalogIndex!!!" + catalogIndex);
                return;
            }
            Catalogs catalogs = mVideoInfo.get(catalogIndex);
            if (catalogs == null || catalogs.getItems() == null
                    || itemIndex >= catalogs.getItems().size() || itemIndex < 0) {
                android.util.Log.w("BaseVideoManager", "onClick: error position,");
                return;
            }

            PlayListItem selected = mVideoInfo.get(catalogIndex).getItems().get(itemIndex);
            // Choosing the item that is already playing does not restart it.
            if (mCurrentPlayItem == selected) {
                android.util.Log.w("BaseVideoManager", "onClick: current is no need to play");
                return;
            }

            // The current play is reported as complete with reason "skip" before stopping, so
            // tracking closes the old item before the new one is set and started.
            playerTrackComplete(false, "skip");
            stopPlayback();
            setCurrentPlayItem(selected);
            setTitle(selected.getFileName());
            playCurrentVideo();
            // The controls hide 2 s after the switch.
            mMediaController.sendMsgHide(2000L);

            // 点击分集事件
            if (mActivity instanceof IUTPageTrack) {
                Map<String, String> properties = ((IUTPageTrack) mActivity).getPageProperties();
                // Episode numbers in the event are 1-based, so itemIndex 0 is reported as "1".
                properties.put("p", "" + (itemIndex + 1));
                properties.put("class", TextUtils.isEmpty(catalogs.getName()) ? "" : catalogs.getName());

                properties.put("content_type", "PROGRAM");
                properties.put("content_id", selected.getProgramId());
                properties.put("content_name", TextUtils.isEmpty(selected.getFileName()) ? "" : selected.getFileName());

                UtHelper.commitEvent("topic_play", "click_topic_play", properties);
            }

        }

    };

    /**
     * Only passes its arguments to the base class; it does not set mActivity, the controller or
     * the listeners that the three-argument constructor sets up.
     */
    public SerialVideoManager(final Activity cxt, TVBoxVideoView videoView, MediaCenterView centerView, int playerType, Object... params) {
        super(cxt, videoView, centerView, playerType, params);
    }

    /**
     * Uses the app-wide player type and preload flag, then wires the view, the center view and the
     * controller in this order.
     */
    public SerialVideoManager(final Activity cxt, TVBoxVideoView videoView, EduMediaCenterView centerView) {
        super(cxt, videoView, centerView, AppSettings.player_type, AppSettings.isPreLoadVideo);
        mActivity = (ChildSerialPlayActivity) cxt;
        mVideoView = videoView;

        // 设置videoView准备超时时间
        mVideoView.setPreparingTimeout(PREPARING_TIMEOUT);

        mCenterView = centerView;
        // The same error background is given for both drawable slots.
        mCenterView.setErrorDrawable(mActivity.getResources()
                .getDrawable(R.drawable.media_center_error_bg), mActivity
                .getResources().getDrawable(R.drawable.media_center_error_bg));

        initVideoView();
        // The controller must exist before the reset, the video view binding and the listener
        // registration that follow.
        initMediaController();

        setScreenLock(false);
        setScreenAlwaysOn(true);

        // The video view is always marked full screen; fullScreen and unFullScreen do nothing
        // here.
        mVideoView.setIsFullScreen(true);
        mVideoView.setFocusable(true);
        mVideoView.requestLayout();
        mVideoView.requestFocus();

        mMediaController.reset();
        // The controller does not show itself on the first play. The state listener shows the
        // serial form on STATE_PLAYING instead.
        mMediaController.setmIsNeedShowOnFirstPlay(false);
        mVideoView.setMediaController(mMediaController);

        if (mCenterView != null) {
            mCenterView.initViews();
            mCenterView.resetViews();
            mCenterView.setWindowMode("fullscreen");
        }

        // The controller gets the center view even when it is null, because the null check above
        // guards only the center view setup.
        mMediaController.setCenterView(mCenterView);
        registerOnVideoStateChangedListener(mOnVideoStateListener);

        // The page name, tracking sources and TBS info are read only when the activity implements
        // IVideoPage; otherwise they stay null.
        if (cxt instanceof IVideoPage) {
            IVideoPage iPage = (IVideoPage) cxt;
            mPageName = iPage.getPageName();
            mUTFrom = iPage.getUTFrom();
            mUTFromAct = iPage.getUTFromAct();
            mTBSInfo = iPage.createTBSInfo();
        }
    }

    /**
     * Key events go only to the controller; after onDestroy nulls it, every key returns false (not
     * handled).
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mMediaController == null ? false : mMediaController.dispatchKeyEvent(event);
    }

    /**
     * Position of an item in the serial, where row is the catalog index in mVideoInfo and column
     * is the item index within that catalog.
     */
    public static class Location {
        int row = 0;
        int column = 0;

        /**
         * Also true when getLocation found no match, because a miss returns the default 0/0.
         */
        public boolean isZero() {
            return (row == 0 && column == 0);
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "location row=" + row + " column=" + column;
        }
    }

    /**
     * Linear scan for the current item; the first match by provider and id wins, and with no
     * current item or no match the result is row 0, column 0.
     */
    public Location getLocation() {
        Location loc = new Location();
        if (mCurrentPlayItem != null) {
            for (int i = 0; i < mVideoInfo.size(); i++) {
                Catalogs catalog = mVideoInfo.get(i);
                if (catalog == null || catalog.getItems() == null)
                    continue;
                List<PlayListItem> items = catalog.getItems();
                for (int j = 0; j < items.size(); j++) {
                    PlayListItem item = items.get(j);
                    // Provider value 7 items are matched by getYkVid with exact case; all others
                    // by getFileId ignoring case.
                    if (item != null && item.getProvider() == mCurrentPlayItem.getProvider()) {
                        if (item.getProvider() == 7 && item.getYkVid().equals(mCurrentPlayItem.getYkVid())) {
                            loc.setRow(i);
                            loc.setColumn(j);
                            android.util.Log.d("BaseVideoManager", "getLocation: i=" + i + " j=" + j);
                            return loc;
                        } else if (item.getProvider() != 7 && item.getFileId().equalsIgnoreCase(mCurrentPlayItem.getFileId())) {
                            loc.setRow(i);
                            loc.setColumn(j);
                            android.util.Log.d("BaseVideoManager", "getLocation: i=" + i + " j=" + j);
                            return loc;
                        }
                    }
                }
            }
        }
        // 未找到当前分集时返回首个位置
        return loc;
    }

    public boolean isComeFromDB() {
        return isComeFromDB;
    }

    @Override
    public Object getPlayInfo() {
        // Returns the live list, not a copy.
        return mVideoInfo;
    }

    /**
     * Ignores its argument; only the two-argument overload stores playlist data.
     */
    @Override
    public void setPlayInfo(Object object) {
    }

    /**
     * The list must be assigned before initCurrentPlayItem, because the lookup of the saved item
     * scans mVideoInfo; the cast is unchecked.
     */
    public void setPlayInfo(Object object, SerialLastData data) {
        mVideoInfo = (List<Catalogs>) object;
        initCurrentPlayItem(data);
        if (mMediaController != null) {
            mMediaController.setVideoInfo(mVideoInfo);
        }
    }

    /**
     * The controller gets a back reference to this manager and the playlist click listener, so
     * picks in its form reach mOnPlaylistClickListener.
     */
    protected void initMediaController() {
        mMediaController = new SerialMediaController(mActivity);
        mMediaController.setVideoManager(this);
        mMediaController.setOnVideoClick(mOnPlaylistClickListener);
    }

    /**
     * Common start path for clicks, playNext, resumePlay and handler retries; it does nothing when
     * the network is down or no item is set.
     */
    private void playCurrentVideo() {
        if (!checkBeforePlay()) {
            return;
        }
        setVideoViewFrom(mCurrentPlayItem.getProvider());
        initUTinfo();
        // Provider value 7 items go through prepareYoukuInfo, whose callback may run later; the
        // bookkeeping below still runs at once in both branches.
        if (mCurrentPlayItem.getProvider() == 7) {
            prepareYoukuInfo();
        } else {
            try {

                int index = HuazhiIndexUtils.getSavedHuazhiIndex();
                // Starts at position 0 with the saved quality index, and a negative saved index
                // becomes 0.
                play(mCurrentPlayItem.getFileName(), "", mCurrentPlayItem.getFileId(), 0, index >= 0 ? index : 0, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When the item is not found, location 0/0 is saved, which names the first item of the
        // first catalog.
        Location location = getLocation();
        android.util.Log.d("BaseVideoManager", "playCurrentVideo: location" + location.toString());
        // The saved record is what getLastPlayItem later matches on catalogId and fileId.
        SqlSerialDao.saveSerialInfo(new SerialLastData(getTemplateId(location), getCatalogId(location), getFileId(location)));
        mMediaController.focusLastSelection(location);
        // getSelectePos returns this sequence number.
        mCurrentFileIndex = mCurrentPlayItem.getSequence();
    }

    /**
     * Without a login, the playback info is built with empty tokens and handed over at once; with
     * a login, this happens only in onSuccessPSToken, and a failure shows an error holding
     * errorCode instead.
     */
    private void prepareYoukuInfo() {
        boolean isLoginSuccess = LoginManager.instance().isLogin();
        if (!isLoginSuccess) {
            getYoukuInfo("", "");
            setVideoInfo(mYoukuPlayInfo);
        } else {
            LoginManager.instance().requestYoukuToken(new IYoukuYKTKCallback() {
                @Override
                public void onSuccessPSToken(String ptoken, String stoken) {
                    getYoukuInfo(ptoken, stoken);
                    setVideoInfo(mYoukuPlayInfo);
                }

                @Override
                public void onFail(int errorCode) {
                    String msg = ResourceUtils.getString(R.string.child_youku_pstoken_error, errorCode);
                    showYingshiError(ErrorCodes.MTOP_YOUKU_YKTYK_FAIL.getCode(), msg);
                }
            });
        }

    }

    /**
     * Builds the playback parameters for the current item, stores them in mYoukuPlayInfo for
     * setVideoInfo, and returns their string form, or "" if building throws.
     */
    private String getYoukuInfo(String ptoken, String stoken) {
        try {
            YouKuPlaybackInfo playbackInfo = new YouKuPlaybackInfo();
            playbackInfo.putValue("video_type", 1);
            playbackInfo.putValue("filed_id", mCurrentPlayItem.getYkVid());
            playbackInfo.putValue("program_id", "");
            playbackInfo.putValue("position", 0);
            playbackInfo.putValue("need_ad", false);
            YkAdTopParams ykParams = generateAdParams(AdSites.PROGRAM_PRE);
            if (ykParams != null) {
                playbackInfo.putValue("ad_video_params", ykParams.toString());
            }
            // The retry count reflects how many delayed retries sendTryMessage has queued;
            // playNext resets it.
            playbackInfo.putValue("retry_count", mGetMtopRetryCounter == null ? 0 : mGetMtopRetryCounter.getRetryCount());
            playbackInfo.putValue("ptoken", ptoken);
            playbackInfo.putValue("stoken", stoken);
            // The saved index is changed so that 5 becomes 0 and negatives become 0; for example 3
            // stays 3, 5 gives 0 and -1 gives 0.
            int def = HuazhiIndexUtils.getSavedHuazhiIndex();
            if (def == 5) {
                def = 0;
            }
            playbackInfo.putValue("definition", def > 0 ? def : 0);
            android.util.Log.d("BaseVideoManager", "geteYoukuInfo: youku string=" + playbackInfo.toString());
            mYoukuPlayInfo = playbackInfo;
            return playbackInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("BaseVideoManager", "geteYoukuInfo: ----CAN NOT PLAY YOUKU----");
            return "";
        }
    }

    /**
     * Returns false, with no other effect, when the network is down or no item is set; otherwise
     * it drops queued retries and applies ratio and title.
     */
    private boolean checkBeforePlay() {
        if (!isNetworkAvailable()) {
            return false;
        }
        if (getCurrentPlayItem() == null) {
            return false;
        }
        if (mHandler != null) {
            // Any queued retry (MSG_RETRY_PLAY) is dropped before a new play attempt, so a delayed
            // retry cannot restart playback a second time.
            mHandler.removeMessages(MSG_RETRY_PLAY);
        }

        setRatio(HuazhiIndexUtils.getRatioIndex());
        setTitle(mCurrentPlayItem.getFileName());
        return true;
    }

    /**
     * Playback keeps the video's aspect ratio instead of stretching it.
     */
    private void initVideoView() {
        mVideoView.clearFocus();

        mVideoView.setStretch(false);
    }

    /**
     * Empty, so toggleVideoScreen has no effect.
     */
    public void fullScreen() {
    }

    @Override
    public void unFullScreen() {
    }

    @Override
    public void toggleVideoScreen() {
        fullScreen();
    }

    /**
     * Updates the controller title and, when a title view exists, shows the now_playing text
     * followed by the name, starting the marquee for MarqueeTextView.
     */
    private void setTitle(String name) {
        if (mMediaController != null)
            mMediaController.setTitle(name);

        if (mTitleView != null) {
            String title = mActivity.getApplication().getString(R.string.now_playing) + name;
            if (mTitleView instanceof MarqueeTextView) {
                ((MarqueeTextView) mTitleView).setText(title);
                startMarquee();
            } else {
                mTitleView.setText(title);
            }
        }
    }

    /**
     * The setter overrides below ignore their arguments, so those listeners and the position are
     * never stored.
     */
    @Override
    public void setTitleView(TextView view) {
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
    }

    @Override
    public void setOnReadyPlayListener(OnReadyPlayListener listener) {
    }

    @Override
    public void setCurrentPlayPosition(int position) {
    }

    @Override
    public void setOnInterruptClikListener(DelayManager.OnInterruptClikListener listener) {
    }

    public void readyToPlay() {
    }

    /**
     * A new item always starts at position 0; this needs mCurrentProgramRBO to exist, which
     * initUTinfo creates.
     */
    private void setLastplayPositionFromPlayNext() {
        mCurrentProgramRBO.lastplayPosition = 0;
    }

    /**
     * Reports completion with reason "normal", resets the retry counter and stops playback; it
     * then moves to the next item unless single loop is on, in which case the same item replays.
     */
    public void playNext() {
        android.util.Log.d("BaseVideoManager", "playNext: ");
        playerTrackComplete(false, "normal");
        mGetMtopRetryCounter.resetRetryCount();
        stopPlayback();
        if (!isSingleLoop()) {
            PlayListItem next = getNextPlayListItem();
            android.util.Log.d("BaseVideoManager", "playNext: item to play name=" + next.getFileName());
            setCurrentPlayItem(next);
        }
        setLastplayPositionFromPlayNext();
        playCurrentVideo();
    }

    /**
     * There is no backward navigation; this always returns false.
     */
    public boolean playPrev() {
        return false;
    }

    public void playNewMalv(int huazhiIndex) {
    }

    @Override
    public void saveLastPlayPosition(String subsnumStr) {
    }

    public void saveErrorLastPlayPosition(int errCode, String msg) {
    }

    public String getCurrentPlayUrl() {
        return null;
    }

    public void playVideo() {
        playCurrentVideo();
    }

    public void pauseVideo() {
        android.util.Log.d("BaseVideoManager", "pauseVideo");
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    /**
     * Clears every pending handler message, so at most one retry is queued; the counter counts
     * queued retries.
     */
    protected void sendTryMessage() {
        android.util.Log.d("BaseVideoManager", "sendTryMessage");
        if (mHandler == null) {
            android.util.Log.w("BaseVideoManager", "sendTryMessage mHandler==null");
            return;
        }

        // All pending handler messages are cleared first, so at most one delayed retry
        // (MSG_RETRY_PLAY) is queued. Once canRetry is false, no message is sent and retrying stops.
        mHandler.removeCallbacksAndMessages(null);
        Message message = mHandler.obtainMessage(MSG_RETRY_PLAY);
        if (mGetMtopRetryCounter.canRetry()) {
            mGetMtopRetryCounter.increaseRetryCount();
            mHandler.sendMessageDelayed(message, TIME_RETRY_PLAY_DUR_10s);
        }
    }

    /**
     * If the view is already playing, only the playing background is restored; otherwise playback
     * restarts from the current item when the network is up.
     */
    public void resumePlay() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            setPlayingBg();
            android.util.Log.w("BaseVideoManager", "resumePlay() mVideoView already playing");
        } else {
            if (isNetworkAvailable()) {
                playVideo();
            }
        }
    }

    public void playerTrackManageInit() {
        android.util.Log.d("BaseVideoManager", "playerTrackManageInit");
        playerTrackManageInit(EduApplication.getApplication(), mVideoView);
    }

    /**
     * MSG_RETRY_PLAY, queued by sendTryMessage, restarts the current item; every other message is
     * ignored.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RETRY_PLAY: {
                playCurrentVideo();
                break;
            }
            default: {
                break;
            }
        }
    }

    public void sendTvTaobaoBroadcast() {
    }

    /**
     * @return 当前播放的文件的序号
     */
    public int getSelectePos() {
        return mCurrentFileIndex;
    }

    public void sendImmversive(int mode) {
    }

    @Override
    public BaseMediaController getMediaController() {
        return mMediaController;
    }

    public boolean onYingshiAdClicked(View view, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Creates the shared ProgramRBO on first use, then refills it for the current item with 6
     * empty URL slots and the saved quality index, turning index 5 into 0 for provider value 7.
     */
    private void initUTinfo() {
        if (mCurrentProgramRBO == null) {
            mCurrentProgramRBO = new ProgramRBO();
            mCurrentProgramRBO.videoUrls = new String[6];
        }

        if (mCurrentPlayItem != null) {
            mCurrentProgramRBO.setShowId(mCurrentPlayItem.getProgramId());
            mCurrentProgramRBO.fileId = mCurrentPlayItem.getFileId();
            mCurrentProgramRBO.setShow_From(mCurrentPlayItem.getProvider());
            mCurrentProgramRBO.setShowName(mCurrentPlayItem.getProgramName());
            mCurrentProgramRBO.setShowType(VideoPlayType.dianying.ordinal());
            mCurrentProgramRBO.duration = mCurrentPlayItem.getLength();
            mCurrentProgramRBO.videoUrls = new String[6];
            int index = HuazhiIndexUtils.getSavedHuazhiIndex();
            if (mCurrentPlayItem.getProvider() == 7 && index == 5) {
                index = 0;
            }
            mCurrentProgramRBO.huazhiIndex = index;
        }

    }

    /**
     * Each definition value is used directly as an index into videoUrls, which initUTinfo sizes at
     * 6, so values must lie in 0..5.
     */
    private void fillDefinitionUrl(OttVideoInfo videoInfo) {
        if (mCurrentProgramRBO == null || mCurrentProgramRBO.videoUrls == null || videoInfo == null || videoInfo.getDefinitions() == null) {
            return;
        }
        List<Definition> definitions = videoInfo.getDefinitions();
        Logger.d("BaseVideoManager", "fillDefinitionUrl size=" + definitions.size());
        for (int i = 0; i < definitions.size(); i++) {
            int defindex = definitions.get(i).definition;
            mCurrentProgramRBO.videoUrls[defindex] = definitions.get(i).getUrl();
            Logger.d("BaseVideoManager", "fillDefinitionUrl def=" + defindex + " url=" + definitions.get(i).getUrl());
        }
    }

    /**
     * Runs when play info arrives; it refreshes the ProgramRBO, fills URLs and token details by
     * info type, then sets the head and tail times and the quality before starting tracking.
     */
    @Override
    public void onMtopInfoReady(OttVideoInfo videoInfo) {
        super.onMtopInfoReady(videoInfo);
        initUTinfo();
        android.util.Log.d("BaseVideoManager", "onMtopInfoReady");
        // Empty strings replace the nulls, so quality slots that no definition fills read as "".
        Arrays.fill(mCurrentProgramRBO.videoUrls, "");
        // Clearing the pending parameters means a later setVideoInfo does not reuse the previous
        // item's data.
        mYoukuPlayInfo = null;
        if (videoInfo instanceof TaotvVideoInfo) {
            TaotvVideoInfo info = (TaotvVideoInfo) videoInfo;
            fillDefinitionUrl(videoInfo);
            try {
                if (!TextUtils.isEmpty(info.getDrmToken())) {
                    mCurrentProgramRBO.drmToken = info.getDrmToken();
                    android.util.Log.d("BaseVideoManager", "===currentProgram.drmToken=has==");
                } else {
                    android.util.Log.e("BaseVideoManager", "==drmToken null===");
                }

                TaotvVideoInfo.HttpDns httpDns = info.getDns();
                if (httpDns != null && !TextUtils.isEmpty(httpDns.tvHost)) {
                    // Builds an HTTPDNS tag line from the method, host and URI, only when a host
                    // is present.
                    mCurrentProgramRBO.httpDns = "#EXT-X-HTTPDNS:VERSION=1.0," + "METHOD=" + httpDns.method + ", DNS=" + httpDns.tvHost
                            + ", URI=\"" + httpDns.dnsAddress + "\"";
                    if (mMTopPlayerTrackInfo != null) {
                        mMTopPlayerTrackInfo.dnsAddress = httpDns.dnsAddress;
                    }
                    android.util.Log.d("BaseVideoManager", "handleMTopVideoInfo===currentProgram.httpDns=has==");
                } else {
                    android.util.Log.w("BaseVideoManager", "handleMTopVideoInfo==tvHost null===");
                }
                if (mMTopPlayerTrackInfo != null) {
                    mMTopPlayerTrackInfo.trial = info.isPreview();
                    mMTopPlayerTrackInfo.isLive = info.isLive();
                }
                mCurrentProgramRBO.isTrial = info.isPreview();
            } catch (Exception e) {
            }

            // The live flag is applied only when isNeedPlayVideo allows it.
            if (isNeedPlayVideo()) {
                setLive(info.isLive());
            }
        } else if (videoInfo instanceof YoukuVideoInfo) {
            fillDefinitionUrl(videoInfo);
            if (mMTopPlayerTrackInfo != null) {
                mMTopPlayerTrackInfo.video_all_time = String.valueOf(mVideoView.getDuration());
            }
        }

        // Head and tail times arrive in seconds and are given to the player in milliseconds; for
        // example a head of 30 becomes 30000.
        long headTime = videoInfo.getHeadTime();
        long endTime = videoInfo.getTailTime();
        setEndTimeSDK((int) endTime * 1000);
        mCurrentProgramRBO.endTime = endTime;
        setHeadTimeSDK((int) (headTime * 1000));
        mCurrentProgramRBO.startTime = headTime;
        int huazhi = HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO);

        int startPosition = 0;
        // The start is moved past the head only when the trailer setting is on and headTime is
        // positive; otherwise playback starts at 0.
        if (HuazhiIndexUtils.getTrailerIndex() && headTime > 0) {
            startPosition = (int) (headTime * 1000);
        }
        mVideoView.setDefinition(huazhi, startPosition);

        // The quality index is recomputed after the times are set and passed on as the current
        // rate when a track manager exists.
        if (mCurrentProgramRBO != null) {
            mCurrentProgramRBO.huazhiIndex = HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO);
            if (mPlayerTrackManager != null) {
                mPlayerTrackManager.setCurrentRate(HuazhiIndexUtils.getCurrentRate(mCurrentProgramRBO.huazhiIndex));
            }
        }

        playerTrackInit();
    }

    public void onAdComplete() {
    }

    public int getValidAction() {
        return 0;
    }

    /**
     * These three read the catalog and item at a Location from getLocation; for a miss that is the
     * first item of the first catalog.
     */
    private String getTemplateId(Location location) {
        return mVideoInfo.get(location.getRow()).getTemplateId();
    }

    private String getCatalogId(Location location) {
        return mVideoInfo.get(location.getRow()).getId();
    }

    private String getFileId(Location location) {
        PlayListItem item = mVideoInfo.get(location.getRow())
                .getItems().get(location.getColumn());
        // Provider value 7 items are identified by getYkVid, all others by getFileId, matching
        // what getLastPlayItem accepts.
        return item.getProvider() == 7 ? item.getYkVid() : item.getFileId();
    }

    /**
     * Prefers the saved item and records the source in isComeFromDB; when there is no saved match
     * and the list is empty, mCurrentPlayItem stays null and checkBeforePlay blocks playback.
     */
    public void initCurrentPlayItem(SerialLastData data) {
        mCurrentPlayItem = getLastPlayItem(data);
        if (mCurrentPlayItem == null) {
            isComeFromDB = false;
            mCurrentPlayItem = getDefaultVideoItem();
            android.util.Log.d("BaseVideoManager", "initCurrentPlayItem: FROM DEFAULT!!!");
        } else {
            isComeFromDB = true;
            android.util.Log.d("BaseVideoManager", "initCurrentPlayItem: FROM DB!!!");
        }
    }

    /**
     * A catalog is matched by id ignoring case; a record whose catalog was not found, or whose
     * fileId matches no item, yields null.
     */
    private PlayListItem getLastPlayItem(SerialLastData data) {

        if (data == null) {
            return null;
        }
        String catalogId = data.catalogId;
        String fileId = data.fileId;

        for (Catalogs catalogs : mVideoInfo) {
            if (!catalogs.getId().equalsIgnoreCase(catalogId)) continue;
            for (int j = 0; j < catalogs.getItems().size(); j++) {
                PlayListItem item = catalogs.getItems().get(j);
                // The stored fileId is checked against both the getYkVid and the getFileId of each
                // item, so a record saved for either provider type matches. Either id of an item
                // may be null; a null stored fileId matches nothing.
                if (item != null && fileId != null && (fileId.equalsIgnoreCase(item.getYkVid())
                        || fileId.equalsIgnoreCase(item.getFileId()))) {
                    android.util.Log.d("BaseVideoManager", "initCurrentPlayItem: id=" + catalogId + " fileId=" + fileId + " index=" + j);
                    return item;
                }
            }
        }

        return null;
    }

    public void setCurrentPlayItem(PlayListItem item) {
        mCurrentPlayItem = item;
    }

    public PlayListItem getCurrentPlayItem() {
        return mCurrentPlayItem;
    }

    /**
     * 获取列表中默认的第一条视频
     *
     * @return
     */
    private PlayListItem getDefaultVideoItem() {

        // Returns null for a null list, an empty list or a first catalog with no items; only
        // catalog 0 is checked.
        if (mVideoInfo == null) {
            return null;
        }
        if (mVideoInfo.size() > 0) {
            Catalogs catalogs = mVideoInfo.get(0);
            if (catalogs.getItems() != null && catalogs.getItems().size() > 0) {
                return catalogs.getItems().get(0);
            }
        }
        return null;
    }

    /**
     * 获取下一节目PlayListItem
     */
    protected PlayListItem getNextPlayListItem() {
        // Steps forward from the current location and wraps at the end; for catalog sizes [3, 2],
        // (0,2) gives (1,0) and (1,1) gives (0,0).
        Location loc = getLocation();
        int i = loc.getRow();
        int j = loc.getColumn();
        PlayListItem ret = null;
        // The last item of a catalog moves to item 0 of the next catalog.
        if (j + 1 <= mVideoInfo.get(i).getItems().size() - 1) {
            ret = mVideoInfo.get(i).getItems().get(j + 1);
        } else {
            if (i + 1 <= mVideoInfo.size() - 1) {
                ret = mVideoInfo.get(i + 1).getItems().get(0);
            } else {
                ret = mVideoInfo.get(0).getItems().get(0);
            }
        }

        return ret;
    }

    @Override
    public void onDestroy() {
        // Pending messages are removed before the controller and the player are released, so no
        // queued retry runs against released objects.
        super.onDestroy();
        unRegisterOnVideoStateChangedListener(mVideoStateChangedListener);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mMediaController != null) {
            mMediaController.destroy();
            mMediaController = null;
        }

        releaseVideoPlay();
        releasePlayerTrack();
        releaseHandler();
        unRegistAllListener();
    }

    /**
     * Uploads the error only when the sequence file id, the ProgramRBO and its show id are all
     * present; each missing value returns quietly, and exceptions are swallowed.
     */
    public void onErrorCode(int code) {
        android.util.Log.e("BaseVideoManager", ":onErrorCode====" + code);
        try {
            final String fileid = getSequenceFileId();
            if (TextUtils.isEmpty(fileid)) {
                android.util.Log.e("BaseVideoManager", ":onErrorCode==fileid return null==");
                return;
            }

            if (mCurrentProgramRBO == null) {
                android.util.Log.e("BaseVideoManager", ":onErrorCode==mCurrentProgram return null==");
                return;
            }

            final String id = mCurrentProgramRBO.getShow_showId();
            if (TextUtils.isEmpty(id)) {
                android.util.Log.e("BaseVideoManager", ":onErrorCode==id return null==");
                return;
            }

            ErrorUploadManager.uploadPlayError(String.valueOf(code), fileid, id);

        } catch (Exception e) {
        }
    }
    /**
     * Drops this manager's own references to its two listeners.
     */
    public void unRegistAllListener() {
        if (mOnVideoStateListener != null) {
            mOnVideoStateListener = null;
        }
        if (mOnPlaylistClickListener != null) {
            mOnPlaylistClickListener = null;
        }
    }

    /**
     * The ProgramRBO is refreshed from the current item before the base class starts tracking.
     */
    @Override
    protected void playerTrackInit() {
        initUTinfo();
        super.playerTrackInit();
    }

    /**
     * The play type string appears both in the click event name and in the track's play_type.
     */
    public String getPlayType() {
        return "topic_play";
    }
    /**
     * Runs after the base fill and overwrites from and from_out; the owner name, sex and age are
     * added only when valid birth info exists.
     */
    @Override
    public void fillCustomTrackInfo(MTopPlayerTrackInfo trackInfo) {
        android.util.Log.d("BaseVideoManager", "fillCustomTrackInfo");
        super.fillCustomTrackInfo(trackInfo);
        if (trackInfo != null) {
            trackInfo.from = mUTFrom;
            trackInfo.from_out = mUTFromAct;
            trackInfo.customProps.put("play_type", getPlayType());
            trackInfo.customProps.put("is_fullscreen", "1");
            trackInfo.customProps.put("is_already_setup", String.valueOf(BirthInfoManager.instance().hasValidBirthInfo()));
            if (BirthInfoManager.instance().hasValidBirthInfo()) {
                trackInfo.customProps.put("owner_name", BirthInfoManager.instance().getOwnerName());
                trackInfo.customProps.put("sex", String.valueOf(BirthInfoManager.instance().getSex()));
                trackInfo.customProps.put("age", BirthInfoManager.instance().getAge());
            }
            if (mCurrentProgramRBO != null) {
                trackInfo.videoId = mCurrentProgramRBO.lastFileId;
                trackInfo.albumID = mCurrentProgramRBO.getShow_showId();
                UtHelper.appendProgramProperties(mCurrentProgramRBO, trackInfo.customProps);
                UtHelper.appendProgramScmInfo(mCurrentProgramRBO, trackInfo.customProps);
            }
            // The type is "PROGRAM" whenever a playlist is set, and mVideoInfo is always set,
            // because setPlayInfo stores a list and the field starts as an empty one.
            if (mVideoInfo != null) {
                trackInfo.customProps.put("type", "PROGRAM");
            }
        }
    }
}
