/*
 * Hosts the serial-play video area of a detail page and ties its playback to data binding, the
 * activity lifecycle, screen and screen-saver broadcasts, and network changes. bindData parses the
 * bound catalogs, then an async query loads the last-played record. When the query completes, the
 * layout becomes visible, which runs init to build a SerialVideoManager over the child video and
 * center views and hand it the catalogs and the record. playVideo is only reached through a
 * delayed handler message, so repeated start requests collapse into one and are retried while warm
 * tips or boot block them. Lifecycle callbacks and detach tear down receivers, pending starts and
 * the manager in turn.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yunos.tv.app.tools.DeviceInfo;
import com.yunos.tv.app.widget.FrameLayout;
import com.yunos.tv.app.widget.style.inflater.ViewAttribute;
import com.yunos.tv.app.widget.style.resource.DataPathResolver;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.activity.ChildSerialPlayActivity;
import com.yunos.tv.edu.bundle.detail.dao.SqlSerialDao;
import com.yunos.tv.edu.bundle.detail.model.SerialLastData;
import com.yunos.tv.edu.bundle.detail.player.SerialVideoManager;
import com.yunos.tv.edu.entity.Catalogs;
import com.yunos.tv.edu.manager.DelayManager;
import com.yunos.tv.edu.manager.LimitManager;
import com.yunos.tv.edu.monitor.WarmTipsMonitor;
import com.yunos.tv.edu.player.EduBaseVideoManager;
import com.yunos.tv.edu.player.EduMediaCenterView;
import com.yunos.tv.edu.player.OnReadyPlayListener;
import com.yunos.tv.edu.sdk.EduSdk;
import com.yunos.tv.edu.utils.JsonUtils;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.net.network.NetworkManager;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.playvideo.utils.AsyncLoadTask;

import java.util.List;

public class SerialVideoFrameLayout extends FrameLayout implements DelayManager.GetVideoManagerListener, DelayManager.OnInterruptClikListener, OnReadyPlayListener,
        NetworkManager.INetworkListener {
	public static final String TAG = "SerialVideoFrameLayout";

	protected final static int MSG_START_VIDEO = 2;

	/**
	 * Delay before each queued start attempt; postStartVideo restarts this wait on every call.
	 */
	protected final static int START_VIDEO_DELAY_MS = 1000;
	protected TVBoxVideoView mVideoview;
    protected EduMediaCenterView mCenterview;

    protected SerialVideoManager mVideoManager;

    protected Gson mGson = new Gson();

    /**
     * Guards the paired register/unregister of the screen receiver and network listener across
     * attach, resume, pause and detach, so neither is registered twice or unregistered when
     * absent.
     */
    protected boolean mRegistered = false;
    protected boolean mPlayNextRandom = false;
    /**
     * mIsLoading is read and written under this lock so that at most one database load is in
     * flight.
     */
    protected Object mLoadingLock = new Object();
    protected boolean mIsLoading = false;
    /**
     * Catalogs parsed from the bound data; the first entry's template id keys the database lookup.
     */
    protected List<Catalogs> mVideoInfo;

    private String mTemplateName;
    
	private AsyncLoadTask mAsyncTask;
	/**
	 * Last-played record from the database, stored by the load listener before visibility changes
	 * so setVideoInfo can pass it to the manager.
	 */
	SerialLastData mSerialData;

	public interface ILoadDbListener {
		void loadfinish(boolean isComplete, SerialLastData serialData);
	};

	private ILoadDbListener mDbloadListener;

    /**
     * The callback stores the loaded record first, then sets visibility, because
     * setVisibility(VISIBLE) runs init and setVideoInfo, which read mSerialData.
     */
    private void initInterface(){
    	  mDbloadListener = new ILoadDbListener(){

              @Override
              public void loadfinish(boolean isComplete, SerialLastData serialData) {
                  mSerialData = serialData;

                  setVisibility(isComplete?View.VISIBLE:View.GONE);
              }};
    }

	public SerialVideoFrameLayout(Context context, AttributeSet attrs, ViewAttribute viewAttribute,
			boolean merge) {
		super(context, attrs, viewAttribute, merge);
        initInterface();
	}

	public SerialVideoFrameLayout(Context context, AttributeSet attrs, ViewAttribute viewAttribute) {
		super(context, attrs, viewAttribute);
        initInterface();
	}

	public SerialVideoFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initInterface();
	}

	public SerialVideoFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        initInterface();
	}

	public SerialVideoFrameLayout(Context context) {
		super(context);
        initInterface();
	}

    /**
     * Hides the layout when nothing can be bound; otherwise starts the record query, and
     * visibility then follows the query result.
     */
    public void bindData(Object data) {

        if (bindVideoData(data)){
            requestDbData();
        }else{
            setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for null data, or when a data path is configured but resolves to null;
     * otherwise the resolved value is re-encoded as JSON and parsed into the catalog list. The
     * template name from map:name is kept whenever it is a string, even if binding then fails.
     */
    private boolean bindVideoData(Object data){
        Log.d(TAG,"bindData: data="+data);
        if (data != null){
            //未拿到数据或数据为空时，不进行绑定、
            String path = getViewAttribute().getDataBindDataPath();
            Object pathData = null;
            if (!TextUtils.isEmpty(path)){
                pathData = DataPathResolver.getData(data, path);
            }

            Object nameData = DataPathResolver.getData(data,"map:name");
            if (nameData instanceof String){
                mTemplateName = (String) nameData;
            }

            if (TextUtils.isEmpty(path) || (!TextUtils.isEmpty(path)&&pathData!=null)){
                String realdataStr = JsonUtils.encode(pathData);
                mVideoInfo = new Gson().fromJson(realdataStr,new TypeToken<List<Catalogs>>(){}.getType());
                return true;
            }
        }
        return false;
    }

	/**
	 * Returns early while no manager exists. Screen-off saves the position and stops; screen-saver
	 * state 1 and dreaming-started pause, while state 0 and dreaming-stopped resume.
	 */
	private BroadcastReceiver mScreenBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            Log.d(TAG, "onReceive action:" + action);
            if (mVideoManager == null)
                return;
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (mVideoManager != null) {
					mVideoManager.saveLastPlayPosition(TAG + " onReceive ACTION_SCREEN_OFF");
					mVideoManager.onStop();
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (shouldStart()) {
					postStartVideo();
				}
			} else if (ACTION_SCREEN_SAVER.equals(action)) {
				// Defaults to -1 when the extra is absent, which falls into the unknown-state
				// warning.
				int state = intent.getIntExtra("screen_saver_state", -1);
                Log.d(TAG, "ACTION_SCREEN_SAVER state:" + state + ", mYingshiVideoManager.isScreenLockPause():" + mVideoManager.isScreenLockPause());
                // Any state other than 1, including -1, clears the lock flag.
                mVideoManager.setScreenLock(state == 1);
                if (state == 0) {
                    Log.d(TAG, "state == 0 mYingshiVideoManager.isScreenLockPause() =" + mVideoManager.isScreenLockPause());
                    dreamStop();
                } else if (state == 1) {
                    Log.d(TAG, "state == 1 mYingshiVideoManager.isVideoViewPause() =" + mVideoManager.isVideoViewPause());
                    dreamStart();
                } else {
                    Log.w(TAG, "ACTION_SCREEN_SAVER unknow screen state:" + state);
                }
			} else if (Intent.ACTION_DREAMING_STARTED.equals(action)) {
                mVideoManager.setScreenLock(true);
                dreamStart();
            } else if (Intent.ACTION_DREAMING_STOPPED.equals(action)) {
                mVideoManager.setScreenLock(false);
                dreamStop();
            } else {
                Log.e(TAG, "onReceive error action:" + action);
            }
		}

        // Drops any queued start so it cannot restart playback behind the screen saver, then
        // pauses only an active, not user-paused video and marks that pause as owned by the screen
        // lock.
        void dreamStart() {
            mHandler.removeMessages(MSG_START_VIDEO);
            if (mVideoManager.isInPlaybackState()) {
                if (!mVideoManager.isVideoViewPause()) {
                    mVideoManager.screenLockPause();
                    mVideoManager.setScreenLockPause(true);
                }
            }
        }

        // Resumes only a pause made by dreamStart, and clears the flag even when not resuming so a
        // later stop does not act on a stale pause.
        void dreamStop() {
            if (mVideoManager.isScreenLockPause()) {
                if (shouldStart()) {
                    mVideoManager.screenLockResume();
                } else {
                    Log.w(TAG, "dreamStop should not resume play");
                }
                mVideoManager.setScreenLockPause(false);
            }
        }
    };

    // 延迟开播
    private Handler mHandler = new Handler() {
        // MSG_START_VIDEO is only posted by postStartVideo.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_VIDEO: {
                    startVideo();
                }
                break;
            }
        }
    };

    /**
     * A call made while a load runs returns at once; the flag is cleared in onPost or onCancel.
     * Any earlier unfinished task is cancelled before the new one starts.
     */
    private void requestDbData() {
		synchronized (mLoadingLock) {
			if (mIsLoading) {
				Log.d(TAG, "loadData -- mIsLoading return");
				return;
			}
			mIsLoading = true;
		}
		_cancelTask();
		mAsyncTask = new AsyncLoadTask<SerialLastData>(getContext()) {
			private String templateId;

			@Override
			public void onPre() throws Exception {
				super.onPre();
				// With no catalogs, templateId stays null and is passed to the query as such.
				if(mVideoInfo!=null&& mVideoInfo.size()>0){
					templateId = mVideoInfo.get(0).getTemplateId();
					Log.d(TAG,"onPre: templateId="+templateId);
				}
			}

			@Override
			public SerialLastData doProgress() throws Exception {
			    return SqlSerialDao.getSerialInfo(templateId);
			}

			@Override
			public void onPost(boolean isComplete, SerialLastData data)
					throws Exception {
				super.onPost(isComplete, data);
				// A load that does not complete leaves visibility unchanged; a complete load, even
				// with null data, makes the layout visible.
				if (isComplete&&mDbloadListener != null) {
					mDbloadListener.loadfinish(isComplete, data);
				}
				synchronized (mLoadingLock) {
					mIsLoading = false;
				}

			}

			@Override
			public void onCancel(boolean isReleaseResource) {
				super.onCancel(isReleaseResource);
				synchronized (mLoadingLock) {
					mIsLoading = false;
				}
			}
		};
		mAsyncTask.execute();
	}

	/**
	 * Only a task that is neither cancelled nor finished is cancelled and dropped; a finished
	 * task's reference is kept until it is replaced.
	 */
	private void _cancelTask() {
		if (mAsyncTask != null && !mAsyncTask.isCancelled()
				&& mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		Log.d(TAG, "onAttachedToWindow() called" + hashCode());
		if (!mRegistered) {
			mRegistered = true;
			registerBroadcast();
		}
	}

	@Override
	public void onCreate() {
        super.onCreate();
		Log.d(TAG, "onCreate() called" + hashCode());
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow() called" + hashCode());
		DelayManager.getInstance().unregister(this);
		if (mRegistered) {
			mRegistered = false;
			unRegisterBroadcast();
		}
		if (mVideoManager != null) {
			Log.d(TAG, "onDetachedFromWindow videomanager onDestroy");
			mVideoManager.onStop();
			mVideoManager.unRegistAllListener();
			mVideoManager.onDestroy();
			mVideoManager = null;
		}
		_cancelTask();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		// Resetting the flag lets a later init, on reattach or on becoming visible, build a new
		// manager.
		mIsInit = false;
	}

	/**
	 * Set once init has run; both inflate callbacks call init, so the second call is a no-op.
	 */
	protected boolean mIsInit = false;

	@Override
	public void onFinishedInflate() {
		super.onFinishedInflate();
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	/**
	 * Deferred while the layout is GONE, so on a bound page it usually runs from
	 * setVisibility(VISIBLE) after the record loads. Needs a ChildSerialPlayActivity context;
	 * otherwise mIsInit is still set, no manager is made, and later calls return early.
	 */
	protected void init() {
		if (getVisibility() == View.GONE || mIsInit) {
			return;
		}
		mIsInit = true;
		Context context = getContext();
		if (context instanceof ChildSerialPlayActivity) {
			Log.d(TAG, "init() called");
	        mVideoview = (TVBoxVideoView)findViewById(R.id.detail_video);
	        mCenterview = (EduMediaCenterView)findViewById(R.id.detail_video_center);
			mVideoManager = new SerialVideoManager((ChildSerialPlayActivity) context, mVideoview, mCenterview);
	        mVideoManager.setScreenLock(false);
            mVideoManager.setOnReadyPlayListener(this);
            mVideoManager.setOnInterruptClikListener(this);
	        ((ChildSerialPlayActivity)context).showLoading(getResources().getString(R.string.alice_loading), R.color.black, true);

            // Passes the catalogs and record to the manager and queues the first start; this is
            // skipped if the catalogs are not bound yet.
            setVideoInfo();

            DelayManager.getInstance().register(this);
		} else {
			Log.w(TAG, "SerialVideoFrameLayout context not Activity!");
		}
	}

	@Override
	public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            init();
        }
    }

	/**
	 * Marks ad playback as complete before queueing a start, and does nothing until both catalogs
	 * and manager exist.
	 */
	private void setVideoInfo() {
        Log.d(TAG, "setVideoInfo:shouldStart" + shouldStart());
        if (mVideoInfo == null || mVideoManager == null) {
	        return;
	    }
        mVideoManager.setPlayInfo(mVideoInfo, mSerialData);
        mVideoManager.setAdComplete(true);
        postStartVideo();
    }

    /**
     * Removing first keeps a single pending start: calls at t=0 and t=400 ms give one start near
     * t=1400 ms.
     */
    public void postStartVideo() {
        mHandler.removeMessages(MSG_START_VIDEO);
        mHandler.sendEmptyMessageDelayed(MSG_START_VIDEO, START_VIDEO_DELAY_MS);
    }

    /**
     * While warm tips show or boot has not stopped, it re-queues itself, retrying every 1000 ms
     * until both clear.
     */
    private void startVideo() {
	    if (!WarmTipsMonitor.instance().isWarmTipsShowing() && DeviceInfo.isBootStopped()) {
	        Log.d(TAG, "startVideo");
	        mHandler.removeMessages(MSG_START_VIDEO);
	        if (mVideoManager != null) {
	            mVideoManager.playVideo();
	        }
	    } else {
	        Log.d(TAG, "startVideo delay  warm tip showing or on booting");
	        postStartVideo();
	    }
	}

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() called" + hashCode());
        if (!mRegistered) {
            mRegistered = true;
            registerBroadcast();
        }
        if (mVideoManager != null) {
            mVideoManager.setOnInterruptClikListener(this);
        }
        postStartVideo();
    }

    public List<Catalogs> getData(){
        return mVideoInfo;
    }

    public String getTemplateName(){
        return mTemplateName;
    }

	@Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() called" + hashCode());
        if (mRegistered) {
            mRegistered = false;
            unRegisterBroadcast();
        }
        stopVideo();
        if (mVideoManager != null) {
            mVideoManager.setScreenLockPause(false);
            mVideoManager.setScreenLock(false);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void registerBroadcast() {
        registerScreenBroadcastReceiver();
        NetworkManager.instance().registerNetworkListener(this);
    }

    private void unRegisterBroadcast() {
        unRegisterScreenBroadcastReceiver();
        NetworkManager.instance().unregisterNetworkListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop() called" + hashCode());
        DelayManager.getInstance().unregister(this);
        if (mVideoManager != null) {
            mVideoManager.onStop();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy() called" + hashCode());
		if (mVideoManager != null) {
			mVideoManager.unRegistAllListener();
			mVideoManager.onDestroy();
			mVideoManager = null;
		}
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
	}

	@Override
	public EduBaseVideoManager getVideoManager() {
		return mVideoManager;
	}

	@Override
	public boolean shouldStart() {
		return true;
	}

    @Override
    public boolean onInterrupt() {
        Context ctx = getContext();
        boolean interrupted = false;
        if (EduSdk.getInstance().isLimitReached()) {
            LimitManager.startLimitActivity(ctx, "home", AppConfig.getEduPackageName()+"_Home");
            interrupted = true;
        }
        return interrupted;
    }

    /**
     * Cancels a queued start and calls the manager's lifecycle onPause, unlike pauseVideo, which
     * pauses playback directly.
     */
    public void stopVideo() {
        mHandler.removeMessages(MSG_START_VIDEO);
        if (mVideoManager != null) {
            mVideoManager.onPause();
        }
    }

    public void pauseVideo() {
        mHandler.removeMessages(MSG_START_VIDEO);
        if (mVideoManager != null) {
            // The paused state is left untouched; every other state is paused.
            if (mVideoManager.getCurrentState() == IVideo.STATE_PAUSED) {
                // nothing
            } else {
                mVideoManager.pause();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mVideoManager != null) {
            return mVideoManager.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public static final String ACTION_SCREEN_SAVER = "ACTION_SCREEN_SAVER";

    /**
     * The dreaming actions exist only from API 17, so they are added only on those versions.
     */
    protected void registerScreenBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SCREEN_SAVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            intentFilter.addAction(Intent.ACTION_DREAMING_STARTED);
            intentFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
        }
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        getContext().registerReceiver(mScreenBroadcastReceiver, intentFilter);
    }

    protected void unRegisterScreenBroadcastReceiver() {
        getContext().unregisterReceiver(mScreenBroadcastReceiver);
    }

    /**
     * Restarts only on a change from disconnected to connected while the video is neither
     * screen-locked nor user-paused; losing the connection saves the position.
     */
    public void onNetworkChanged(boolean isConnected, boolean lastIsConnected) {
        if (isConnected) {
            if (!lastIsConnected && mVideoManager != null && !mVideoManager.isScreenLock() && !mVideoManager.isVideoViewPause()) {
                postStartVideo();
            }
        } else {
            if (mVideoManager != null) {
                mVideoManager.saveLastPlayPosition(TAG + " onNetworkChanged isConnected:" + isConnected);
            }
        }
    }
}
