/*
 * Shows a program's detail page over the video player and ties it to playback. The video manager
 * and program arrive as a sticky VideoProgramEvent on the inflater's event bus. The view joins
 * that bus in onFinishInflate and leaves it in onDetachedFromWindow, and the first such event
 * creates the recommend manager and binds the program. Attaching pauses or stops the video, wires
 * the back and watch buttons and registers a screen broadcast receiver. Detaching unregisters
 * both, and resumes playback only if the watch button was pressed and the screen is not off. The
 * back button and a Back or Escape key-up both go through destroyActivity.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.yunos.tv.app.widget.FocusButton;
import com.yunos.tv.app.widget.FocusRootView;
import com.yunos.tv.app.widget.LinearLayout;
import com.yunos.tv.app.widget.focus.listener.OnScrollListener;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.manager.DetailRecommendManager;
import com.yunos.tv.edu.manager.VideoManager;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.edu.bus.event.VideoProgramEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailFocusRootView extends FocusRootView {


    /**
     * Custom broadcast action; the receiver reads an int extra "screen_saver_state" from it and
     * only logs the value.
     */
    public static final String ACTION_SCREEN_SAVER = "ACTION_SCREEN_SAVER";
    private final String TAG = "DetailFocusRootView";
    private FocusButton mBackBtn;
    private FocusButton mWatchBtn;
    private EventBus mEventbus;
    /**
     * Set by the receiver on screen off and on, reset on each attach; onDetachedFromWindow reads
     * it so playback is not resumed while the screen is off.
     */
    private boolean isScreenOFF = false;
    private BroadcastReceiver mScreenBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive action:" + action);
            // All actions are ignored until the sticky event has supplied a video manager, so a
            // screen-off before that leaves isScreenOFF false.
            if (mVideoManager == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                isScreenOFF = true;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                isScreenOFF = false;
            } else if (ACTION_SCREEN_SAVER.equals(action)) {
                // A missing extra yields -1 and falls through to the warning branch.
                int state = intent.getIntExtra("screen_saver_state", -1);
                if (state == 0) {
                    Log.d(TAG, "state == 0 mYingshiVideoManager.isScreenLockPause() =");
                } else if (state == 1) {
                    Log.d(TAG, "state == 1 mYingshiVideoManager.isVideoViewPause() =");
                } else {
                    Log.w(TAG, "ACTION_SCREEN_SAVER unknow screen state:" + state);
                }
            } else if (Intent.ACTION_DREAMING_STARTED.equals(action)
                    || Intent.ACTION_DREAMING_STOPPED.equals(action)
                    ) {
                // dream start and stop need no handling
            } else {
                Log.e(TAG, "onReceive error action:" + action);
            }
        }
    };
    private Context mContext;
    private ProgramRBO mProgramRBO;
    private DetailRecommendManager mRecommendManager;
    private VideoManager mVideoManager;
    /**
     * Set only by the watch button; cleared by destroyActivity and after the resume in
     * onDetachedFromWindow, so each press resumes at most once.
     */
    private boolean isNeedToResumePlay = false;
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == null) {
                return;
            }
            if(v.getId() == R.id.btn_back) {
                destroyActivity();
                UtHelper.utDetailButtonClick(getContext(),
                        "detail_exit_btn");
            }else if(v.getId() == R.id.btn_watch) {
                // Playback is not resumed here; the flag defers it to onDetachedFromWindow, once
                // this view leaves the window.
                isNeedToResumePlay = true;
                if(mVideoManager != null) {
                    mVideoManager.hideUserView();
                }
                UtHelper.utDetailButtonClick(getContext(),
                        "detail_watch_btn");
            }
        }
    };
    /**
     * One-shot listener: it reports recommend exposure after the first layout pass and then
     * removes itself, so later layouts report only via the scroll listener.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Log.d(TAG, "onGlobalLayout");
            if(mRecommendManager != null) {
                mRecommendManager.reportExposure();
            }
            // Below API 16 only the older removeGlobalOnLayoutListener name exists.
            if(android.os.Build.VERSION.SDK_INT < 16) {
                getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
            }else {
                getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }
    };

    public DetailFocusRootView(Context context, AttributeSet attrs, StyleLayoutInflater styleLayoutInflater, boolean useAsync) {
        super(context, attrs, styleLayoutInflater, useAsync);
        init(context);
    }

    public DetailFocusRootView(Context context, AttributeSet attrs, StyleLayoutInflater styleLayoutInflater) {
        super(context, attrs, styleLayoutInflater);
        init(context);
    }

    /**
     * Takes the inflater's event bus; the view registers once its children are inflated (the
     * sticky program event builds the recommend manager on them), before it is attached.
     */
    private void init(Context context) {
        // The same bus instance is registered in onFinishInflate and unregistered in
        // onDetachedFromWindow.
        mEventbus = getStyleLayoutInflater().getEventBus();
        Log.d(TAG, "initEventBus called" + mEventbus.hashCode());
        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow() called");
        super.onAttachedToWindow();
        // Cleared because the receiver is only registered from here on, so a stale value from an
        // earlier attach must not block resuming.
        isScreenOFF = false;
        // The layout must contain both ids as FocusButton, or the casts and listener calls fail.
        mBackBtn = (FocusButton)findViewById(R.id.btn_back);
        mWatchBtn = (FocusButton)findViewById(R.id.btn_watch);
        mBackBtn.setOnClickListener(mOnClickListener);
        mWatchBtn.setOnClickListener(mOnClickListener);
        // If the sticky event has already arrived, playback is paused when possible (also hiding
        // center views), otherwise stopped; exceptions are logged so the receiver below is still
        // registered.
        try {
            if(mVideoManager != null) {
                if(mVideoManager.canPauseVideo()) {
                    mVideoManager.pauseVideo();
                    mVideoManager.hideAllCenterView();
                }else {
                    mVideoManager.stopVideo();
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "onAttachedToWindow: error" + e.toString());
        }
        // Paired with unRegisterBroadcast in onDetachedFromWindow, so the receiver lives exactly
        // while the view is attached.
        registerBroadcast();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow() called");
        super.onDetachedFromWindow();
        mEventbus.unregister(this);
        Log.d(TAG, "onDetachedFromWindow() called " + "isNeedToResumePlay=" + isNeedToResumePlay + " isScreenOFF="+ isScreenOFF);
        // Example: watch pressed, screen on, then detached, so onActivityResume runs; if the
        // screen went off first, the flag stays set and nothing resumes.
        if(isNeedToResumePlay && !isScreenOFF) {
            if(mVideoManager != null) {
                mVideoManager.onActivityResume();
            }
            isNeedToResumePlay = false;
        }
        unRegisterBroadcast();

    }

    protected void registerScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SCREEN_SAVER);

        // The dreaming actions exist from API 17, so they are added only there; the receiver
        // ignores them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            filter.addAction(Intent.ACTION_DREAMING_STARTED);
            filter.addAction(Intent.ACTION_DREAMING_STOPPED);
        }
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        getContext().registerReceiver(mScreenBroadcastReceiver, filter);
    }

    /**
     * 取消监听屏幕熄灭和屏幕解锁广播
     */
    protected void unRegisterScreenBroadcastReceiver() {
        // Android throws IllegalArgumentException if this receiver was not registered, so this
        // must stay paired with the register in onAttachedToWindow.
        getContext().unregisterReceiver(mScreenBroadcastReceiver);
    }

    private void registerBroadcast() {
        registerScreenBroadcastReceiver();
    }

    private void unRegisterBroadcast() {
        unRegisterScreenBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");



    }

    private void destroyActivity() {
        // Cleared first so the detach that follows finishing does not resume playback.
        isNeedToResumePlay = false;
        // Finishing happens only when the view was created with an Activity context; the video
        // manager is hidden and stopped in either case.
        if(mContext instanceof Activity) {
            ((Activity)mContext).finish();
        }
        if(mVideoManager != null) {
            mVideoManager.hideUserView();
            mVideoManager.onActivityStop();
        }
    }

    /**
     * A non-sticky subscriber for the same event type; it only logs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoProgramEvent videoProgramEvent) {
        Log.d(TAG, "onMessageEvent: MessageEvent ev" +videoProgramEvent.getVideoManager()+ videoProgramEvent.getProgram().toString());

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(VideoProgramEvent videoProgramEvent) {
        Log.d(TAG, "onEvent() called with: messageEvent = [" + videoProgramEvent + "]");
        // Only the first event is handled: once mRecommendManager exists, later events are
        // ignored, even if the program was not a ProgramRBO.
        if(videoProgramEvent != null && mRecommendManager == null) {
            mRecommendManager = new DetailRecommendManager(this);
            mVideoManager = (VideoManager)videoProgramEvent.getVideoManager();
            if(videoProgramEvent.getProgram() instanceof ProgramRBO) {
                mProgramRBO = videoProgramEvent.getProgram();
                mRecommendManager.bindRecommend(mProgramRBO);
            }

        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent: " + " event.getRepeatCount()=" + event.getRepeatCount());
        int keyCode = event.getKeyCode();
        boolean isKeyUp = (event.getAction() == KeyEvent.ACTION_UP);
        // Only the first key-up of Back or Escape is consumed; key-downs and repeats go to the
        // focus framework.
        if(isKeyUp && event.getRepeatCount() == 0) {
            if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                destroyActivity();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate");
        // Registering here, after children are inflated, lets a sticky event already posted reach
        // onEvent while the recommend views exist.
        mEventbus.register(this);
        if(getViewTreeObserver() != null) {
            getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        // The recommend list is looked up by style key; only the framework LinearLayout offers
        // setOnScrollListener, so other types get no listener.
        View recommendList = findViewByKey("linearlayout_detail_recommend");
        if(recommendList instanceof LinearLayout) {
            ((LinearLayout)recommendList).setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScroll(ViewGroup host, int first, int current, int end) {

                }

                @Override
                public void onScrollStateChanged(ViewGroup host, int state) {
                    // 0: scrolling has stopped
                    if(state == 0) {
                        // Exposure is reported again each time scrolling stops, once the sticky
                        // event has created the manager.
                        if(mRecommendManager != null) {
                            mRecommendManager.reportExposure();
                        }
                    }
                }
            });
        }

    }
}
