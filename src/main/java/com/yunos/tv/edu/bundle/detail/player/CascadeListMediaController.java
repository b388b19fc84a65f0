/*
 * Extends the base player controller with a cascading playlist panel shown in its own
 * application-panel window. The constructor builds a CascadeListForm from the layout and wires the
 * form's back, click and idle-hide callbacks to hideEpg; callers then add columns with
 * addListAdapter. Up and down keys open the panel, back closes it, and confirm keys only show the
 * controls when pausing is disabled. showEpg and hideEpg keep isEpgShowing and isViewAdded in step
 * with the window manager so the form view is added and removed once per showing. destroy stops
 * the form's handler and removes all windows.
 */
package com.yunos.tv.edu.bundle.detail.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.view.PlaylistFocusExpandVGallery;
import com.yunos.tv.edu.form.player.CascadeListAdapter;
import com.yunos.tv.edu.player.EduBaseMediaController;
import com.yunos.tv.edu.widget.EduFocusFrameLayout;
import com.yunos.tv.playvideo.BaseVideoManager;

import java.util.ArrayList;

public class CascadeListMediaController extends EduBaseMediaController {

    private static final String TAG = CascadeListMediaController.class.getSimpleName();
    /**
     * Full-screen, translucent panel window anchored at the top, with no window animation.
     */
    protected WindowManager.LayoutParams wParamsEpg;
    protected CascadeListForm.PlaylistClickListener mOnPlaylistClickListener;
    PlaylistShowListener mPlaylistShowListener;
    private CascadeListForm mEpgForm;
    /**
     * True from a successful addView until hideEpg or removeEpgFormView; checked by the back and
     * confirm key handling.
     */
    private boolean isEpgShowing = false;
    /**
     * Tracks whether the form view is attached to the window manager; hideEpgImmediately removes
     * the view only when this is true.
     */
    private boolean isViewAdded = false;
    private int mListViewIndex = -1;
    private int mListViewPosition = -1;
    private boolean mClicked = false;

    /**
     * mCanPause = false不允许播放暂停，反之允许
     **/
    private boolean mCanPause = true;

    private EduFocusFrameLayout.BackPressListener mEpgKeyListener = new EduFocusFrameLayout.BackPressListener() {
        @Override
        public void onBackPress() {
            Log.d(TAG, "onBackPress");
            hideEpg();
        }
    };
    /**
     * Records the click, forwards it at once when an outer listener is set and then resets the
     * three fields to their idle values; with no listener the values stay set. The panel is hidden
     * in both cases.
     */
    private CascadeListForm.PlaylistClickListener mPlaybackClickListener = new CascadeListForm.PlaylistClickListener() {
        @Override
        public void onClick(ArrayList<CascadeListManager> listMgrs,
                            int listIndex, int itemIndex) {
            mListViewIndex = listIndex;
            mListViewPosition = itemIndex;
            mClicked = true;
            if (mOnPlaylistClickListener != null && mClicked && mListViewIndex >= 0) {
                mOnPlaylistClickListener.onClick(mEpgForm.getListViews(), mListViewIndex, mListViewPosition);
                mClicked = false;
                mListViewIndex = -1;
                mListViewPosition = -1;
            }
            hideEpg();
        }
    };

    public CascadeListMediaController(Context context, int layout) {
        this(context, null, layout);
    }

    public CascadeListMediaController(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        // A layout of 0 creates neither window parameters nor form, and the methods that use
        // mEpgForm then have none to work with.
        if (layout != 0) {
            initWindowParams();
            initForm(layout);
        }
        mMenuTipVisible = true;
        setTopRightMode(1);
    }

    public void setVideoManager(BaseVideoManager videoManager) {
        mVideoManager = videoManager;
    }

    /**
     * mCanPause = false不允许播放暂停，反之允许
     */
    public void setCanPauseByUser(boolean b) {
        mCanPause = b;
    }

    @Override
    public boolean dispatchKeyEvent(int from, KeyEvent event) {
        boolean isActionDown = event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();
        boolean isActionUp = event.getAction() == KeyEvent.ACTION_UP;
        Log.i(TAG, "dispatchKeyEvent:" + KeyEvent.keyCodeToString(event.getKeyCode()) + ",action:" + event.getAction()
                + ",from:" + from);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // While seek-dragging, up and down go to the base controller. Otherwise both down
                // and up are consumed, and the panel opens only on release.
                if (!mSeekDragging) {
                    if(isActionUp) {
                        hide(false);
                        showEpg();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // Back is consumed only while the panel is showing; otherwise the base controller
                // handles it.
                if (isEpgShowing) {
                    if(isActionUp) {
                        hideEpg();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
                // Consumed only when not dragging, no panel is showing and pausing is disabled; on
                // release the controls are shown instead of toggling playback. In every other case
                // control falls through to the default branch and the base controller.
                if (!mSeekDragging && !isEpgShowing && !mCanPause) {              //播放暂停控制屏蔽
                    if(isActionUp) {
                        show();
                    }
                    return true;
                }
            default:
                break;

        }
        return super.dispatchKeyEvent(from, event);
    }

    private void initWindowParams() {
        wParamsEpg = new WindowManager.LayoutParams();
        wParamsEpg.gravity = Gravity.TOP;
        wParamsEpg.height = WindowManager.LayoutParams.MATCH_PARENT;
        wParamsEpg.width = WindowManager.LayoutParams.MATCH_PARENT;
        wParamsEpg.format = PixelFormat.TRANSLUCENT;
        wParamsEpg.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Flags are OR'd into the defaults of a new LayoutParams rather than replacing them.
        wParamsEpg.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        wParamsEpg.token = null;
        wParamsEpg.windowAnimations = 0;
    }

    private void initForm(int layout) {
        mEpgForm = new CascadeListForm(mContext, layout);
        mEpgForm.onCreate();
        mEpgForm.setBackPressListener(mEpgKeyListener);
        mEpgForm.setPlayBackClickListener(mPlaybackClickListener);
        // mFormHideListener is a field initializer, so it is already set when the constructor body
        // calls initForm.
        mEpgForm.setFormHideListener(mFormHideListener);
    }

    public void addListAdapter(int id, CascadeListAdapter adapter) {
        // The id must name a PlaylistFocusExpandVGallery inside the form's layout; columns cascade
        // in the order this method is called.
        PlaylistFocusExpandVGallery list = (PlaylistFocusExpandVGallery) mEpgForm.findViewById(id);
        CascadeListManager listManager = new CascadeListManager(list, adapter);
        mEpgForm.addListView(listManager);
    }

    private void removeEpgFormView() {
        Log.d(TAG, "removeEpgFormView");
        try {
            // Only logged: removal is still attempted. If removeViewImmediate throws, the
            // exception is logged and both flags keep their values.
            if (!isViewAdded) {
                Log.e(TAG, "removeEpgFormView isViewAdded==false");
            }
            if (mEpgForm != null) {
                // Pending collapse and selection messages are dropped and the selected items
                // unstyled before the view leaves the window.
                mEpgForm.beforeHide();
                mEpgForm.clearListPreState();
            }
            mWindowManager.removeViewImmediate(mEpgForm.getView());
            isViewAdded = false;
            isEpgShowing = false;
        } catch (Exception ex) {
            Log.d(TAG, "removeEpgFormView error!");
            ex.printStackTrace();
        }
    }

    public boolean isEpgShowing() {
        return isEpgShowing;
    }

    public synchronized void showEpg() {
        if(isDisposed) {
            Log.w(TAG, "showEpg on disposed!");
            return;
        }
        Log.d(TAG, "showEpg isEpgShowing:" + isEpgShowing);
        if (!isEpgShowing) {
            try {
                // The panel stays hidden while any column's adapter is empty.
                if (!mEpgForm.canShow()) {
                    Log.w(TAG, "mEpgForm can not show");
                    return;
                }
                if (mPlaylistShowListener != null) {
                    mPlaylistShowListener.beforeShow();
                }
                stopSoundModeAnimate();
                // Selections are restored and the idle timer started before the view is attached.
                mEpgForm.beforeShow();
                if (isViewAdded) {
                    Log.e(TAG, "showEpg isViewAdded==true");
                }
                mWindowManager.addView(mEpgForm.getView(), wParamsEpg);
                isViewAdded = true;
                isEpgShowing = true;
                // Focus moves to the position manager so that key presses reach the panel and
                // restart its idle timer.
                mEpgForm.getView().findViewById(R.id.playlist_positionManager).requestFocus();
                if (mPlaylistShowListener != null) {
                    mPlaylistShowListener.afterShow();
                }
            } catch (Exception ex) {
                Log.d(TAG, "showEpg error!");
                ex.printStackTrace();
            }
        }
    }

    public synchronized void hideEpg() {
        Log.d(TAG, "hideEpg isEpgShowing:" + isEpgShowing);
        if (isEpgShowing) {
            // The flag is cleared first; the view is removed only if it was actually added.
            isEpgShowing = false;
            hideEpgImmediately();
        }
        // Runs on every call, even when the panel was not showing.
        startSoundModeAnimate();
    }

    public interface PlaylistShowListener {
        void beforeShow();
        void afterShow();
    }

    CascadeListForm.FormHideListener mFormHideListener = new CascadeListForm.FormHideListener() {
        @Override
        public void hideEpgForm() {
            hideEpg();
        }
    };

    public void setOnPlaylistClickListener(CascadeListForm.PlaylistClickListener listener) {
        this.mOnPlaylistClickListener = listener;
    }

    public void destroy() {
        if (mEpgForm != null) {
            // Clears the form's pending messages before the windows are removed.
            mEpgForm.onDestroy();
        }
        hideAll();
        hideMenuLayout();
        hideSoundModeTip();
    }

    public void hideAll() {
        // Hides the base controls without the flag-driven path, then removes the panel view if it
        // is attached.
        super.hide(false);
        hideEpgImmediately();
    }

    private void hideEpgImmediately() {
        if (!isViewAdded) {
            return;
        }
        removeEpgFormView();
    }

    public void setPlaylistShowListener(PlaylistShowListener mPlaylistShowListener) {
        this.mPlaylistShowListener = mPlaylistShowListener;
    }
}
