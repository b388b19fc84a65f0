/*
 * Part of the small working replacement of the outside TV widget toolkit, built on Android's own
 * widgets: the focus frame that a focus root (FocusRootView, or a RelativeLayout given a selector)
 * draws around its focused descendant. The frame follows the view when it scales or moves, slides
 * to a newly focused view over the focus frame count of that view's container and fades in over its
 * alpha frame count when it appears. For a focused list that moves its own selection (ExpandVGallery,
 * HListView) it goes around the selected item.
 */
package com.yunos.tv.app.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;

import com.yunos.tv.app.widget.focus.listener.DrawListener;
import com.yunos.tv.app.widget.focus.params.Params;

class FocusFrame {

    private static final long FRAME_MS = 16;

    private final ViewGroup mHost;
    /** Frame settings for focused views that are in no focus container inside the host. */
    private final Params mDefaultParams;
    private DrawListener mSelector;
    private boolean mFocusShown = true;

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

    FocusFrame(ViewGroup host, Params defaultParams) {
        mHost = host;
        mDefaultParams = defaultParams;
    }

    void setSelector(DrawListener selector) {
        mSelector = selector;
        mHost.invalidate();
    }

    DrawListener getSelector() {
        return mSelector;
    }

    void setFocusShown(boolean shown) {
        mFocusShown = shown;
        mHost.invalidate();
    }

    /** Called from the host's onAttachedToWindow. */
    void attach() {
        mHost.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    /** Called from the host's onDetachedFromWindow. */
    void detach() {
        mHost.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
    }

    /** Draws the host's children with drawChildren, and the frame behind or over them. */
    void drawWith(Canvas canvas, Runnable drawChildren) {
        boolean behind = mFrameView != null && isFocusBackground(mFrameView);
        if (behind) {
            draw(canvas);
        }
        drawChildren.run();
        if (!behind) {
            draw(canvas);
        }
    }

    /** Runs before each draw: finds where the frame has to be and starts a slide or fade. */
    private void updateFrame() {
        View focused = mFocusShown && mSelector != null ? mHost.findFocus() : null;
        if (focused instanceof SelectionAdapterView
                && ((SelectionAdapterView) focused).getSelectedView() != null) {
            // A gallery or list holds the focus itself; the frame goes around its selected item.
            focused = ((SelectionAdapterView) focused).getSelectedView();
        }
        if (focused == null || !getFrameRect(focused, mTmpRect)) {
            if (mFrameView != null) {
                mFrameView = null;
                mFrameContainer = null;
                mHost.invalidate();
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
            mHost.invalidate();
        } else if (focused != mFrameView) {
            currentRect(now, mFromRect);
            mTargetRect.set(mTmpRect);
            mMoveStart = now;
            mMoveMs = params.getFocusParams().getFrameRate() * FRAME_MS;
            if (container != mFrameContainer && container instanceof CapsuleControlLinearLayout
                    && !((CapsuleControlLinearLayout) container).animatesGainFocus(mFromRect, mTargetRect)) {
                mMoveMs = 0;
            }
            mHost.invalidate();
        } else if (!mTmpRect.equals(mTargetRect)) {
            // The same view scaled, moved or scrolled: a running slide heads for the new place,
            // otherwise the frame follows at once.
            if (now >= mMoveStart + mMoveMs) {
                mFromRect.set(mTmpRect);
            }
            mTargetRect.set(mTmpRect);
            mHost.invalidate();
        }
        mFrameView = focused;
        mFrameContainer = container;
    }

    /** Where the sliding frame is at the given time. */
    private void currentRect(long now, Rect out) {
        float fraction = mMoveMs <= 0 ? 1f : Math.min(1f, (float) (now - mMoveStart) / mMoveMs);
        out.set(mFromRect.left + Math.round((mTargetRect.left - mFromRect.left) * fraction),
                mFromRect.top + Math.round((mTargetRect.top - mFromRect.top) * fraction),
                mFromRect.right + Math.round((mTargetRect.right - mFromRect.right) * fraction),
                mFromRect.bottom + Math.round((mTargetRect.bottom - mFromRect.bottom) * fraction));
    }

    private void draw(Canvas canvas) {
        if (mFrameView == null || mSelector == null) {
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        currentRect(now, mDrawRect);
        float alpha = mFadeMs <= 0 ? 1f : Math.min(1f, (float) (now - mFadeStart) / mFadeMs);
        mSelector.draw(canvas, mDrawRect, alpha);
        if (now < mMoveStart + mMoveMs || now < mFadeStart + mFadeMs) {
            mHost.postInvalidateOnAnimation();
        }
    }

    /**
     * The rectangle of view in the host's coordinates, with its scale and other transforms applied
     * and widened by its manual padding. False if view is not inside the host.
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
        while (current != mHost) {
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

    /** The nearest focus container above view inside the host: a widget RelativeLayout or capsule bar. */
    private View containerOf(View view) {
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != mHost) {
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

    /** True if view, a view above it or the host asked for the frame to be drawn behind the content. */
    private boolean isFocusBackground(View view) {
        while (view != null) {
            if (view instanceof LinearLayout && ((LinearLayout) view).isFocusBackground()
                    || view instanceof RelativeLayout && ((RelativeLayout) view).isFocusBackground()
                    || view instanceof SelectionAdapterView
                    && ((SelectionAdapterView) view).isFocusBackground()) {
                return true;
            }
            if (view == mHost) {
                return false;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return false;
    }
}
