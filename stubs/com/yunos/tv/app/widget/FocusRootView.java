/*
 * Small working replacement of the outside TV widget toolkit's focus root, built on Android's own
 * widgets. Focus itself moves with the D-pad through Android's focus system; this view draws the
 * selector (focus frame) around the focused descendant. The frame follows the view when it scales
 * or moves, slides to a newly focused view over the focus frame count of that view's container and
 * fades in over its alpha frame count when it appears. It can be hidden and shown, and it hands
 * the focus to a chosen first view when the focus is requested for the whole tree.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.yunos.tv.app.widget.focus.listener.DrawListener;
import com.yunos.tv.app.widget.focus.params.Params;

public class FocusRootView extends FrameLayout {

    private static final long FRAME_MS = 16;

    private DrawListener mSelector;
    private boolean mFocusShown = true;
    private View mFirstSelectedView;

    /** Frame settings for focused views that are in no focus container. */
    private final Params mDefaultParams = new Params();

    /** The focused view the frame is drawn for, null while there is no frame. */
    private View mFrameView;
    private View mFrameContainer;
    /** The frame slides from mFromRect to mTargetRect between mMoveStart and mMoveStart + mMoveMs. */
    private final Rect mFromRect = new Rect();
    private final Rect mTargetRect = new Rect();
    private long mMoveStart;
    private long mMoveMs;
    private long mFadeStart;
    private long mFadeMs;
    private final Rect mDrawRect = new Rect();
    private final Rect mTmpRect = new Rect();
    private final RectF mTmpRectF = new RectF();

    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    updateFrame();
                    return true;
                }
            };

    public FocusRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelector(DrawListener selector) {
        mSelector = selector;
        invalidate();
    }

    public DrawListener getSelector() {
        return mSelector;
    }

    /** Hides the focus frame; the focus itself does not change. */
    public void focusHide() {
        mFocusShown = false;
        invalidate();
    }

    public void focusShow() {
        mFocusShown = true;
        invalidate();
    }

    /** The view that takes the focus when the focus is requested for this root. */
    public void setFirstSelectedView(View view) {
        mFirstSelectedView = view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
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
        boolean behind = mFrameView != null && isFocusBackground(mFrameView);
        if (behind) {
            drawFrame(canvas);
        }
        super.dispatchDraw(canvas);
        if (!behind) {
            drawFrame(canvas);
        }
    }

    /** Runs before each draw: finds where the frame has to be and starts a slide or fade. */
    private void updateFrame() {
        View focused = mFocusShown && mSelector != null ? findFocus() : null;
        if (focused == null || !getFrameRect(focused, mTmpRect)) {
            if (mFrameView != null) {
                mFrameView = null;
                mFrameContainer = null;
                invalidate();
            }
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        View container = containerOf(focused);
        Params params = paramsOf(container);
        if (mFrameView == null) {
            mFromRect.set(mTmpRect);
            mTargetRect.set(mTmpRect);
            mMoveMs = 0;
            mFadeStart = now;
            mFadeMs = params.getAlphaParams().getFrameRate() * FRAME_MS;
            invalidate();
        } else if (focused != mFrameView) {
            currentRect(now, mFromRect);
            mTargetRect.set(mTmpRect);
            mMoveStart = now;
            mMoveMs = params.getFocusParams().getFrameRate() * FRAME_MS;
            if (container != mFrameContainer && container instanceof CapsuleControlLinearLayout
                    && !((CapsuleControlLinearLayout) container).animatesGainFocus(mFromRect, mTargetRect)) {
                mMoveMs = 0;
            }
            invalidate();
        } else if (!mTmpRect.equals(mTargetRect)) {
            // The same view scaled, moved or scrolled: a running slide heads for the new place,
            // otherwise the frame follows at once.
            if (now >= mMoveStart + mMoveMs) {
                mFromRect.set(mTmpRect);
            }
            mTargetRect.set(mTmpRect);
            invalidate();
        }
        mFrameView = focused;
        mFrameContainer = container;
    }

    /** Where the sliding frame is at the given time. */
    private void currentRect(long now, Rect out) {
        float f = mMoveMs <= 0 ? 1f : Math.min(1f, (float) (now - mMoveStart) / mMoveMs);
        out.set(mFromRect.left + Math.round((mTargetRect.left - mFromRect.left) * f),
                mFromRect.top + Math.round((mTargetRect.top - mFromRect.top) * f),
                mFromRect.right + Math.round((mTargetRect.right - mFromRect.right) * f),
                mFromRect.bottom + Math.round((mTargetRect.bottom - mFromRect.bottom) * f));
    }

    private void drawFrame(Canvas canvas) {
        if (mFrameView == null || mSelector == null) {
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        currentRect(now, mDrawRect);
        float alpha = mFadeMs <= 0 ? 1f : Math.min(1f, (float) (now - mFadeStart) / mFadeMs);
        mSelector.draw(canvas, mDrawRect, alpha);
        if (now < mMoveStart + mMoveMs || now < mFadeStart + mFadeMs) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * The rectangle of view in this root's coordinates, with its scale and other transforms applied
     * and widened by its manual padding. False if view is not inside this root.
     */
    private boolean getFrameRect(View view, Rect out) {
        RectF rect = mTmpRectF;
        rect.set(0, 0, view.getWidth(), view.getHeight());
        if (view instanceof RelativeLayout) {
            Rect padding = ((RelativeLayout) view).getManualPadding();
            if (padding != null) {
                rect.left -= padding.left;
                rect.top -= padding.top;
                rect.right += padding.right;
                rect.bottom += padding.bottom;
            }
        }
        View current = view;
        while (current != this) {
            current.getMatrix().mapRect(rect);
            rect.offset(current.getLeft(), current.getTop());
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                return false;
            }
            current = (View) parent;
            rect.offset(-current.getScrollX(), -current.getScrollY());
        }
        rect.round(out);
        return true;
    }

    /** The nearest focus container above view: a widget RelativeLayout or capsule bar. */
    private View containerOf(View view) {
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != this) {
            if (parent instanceof RelativeLayout || parent instanceof CapsuleControlLinearLayout) {
                return (View) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    private Params paramsOf(View container) {
        if (container instanceof RelativeLayout) {
            return ((RelativeLayout) container).getParams();
        }
        if (container instanceof CapsuleControlLinearLayout) {
            return ((CapsuleControlLinearLayout) container).getParams();
        }
        return mDefaultParams;
    }

    /** True if view or a view above it asked for the frame to be drawn behind the content. */
    private boolean isFocusBackground(View view) {
        while (view != null && view != this) {
            if (view instanceof LinearLayout && ((LinearLayout) view).isFocusBackground()) {
                return true;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return false;
    }
}
