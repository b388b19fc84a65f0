/*
 * Activity that plays a playlist of videos full screen and falls back to the "everyone_watch" page
 * when the list is empty. onCreate builds the video manager once; every onResume registers a
 * screen-state receiver and starts an async load that fills playList from the server (only on the
 * first logged-in resume) or from the local store. On success, playback is handed to the video
 * manager through a delayed MSG_START_VIDEO message that doPlayVideo handles. onPause undoes the
 * receiver and pauses, and the receiver pauses and resumes playback around screen off, screen
 * saver and dreaming events. playList, playPosition and isFirstResume are shared between the
 * background load and the UI-thread callbacks.
 */
package com.yunos.tv.edu.bundle.detail.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.aliyun.ams.tyid.TYIDManager;
import com.yunos.accountsdk.manager.AccountSdkManager;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.app.widget.dialog.DialogHelper;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.activity.ActivityHandler;
import com.yunos.tv.edu.activity.BaseEduActivity;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.player.PlayerListVideoManager;
import com.yunos.tv.edu.entity.PlayListItem;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.manager.PlayListManager;
import com.yunos.tv.edu.monitor.WarmTipsMonitor;
import com.yunos.tv.edu.mtoprequest.PlaylistServerRequest;
import com.yunos.tv.edu.player.EduMediaCenterView;
import com.yunos.tv.edu.player.OnReadyPlayListener;
import com.yunos.tv.edu.responsedata.EveryoneWatchResponse;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.ListUtils;
import com.yunos.tv.edu.widget.ItemFrameLayout;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.playvideo.entity.TBSInfo;
import com.yunos.tv.playvideo.utils.AppMonitorUtil;
import com.yunos.tv.playvideo.utils.AsyncLoadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the ready-play listener and interrupt-click listener of the video manager in
 * initVideoView.
 */
public class PlayerListActivity extends BaseEduActivity implements OnReadyPlayListener {
    
    private static final String TAG = PlayerListActivity.class.getSimpleName();
    protected ItemFrameLayout videoFrame;
    /**
     * Filled by loadPlaylistItems on the load task's worker thread and read on the UI thread by
     * startPlayback and getPageProperties; onDestroy sets it to null, which is why readers check
     * for null first.
     */
    protected ArrayList<PlayListItem> playList = new ArrayList<PlayListItem>();
    /**
     * Index into playList handed to the video manager: 0 for server data or logged-in local data,
     * otherwise the index of the last played item when it is found.
     */
    protected int playPosition = 0;
    /**
     * Limits the server fetch to the first logged-in load of this activity instance;
     * loadPlaylistItems clears it, so later resumes read the local store.
     */
    protected boolean isFirstResume = true;
    /**
     * Milliseconds between postStartVideo and doPlayVideo; because the pending message is removed
     * before each send, every repost restarts the full wait.
     */
    protected static final int START_VIDEO_DELAY = 1000;
    protected ActivityHandler messageHandler = new ActivityHandler(this);
    protected final static int MSG_START_VIDEO = 2;
    protected Object lock = new Object();
    private AsyncLoadTask<?> loadTask;
    
    /**
     * Broadcast action whose int extra "screen_saver_state" is 1 to lock playback and 0 to release
     * it; screenReceiver handles both.
     */
    public static final String ACTION_SCREEN_SAVER = "ACTION_SCREEN_SAVER";

    protected boolean isStarted = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);
        initVideoView();
    }
    
    /**
     * Does nothing when the network check fails, so no playlist loads on that resume; otherwise
     * loadTask is replaced on each call.
     */
    private void startLoadingPlaylist() {
        if (AppConfig.netcheck(this)) {
            showLoading();
            AppMonitorUtil.timeStart(this.getPageName());
            loadTask = new AsyncLoadTask<Object>(this) {

                @Override
                public Object doProgress() throws Exception {
                    return loadPlaylistInBackground();
                }

                @Override
                public void onPost(boolean success, Object result) throws Exception {
                    onLoadFinished(success, (Boolean) result);
                }

                public Boolean loadPlaylistInBackground() throws Exception {
                    boolean ret;
                    // The one-pass loop lets the cancel check break out early with a false result
                    // instead of loading.
                    do {
                        if (isCancelled()) {
                            ret = false;
                            break;
                        }
                        // Any exception from loading becomes a false result, which skips playback
                        // and reports a failed page open.
                        try {
                            if (playList != null) {
                                playList.clear();
                            }
                            loadPlaylistItems();
                            ret = true;
                        } catch (Exception e) {
                            ret = false;
                            e.printStackTrace();
                        }
                    } while (false);
                    return Boolean.valueOf(ret);
                }

                public void onLoadFinished(boolean success, Boolean result) throws Exception {
                    PlayerListActivity.this.hideLoading();
                    Log.d(TAG, "load player list result : " + success);
                    // The loading indicator is hidden before this check, so a cancelled task still
                    // clears it but starts nothing and reports nothing.
                    if (isCancelled()) {
                        return;
                    }
                    // A successful load with an empty or null list leaves for the everyone-watch
                    // page, which also finishes this activity.
                    if (success) {
                        if (playList != null && !playList.isEmpty()) {
                            startPlayback(playList, playPosition);
                        } else {
                            openEveryoneWatch(getContext());
                        }
                    }
                    // Monitoring is reported whether or not playback started; a successful but
                    // empty load still counts as a success.
                    if (success) {
                        AppMonitorUtil.commitAlarmOpenPageSuccess(PlayerListActivity.this.getPageName());
                    } else {
                        AppMonitorUtil.commitAlarmOpenPageFailed(PlayerListActivity.this.getPageName(), getmException());
                    }
                    AppMonitorUtil.commitPageLoadPerformance(PlayerListActivity.this.getPageName());
                    super.onPost(success, result);
                }
            };
            runTask(loadTask);
        }
    }
    
    /**
     * Opens the child-scheme everyone_watch URI with page tracking info, then finishes this
     * activity so it does not stay behind the new page.
     */
    private void openEveryoneWatch(Context context) {
        TBSInfo tbsInfo = createTBSInfo();
        ChargeActivityManager.startInternalActivityByUri(context, ChargeActivityManager.SCHEME_CHILD + "://everyone_watch", tbsInfo);
        finish();
    }

    /**
     * Only hands over the list and start index; actual playback begins one START_VIDEO_DELAY later
     * through doPlayVideo.
     */
    protected void startPlayback(List<PlayListItem> playList, int playPosition) {
        if (playList != null && !playList.isEmpty()) {
            mVideoManager.setPlayInfo(playList);
            mVideoManager.setCurrentPlayPosition(playPosition);
            postStartVideo();
        }
    }

    /**
     * On disconnect the current position is saved; playback restarts only on a false-to-true
     * transition, and not while the screen is locked or the video view is paused. For example
     * isConnected=true, lastIsConnected=true just hides the dialog.
     */
    public void onNetworkChanged(boolean isConnected, boolean lastIsConnected) {
        Log.d(TAG, "onNetworkChanged isConnected:" + isConnected + ", lastIsConnected:" + lastIsConnected);
        if (isConnected) {
            DialogHelper.hideDialog();
        } else {
            if (mVideoManager != null) {
                mVideoManager.saveLastPlayPosition(TAG + " onNetworkChanged isConnected:" + isConnected);
            }
            if (!AppConfig.netcheck(this)) {
                return;
            }
        }

        if (isConnected && !lastIsConnected) {
            if (mVideoManager != null) {
                if (!mVideoManager.isScreenLock() && !mVideoManager.isVideoViewPause()) {
                    postStartVideo();
                }
            }
        }
    }

    /**
     * Returns true whenever a video manager exists; it is overridable, and shouldStart,
     * doPlayVideo and resumeFromScreenLock all depend on it.
     */
    protected boolean needResumePlay() {
        boolean needResume = false;
        if (mVideoManager != null) {
            Log.d(TAG, "needResumePlay is fullscreen");
            needResume = true;
        }
        return needResume;
    }

    @Override
    public boolean shouldStart() {
        return needResumePlay();
    }

    /**
     * Only MSG_START_VIDEO is handled here; other messages are left to the base class.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case MSG_START_VIDEO:
            doPlayVideo();
            break;
        default:
            break;
        }
    }

    /**
     * The receiver is unregistered before stopping so a screen-on broadcast cannot post a new
     * start while paused; stopVideo also drops any pending start.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterScreenReceiver();
        stopVideo();
    }

    /**
     * Because the playlist is reloaded on every resume, returning to the foreground rebuilds the
     * list and schedules playback again from playPosition.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerScreenReceiver();
        startLoadingPlaylist();
    }
    
    /**
     * Leaves full screen on stop so the manager is not left in that mode while the activity is
     * hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoManager != null) {
            mVideoManager.onStop();
            if (mVideoManager.isFullScreen()) {
                mVideoManager.unFullScreen();
            }
        }
    }
    
    /**
     * Removes every pending handler message so doPlayVideo cannot run after destroy, and cancels
     * the load so its onLoadFinished returns early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageHandler.removeCallbacksAndMessages(null);
        if (mVideoManager != null) {
            if (mVideoManager instanceof PlayerListVideoManager) {
                ((PlayerListVideoManager) mVideoManager).hideMediaControllerAllViews();
            }
            mVideoManager.onDestroy();
        }
        if (playList != null) {
            playList.clear();
            playList = null;
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    /**
     * If a manager already exists it is stopped and destroyed before a new one is wired to the
     * layout's video view and center view; the new one starts unlocked.
     */
    protected void initVideoView() {
        if (mVideoManager != null) {
            Log.w(TAG, "initVideoView while mVideoManager not null");
            mVideoManager.onStop();
            mVideoManager.onDestroy();
        }

        videoFrame = (ItemFrameLayout) findViewById(R.id.video);

        TVBoxVideoView videoView = (TVBoxVideoView) videoFrame.findViewById(R.id.detail_video);
        EduMediaCenterView centerView = (EduMediaCenterView) findViewById(R.id.detail_video_center);
        mVideoManager = new PlayerListVideoManager(this, videoView, centerView);
        mVideoManager.setScreenLock(false);
        mVideoManager.setOnReadyPlayListener(this);
        mVideoManager.setOnInterruptClikListener(this);
    }
    
    /**
     * Removing first means several calls within one second collapse into a single doPlayVideo.
     */
    protected void postStartVideo() {
        Log.d(TAG, "postStartVideo");
        messageHandler.removeMessages(MSG_START_VIDEO);
        messageHandler.sendEmptyMessageDelayed(MSG_START_VIDEO, START_VIDEO_DELAY);
    }

    /**
     * Runs only while the activity is in the foreground; while warm tips are showing it reposts
     * itself every START_VIDEO_DELAY until they close, then resumes.
     */
    protected void doPlayVideo() {
        Log.d(TAG, "doPlayVideo mState=" + mState);
        if (mVideoManager != null && isActivityForeground() && needResumePlay()) {
            if (WarmTipsMonitor.instance().isWarmTipsShowing()) {
                Log.d(TAG, "doPlayVideo isWarmTipsShowing");
                isWarmTipsPending = true;
                postStartVideo();
            } else {
                isWarmTipsPending = false;
                resumeVideo();
            }
        }
    }
    
    /**
     * Set while a start is deferred behind warm tips and cleared once playback resumes; only
     * doPlayVideo writes it.
     */
    private boolean isWarmTipsPending = false;

    protected void stopVideo() {
        Log.d(TAG, "stopVideo");
        messageHandler.removeMessages(MSG_START_VIDEO);
        if (mVideoManager != null) {
            mVideoManager.onPause();
        }
    }

    /**
     * Drops any queued start so a pending doPlayVideo does not resume a second time.
     */
    protected void resumeVideo() {
        messageHandler.removeMessages(MSG_START_VIDEO);
        if (mVideoManager != null) {
            mVideoManager.resume();
        }
    }

    /**
     * Paired with unregisterScreenReceiver in onPause, so the receiver is active only between
     * onResume and onPause.
     */
    protected void registerScreenReceiver() {
        final IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(ACTION_SCREEN_SAVER);
        // The dreaming broadcasts exist only from API 17, so older devices listen for the screen
        // saver, screen-off and screen-on actions only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            screenFilter.addAction(Intent.ACTION_DREAMING_STARTED);
            screenFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
        }
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenFilter);
    }
    
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that and any other exception are printed and ignored.
     */
    protected void unregisterScreenReceiver() {
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 避免被android tv过度拦截,只将返回和主页键发送给Activity，其余按键优先交给MediaController处理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back, escape and home always reach the activity; other keys go to the media controller
        // only when the manager is full screen and has one, otherwise to the normal dispatch.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_HOME) {
            return super.dispatchKeyEvent(event);
        } else {
            return mVideoManager != null && mVideoManager.isFullScreen()
                    && mVideoManager.getMediaController() != null ? mVideoManager
                    .getMediaController().dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
        }
    }

    /**
     * Used as the key for the load timer and the page-open alarms in startLoadingPlaylist.
     */
    @Override
    public String getPageName() {
        return "play_list";
    }
    
    @SuppressWarnings("static-access")
    @Override
    public Map<String, String> getPageProperties() {
        // List count, name and ids are added only for a non-empty list; an empty or destroyed list
        // leaves only the base properties.
        Map<String, String> pageProperties = super.getPageProperties();
        Log.e(UtHelper.class.getSimpleName(), TAG + "@getPageProperties is " + pageProperties);
        printPlaylist();
        if (playList != null && playList.size() > 0) {
            pageProperties.put("list_cnt", String.valueOf(playList.size()));
            pageProperties.put("list_name", ListUtils.getPlayListName());
            pageProperties.put("video_id", ListUtils.getPlaylistFileId(playList, TAG));
            pageProperties.put("album_id", ListUtils.getPlaylistProgramId(playList, TAG));
        }
        Log.d(UtHelper.class.getSimpleName(), TAG + "@getPageProperties is " + pageProperties);
        return pageProperties;
    }
    
    /**
     * All branches are skipped when the video manager is null, and unknown actions are only
     * logged.
     */
    protected BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive action:" + action);
            if (mVideoManager != null) {
                // Saves the position before stopping so the saved point reflects where the screen
                // went off.
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (mVideoManager != null) {
                        mVideoManager.saveLastPlayPosition(TAG + " onReceive ACTION_SCREEN_OFF");
                        mVideoManager.onStop();
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // Playback is scheduled, not started directly, so it goes through the same
                    // foreground and warm-tips checks in doPlayVideo.
                    if (shouldStart()) {
                        postStartVideo();
                    }
                } else if (ACTION_SCREEN_SAVER.equals(action)) {
                    // A missing extra gives -1: the lock is set to false (since -1 is not 1) and
                    // only a warning is logged, with no pause or resume.
                    final int state = intent.getIntExtra("screen_saver_state", -1);
                    Log.d(TAG, "ACTION_SCREEN_SAVER state:" + state + ", mYingshiVideoManager.isScreenLockPause():"
                            + mVideoManager.isScreenLockPause());

                    mVideoManager.setScreenLock(state == 1 ? true : false);
                    if (state == 0) {
                        Log.d(TAG, "state == 0 mYingshiVideoManager.isScreenLockPause() ="
                                + mVideoManager.isScreenLockPause());
                        resumeFromScreenLock();
                    } else if (state == 1) {
                        Log.d(TAG, "state == 1 mYingshiVideoManager.isVideoViewPause() ="
                                + mVideoManager.isVideoViewPause());
                        pauseForScreenLock();
                    } else {
                        Log.w(TAG, "ACTION_SCREEN_SAVER unknow screen state:" + state);
                    }
                } else if (Intent.ACTION_DREAMING_STARTED.equals(action)) {
                    mVideoManager.setScreenLock(true);
                    pauseForScreenLock();
                } else if (Intent.ACTION_DREAMING_STOPPED.equals(action)) {
                    mVideoManager.setScreenLock(false);
                    resumeFromScreenLock();
                } else {
                    Log.e(TAG, "onReceive error action:" + action);
                }
            }
        }

        // Pauses only playback that is running and not already paused, and marks the pause as
        // lock-caused so resumeFromScreenLock undoes only its own pauses.
        void pauseForScreenLock() {
            if (mVideoManager.isInPlaybackState() && !mVideoManager.isVideoViewPause()) {
                mVideoManager.screenLockPause();
                mVideoManager.setScreenLockPause(true);
            }
        }

        // The lock-pause flag is cleared even when needResumePlay refuses to resume, so a later
        // release does not resume stale playback.
        void resumeFromScreenLock() {
            if (mVideoManager.isScreenLockPause()) {
                if (needResumePlay()) {
                    mVideoManager.screenLockResume();
                } else {
                    Log.w(TAG, "dreamStop should not resume play");
                }
                mVideoManager.setScreenLockPause(false);
            }
        }
    };
    
 
    /**
     * Returns the live list, not a copy; it is null after onDestroy.
     */
    public List<PlayListItem> getPlayList(){
    	return playList;
    }
    
    /**
     * Logs each item's fields, but only when AppConfig.DEBUG is set.
     */
    private void printPlaylist() {
		if (AppConfig.DEBUG && playList != null) {
			for (PlayListItem item : playList) {
				Log.d(TAG,
						"printPlaylist-->>name : " + item.getProgramName());
				Log.d(TAG,
						"printPlaylist-->>id : " + item.getProgramId());
				Log.d(TAG,
						"printPlaylist-->>filename : " + item.getFileName());
				Log.d(TAG,
						"printPlaylist-->>fileid : " + item.getFileId());
				Log.d(TAG,
						"printPlaylist-->>AccountId : " + item.getAccountId());
				Log.d(TAG,
						"printPlaylist-->>provider : " + item.getProvider());
				Log.d(TAG,
						"printPlaylist-->>index : " + item.getSequence());
				Log.d(TAG,
						"printPlaylist-->>insertTime: "
								+ item.getInsertTime());
				Log.d(TAG,
						"printPlaylist-->>duration : "
								+ item.getProgramDuration());
			}
		}
	}
    
    /**
	 * 如果是登录,则获取服务端的播放列表数据
	 */
	private void loadPlaylistItems() {
		// Runs on the load task's worker thread; after onDestroy the list is null and nothing is
		// loaded.
		if (playList == null) {
			return;
		} else {
			playList.clear();
		}

		if (AppConfig.DEBUG)
			Log.d(TAG, "getPlaylistItems,isFirstResume : " + isFirstResume);

		// If the stored list's first item has an account id different from the current one, the
		// stored list is truncated. A null current id when logged out also differs, so stored
		// account "A" is truncated after logout. A null stored id, or no TYID manager, keeps the
		// list.
		List<PlayListItem> localPlaylist = PlayListManager.getPlayList();
		if (localPlaylist.size() > 0) {
			TYIDManager tyidManager = AccountSdkManager.getInstance().getTyidManager();
			String lastAccountId = localPlaylist.get(0).getAccountId();
			String currentAccountId = LoginManager.instance().isLogin() ? LoginManager
					.instance().getAccountId() : null;
			Log.d(TAG, "#getPlayListItems, lastAccountId=" + lastAccountId
					+ ", currentAccountId=" + currentAccountId);
			if (lastAccountId != null
					&& !TextUtils.equals(currentAccountId, lastAccountId)
					&& tyidManager != null) { // 账号切换,清空数据库
				PlayListManager.truncateTable();

			}
		}

		// The first logged-in load merges local items to the server once, then fetches the server
		// list. On success that list replaces the local table and playback starts at 0; a failure
		// or exception leaves playList empty, which leads to the everyone-watch page.
		if (LoginManager.instance().isLogin() && isFirstResume) {

			if (AppConfig.DEBUG)
				Log.d(TAG, "getPlaylistItems is login and isFirstResume.");

			isFirstResume = false;
			if (!PlayListManager.isAlreadyMergePlaylistData2Server()) {
				PlayListManager.mergeLocalPlaylist2Server();
			}

			PlaylistServerRequest request = new PlaylistServerRequest();
			try {
				EveryoneWatchResponse response = request.doRequest();

				if (response != null && response.getData() != null) {

					if (response.isSuccess()) {

						if (AppConfig.DEBUG)
							Log.e(TAG,
									"data.getData() : "
											+ response.getData().getResult());

						playList.addAll(response.getData().getResult());
						/* 服务器有数据都默认播放第一个 */
						playPosition = 0;
						PlayListManager.truncateTable();
						PlayListManager.insertPlayListItem(playList, false);

					} else {
						Log.e(TAG, "data is null!!!");
					}
				} else {
					Log.d(TAG, "result data==null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			if (AppConfig.DEBUG)
				Log.d(TAG, "getPlaylistItems use local data init playlist.");

			// Reached when not logged in or on later resumes, using the local store as it is after
			// any truncation above.
			playList.addAll(PlayListManager.getPlayList());

			if (!LoginManager.instance().isLogin()) {

				PlayListItem lastPlayItem = PlayListManager.getLastPlayItem();

				// Finds the last played item by equals; if it is the third entry, playPosition
				// becomes 2. If it is not found, playPosition keeps its previous value.
				for (int i = 0; i < playList.size(); i++) {
					PlayListItem item = playList.get(i);
					if (lastPlayItem != null && item.equals(lastPlayItem)) {
						Log.d(TAG, "name : " + item.getProgramName());
						/* 将要播放的节目在播放列表中的位置 */
						Log.e(TAG, "last play item position : " + i);
						playPosition = i;
						break;
					}
				}
			} else {
				playPosition = 0;
			}
		}
		printPlaylist();
	}

}
