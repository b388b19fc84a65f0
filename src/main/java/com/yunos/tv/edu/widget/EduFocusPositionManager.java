package com.yunos.tv.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.yunos.tv.app.widget.FocusRootView;

/**
 * A focus root that also tells a listener of each key pressed inside it, for example to keep a
 * dialog open while the user works in it.
 */
public class EduFocusPositionManager extends FocusRootView {

    /**
     * The listener cannot consume keys; every key still goes on to the focus root.
     */
    public interface KeyDownListener {
        void onKeyDown();
    }

    private KeyDownListener mKeyDownListener;
    /**
     * Kept as set; nothing in this class reads it.
     */
    private int mFocusMode;

    public EduFocusPositionManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyDownListener(KeyDownListener listener) {
        mKeyDownListener = listener;
    }

    /** How the selector is placed: 0 fixed at its drawable, 1 following the focus. */
    public void setFocusMode(int focusMode) {
        mFocusMode = focusMode;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only down events fire the listener, so one press counts once. A held key fires again
        // with each repeated down event.
        if (event.getAction() == KeyEvent.ACTION_DOWN && mKeyDownListener != null) {
            mKeyDownListener.onKeyDown();
        }
        return super.dispatchKeyEvent(event);
    }
}
