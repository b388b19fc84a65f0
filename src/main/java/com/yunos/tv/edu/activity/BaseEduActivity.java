/*
 * Base activity state and helpers for the kindergarten and playlist pages. Each lifecycle callback
 * calls super first and then records the new state in mState, which isActivityForeground reads.
 * The page registers as a network listener in onCreate and unregisters in onDestroy. showLoading
 * and hideLoading share one lazily created spinner. Subclasses set mNoDataView and mVideoManager
 * themselves, and may override the empty onNetworkChanged and handleMessage hooks.
 */
package com.yunos.tv.edu.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.yunos.tv.app.widget.FocusRootView;
import com.yunos.tv.edu.manager.DelayManager;
import com.yunos.tv.edu.player.EduBaseVideoManager;
import com.yunos.tv.net.network.NetworkManager;

/**
 * Base of the kindergarten and playlist pages: lifecycle state, the message hook of
 * {@link ActivityHandler}, the loading indicator and no-data view, and network changes.
 */
public abstract class BaseEduActivity extends EduActivity implements NetworkManager.INetworkListener,
        DelayManager.OnInterruptClikListener {

    /**
     * In this class the states are only compared for equality, so their values only need to be
     * distinct.
     */
    public static final int STATE_CREATE = 2;
    public static final int STATE_START = 4;
    public static final int STATE_RESTART = 6;
    public static final int STATE_RESUME = 8;
    public static final int STATE_PAUSE = 10;
    public static final int STATE_STOP = 12;
    public static final int STATE_DESTROY = 14;

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name, for example
     * ChildKindergartenActivity.
     */
    protected String TAG = getClass().getSimpleName();
    protected int mState;
    protected Context mContext;
    protected FocusRootView mPositionManager;
    protected EduBaseVideoManager mVideoManager;
    protected View mNoDataView;
    private View mLoadingView;
    private boolean mBackEduHomeValid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mState = STATE_CREATE;
        // Paired with the unregister call in onDestroy, so the listener stays registered from
        // create to destroy; a subclass that overrides either method must call super.
        NetworkManager.instance().registerNetworkListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mState = STATE_START;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mState = STATE_RESTART;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mState = STATE_RESUME;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mState = STATE_PAUSE;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mState = STATE_STOP;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mState = STATE_DESTROY;
        NetworkManager.instance().unregisterNetworkListener(this);
    }

    /**
     * Empty by default; a page that reacts to losing or regaining the network overrides it.
     */
    @Override
    public void onNetworkChanged(boolean isConnected, boolean lastIsConnected) {
    }

    /** Whether the page is on screen: created, started or resumed, and not paused, stopped or destroyed. */
    public boolean isActivityForeground() {
        return mState != STATE_PAUSE && mState != STATE_STOP && mState != STATE_DESTROY;
    }

    /** No viewing-time limit stops the players here. */
    @Override
    public boolean onInterrupt() {
        return false;
    }

    public Context getContext() {
        return this;
    }

    /** Receives the messages of this page's {@link ActivityHandler}. */
    public void handleMessage(Message msg) {
    }

    public void showLoading() {
        // The spinner is built on the first call and reused on every later call.
        if (mLoadingView == null) {
            mLoadingView = new ProgressBar(this);
        }
        // Without this check, a second call would add a view that already has a parent, which
        // Android rejects; a spinner that is already attached is only shown again.
        if (mLoadingView.getParent() == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Raises the spinner above any content views added after it, so it is not hidden behind
        // them.
        mLoadingView.bringToFront();
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until a subclass has assigned mNoDataView.
     */
    public void hideNodataView() {
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    /** Whether leaving this page returns to the edu home page. */
    public void setBackEduHomeValid(boolean valid) {
        mBackEduHomeValid = valid;
    }
}
