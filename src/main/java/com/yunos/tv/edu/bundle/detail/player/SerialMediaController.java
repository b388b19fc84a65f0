/*
 * Media controller for serial content that shows an episode catalog form in its own full-screen
 * translucent panel window. The form is created once in the constructor. setVideoManager and
 * setVideoInfo feed it the catalogs and the manager whose location picks the item to focus. Two
 * flags track the window: isViewAdded for whether the form view is attached to the window manager,
 * and isSerialFormShowing for whether the form counts as open; a show sets both and a removal
 * clears both. Clicks in the form are forwarded to the listener given to setOnVideoClick, and a
 * back press or the form's collapse request hides it.
 */
package com.yunos.tv.edu.bundle.detail.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ut.mini.IUTPageTrack;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.entity.Catalogs;
import com.yunos.tv.edu.form.player.BasePlaylistForm;
import com.yunos.tv.edu.player.EduBaseMediaController;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.widget.EduFocusFrameLayout;

import java.util.List;
import java.util.Map;

/**
 * select catalog media controller
 *
 * Media controller that lets the user pick an episode from a catalog form placed in its own panel
 * window.
 */
public class SerialMediaController extends EduBaseMediaController {
    private final String TAG = "SerialMediaController";

    private SerialVideoManager mVideoManager;

    private SerialMenuForm mSerialForm;

    /**
     * True from a successful show until the form is hidden; back and escape are consumed by this
     * controller only while it is set.
     */
    private boolean isSerialFormShowing = false;

    /**
     * True while the form view is attached; removal is attempted only when it is set.
     */
    private boolean isViewAdded = false;

    /**
     * Panel window layout built once by initFloatingWindowLayoutSerial and reused for every
     * addView.
     */
    protected WindowManager.LayoutParams wParamsSerial;

    protected BasePlaylistForm.PlaylistClickListener mOnVideoClick;
    
    /**
     * Only needCollipse acts: the form asking to collapse hides it the same way a back press does.
     */
    private BasePlaylistForm.FormCollipseListener mFormCollipseListener = new BasePlaylistForm.FormCollipseListener(){
        @Override
        public void needCollipse() {
            hideSerialForm();
        }

        public void expandFinished() {
            
        }

        public void collipseFinished() {
            
        }

        public void attendStart() {
            
        }
        
    };

    private EduFocusFrameLayout.BackPressListener mBackKeyListener = new EduFocusFrameLayout.BackPressListener() {

        public void onBackPress() {
            Log.d(TAG, "onBackPress");
            hideSerialForm();
        }
    };
    
    /**
     * Relays form clicks to mOnVideoClick, so setOnVideoClick must have been called before the
     * first click arrives.
     */
    private BasePlaylistForm.PlaylistClickListener mPlaybackClickListener = new BasePlaylistForm.PlaylistClickListener() {
        @Override
        public void onClick(int catalogIndex, int position) {
            mOnVideoClick.onClick(catalogIndex, position);
            Log.d(TAG, "call mOnVideoClick. catalogIndex:" + catalogIndex + " position: " + position);
        };
    };

    public SerialMediaController(Context context) {
        super(context);
        initPlaylistForm();
    }

    public SerialMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlaylistForm();
    }

    public void setVideoManager(SerialVideoManager videoManager) {
        mVideoManager = videoManager;
    }

    @Override
    public boolean dispatchKeyEvent(int from, KeyEvent event) {
        int code = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean up = event.getAction() == KeyEvent.ACTION_UP;
        Log.i(TAG, "dispatchKeyEvent:" + KeyEvent.keyCodeToString(event.getKeyCode()) + ",action:" + event.getAction()
                + ",from:" + from);

        if (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (!mSeekDragging) {
                if (up) {
                    hide(false);
                    showSerialForm();
                    // Focusing needs the form marked open, so it must follow showSerialForm; if
                    // the show failed this call does nothing.
                    focusLastSelection(mVideoManager.getLocation());
                    sendMsgHide(5000L);
                    sendUT(code == KeyEvent.KEYCODE_DPAD_UP);
                }
                return true;
            }
        } else if ((code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_ESCAPE)
                && isSerialFormShowing) {
            if (up) {
                hideSerialForm();
            }
            return true;
        }
        return super.dispatchKeyEvent(from, event);
    }

    public void focusLastSelection(SerialVideoManager.Location location) {
        if (isSerialFormShowing && mSerialForm != null) {
            mSerialForm.focusLastSelection(location);
        }
    }
    
    /**
     * Sends only when the context is a page tracker; the key direction is written into the page's
     * property map under "key" before the event is committed.
     */
    private void sendUT(boolean isUpKey) {
		if (getContext() instanceof IUTPageTrack) {
			Map<String, String> params = ((IUTPageTrack) getContext())
					.getPageProperties();
			params.put("key", isUpKey ? "up" : "down");
			UtHelper.commitEvent("topic_play",
							"exposure_topic_play_menu", params);
		}
	}

    /**
     * Full-width, full-height translucent panel anchored at the top. FLAG_NOT_TOUCH_MODAL passes
     * touches outside the window to the windows behind it, and window animations are set to 0.
     */
    private void initFloatingWindowLayoutSerial() {
        wParamsSerial = new WindowManager.LayoutParams();
        wParamsSerial.gravity = Gravity.TOP;
        wParamsSerial.height = WindowManager.LayoutParams.MATCH_PARENT;
        wParamsSerial.width = WindowManager.LayoutParams.MATCH_PARENT;
        wParamsSerial.format = PixelFormat.TRANSLUCENT;
        wParamsSerial.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        wParamsSerial.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        wParamsSerial.token = null;
        wParamsSerial.windowAnimations = 0;
    }

    /**
     * Does nothing before the form exists; the current manager is passed along, so setVideoManager
     * should be called first.
     */
    public void setVideoInfo(List<Catalogs> infos) {
        if (mSerialForm != null) {
            mSerialForm.setVideoInfo(infos, mVideoManager);
        }
    }

    public void setOnVideoClick(BasePlaylistForm.PlaylistClickListener click) {
        mOnVideoClick = click;
    }

    /**
     * Runs from both constructors, so the layout params and the form exist before any show.
     */
    protected void initPlaylistForm() {
        initFloatingWindowLayoutSerial();
        initSerialForm();
        setTopRightMode(2);
        setAutoShowSoundTip(false);
    }

    private void initSerialForm() {
        mSerialForm = new SerialMenuForm(mContext, R.layout.serial_catalogs);
        mSerialForm.onCreate();
        mSerialForm.setBackPressListener(mBackKeyListener);
        mSerialForm.setPlayBackClickListener(mPlaybackClickListener);
        mSerialForm.setFormCollipseListener(mFormCollipseListener);
    }

    /**
     * Synchronized with hideSerialForm so the two flags change together. A disposed controller
     * never shows, and an already open form is left as is. Any exception from preparing or adding
     * the view is only logged, and isSerialFormShowing stays false.
     */
    public synchronized void showSerialForm() {
        if (isDisposed) {
            Log.w(TAG, "showSerialForm on disposed!");
            return;
        }
        if (mSerialForm == null) {
            Log.e(TAG, "showSerialForm failed.Serial Form is empty!!!");
        }
        Log.d(TAG, "showSerialForm isSerialFormShowing:" + isSerialFormShowing);
        if (!isSerialFormShowing) {
            try {
                if (isViewAdded) {
                    Log.e(TAG, "showSerialForm isViewAdded==true");
                }
                stopSoundModeAnimate();
                mSerialForm.beforeShow();
                mWindowManager.addView(mSerialForm.getView(), wParamsSerial);
                isViewAdded = true;
                isSerialFormShowing = true;
            } catch (Exception e) {
                Log.d(TAG, "showSerialForm error!" + e.toString());
            }
        }
    }

    /**
     * The form is destroyed before its view is removed; the removal still runs because
     * hideSerialFormImmediately checks only isViewAdded.
     */
    public void destroy() {
        if (mSerialForm != null) {
            mSerialForm.onDestroy();
        }
        hideSerialFormImmediately();
        hideMenuLayout();
        hideSoundModeTip();
    }

    /**
     * An open form is first told to collapse, and the sound tip is shown if needed. In every case
     * the view is then removed at once if it is attached, and the sound-mode animation is
     * restarted.
     */
    public synchronized void hideSerialForm() {
        Log.d(TAG, "hideSerialForm isSerialFormShowing:" + isSerialFormShowing);
        if (isSerialFormShowing) {
            isSerialFormShowing = false;
            mSerialForm.collipse();
            showSoundModeTipIfNeed();
        } else {
            hideSerialFormImmediately();
        }
            hideSerialFormImmediately();
            startSoundModeAnimate();

    }

    private void hideSerialFormImmediately() {
        if (isViewAdded) {
            removeSerialFormView();
        }
    }

    /**
     * beforeHide runs while the view is still attached. Both flags are cleared only after
     * removeViewImmediate succeeds, so a failed removal leaves them set and only logs the error.
     */
    private void removeSerialFormView() {
        Log.d(TAG, "removeSerialFormView");
        try {
            if (!isViewAdded) {
                Log.e(TAG, "removeSerialFormView isViewAdded==false");
            }
            if (mSerialForm != null) {
                mSerialForm.beforeHide();
            }
            mWindowManager.removeViewImmediate(mSerialForm.getView());
            isViewAdded = false;
            isSerialFormShowing = false;
        } catch (Exception e) {
            Log.d(TAG, "removeSerialFormView error!");
            e.printStackTrace();
        }
    }

    /**
     * Delegates the timed hide to the form; the key handler passes 5000.
     */
    public void sendMsgHide(long delay) {
        if (mSerialForm != null) {
            mSerialForm.sendMsgHide(delay);
        }
    }
}
