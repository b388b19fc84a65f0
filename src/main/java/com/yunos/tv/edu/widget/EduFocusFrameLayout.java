package com.yunos.tv.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.yunos.tv.app.widget.FocusRootView;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;

/**
 * A focus root for a panel of its own: each key it dispatches goes to its key listener first, Back
 * goes to its back listener, and a chosen view takes the focus.
 */
public class EduFocusFrameLayout extends FocusRootView {

    public interface BackPressListener {
        void onBackPress();
    }

    /**
     * Without a back listener, Back is dispatched like any other key.
     */
    private BackPressListener mBackPressListener;
    private OnKeyListener mOnKeyListener;

    public EduFocusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EduFocusFrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater inflater) {
        super(context, attrs, inflater);
    }

    public EduFocusFrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater inflater, boolean needScale) {
        super(context, attrs, inflater, needScale);
    }

    public void setBackPressListener(BackPressListener listener) {
        mBackPressListener = listener;
    }

    /**
     * A copy is kept because View offers no getter for its key listener, and dispatch needs the
     * listener first.
     */
    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        super.setOnKeyListener(listener);
        mOnKeyListener = listener;
    }

    /** The view takes the focus now, and again whenever the focus is requested for this layout. */
    public void setSelectedView(View view) {
        // The view must not be null: it is asked for focus at once.
        setFirstSelectedView(view);
        view.requestFocus();
    }

    /**
     * After this, a focus request for the layout lets the focus root pick the view itself.
     */
    public void clearSelectedView() {
        setFirstSelectedView(null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key listener sees every key, down and up, before Back handling and before the
        // children. Returning true consumes the key.
        if (mOnKeyListener != null && mOnKeyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        // Back is consumed on both down and up so no child sees it. The listener runs only on up,
        // so one press closes once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mBackPressListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mBackPressListener.onBackPress();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
