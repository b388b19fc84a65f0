/*
 * Small working replacement of the outside TV widget toolkit's capsule bar, built on Android's own
 * widgets. The capsules take the focus through Android's focus system; the bar remembers the
 * selected capsule, reports capsules gaining and losing focus to its ItemSelectedListener, reports
 * the focus entering and leaving the bar to its own OnFocusChangeListener (as if the bar held the
 * focus), and, with auto search off, sends a D-pad move that would leave the bar to the bar's
 * nextFocus id for that side (its own id keeps the focus in the bar).
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.yunos.tv.app.widget.focus.listener.ItemSelectedListener;
import com.yunos.tv.app.widget.focus.params.Params;

public class CapsuleControlLinearLayout extends LinearLayout {

    private final Params mParams = new Params();
    private boolean mAnimateFromLeft = true;
    private boolean mAnimateFromUp = true;
    private boolean mAnimateFromRight = true;
    private boolean mAnimateFromDown = true;
    private View mSelectedView;
    private ItemSelectedListener mItemSelectedListener;

    private final ChildFocusTracker mTracker = new ChildFocusTracker(this) {
        @Override
        void onChildFocusChanged(View oldChild, View newChild) {
            onSelectionMoved(oldChild, newChild);
        }
    };

    public CapsuleControlLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Params getParams() {
        return mParams;
    }

    /**
     * Whether the focus frame slides into the bar when the focus comes from the left, above, the
     * right or below; false makes it jump there.
     */
    public void setAnimateWhenGainFocus(boolean fromLeft, boolean fromUp, boolean fromRight, boolean fromDown) {
        mAnimateFromLeft = fromLeft;
        mAnimateFromUp = fromUp;
        mAnimateFromRight = fromRight;
        mAnimateFromDown = fromDown;
    }

    /** The capsule that is selected first and takes the focus when the bar is asked for focus. */
    public void setFirstSelectedView(View view) {
        mSelectedView = view;
    }

    public View getSelectedView() {
        return mSelectedView;
    }

    public void setOnItemSelectedListener(ItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mTracker.attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        mTracker.detach();
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (mSelectedView != null && mSelectedView.getParent() == this
                && mSelectedView.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View next = super.focusSearch(focused, direction);
        if (isAutoSearch() || (next != null && isInside(next))) {
            return next;
        }
        int id;
        switch (direction) {
            case FOCUS_LEFT:
                id = getNextFocusLeftId();
                break;
            case FOCUS_UP:
                id = getNextFocusUpId();
                break;
            case FOCUS_RIGHT:
                id = getNextFocusRightId();
                break;
            case FOCUS_DOWN:
                id = getNextFocusDownId();
                break;
            default:
                id = NO_ID;
                break;
        }
        if (id == NO_ID) {
            return next;
        }
        if (id == getId()) {
            return focused;
        }
        View target = getRootView().findViewById(id);
        return target != null ? target : next;
    }

    /** Used by FocusRootView when the focus enters the bar, going from one rectangle to the other. */
    boolean animatesGainFocus(Rect from, Rect to) {
        int dx = to.centerX() - from.centerX();
        int dy = to.centerY() - from.centerY();
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx > 0 ? mAnimateFromLeft : mAnimateFromRight;
        }
        return dy > 0 ? mAnimateFromUp : mAnimateFromDown;
    }

    private boolean isInside(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent == this) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    private void onSelectionMoved(View oldChild, View newChild) {
        if (newChild != null) {
            mSelectedView = newChild;
        }
        if (mItemSelectedListener != null) {
            if (oldChild != null) {
                mItemSelectedListener.onItemSelected(oldChild, indexOfChild(oldChild), false, this);
            }
            if (newChild != null) {
                mItemSelectedListener.onItemSelected(newChild, indexOfChild(newChild), true, this);
            }
        }
        OnFocusChangeListener listener = getOnFocusChangeListener();
        if (listener != null && (oldChild == null) != (newChild == null)) {
            listener.onFocusChange(this, newChild != null);
        }
    }
}
