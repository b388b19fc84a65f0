/*
 * Small working replacement of the outside TV widget toolkit's focus RelativeLayout, built on
 * Android's own widgets. Its children take the focus through Android's focus system; as a focus
 * container it scales the focused child (when scaling is on) and draws it above its siblings,
 * reports the focus moving between children to a FocusStateListener, hands the focus to a chosen
 * first view, and holds the animation settings FocusRootView uses for the focus frame. Given a
 * selector, it is a focus root itself and draws the focus frame (see FocusFrame) around its focused
 * descendant.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.yunos.tv.app.widget.focus.listener.DrawListener;
import com.yunos.tv.app.widget.focus.listener.FocusStateListener;
import com.yunos.tv.app.widget.focus.listener.ItemSelectedListener;
import com.yunos.tv.app.widget.focus.params.Params;
import com.yunos.tv.app.widget.focus.params.ScaleParams;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.app.widget.style.inflater.ViewAttribute;

public class RelativeLayout extends android.widget.RelativeLayout {

    private static final long FRAME_MS = 16;

    private final Params mParams = new Params();
    private final Rect mManualPadding = new Rect();
    private boolean mIsScale;
    private View mFirstSelectedView;
    private View mFocusedChild;
    private View mPreviousChild;
    private FocusStateListener mFocusStateListener;
    private final FocusFrame mFrame = new FocusFrame(this, mParams);
    private boolean mFocusBackground;
    private ItemSelectedListener mItemSelectedListener;

    private final ChildFocusTracker mTracker = new ChildFocusTracker(this) {
        @Override
        void onChildFocusChanged(View oldChild, View newChild) {
            onFocusMoved(oldChild, newChild);
        }
    };

    private final Runnable mFocusFinished = new Runnable() {
        @Override
        public void run() {
            if (mFocusStateListener != null && mFocusedChild != null) {
                mFocusStateListener.onFocusFinished(mFocusedChild, mPreviousChild);
            }
        }
    };

    public RelativeLayout(Context context) {
        super(context);
        setUpFocus();
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpFocus();
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpFocus();
    }

    public RelativeLayout(Context context, AttributeSet attrs, StyleLayoutInflater styleLayoutInflater) {
        super(context, attrs);
        setUpFocus();
    }

    public RelativeLayout(Context context, AttributeSet attrs, StyleLayoutInflater styleLayoutInflater,
            boolean isNotLoadById) {
        super(context, attrs);
        setUpFocus();
    }

    public RelativeLayout(Context context, AttributeSet attrs, ViewAttribute viewAttribute) {
        super(context, attrs);
        setUpFocus();
    }

    /** merge is the toolkit's own inflation flag; this replacement builds the view the same way. */
    public RelativeLayout(Context context, AttributeSet attrs, ViewAttribute viewAttribute, boolean merge) {
        super(context, attrs);
        setUpFocus();
    }

    private void setUpFocus() {
        // Lets getChildDrawingOrder draw the focused child last, above its scaled-over siblings.
        setChildrenDrawingOrderEnabled(true);
    }

    public Params getParams() {
        return mParams;
    }

    /** Extra space around this view for the focus frame when it is focused. */
    public Rect getManualPadding() {
        return mManualPadding;
    }

    /**
     * As a container: whether the focused child is scaled. As a child: whether it accepts being
     * scaled by its container.
     */
    public boolean isScale() {
        return mIsScale;
    }

    public void setIsScale(boolean isScale) {
        mIsScale = isScale;
    }

    /** Told when a child gains the focus (selected true) and when it loses it (false). */
    public void setOnItemSelectedListener(ItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    /**
     * false: the toolkit keeps the focus search inside the layout's own rules; this replacement
     * leaves the search to Android, so the setting is not kept.
     */
    public void setAutoSearch(boolean autoSearch) {
    }

    public void setOnFocusStateListener(FocusStateListener listener) {
        mFocusStateListener = listener;
    }

    /** The view that takes the focus when the focus is requested for this layout. */
    public void setFirstSelectedView(View view) {
        mFirstSelectedView = view;
    }

    /**
     * The view takes the focus now; if it cannot yet (the layout is not in a window), it takes it
     * when the focus is requested for this layout.
     */
    public void setSelectedView(View view) {
        mFirstSelectedView = view;
        view.requestFocus();
    }

    /** Makes this layout a focus root that draws the selector around its focused descendant. */
    public void setSelector(DrawListener selector) {
        mFrame.setSelector(selector);
    }

    /** true: when this view or a view inside it has the focus, the frame is drawn behind the views. */
    public void setFocusBackground(boolean focusBackground) {
        mFocusBackground = focusBackground;
    }

    boolean isFocusBackground() {
        return mFocusBackground;
    }

    /** The toolkit's focus mode and focus-back settings; this replacement has no use for them. */
    public void setFocusMode(int focusMode) {
    }

    public void setFocusBack(boolean focusBack) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mFrame.drawWith(canvas, () -> super.dispatchDraw(canvas));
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
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mTracker.attach();
        mFrame.attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        mTracker.detach();
        mFrame.detach();
        removeCallbacks(mFocusFinished);
        super.onDetachedFromWindow();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        int focused = mFocusedChild == null ? -1 : indexOfChild(mFocusedChild);
        if (focused < 0) {
            return drawingPosition;
        }
        if (drawingPosition == childCount - 1) {
            return focused;
        }
        return drawingPosition < focused ? drawingPosition : drawingPosition + 1;
    }

    private void onFocusMoved(View oldChild, View newChild) {
        mPreviousChild = oldChild;
        mFocusedChild = newChild;
        removeCallbacks(mFocusFinished);
        invalidate();
        ScaleParams scaleParams = mParams.getScaleParams();
        long scaleMs = scaleParams.getFrameRate() * FRAME_MS;
        if (oldChild != null && isScale()) {
            oldChild.animate().scaleX(1f).scaleY(1f).setDuration(scaleMs).start();
        }
        if (mItemSelectedListener != null && oldChild != null) {
            mItemSelectedListener.onItemSelected(oldChild, indexOfChild(oldChild), false, this);
        }
        if (newChild == null) {
            return;
        }
        if (mItemSelectedListener != null) {
            mItemSelectedListener.onItemSelected(newChild, indexOfChild(newChild), true, this);
        }
        if (isScale() && (!(newChild instanceof RelativeLayout) || ((RelativeLayout) newChild).isScale())) {
            // A widget RelativeLayout child brings its own scale factors, other children get ours.
            ScaleParams childParams = newChild instanceof RelativeLayout
                    ? ((RelativeLayout) newChild).getParams().getScaleParams() : scaleParams;
            newChild.animate().scaleX(childParams.getScaleX()).scaleY(childParams.getScaleY())
                    .setDuration(scaleMs).start();
        }
        if (mFocusStateListener != null) {
            mFocusStateListener.onFocusStart(newChild, oldChild);
            int frames = Math.max(scaleParams.getFrameRate(), mParams.getFocusParams().getFrameRate());
            postDelayed(mFocusFinished, frames * FRAME_MS);
        }
    }
}
