/*
 * Shows a charge banner on the detail page that starts large and swaps to a small image 30 seconds
 * after attach, and turns a confirm key into opening the charge page. The current program and
 * video manager arrive through a sticky VideoProgramEvent on the inflater's event bus. The view
 * registers on construction and again on reattach, and unregisters on detach. Because the
 * subscription is sticky, registering hands over the last posted event, so onAttachedToWindow can
 * read a program posted before this view existed. Keys other than confirm go to the video manager
 * when one is set.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.aliyun.account.util.AccountUtil;
import com.yunos.tv.app.widget.FrameLayout;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.edu.activity.BaseActivity2;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.player.ChildDetailVideoManager;
import com.yunos.tv.edu.bus.event.VideoProgramEvent;
import com.yunos.tv.edu.imageloader.ImageLoadImageView;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.SequenceUtils;
import com.yunos.tv.edu.utils.ViewAnimationUtils;
import com.yunos.tv.playvideo.entity.ProgramRBO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 详情页收费Banner布局
 */
public class DetailCustomChargeFrameLayout extends FrameLayout {
    private static final String TAG = "DetailCustomCharge";
    private Context mContext;
    private EventBus mEventBus;

    /**
     * Set only from an event whose manager is a ChildDetailVideoManager; otherwise it keeps its
     * earlier value, possibly null.
     */
    private ChildDetailVideoManager mVideoManager;

    private ImageLoadImageView mImageSmall;
    private ImageLoadImageView mImageBig;
    /**
     * Overwritten by every non-null event, even one carrying a null program; both the banner
     * images and the confirm key read it.
     */
    private ProgramRBO mProgramRBO;

    /**
     * The only message this handler acts on; it swaps the large banner for the small one.
     */
    private static final int MSG_HIDE = 209665;
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // The base call still runs any callback or handleMessage before the hide check.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_HIDE:
                    Log.d(TAG, "dispatchMessage: msghide");
                    hideChargeImage();
                    break;
                default:
                    break;
            }
        }
    };

    public DetailCustomChargeFrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater inflater) {
        super(context, attrs, inflater);
        init(context, inflater);
    }

    public DetailCustomChargeFrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater inflater, boolean initView) {
        super(context, attrs, inflater, initView);
        init(context, inflater);
    }

    private void hideChargeImage(){
        // The small image is made visible before fading in because showInitChargeImage left it
        // invisible.
        ViewAnimationUtils.startAlphaAnimate(mImageBig, false, 500);
        mImageSmall.setVisibility(View.VISIBLE);
        ViewAnimationUtils.startAlphaAnimate(mImageSmall, true, 500);

    }
    private void showInitChargeImage(){
        // Runs on each attach, so every reattach starts again from the large banner.
        ViewAnimationUtils.startAlphaAnimate(mImageBig, true, 500);
        mImageSmall.setVisibility(View.INVISIBLE);
        ViewAnimationUtils.startAlphaAnimate(mImageSmall, false, 500);
    }

    private void init(Context context, StyleLayoutInflater inflater) {
        mContext = context;
        // The bus comes from the inflater, so the inflater must not be null.
        mEventBus = inflater.getEventBus();
        // Unregistered in onDetachedFromWindow; a later attach registers again.
        mEventBus.register(this);
    }

    /**
     * 需保证是sticky的
     *
     * @param event 带有必须参数
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(VideoProgramEvent event) {
        if (event != null) {
            if (event.getVideoManager() instanceof ChildDetailVideoManager) {
                Log.d(TAG, "#onMessageEvent, @param MessageEvent, VideoManager is ChildDetailVideoManager");
                mVideoManager = (ChildDetailVideoManager) event.getVideoManager();
            }
            // Read whatever the manager type is; a later event replaces an earlier program.
            mProgramRBO = (ProgramRBO) event.getProgram();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already registered, and registering an already registered subscriber
        // throws in EventBus, hence the check.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        // Looked up here rather than in the constructor; both ids are expected to exist in this
        // layout.
        mImageBig = (ImageLoadImageView) findViewById(R.id.charge_big);
        mImageSmall = (ImageLoadImageView) findViewById(R.id.charge_small);
        showInitChargeImage();
        // Without a valid charge no image is set and no hide is scheduled, so the large banner
        // stays.
        if (AccountUtil.isValidCharge(mProgramRBO)) {
            mImageBig.setImageURI(mProgramRBO.charge.bannerLarge);
            mImageSmall.setImageURI(mProgramRBO.charge.bannerSmall);
            // A pending hide is dropped before scheduling, so a reattach restarts the 30 000 ms
            // countdown instead of stacking two.
            mHandler.removeMessages(MSG_HIDE);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE, 30 * 1000);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent() called with: event = [" + event + "]");
        int keyCode = event.getKeyCode();
        boolean isActionUp = (event.getAction() == KeyEvent.ACTION_UP);
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // The charge page opens on key up only, for a program with a valid charge; key down, or
            // no such program yet, goes to the default handling so the press still registers.
            if (isActionUp && AccountUtil.isValidCharge(mProgramRBO)) {
                UtHelper.ChargeInfo utInfo = new UtHelper.ChargeInfo();
                utInfo.albumId = mProgramRBO.getAlbumId();
                utInfo.showName = mProgramRBO.getShow_showName();
                if (mVideoManager != null) {
                    // The episode's file id and name come from the manager's selected position;
                    // without a manager both stay unset.
                    utInfo.fileId = SequenceUtils.getSequenceFileId(mProgramRBO, mVideoManager.getSelectePos());
                    utInfo.sequenceName = String.valueOf(SequenceUtils.getSequenceName(mProgramRBO, mVideoManager.getSelectePos()));
                }
                // Records "fullok" as the source on BaseActivity2 hosts before the charge page
                // opens.
                if (getContext() instanceof BaseActivity2) {
                    ((BaseActivity2) getContext()).setUTFromAct("fullok");
                }
                ChargeActivityManager.startActivityForChargeType(getContext(), mProgramRBO.charge.packageId, null, utInfo);
                UtHelper.utDetailButtonClick(getContext(), "detail_charge_click");
                handled = true;
            } else {
                handled = super.dispatchKeyEvent(event);
            }
        } else if (mVideoManager != null) {
            // Every other key goes to the video manager, which is null unless the event carried a
            // ChildDetailVideoManager; then the default handling takes it.
            handled = mVideoManager.dispatchKeyEvent(event);
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering stops delivery to a removed view, and removing the pending hide keeps it
        // from running after detach.
        mEventBus.unregister(this);
        mHandler.removeMessages(MSG_HIDE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Reports a show each time the window becomes visible, which can happen many times per
        // attach.
        if (visibility == VISIBLE) {
            UtHelper.utDetailCustomChargeShow(getContext());
        }
    }
}
