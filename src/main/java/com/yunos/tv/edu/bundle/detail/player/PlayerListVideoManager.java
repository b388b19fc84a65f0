/*
 * Runs a full-screen player over a list of saved items, one at a time, with every step of playback
 * kept in one manager. Picking an item sets the current position and the cached item, file name
 * and file id, then playVideo runs. It fetches the program in the background, resolves the episode
 * index and either shows a purchase dialog or starts playback. Shows from 7 take the token-based
 * path; others go through getPlayParam and play. Removing items, retries, warm-tips play-state
 * reports and tracking events all read and write the same current-item fields, so they must be
 * changed together.
 */
package com.yunos.tv.edu.bundle.detail.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.video.charge.ChargeUtils;
import com.yunos.advert.sdk.core.AdSites;
import com.yunos.playvideo.entity.Config;
import com.yunos.tv.app.tools.IYoukuYKTKCallback;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.app.tools.DeviceInfo;
import com.yunos.tv.app.widget.AdapterView;
import com.yunos.tv.app.widget.dialog.TvDialog;
import com.yunos.tv.app.widget.dialog.DialogButtonItem;
import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.bundle.detail.activity.EveryoneWatchActivity;
import com.yunos.tv.edu.bundle.detail.activity.PlayerListActivity;
import com.yunos.tv.edu.dao.SourceMTopDao;
import com.yunos.tv.edu.entity.PlayListItem;
import com.yunos.tv.edu.manager.BirthInfoManager;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.manager.DelayManager;
import com.yunos.tv.edu.manager.PlayListManager;
import com.yunos.tv.edu.monitor.WarmTipsMonitor;
import com.yunos.tv.edu.player.EduBaseVideoManager;
import com.yunos.tv.edu.player.EduMediaCenterView;
import com.yunos.tv.edu.player.OnFullscreenListener;
import com.yunos.tv.edu.player.OnReadyPlayListener;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.ListUtils;
import com.yunos.tv.edu.utils.DeviceUtils;
import com.yunos.tv.edu.utils.SequenceUtils;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.AppSettings;
import com.yunos.tv.common.common.Logger;
import com.yunos.tv.edu.player.HuazhiIndexUtils;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.net.network.NetworkManager;
import com.yunos.tv.player.entity.Definition;
import com.yunos.tv.player.entity.OttVideoInfo;
import com.yunos.tv.player.entity.TaotvVideoInfo;
import com.yunos.tv.player.entity.YoukuVideoInfo;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.top.YkAdTopParams;
import com.yunos.tv.player.top.YouKuPlaybackInfo;
import com.yunos.tv.playvideo.BaseVideoManager;
import com.yunos.tv.playvideo.def.VideoPlayType;
import com.yunos.tv.playvideo.entity.MTopPlayerTrackInfo;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.SequenceRBO;
import com.yunos.tv.playvideo.entity.TBSInfo;
import com.yunos.tv.playvideo.exception.ErrorCodes;
import com.yunos.tv.playvideo.exception.MTopException;
import com.yunos.tv.playvideo.utils.AsyncLoadTask;
import com.yunos.tv.playvideo.widget.BaseMediaController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 播单全屏播放的视频管理类
 */
public class PlayerListVideoManager extends EduBaseVideoManager {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name rather than this
     * one.
     */
    private final String TAG = this.getClass().getSimpleName();

    protected PlayerListActivity mActivity;
    protected PlayerlistMediaController mMediaController;
    /**
     * Rebuilt each time a charge-locked item comes up; setPlayInfo, onStop and onDestroy dismiss
     * whichever instance is current.
     */
    private TvDialog mTrailPromptDialog;
    /**
     * Built once in the constructor and reused; showNoMoreVideoDialog shows it when the last item
     * is removed.
     */
    private TvDialog mNoMoreVideoDialog;
    // 统计信息
    private TBSInfo mTBSInfo;
    private String mPageName;
    private String mUTFrom;
    private String mUTFromAct;
    /**
     * Local copy of the play list; setPlayInfo refills it, and removeItemFromPlaylist keeps it and
     * the activity's list in step by removing at the same index.
     */
    private ArrayList<PlayListItem> mPlayList = new ArrayList<PlayListItem>();
    /**
     * Index into mPlayList; setCurrentPlayPosition keeps it in range and updates the three fields
     * below from the item it points at.
     */
    private int mCurrentPosition;
    private PlayListItem mCurrentPlayItem;
    /**
     * Starts as the item's file name and is overwritten in playCurrentProgram with the name
     * resolved from the fetched program; MSG_RETRY_PLAY replays with this value.
     */
    private String mCurrentFileName;
    private String mCurrentFileId;
    /**
     * Index 0 must stay "remove" and index 1 "detail": the trial prompt dialog reads them by
     * position for its positive and negative buttons.
     */
    private ArrayList<DialogButtonItem> promptButtonArray = new ArrayList<DialogButtonItem>();

    /**
     * Formatted with the list position and program name, so position 2 of a program named "Abc"
     * gives "play_list_2_Abc".
     */
    private final static String CONTROL_PLAY_LIST_PIT = "play_list_%d_%s";
    private final static String CONTROL_REMOVE = "remove";
    private final static String CONTROL_DETAIL = "detail";
    private final static String CONTROL_OK = "ok";

    /**
     * Delay in milliseconds (30 000) between a video state change and the warm-tips play-state
     * check, so short state swings settle before a report.
     */
    private static final int NOTIFY_DELAY = 30 * 1000;
    private DelayManager.OnInterruptClikListener mOnInterruptClikListener;
    /**
     * Receives actions from the play-list dialog in the media controller; each action works on a
     * list position.
     */
    private PlayerlistDialog.PlaylistListener playlistListener = new PlayerlistDialog.PlaylistListener() {

        // Removing an item may also move the current position and start another video; see
        // removeItemFromPlaylist.
        @Override
        public void onRemoveFromListButtonClick(int position) {
            removeItemFromPlaylist(position);
        }

        @Override
        public void onSeeDetailButtonClick(int position) {
            Log.e(TAG, "see Detail : " + position);
            gotoItemDetailPage(position);
        }

        // Positions outside the list are only logged. A valid pick sends a pit click event, marks
        // the current track as skipped, then plays the chosen item.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e(TAG, "play video : " + position);
            if (mPlayList != null && position >= 0 && position < mPlayList.size()) {
                utEventClick(appendPitControlName(position, mPlayList.get(position).getProgramName()),
                             mPlayList.get(position), true);
                setCurrentPlayPosition(position);
                playerTrackComplete(false, "skip");
                playVideo();
            } else {
                Log.e(TAG, "can not play video,cause outOfIndex exception : " + position);
            }
        }

        // Reports that the user opened the list; the report runs off the UI thread.
        @Override
        public void onManualShow() {
            utPlaylistManualShow();
        }
    };
    private OnReadyPlayListener mOnReadyPlayListener;

    /**
     * When a seek finishes, playback starts unless a ready-play listener is set and says not to
     * start yet; an already playing view is left alone.
     */
    protected IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete() {
            Log.d(TAG, "onSeekComplete");
            if (mOnReadyPlayListener != null && !mOnReadyPlayListener.shouldStart()) {
                Log.d(TAG, "onSeekComplete should not start");
                return;
            }
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
            } else {
                Log.d(TAG, "onSeekComplete isPlaying");
            }
        }
    };

    /**
     * Last play state reported to the warm-tips monitor; the runnable below reports only when the
     * live state differs from it.
     */
    private boolean mIsPlaying = false;

    /**
     * Each state change cancels the pending check and schedules a new one NOTIFY_DELAY later, so
     * only the state after 30 s of quiet is checked.
     */
    BaseVideoManager.VideoStateChangedListener mOnVideoStateListener = new BaseVideoManager.VideoStateChangedListener() {

        @Override
        public void updateState(Context context, int state) {
            Log.d(TAG, "updateState " + state);
            mHandler.removeCallbacks(mNotifyPlayStopRunnable);
            mHandler.postDelayed(mNotifyPlayStopRunnable, NOTIFY_DELAY);
        }
    };

    // 播放状态变化后通知温馨提示监控
    Runnable mNotifyPlayStopRunnable = new Runnable() {

        // Playing means in a playback state and not paused. On a change to playing it registers
        // the voice-tips listener and reports start; on a change to stopped it removes the
        // listener and reports stop.
        @Override
        public void run() {
            boolean playing;
            if (isInPlaybackState() && !isVideoViewPause()) {
                playing = true;
            } else {
                playing = false;
            }
            Log.d(TAG, "updateState playing change " + playing);
            if (playing != mIsPlaying) {
                mIsPlaying = playing;
                Log.d(TAG, "updateState playing change " + playing);
                if (mIsPlaying) {
                    WarmTipsMonitor.instance().setShowVoiceTipsListener(mShowVoiceTipsListener);
                    WarmTipsMonitor.instance().onVideoPlayStateChanged(mActivity, WarmTipsMonitor.VideoPlayState.VIDEO_PLAY_START);
                } else {
                    WarmTipsMonitor.instance().setShowVoiceTipsListener(null);
                    WarmTipsMonitor.instance().onVideoPlayStateChanged(mActivity, WarmTipsMonitor.VideoPlayState.VIDEO_PLAY_STOP);
                }
            }
        }
    };

    /**
     * Registered only while playing. When the monitor shows its voice tips, a playing video is
     * paused and the listener removes itself, so it acts once per registration.
     */
    private WarmTipsMonitor.ShowVoiceTipsListener mShowVoiceTipsListener = new WarmTipsMonitor.ShowVoiceTipsListener() {

        @Override
        public void onShowVoiceTips() {
            if (isInPlaybackState()) {
                pauseVideo();
            }
            WarmTipsMonitor.instance().setShowVoiceTipsListener(null);
        }

        @Override
        public void onHideVoiceTips() {
        }
    };

    /**
     * The handler must exist before anything can post to it. initCenterView assigns mCenterView
     * before the inherited setMediaCenterView runs, and the dialog buttons and UT fields are ready
     * before any play call.
     */
    public PlayerListVideoManager(PlayerListActivity activity, TVBoxVideoView videoview, EduMediaCenterView centerView) {
        super(activity, videoview, centerView, AppSettings.player_type, AppSettings.isPreLoadVideo);
        mActivity = activity;
        mHandler = new BaseVideoManager.ManagerHandler(this);
        registerOnVideoStateChangedListener(mOnVideoStateListener);
        initCenterView(centerView);
        initVideoView(videoview);
        setMediaCenterView();
        initMediaController();
        initPlayListDialogItem();
        initUTInfo();
        initNoMoreVideoDialog();
    }

    /**
     * Copies the page name, UT sources and TBS info from the activity once; gotoItemDetailPage
     * later changes the TBS from-act field on this shared object.
     */
    private void initUTInfo() {
        mPageName = mActivity.getPageName();
        mUTFrom = mActivity.getUTFrom();
        mUTFromAct = mActivity.getUTFromAct();
        mTBSInfo = mActivity.createTBSInfo();
    }

    private void initCenterView(EduMediaCenterView mediaCenterView) {
        mCenterView = mediaCenterView;
        mCenterView.setErrorDrawable(mActivity.getResources().getDrawable(R.drawable.media_center_error_bg), mActivity.getResources().getDrawable(R.drawable.media_center_error_bg));
    }

    private void initNoMoreVideoDialog() {
        mNoMoreVideoDialog = new TvDialog(mActivity);
        if (mNoMoreVideoDialog != null) {
            mNoMoreVideoDialog.setIconButtonsEnabled(false);
            // The title is formatted with the child's nickname, with a default name from resources
            // used as fallback.
            mNoMoreVideoDialog.setTitle(String.format(ResourceUtils.getString(R.string.no_more_playvideo_tips_text), BirthInfoManager.instance().getNickName(ResourceUtils.getString(R.string.kidsinfo_default_name_mine))));
            mNoMoreVideoDialog.setButton(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getString(R.string.no_more_playvideo_tips_button),
                                         new DialogInterface.OnClickListener() {

                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 // The OK button and the back key both finish this
                                                 // activity and open EveryoneWatchActivity; only the
                                                 // button sends a UT click. Clearing mActivity makes
                                                 // a second press do nothing.
                                                 if (mActivity != null) {
                                                     Log.e(TAG, "no more videos,will go to everyoneWatchActivity!!!");
                                                     utEventClick(CONTROL_OK, null, false);
                                                     mActivity.finish();
                                                     mActivity.startActivity(new Intent(mActivity, EveryoneWatchActivity.class));
                                                     // release current activity
                                                     mActivity = null;
                                                 }
                                             }
                                         });
            mNoMoreVideoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Only ACTION_DOWN of the back key is consumed; every other key falls through
                    // to the dialog's default handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                result = true;
                                if (mActivity != null) {
                                    Log.e(TAG, "no more videos,will go to everyoneWatchActivity!!!");
                                    mActivity.finish();
                                    mActivity.startActivity(new Intent(mActivity, EveryoneWatchActivity.class));
                                    // release current activity
                                    mActivity = null;
                                }
                                dialog.dismiss();
                                break;
                        }
                    }
                    return result;
                }
            });
            if (mNoMoreVideoDialog.getWindow() != null) {
                mNoMoreVideoDialog.getWindow().setBackgroundDrawableResource(R.drawable.alice_alert_fross_bg);
            }
        }
    }

    /**
     * Wires the inherited completion, error, state, info and seek listeners to the view; the seek
     * listener is this class's own.
     */
    private void initVideoView(TVBoxVideoView video) {
        mVideoView = video;
        mVideoView.clearFocus();
        mVideoView.setStretch(false);
        mVideoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener always returns false, so every key, back included, passes on to the
                // view's normal handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    } else {
                    }
                }
                return false;
            }
        });
        mVideoView.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnVideoStateChangeListener(mVideoStateChangeListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
    }

    /**
     * 初始化播放列表对话框展示项内容
     */
    public void initPlayListDialogItem() {
        // Rebuilds the two trial-dialog buttons in a fixed order: remove first, detail second.
        if (promptButtonArray != null) {
            promptButtonArray.clear();
        }

        promptButtonArray = new ArrayList<DialogButtonItem>();
        // 移出播单
        DialogButtonItem item = new DialogButtonItem("移出播单");
        item.icon = ResourceUtils.getDrawable(R.drawable.deleteplaylist_icon);
        promptButtonArray.add(item);
        // 查看详情
        item = new DialogButtonItem("查看详情");
        item.icon = ResourceUtils.getDrawable(R.drawable.details_icon);
        promptButtonArray.add(item);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    @Override
    public Object getPlayInfo() {
        return mPlayList;
    }

    /**
     * 设置播放列表数据
     */
    @Override
    public void setPlayInfo(Object itemList) {
        // 重置当前正在播放的节目信息
        mCurrentProgramRBO = null;
        // A trial prompt from the previous list is closed first, since its buttons act on
        // positions in that list.
        if (mTrailPromptDialog != null && mTrailPromptDialog.isShowing()) {
            mTrailPromptDialog.dismiss();
        }
        // 同步播放列表
        if (mPlayList != null) {
            // The argument must be an ArrayList of PlayListItem, or the cast throws. The items are
            // copied into the existing list, so the caller's list can change later without
            // affecting playback order.
            mPlayList.clear();
            mPlayList.addAll((ArrayList<PlayListItem>) itemList);
        }
        Log.d(TAG, "setPlayInfo size : " + mPlayList.size());
    }

    /**
     * The media controller may be null; the title is then dropped.
     */
    private void setTitle(String title) {
        if (mMediaController != null) {
            mMediaController.updateTitle(title);
        }
    }

    protected ArrayList<PlayListItem> getPlayList() {
        return mPlayList;
    }

    protected PlayListItem getCurrentPlayItem() {
        return mCurrentPlayItem;
    }

    public int getCurrentPlayPosition() {
        return mCurrentPosition;
    }

    /**
     * 设置当前播放位置
     *
     * @param position
     */
    @Override
    public void setCurrentPlayPosition(int position) {
        // Any out-of-range position falls back to 0. With 5 items, position 5 becomes 0, so
        // playNext wraps from the last item to the first, and position -1 from playPrev also
        // becomes 0. An empty list leaves every current field as it was.
        if (mPlayList != null && !mPlayList.isEmpty()) {
            if (position >= 0 && position < mPlayList.size()) {
                mCurrentPosition = position;
            } else {
                mCurrentPosition = 0;
            }
            mCurrentPlayItem = mPlayList.get(mCurrentPosition);
            mCurrentFileName = mCurrentPlayItem.getFileName();
            mCurrentFileId = mCurrentPlayItem.getFileId();
            Log.d(TAG, "setCurrentPlayPosition : " + mCurrentPosition);
        } else {
            Log.e(TAG, "setCurrentPlayPosition failed caused itemList is null!!!");
        }
    }

    @Override
    public void setOnInterruptClikListener(DelayManager.OnInterruptClikListener clikListener) {
        mOnInterruptClikListener = clikListener;
    }

    /**
     * Resets and reattaches the media controller on every call, even when already full screen, so
     * playVideo can use it to refresh the controls. The background shows the playing state only if
     * the view is already in a playback state.
     */
    public void fullScreen() {
        if (mVideoView != null) {
            Log.d(TAG, "fullScreen");
            setScreenAlwaysOn(true);
            mVideoView.fullScreen();
            mVideoView.setFocusable(true);
            mVideoView.requestLayout();
            mVideoView.requestFocus();

            if (mCenterView != null) {
                mCenterView.resetState();
                mCenterView.refreshViews();
                mCenterView.setWindowMode("fullscreen");
            }
            mMediaController.reset();
            mMediaController.setCenterView(mCenterView);
            mVideoView.setMediaController(mMediaController);
            if (mVideoView.isInPlaybackState()) {
                setPlayingBg();
            } else {
                setBgBlack();
            }
            if (mPlayerTrackManager != null) {
                mPlayerTrackManager.trackPlayerEvent(2005);
            }
        }

    }

    /**
     * The toast title is shown only when the retry count is 0, so a retry started from
     * MSG_RETRY_PLAY does not show the title again.
     */
    private void showPlayItemTitle() {
        if (mMediaController != null && mGetMtopRetryCounter.getRetryCount() == 0) {
            mMediaController.setToastTitle(getTitle());
        }
    }

    /**
     * Joins the program name with the file name, formatted by play type. For a dianying type the
     * format is empty, so the title is the program name alone. A type not listed keeps the default
     * numbered format.
     */
    private String getTitle() {
        String title = "";
        String title_format = ResourceUtils.getString(R.string.playtitle_num_format);
        if (mCurrentPlayItem != null) {
            String name = mCurrentPlayItem.getFileName();
            switch (mVideoPlayType) {
                case zixun:
                case dianshiju:
                    title_format = ResourceUtils.getString(R.string.playtitle_num_format);
                    break;
                case dianying:
                    title_format = "";
                    break;
                case zongyi:
                    title_format = ResourceUtils.getString(R.string.playtitle_num_zongyi_format);
                    break;
            }
            title = mCurrentPlayItem.getProgramName() + String.format(title_format, name);
        }
        return title;
    }

    /**
     * This manager stays full screen; toggleVideoScreen below therefore always goes full screen.
     */
    @Override
    public void unFullScreen() {
        Log.d(TAG, "do not support unFullScreen in PlayerListVideoManager!!!");
    }

    @Override
    public void toggleVideoScreen() {
        fullScreen();
    }

    @Override
    public void setTitleView(TextView titleView) {

    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener l) {

    }

    @Override
    public void setOnReadyPlayListener(OnReadyPlayListener l) {
        mOnReadyPlayListener = l;
    }

    /**
     * Pause and resume go through the inherited screen-lock handling, not straight to the video
     * view.
     */
    @Override
    public void pause() {
        screenLockPause();
    }

    @Override
    public void resume() {
        screenLockResume();
    }

    /**
     * The controller calls back into this manager, and its play-list dialog reports to
     * playlistListener.
     */
    private void initMediaController() {
        mMediaController = new PlayerlistMediaController(mActivity);

        mMediaController.setVideoManager(this);
        // 设置回调监听
        mMediaController.setPlaylistListener(playlistListener);
    }

    public void readyToPlay() {

    }

    /**
     * Used after a removal, when the current position already points at the next item, so the
     * track ends as "skip" and the position is not moved again.
     */
    private void playNextWithRemovePlayVideo() {
        Log.d(TAG, "playNextWithRemovePlayVideo");
        playerTrackComplete(false, "skip");
        playVideo();
    }

    /**
     * mCurrentProgramRBO must be set before this runs; a call with no program loaded throws.
     */
    private void setLastplayPositionFromPlayNext() {
        mCurrentProgramRBO.lastplayPosition = 0;
    }

    /**
     * 播放下一个视频
     */
    public void playNext() {
        // A normal finish is tracked first. In single-loop mode the position stays the same, so
        // the same item replays; otherwise it moves on one and wraps to 0 past the end. Playback
        // restarts from the beginning.
        Log.d(TAG, "playNext");
        playerTrackComplete(false, "normal");
        if (!isSingleLoop()) {
            setCurrentPlayPosition(mCurrentPosition + 1);
        }
        setLastplayPositionFromPlayNext();
        playVideo();
    }

    /**
     * From the first item, position -1 is turned into 0 by setCurrentPlayPosition, so the first
     * item plays again.
     */
    public boolean playPrev() {
        Log.d(TAG, "playPrev");
        playerTrackComplete(false, "normal");
        setCurrentPlayPosition(mCurrentPosition - 1);
        playVideo();
        return mCurrentPosition >= 0;
    }

    public void playNewMalv(int index) {
        Log.d(TAG, "playNewMalv");
    }

    /**
     * 获取当前播放视频的url
     */
    public String getCurrentPlayUrl() {
        // Always returns null here; no URL is kept by this manager.
        Log.d(TAG, "getCurrentPlayUrl");
        return null;
    }

    /**
     * 暂停视频播放
     */
    public void pauseVideo() {
        Log.d(TAG, "pauseVideo");
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void saveLastPlayPosition(String from_act) {
    }

    public void saveErrorLastPlayPosition(int errorCode, String errorMsg) {
    }

    public void hideMediaControllerAllViews() {
        Log.d(TAG, "try to dissmiss all media controll views!");
        if (mMediaController != null) {
            mMediaController.hideAll();
        }
    }

    /**
     * 播放视频
     */
    public void playVideo() {
        // Full screen and hidden controls come first, so the error or loading view appears on a
        // clean screen. With no item or no network only an error is shown; otherwise the need-play
        // flag is set, which onPost checks before starting playback.
        fullScreen();

        hideMediaControllerAllViews();

        if (mCurrentPlayItem == null) {
            showError(ERROR_NO_ITEM);
            Log.e(TAG, "playVideo but mVideoInfo==null!!!!");
        } else if (!NetworkManager.isNetworkAvailable(mActivity)) {
            Log.e(TAG, "playVideo error,network unavailable");
            showError(ERROR_NO_NETWORK);
        } else {
            setNeedPlayVideo(true);
            Log.d(TAG, "play program");
            setTitle(getTitle());
            tryPlayCurrentProgram(mCurrentPlayItem.getProgramId(), mCurrentFileName);
        }
    }

    /**
     * No-op when the controller is null.
     */
    public void setSeekbarVisible(boolean visible) {
        if (mMediaController != null) {
            if (visible) {
                mMediaController.showSeekbar();
            } else {
                mMediaController.hideSeekbar();
            }
        }
    }

    /**
     * 异步获取节目数据，成功后播放指定剧集
     *
     * @param programId
     * @param fileName
     */
    public void tryPlayCurrentProgram(final String programId, final String fileName) {
        // An empty program id returns at once, before the old task is cancelled or playback is
        // stopped.
        if (TextUtils.isEmpty(programId)) {
            Log.e(TAG, "tryPlayCurrentProgram but programId is null!");
            return;
        }
        // Any earlier load is cancelled so a slow earlier fetch cannot start the wrong item.
        _cancelTask();
        mAsyncTask = new AsyncLoadTask<Object>(mActivity) {
            // Set in doProgress and read in onPost only for logging the chosen index.
            int proIndex = 0;
            @Override
            public void onPre() throws Exception {
                // Runs before the background step: the current video stops and the loading view
                // shows.
                if (mVideoView != null) {
                    mVideoView.stopPlayback();
                }

                showLoading();
            }

            @Override
            public Object doProgress() throws Exception {
                // The fetched program is reused when its show id matches, so replaying within one
                // program avoids a new request; setPlayInfo clears it to force a fetch.
                if (mCurrentProgramRBO == null || !mCurrentProgramRBO.getShow_showId().equals(programId)) {
                    mCurrentProgramRBO = SourceMTopDao.getChildDetailProgramRBO(programId);
                }
                if (mCurrentProgramRBO == null) {
                    Log.e(TAG, "tryPlayCurrentProgram SourceDao.getProgramV2 faile!!!programId:" + programId);
                } else {
                    // The item takes the name and id from the server data, so later titles and
                    // tracking use the fetched values.
                    mCurrentPlayItem.setProgramName(mCurrentProgramRBO.getShow_showName());
                    mCurrentPlayItem.setProgramId(mCurrentProgramRBO.getShow_showId());

                    setPlayType(mCurrentProgramRBO);
                    // Six empty URL slots; fillDefinitionUrl later writes each definition's URL at
                    // the slot given by its definition value.
                    mCurrentProgramRBO.videoUrls = new String[6];

                    int index = HuazhiIndexUtils.findIndexByFilename(mCurrentProgramRBO, fileName);
                    List<SequenceRBO> list = mCurrentProgramRBO.getVideoSequenceRBO_ALL();

                    String fileId = null;
                    if (list != null && list.size() > 0) {
                        // An index past the last sequence falls back to the first. With 4
                        // sequences and index 4, proIndex becomes 0 and its video id is used.
                        if (index >= list.size()) {
                            proIndex = 0;
                        } else {
                            proIndex = index;
                        }
                        fileId = list.get(proIndex).getVideoId();
                        mCurrentProgramRBO.fileId = fileId;
                        mCurrentProgramRBO.lastFileId = fileId;
                        mCurrentFileIndex = proIndex;
                    } else {
                        Log.e(TAG,
                                String.format("tryPlayCurrentProgram(1):  sequence&tags error! fileName:%s, from:%d, mCurrentProgram.id:%s, mCurrentProgram.name:%s", fileName,
                                        mCurrentProgramRBO.getShow_from(), mCurrentProgramRBO.getShow_showId(), mCurrentProgramRBO.getShow_showName()));
                    }

                    // An empty id or "0" throws MTopException with MTOP_FILEID_INVALID, and onPost
                    // then takes its failure branch.
                    if (TextUtils.isEmpty(fileId) || fileId.equals("0")) {
                        Log.w(TAG, String.format("tryPlayCurrentProgram(): fileId error! fileId:%s, fileName:%s, from:%d, mCurrentProgram.id:%s, mCurrentProgram.name:%s", fileId, fileName,
                                mCurrentProgramRBO.getShow_from(), mCurrentProgramRBO.getShow_showId(), mCurrentProgramRBO.getShow_showName()));
                        throw new MTopException(ErrorCodes.MTOP_FILEID_INVALID);
                    }
                }
                return null;
            }

            @Override
            public void onPost(boolean success, Object result) throws Exception {
                // Results of a cancelled task are dropped. On success the retry counter resets;
                // playback starts only if the need-play flag is still set.
                if (!this.isCancelled()) {
                    if (success && mCurrentProgramRBO != null) {
                        // get video data success
                        Log.d(TAG,
                                String.format("tryPlayCurrentProgram(): onPost success! fileName:%s, index:%d, from:%d, mCurrentProgram.id:%s, mCurrentProgram.name:%s", fileName, proIndex,
                                        mCurrentProgramRBO.getShow_from(), mCurrentProgramRBO.getShow_showId(), mCurrentProgramRBO.getShow_showName()));
                        mGetMtopRetryCounter.resetRetryCount();

                        if (isNeedPlayVideo()) {
                            playCurrentProgram(fileName);
                        } else {
                            Log.w(TAG,
                                    String.format("onPost:  isNeedPlayVideo false!! fileName:%s, index:%d,mCurrentProgram.id:%s, mCurrentProgram.name:%s", fileName, proIndex,
                                            mCurrentProgramRBO.getShow_showId(), mCurrentProgramRBO.getShow_showName()));
                        }
                    } else {
                        // Failure path: the stored exception goes to the inherited
                        // handleMtopException on a black background.
                        Exception e = getmException();
                        setBgBlack();
                        handleMtopException(e);
                    }
                }
            }

            @Override
            public void onCancel(boolean interrupt) {
                super.onCancel(interrupt);
            }

        };

        // The task runs through the activity, which owns its execution.
        mActivity.runTask(mAsyncTask);
    }

    public void playCurrentProgram(String fileIndexName) {
        Log.e(TAG, "playCurrentProgram");
        // A charge program that is not purchased does not play. A dialog offers removing the item
        // or opening its detail page, and uses the charge's pauseTips when present, else the
        // default title.
        if (mCurrentProgramRBO != null && ChargeUtils.isChargeProgramAndNotPurchased(mCurrentProgramRBO.charge)) {
            Log.e(TAG, "this video is a pay video,so can not play!!!");
            String title = ResourceUtils.getString(R.string.playlist_trail_prompt_title);
            String alertString = null;
            if (mCurrentProgramRBO != null && mCurrentProgramRBO.charge != null && !TextUtils.isEmpty(mCurrentProgramRBO.charge.pauseTips)) {
                alertString = mCurrentProgramRBO.charge.pauseTips;
            } else {
                alertString = title;
            }
            mTrailPromptDialog = new TvDialog(mActivity);
            mTrailPromptDialog.setIconButtonsEnabled(true);
            mTrailPromptDialog.setTitle(alertString);

            // Both buttons act on mCurrentPosition at click time, which is the item that triggered
            // this dialog.
            mTrailPromptDialog.setIconButton(DialogInterface.BUTTON_POSITIVE, promptButtonArray.get(0).text, promptButtonArray.get(0).icon, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeItemFromPlaylist(mCurrentPosition);
                    dialog.dismiss();
                }
            });
            mTrailPromptDialog.setIconButton(DialogInterface.BUTTON_NEGATIVE, promptButtonArray.get(1).text, promptButtonArray.get(1).icon, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoItemDetailPage(mCurrentPosition);
                    dialog.dismiss();
                }
            });
            mTrailPromptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // The back key is consumed and does nothing, so the user must choose one of
                    // the two buttons.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                result = true;
                                break;
                        }
                    }
                    return result;
                }
            });
            if (mTrailPromptDialog.getWindow() != null) {
                mTrailPromptDialog.getWindow().setBackgroundDrawableResource(R.drawable.alice_alert_fross_bg);
            }
            mTrailPromptDialog.show();

            if (mVideoView != null) {
                // Sets the view's internal state code directly; the dialog is left in its place.
                mVideoView.setCurrentState(5);
            }
        } else {
            // A numeric fileIndexName finds the sequence by number. Otherwise, or if the lookup
            // throws, the index comes from the current file id.
            setTitle(getTitle());
            // get the realFileIndex from the fileIndex Name
            int realFileIndex = 0;
            try {
                realFileIndex = SequenceUtils.getSequnceIndexByName(mCurrentProgramRBO, Integer.valueOf(fileIndexName));
            } catch (Exception e) {
                realFileIndex = HuazhiIndexUtils.getFileIndexByFileId(mCurrentProgramRBO, mCurrentFileId);
            }
            // The name is resolved again from the fetched program and stored; the retry path and
            // onStop use this value.
            mCurrentFileName = HuazhiIndexUtils.getFileName(mCurrentProgramRBO, realFileIndex);

            // Records this item and episode index as the one last played.
            PlayListManager.playItemInPlayerList(mCurrentProgramRBO.getShow_showId(), fileIndexName, realFileIndex);

            // Shows from 7 go through the token path in prepareYoukuHuazhi; every other source
            // goes through playTaotv.
            if (checkBeforePlay(realFileIndex)) {
                showPlayItemTitle();
                setVideoViewFrom(mCurrentProgramRBO.getShow_from());
                if (mCurrentProgramRBO.getShow_from() == 7) {
                    prepareYoukuHuazhi(realFileIndex, true);
                } else {
                    playTaotv(realFileIndex);
                }
            }
        }
    }

    /**
     * Returns false only when no program is loaded; otherwise it notifies the data-changed
     * listener with the index and applies the saved ratio.
     */
    private boolean checkBeforePlay(final int fileindex) {
        if (mCurrentProgramRBO == null) {
            Log.d(TAG, "currentProgram==null");
            return false;
        }
        sendTvTaobaoBroadcast();

        Log.d(TAG, "checkBeforePlay fileindex=" + fileindex);
        if (mNotifyDataChangedListener != null) {
            mNotifyDataChangedListener.OnDataChangedListener(fileindex);
        }
        // Clears any pending retry (MSG_RETRY_PLAY) so that it does not replay an older request
        // after this play starts.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_RETRY_PLAY);
        }
        setRatio(HuazhiIndexUtils.getRatioIndex());

        return true;
    }

    /**
     * 获取选中位置
     */
    public int getSelectePos() {
        // Sequence index chosen by the last program fetch.
        return mCurrentFileIndex;
    }

    /**
     * On stop the trial prompt closes and the current item and episode are recorded again, falling
     * back to a name derived from the file id when none is cached.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mTrailPromptDialog != null && mTrailPromptDialog.isShowing()) {
            mTrailPromptDialog.dismiss();
        }
        if (mCurrentProgramRBO != null) {
            int realFileIndex = HuazhiIndexUtils.getFileIndexByFileId(mCurrentProgramRBO, mCurrentFileId);
            if (TextUtils.isEmpty(mCurrentFileName)) {
                mCurrentFileName = HuazhiIndexUtils.getFileName(mCurrentProgramRBO, realFileIndex);
            }
            PlayListManager.playItemInPlayerList(mCurrentProgramRBO.getShow_showId(), mCurrentFileName, realFileIndex);
        }
    }

    /**
     * Maps show types to play types: 3 to dianshiju, 1 to dianying, 0 to zixun, 4 to zongyi; any
     * other value gives none. A null program leaves the type unchanged.
     */
    private void setPlayType(ProgramRBO program) {
        if (program != null) {
            switch (program.getShow_showType()) {
                case 3:
                    mVideoPlayType = VideoPlayType.dianshiju;
                    break;
                case 1:
                    mVideoPlayType = VideoPlayType.dianying;
                    break;
                case 0:
                    mVideoPlayType = VideoPlayType.zixun;
                    break;
                case 4:
                    mVideoPlayType = VideoPlayType.zongyi;
                    break;
                default:
                    mVideoPlayType = VideoPlayType.none;
                    break;
            }
        }
    }

    private void playTaotv(int fileindex) {
        // mCurrentProgramRBO must be non-null here; it is read before any check.
        Log.d(TAG, "playTaotv fileindex=" + fileindex + " currentProgram.lastplayPosition=" + mCurrentProgramRBO.lastplayPosition);

        if (isNetworkAvailable()) {
            Log.d(TAG, String.format("playCurrentProgram() before WorkAsyncTask: fileindex:%d, from:%d, currentProgram.id:%s, currentProgram.name:%s", fileindex, mCurrentProgramRBO.getShow_from(),
                    mCurrentProgramRBO.getShow_showId(), mCurrentProgramRBO.getShow_showName()));
            // getPlayParam validates and stores the file id first. The position is then forced to
            // 0, so this path always starts from the beginning. Any exception goes to
            // handleMtopException.
            try {
                getPlayParam(fileindex);
                mCurrentProgramRBO.lastplayPosition = 0;
                play(mCurrentProgramRBO.getShow_showName(), mCurrentProgramRBO.getShow_showId(), mCurrentProgramRBO.fileId,
                        mCurrentProgramRBO.lastplayPosition, HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO), ChargeUtils
                                .isTBOVip(mCurrentProgramRBO.charge));

            } catch (Exception e) {
                handleMtopException(e);
            }
        }
    }

    /**
     * Builds the request input as JSON. The program id is added only when Config.IsHunan is set.
     */
    private String getTaotvInputParam(String fileId) throws Exception {
        JSONObject input = new JSONObject();
        input.put("videoId", fileId);
        input.put("token", LoginManager.instance().getToken());
        input.put("userId", DeviceInfo.getUUID());
        input.put("deviceMedia", DeviceUtils.getDeviceMeida());
        input.put("license", DeviceInfo.getLicense());
        if (Config.IsHunan) {
            input.put("programId", mCurrentProgramRBO.getShow_showId());
        }

        if (AppConfig.DEBUG) {
            // token 和 license 不写入日志
            Log.d(TAG, "taotvinput videoId=" + fileId);
        }

        return input.toString();
    }

    private void getPlayParam(int fileindex) throws Exception {
        String fileId = "";

        // A negative index becomes 0, and so does an index past the last sequence. For example,
        // index 7 with 3 sequences plays sequence 0.
        int index = fileindex;
        if (index < 0) {
            index = 0;
        }

        List<SequenceRBO> list = mCurrentProgramRBO == null ? null : mCurrentProgramRBO.getVideoSequenceRBO_ALL();
        if (list != null && !list.isEmpty()) {
            int threshold = list.size();
            if (index >= threshold) {
                index = 0;
            }
            SequenceRBO sequence = list.get(index);
            if (sequence != null) {
                fileId = sequence.getVideoId();
                // Start and end times come from the chosen sequence; onMtopInfoReady later
                // overwrites them with the server's head and tail times.
                mCurrentProgramRBO.startTime = sequence.getStartTime();
                mCurrentProgramRBO.endTime = sequence.getEndTime();
            }
            mCurrentProgramRBO.lastplayFileName = mCurrentProgramRBO.getFileNameByIndex(index);
        } else {
            Log.e(TAG, String.format("playCurrentProgram(1):  sequence&tags error! fileindex:%d, from:%d, currentProgram.id:%s, currentProgram.name:%s", fileindex, mCurrentProgramRBO.getShow_from(),
                    mCurrentProgramRBO.getShow_showId(), mCurrentProgramRBO.getShow_showName()));
            fileId = "";
        }
        Log.d(TAG, "fileId_temp=" + fileId);

        // Throws MTOP_FILEID_INVALID for an empty id or "0", and MTOP_FROM_INVALID for any source
        // other than 0 or 1; the program's file ids change only when both checks pass.
        if (TextUtils.isEmpty(fileId) || fileId.equals("0")) {
            Log.w(TAG, String.format("playCurrentProgram(): fileId error! fileId:%s, fileindex:%d, from:%d, currentProgram.id:%s, currentProgram.name:%s", fileId, fileindex,
                    mCurrentProgramRBO.getShow_from(), mCurrentProgramRBO.getShow_showId(), mCurrentProgramRBO.getShow_showName()));
            throw new MTopException(ErrorCodes.MTOP_FILEID_INVALID);
        }
        if (mCurrentProgramRBO.getShow_from() != 0 && mCurrentProgramRBO.getShow_from() != 1) {
            Log.e(TAG, "playCurrentProgram():  from error! currentProgram.from:" + mCurrentProgramRBO.getShow_from());
            throw new MTopException(ErrorCodes.MTOP_FROM_INVALID);
        }
        mCurrentProgramRBO.fileId = fileId;
        mCurrentProgramRBO.lastFileId = fileId;
        Log.d(TAG, String.format("playCurrentProgram() before getMTOPData: currentProgram.name:%s, fileId:%s, from:%d", mCurrentProgramRBO.getShow_showName(), mCurrentProgramRBO.fileId,
                mCurrentProgramRBO.getShow_from()));
    }

    /**
     * Without a login the info is built with empty tokens and applied at once. With a login it is
     * built and applied only in the token callback. A failed token request shows an error with its
     * code and plays nothing.
     */
    private void prepareYoukuHuazhi(final int fileindex, final boolean isMovieChange) {
        if (!LoginManager.instance().isLogin()) {
            setYoukuHuazhi(fileindex, isMovieChange, "", "");
            setVideoInfo(mYoukuPlayInfo);
        } else {
            LoginManager.instance().requestYoukuToken(new IYoukuYKTKCallback() {
                @Override
                public void onSuccessPSToken(String youkuPToken, String youkuSToken) {
                    setYoukuHuazhi(fileindex, isMovieChange, youkuPToken, youkuSToken);
                    setVideoInfo(mYoukuPlayInfo);
                }

                @Override
                public void onFail(int code) {
                    showYingshiError(ErrorCodes.MTOP_YOUKU_YKTYK_FAIL.getCode(), ResourceUtils.getString(R.string.child_youku_pstoken_error, code));
                }
            });
        }
    }

    /**
     * Returns without changes unless the program is loaded, comes from 7, has sequences, and the
     * index names a sequence with play info. A negative index is first turned into 0.
     */
    private void setYoukuHuazhi(int fileindex, boolean isMovieChange, String ptoken, String stoken) {
        if (fileindex < 0) {
            Log.d(TAG, "setYoukuHuazhi index=" + fileindex);
            fileindex = 0;
        }
        if (mCurrentProgramRBO == null || mCurrentProgramRBO.getShow_from() != 7 || mCurrentProgramRBO.getVideoSequenceRBO_ALL() == null) {
            Log.w(TAG, "setYoukuHuazhi mProgram==null index=" + fileindex + " from=" + (mCurrentProgramRBO == null ? "null" : mCurrentProgramRBO.getShow_from()));
            return;
        }

        List<SequenceRBO> sequence = mCurrentProgramRBO.getVideoSequenceRBO_ALL();
        if (fileindex >= sequence.size()) {
            Log.w(TAG, "index  = " + fileindex + "  currentProgram.sequence.size =" + sequence.size());
            return;
        }
        if (sequence.get(fileindex) == null || sequence.get(fileindex).playInfo == null) {
            Log.w(TAG, "setYoukuHuazhi sequence or source == null");
            return;
        }
        Log.d(TAG, "setYoukuHuazhi index=" + fileindex);

        SequenceRBO file = sequence.get(fileindex);
        mCurrentProgramRBO.lastplayFileName = mCurrentProgramRBO.getFileNameByIndex(fileindex);
        mCurrentProgramRBO.lastplayPosition = 0;

        // After completion of a show of type 1 the URLs are kept; in all other cases they are
        // cleared before the new info is written.
        if (isCompleted && mCurrentProgramRBO.getShow_showType() == 1) {
            Log.d(TAG, "youku current videourl not clear");
        } else {
            Arrays.fill(mCurrentProgramRBO.videoUrls, "");
            Log.d(TAG, "youku current videourl clear");
        }

        try {
            YouKuPlaybackInfo info = new YouKuPlaybackInfo();
            info.putValue("video_type", 1);
            info.putValue("program_id", mCurrentProgramRBO.getProgramId());
            info.putValue("filed_id", file.getVideoId());
            info.putValue("uri", file.getPlayInfo_webUrl());
            info.putValue("position", isMovieChange ? 0 : mCurrentProgramRBO.lastplayPosition);
            info.putValue("ptoken", ptoken);
            info.putValue("stoken", stoken);
            // The current retry count goes into the request; a null counter sends 0.
            info.putValue("retry_count", mGetMtopRetryCounter == null ? 0 : mGetMtopRetryCounter.getRetryCount());
            info.putValue("need_ad", false);

            YkAdTopParams adTopParams = generateAdParams(AdSites.PROGRAM_PRE);
            if (adTopParams != null) {
                info.putValue("ad_video_params", adTopParams.toString());
            }

            // The saved definition is used unless the video has completed or none is saved, in
            // which case the program's own definition is used. A value of 5 is then sent as 0.
            int definition = HuazhiIndexUtils.getSavedHuazhiIndex();

            // 播完时或没有保存的清晰度时，使用节目对应的清晰度
            if (isCompleted) {
                definition = HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO);
            } else if (definition < 0) {
                definition = HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO);
            }

            definition = definition == 5 ? 0 : definition;
            info.putValue("definition", definition);

            // Every URL slot holds the same serialized playback info, so any definition index
            // gives the same request.
            Arrays.fill(mCurrentProgramRBO.videoUrls, info.toString());
            mCurrentProgramRBO.fileId = file.getVideoId();
            mCurrentProgramRBO.lastFileId = file.getVideoId();
            // setVideoInfo in prepareYoukuHuazhi reads this field; it stays unchanged if building
            // the info throws.
            mYoukuPlayInfo = info;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        // The listener is removed before the handler is cleared, so no new state check can be
        // posted afterwards.
        unRegisterOnVideoStateChangedListener(mOnVideoStateListener);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // The pending check that would take the voice-tips listener back out is dropped above.
        if (mIsPlaying) {
            // Only a manager that last reported playing still has its voice-tips listener
            // registered.
            WarmTipsMonitor.instance().setShowVoiceTipsListener(null);
        }
        if (mMediaController != null) {
            mMediaController.destroy();
            mMediaController = null;
        }
        // Playback, tracking and the handler are released before the dialogs are dropped; the
        // superclass is torn down last.
        releaseVideoPlay();
        releasePlayerTrack();
        releaseHandler();
        if (mTrailPromptDialog != null) {
            mTrailPromptDialog.dismiss();
            mTrailPromptDialog = null;
        }
        if (mNoMoreVideoDialog != null) {
            mNoMoreVideoDialog.dismiss();
            mNoMoreVideoDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Uploads the error only when both the sequence file id and the show id are present; any
     * exception is swallowed so the error path cannot throw.
     */
    public void onErrorCode(int code) {
        Log.e(TAG, ":onErrorCode====" + code);
        try {
            String fileId = getSequenceFileId();
            if (TextUtils.isEmpty(fileId)) {
                Log.e(TAG, ":onErrorCode==fileid return null==");
                return;
            } else {
                if (mCurrentProgramRBO == null) {
                    Log.e(TAG, ":onErrorCode==mCurrentProgram return null==");
                } else {
                    String id = mCurrentProgramRBO.getShow_showId();
                    if (TextUtils.isEmpty(id)) {
                        Log.e(TAG, ":onErrorCode==id return null==");
                    } else {

                        ErrorUploadManager.uploadPlayError(String.valueOf(code), fileId, id);

                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Schedules one replay (MSG_RETRY_PLAY) after 10 s, until the retry counter runs out. It clears
     * every pending callback, including the 30 s warm-tips check.
     */
    protected void sendTryMessage() {
        // Without a handler nothing is scheduled.
        Log.d(TAG, "sendTryMessage");

        if (mHandler == null) {
            Log.w(TAG, "sendTryMessage mHandler==null");
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        Message msg = mHandler.obtainMessage(MSG_RETRY_PLAY);
        // Once the counter says no more retries, the message is never sent and playback stays
        // stopped.
        if (mGetMtopRetryCounter.canRetry()) {
            mGetMtopRetryCounter.increaseRetryCount();
            mHandler.sendMessageDelayed(msg, 10000L);
        } else {
            Log.d(TAG, "retry too many times, stop retry !!!");
        }
    }

    /**
     * A view already playing only refreshes its background. With no network nothing happens.
     */
    public void resumePlay() {
        // 如果重新回到界面时，控件正在播放中，则重新更新状态
        if (mVideoView != null && mVideoView.isPlaying()) {
            setPlayingBg();
            Log.w(TAG, "resumePlay() mVideoView already playing");
            return;
        }

        if (!isNetworkAvailable()) {
            return;
        }

        // Shows from 4 resume in place: pending retries are cancelled, the view resumes and seeks
        // to the saved position. Every other source restarts through playVideo, which fetches
        // again.
        if (mCurrentProgramRBO != null && mCurrentProgramRBO.getShow_from() == 4) {
            Log.d(TAG, "resumePlay currentProgram.from=" + mCurrentProgramRBO.getShow_from());
            if (mHandler != null) {
                mHandler.removeMessages(MSG_RETRY_PLAY);
            }
            mVideoView.onActivityResume(mActivity);
            mVideoView.seekTo(mCurrentProgramRBO.lastplayPosition);
        } else {
            playVideo();
        }
    }

    public void playerTrackManageInit() {
        Log.d(TAG, "playerTrackManageInit");
        playerTrackManageInit(EduApplication.getApplication(), mVideoView);
    }

    /**
     * A retry replays the stored file name, but only if a program is still loaded.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case MSG_RETRY_PLAY:
                Log.d(TAG, "handle MSG_RETRY_PLAY");
                if (mCurrentProgramRBO != null) {
                    playCurrentProgram(mCurrentFileName);
                }
                break;

        }
    }

    public void sendTvTaobaoBroadcast() {
        Log.d(TAG, "sendTvTaobaoBroadcast");
    }

    public void sendImmversive(int mode) {
    }

    @Override
    public BaseMediaController getMediaController() {
        return this.mMediaController;
    }

    public boolean onYingshiAdClicked(View adview, KeyEvent event) {
        return false;
    }

    public void onYingshiAdClicked(View view) {
    }

    /**
     * Each definition's URL goes into the slot with the index of its definition value. For
     * example, definition 2 fills videoUrls[2]. Nothing is written if the program, its URL array,
     * the info or its list is null.
     */
    private void fillDefinitionUrl(OttVideoInfo info) {
        if (mCurrentProgramRBO != null && mCurrentProgramRBO.videoUrls != null && info != null && info.getDefinitions() != null) {
            List<Definition> list = info.getDefinitions();
            Logger.d(TAG, "fillDefinitionUrl size=" + list.size());
            for (int i = 0; i < list.size(); i++) {
                int def = list.get(i).definition;
                mCurrentProgramRBO.videoUrls[def] = list.get(i).getUrl();
                Logger.d(TAG, "fillDefinitionUrl def=" + def + " url=" + list.get(i).getUrl());
            }
        }
    }

    @Override
    public void onMtopInfoReady(OttVideoInfo info) {
        super.onMtopInfoReady(info);
        Log.d(TAG, "onMtopInfoReady ");

        // Old URLs and token info are cleared before the new info is applied, so nothing from the
        // previous item is reused.
        if (mCurrentProgramRBO == null) {
            Log.e(TAG, "onMtopInfoReady curProgram is null");
            return;
        }
        Arrays.fill(mCurrentProgramRBO.videoUrls, "");
        mYoukuPlayInfo = null;

        if (info instanceof TaotvVideoInfo) {
            TaotvVideoInfo taotvinfo = (TaotvVideoInfo) info;
            fillDefinitionUrl(info);
            try {

                // An HTTP DNS header is built only when a host is given; the same address also
                // goes into the tracking info.
                TaotvVideoInfo.HttpDns dns = taotvinfo.getDns();
                if (dns != null && !TextUtils.isEmpty(dns.tvHost)) {
                    mCurrentProgramRBO.httpDns = "#EXT-X-HTTPDNS:VERSION=1.0,METHOD=" + dns.method + ", DNS=" + dns.tvHost + ", URI=\""
                            + dns.dnsAddress + "\"";
                    if (mMTopPlayerTrackInfo != null) {
                        mMTopPlayerTrackInfo.dnsAddress = dns.dnsAddress;
                    }
                    Log.d(TAG, "handleMTopVideoInfo===currentProgram.httpDns=has==");
                } else {
                    Log.w(TAG, "handleMTopVideoInfo==tvHost null===");
                }
                if (mMTopPlayerTrackInfo != null) {
                    mMTopPlayerTrackInfo.trial = taotvinfo.isPreview();
                    mMTopPlayerTrackInfo.isLive = taotvinfo.isLive();
                }
                mCurrentProgramRBO.isTrial = taotvinfo.isPreview();
            } catch (Exception e) {
            }
            // 直播或点播设置
            if (isNeedPlayVideo()) {
                setLive(taotvinfo.isLive());
            }

            if (!TextUtils.isEmpty(taotvinfo.getDrmToken())) {
                mCurrentProgramRBO.drmToken = taotvinfo.getDrmToken();
                Logger.d(TAG, "===currentProgram.drmToken=has==");
            } else {
                Logger.e(TAG, "==drmToken null===");
            }
        } else if (info instanceof YoukuVideoInfo) {
            fillDefinitionUrl(info);

            if (mMTopPlayerTrackInfo != null) {
                mMTopPlayerTrackInfo.video_all_time = String.valueOf(mVideoView.getDuration());
            }
        }

        // 片头，片尾
        long endtime = info.getTailTime();
        // Head and tail times are scaled by 1000 for the SDK setters, while the program keeps the
        // unscaled values. A head time of 90 gives 90000.
        long headTime = info.getHeadTime();

        Log.d(TAG, "onMtopInfoReady: in minute: endtime =" + endtime + " headtime=" + headTime);

        setEndTimeSDK((int) endtime * 1000);
        mCurrentProgramRBO.endTime = endtime;

        setHeadTimeSDK((int) (headTime * 1000));
        mCurrentProgramRBO.startTime = headTime;
        int definition = HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO);
        int currentPosition = mCurrentProgramRBO.lastplayPosition;
        // With no saved position, a trailer setting on and a head time above 0, playback starts
        // after the head. A head time of 90 starts at 90000.
        if (currentPosition <= 0 && HuazhiIndexUtils.getTrailerIndex() && headTime > 0) {
            currentPosition = (int) (headTime * 1000);
        }
        mVideoView.setDefinition(definition, currentPosition);
        Log.d(TAG, "onMtopInfoReady isTrailCharge() =" + isTrialCharge());

        mVideoView.requestLayout();
        mVideoView.requestFocus();

        // Stores the program's definition index and reports its rate to the tracker before the
        // track is initialised.
        if (mCurrentProgramRBO != null) {
            mCurrentProgramRBO.huazhiIndex = HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO);
            if (mPlayerTrackManager != null) {
                mPlayerTrackManager.setCurrentRate(HuazhiIndexUtils.getCurrentRate(mCurrentProgramRBO.huazhiIndex));
            }
        }

        playerTrackInit();

    }

    public void onAdComplete() {
        Log.d(TAG, "onAdComplete");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause mVideoView.isPlaying():" + mVideoView.isPlaying());
        super.onPause();
    }

    public int getValidAction() {
        return 0;
    }

    /**
     * Sent as play_type in every track record from fillCustomTrackInfo.
     */
    public String getPlayType() {
        return "play_list";
    }

    @Override
    public void fillCustomTrackInfo(MTopPlayerTrackInfo info) {
        Log.d(TAG, "fillCustomTrackInfo");
        super.fillCustomTrackInfo(info);
        if (info != null) {
            Log.e(TAG, "fillCustomTrackInfo");

            // Adds list, source and full-screen properties; owner name, sex and age are added only
            // when valid birth info exists.
            info.customProps.put("from", mUTFrom);
            info.customProps.put("from_act", mUTFromAct);
            info.customProps.put("play_type", getPlayType());
            info.customProps.put("is_fullscreen", "1");
            info.customProps.put("play_list_name", ListUtils.getPlayListName());

            info.customProps.put("is_already_setup", String.valueOf(BirthInfoManager.instance().hasValidBirthInfo()));

            if (BirthInfoManager.instance().hasValidBirthInfo()) {
                info.customProps.put("owner_name", BirthInfoManager.instance().getOwnerName());
                info.customProps.put("sex", String.valueOf(BirthInfoManager.instance().getSex()));
                info.customProps.put("age", BirthInfoManager.instance().getAge());

            }
            // Video and album ids come from the current list item, not the program, and are added
            // only once a program has been fetched.
            if (mCurrentProgramRBO != null) {
                info.videoId = mCurrentPlayItem.getFileId();
                info.albumID = mCurrentPlayItem.getProgramId();
                UtHelper.appendProgramProperties(mCurrentProgramRBO, info.customProps);
                UtHelper.appendProgramScmInfo(mCurrentProgramRBO, info.customProps);
            }
        }
    }

    /**
     * Without an item only the control and list names are sent. With appendPageName the event
     * becomes "click_play_list_pit" and carries the program name as "name".
     */
    private void utEventClick(String controlName, PlayListItem playItem, boolean appendPageName) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("controlname", controlName);
        args.put("list_name", ListUtils.getPlayListName());

        if (playItem != null) {
            if (mPlayList != null) {
                args.put("list_cnt", String.valueOf(mPlayList.size()));
            }

            args.put("video_id", playItem.getFileId());
            args.put("video_name", playItem.getFileName());
            args.put("album_id", playItem.getProgramId());
            args.put("album_name", playItem.getProgramName());
        }

        String name = "click_play_list";
        if (appendPageName) {
            name = "click_play_list_pit";

            if (playItem != null) {
                args.put("name", playItem.getProgramName());
            }
        }
        if (mActivity != null) {
            args.put("from_act", mActivity.getUTFromAct());
            args.put("from", mActivity.getUTFrom());
        }
        Log.d(UtHelper.class.getSimpleName(), TAG + "@PlayListClick event : " + name + " properties : " + args);
        UtHelper.commitEvent("play_list", name, args);
    }

    private String appendPitControlName(int playPosition, String programName) {
        Log.d(TAG, "appendPitControlName : " + String.format(CONTROL_PLAY_LIST_PIT, playPosition, programName));
        return String.format(CONTROL_PLAY_LIST_PIT, playPosition, programName);
    }

    /**
     * Runs on a background thread and works on a clone of the list taken on the calling thread, so
     * the UI-thread list is not iterated during the report.
     */
    private void utPlaylistManualShow() {
        try {
            final List<PlayListItem> pList = ListUtils.clonePlayList(mPlayList);
            new Thread() {
                @Override
                public void run() {
                    // An empty or null clone still commits the event, just with no properties.
                    HashMap<String, String> args = new HashMap<String, String>();
                    if (pList != null && pList.size() > 0) {
                        args.put("list_cnt", String.valueOf(pList.size()));
                        args.put("list_name", ListUtils.getPlayListName());
                        args.put("video_id", ListUtils.getPlaylistFileId(pList, TAG));
                        args.put("album_id", ListUtils.getPlaylistProgramId(pList, TAG));
                    }

                    Log.d(UtHelper.class.getSimpleName(), TAG + "@utPlaylistManualShow properties : " + args);
                    UtHelper.commitEvent("play_list", "play_list_exp", args);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The item's keys are read before it is removed, for the UT event and the stored list delete.
     * The activity's list is trimmed at the same index; a failure there is only logged.
     */
    private void removeItemFromPlaylist(int position) {
        if (mPlayList != null && !mPlayList.isEmpty()) {
            PlayListItem item = mPlayList.get(position);
            String programId = item.getProgramId();
            int seq = item.getSequence();
            String name = item.getFileName();
            String fileId = item.getFileId();
            utEventClick(CONTROL_REMOVE, item, false);

            mPlayList.remove(position);
            PlayListManager.deletePlaylistItem(programId, name, seq, fileId);
            if (mActivity != null) {
                try {
                    mActivity.getPlayList().remove(position);
                } catch (Exception e) {
                    Log.e(TAG, "remove playItem " + position + " Exception : " + e.toString());
                    e.printStackTrace();
                }
                Toast.makeText(mActivity, "已移出我的播单", Toast.LENGTH_SHORT).show();
            }

            // Removing the current item plays the item that slides into its place. If it was the
            // last, the new last plays: with 3 items and position 2 removed, position 1 plays. An
            // emptied list stops playback and shows the no-more-video dialog.
            if (position == mCurrentPosition) {
                if (!mPlayList.isEmpty()) {
                    if (position != mPlayList.size()) {
                        setCurrentPlayPosition(position);
                    } else {
                        setCurrentPlayPosition(position - 1);
                    }
                    playNextWithRemovePlayVideo();
                } else {
                    setCurrentPlayPosition(0);
                    mVideoView.stopPlayback();

                    playerTrackComplete(false, "skip");
                    setBgBlack();
                    showNoMoreVideoDialog();
                }
            } else if (position < mCurrentPosition) {
                if (mPlayList.size() > 0) {
                    setCurrentPlayPosition(mCurrentPosition - 1);
                }
            }
        } else {
            Log.e(TAG, "#removeItemFromPlayList, mPlayList is null");
        }
    }

    /**
     * Dismissing first makes a repeated call redisplay the dialog instead of stacking state.
     */
    private void showNoMoreVideoDialog() {
        if (mNoMoreVideoDialog != null) {
            mNoMoreVideoDialog.dismiss();
            mNoMoreVideoDialog.show();
        }
    }

    /**
     * The interrupt listener may block navigation. A file name that is no number names no episode
     * (-1), so the detail page picks its own.
     */
    private void gotoItemDetailPage(int position) {
        if (mOnInterruptClikListener != null && mOnInterruptClikListener.onInterrupt()) {
            return;
        }
        if (mPlayList != null) {
            PlayListItem item = mPlayList.get(position);
            utEventClick(CONTROL_DETAIL, mPlayList.get(position), false);
            // Marks the shared TBS info so the detail page sees the play list as its source.
            mTBSInfo.tbsFromAct = "play_list";
            int fileIndex = -1;
            try {
                fileIndex = Integer.parseInt(item.getFileName());
            } catch (NumberFormatException e) {
                Log.w(TAG, "gotoItemDetailPage: file name is no number: " + item.getFileName());
            }
            // 点击 播单列表或播放 page, 查看详情
            ChargeActivityManager.startActivityForChildProgram(mActivity, item.getVFrom(), item.getProgramId(), item.getProgramName(), item.getShowType(), fileIndex, position, mTBSInfo, false);
        }
    }

}
