/*
 * Small working replacement of the outside TV widget toolkit's focus root, built on Android's own
 * widgets. Focus itself moves with the D-pad through Android's focus system; this view draws the
 * selector (focus frame, see FocusFrame) around the focused descendant. The frame can be hidden and
 * shown, and the root hands the focus to a chosen first view when the focus is requested for the
 * whole tree. It is its own position manager: refreshFocus redraws the frame where the focus is.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yunos.tv.app.widget.focus.listener.DrawListener;
import com.yunos.tv.app.widget.focus.params.Params;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;

public class FocusRootView extends FrameLayout {

    private final FocusFrame mFrame = new FocusFrame(this, new Params());
    private View mFirstSelectedView;
    private StyleLayoutInflater mStyleLayoutInflater;

    public FocusRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusRootView(Context context, AttributeSet attrs, StyleLayoutInflater inflater) {
        super(context, attrs);
        mStyleLayoutInflater = inflater;
    }

    /** needScale is the toolkit's own flag; this replacement builds the view the same way. */
    public FocusRootView(Context context, AttributeSet attrs, StyleLayoutInflater inflater, boolean needScale) {
        super(context, attrs);
        mStyleLayoutInflater = inflater;
    }

    /** The inflater that built the view; for a view built without one, a new one on its context. */
    public StyleLayoutInflater getStyleLayoutInflater() {
        if (mStyleLayoutInflater == null) {
            mStyleLayoutInflater = new StyleLayoutInflater(getContext());
        }
        return mStyleLayoutInflater;
    }

    /** The descendant whose key (its android:tag in these layouts) is key, or null. */
    public View findViewByKey(String key) {
        return findViewWithTag(key);
    }

    /** The page is going away; the root holds nothing to let go of. */
    public void onDestroy() {
    }

    public FocusRootView getPositionManager() {
        return this;
    }

    /** Draws the focus frame again around the focused view. */
    public void refreshFocus() {
        invalidate();
    }

    public void setSelector(DrawListener selector) {
        mFrame.setSelector(selector);
    }

    public DrawListener getSelector() {
        return mFrame.getSelector();
    }

    /** Hides the focus frame; the focus itself does not change. */
    public void focusHide() {
        mFrame.setFocusShown(false);
    }

    public void focusShow() {
        mFrame.setFocusShown(true);
    }

    /** The view that takes the focus when the focus is requested for this root. */
    public void setFirstSelectedView(View view) {
        mFirstSelectedView = view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFrame.attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        mFrame.detach();
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (mFirstSelectedView != null && mFirstSelectedView.isAttachedToWindow()
                && mFirstSelectedView.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mFrame.drawWith(canvas, () -> super.dispatchDraw(canvas));
    }
}
