/*
 * Part of the small working replacement of the outside TV widget toolkit, built on Android's own
 * Scroller: moves a view's content (its scroll position) to a target over a given time, one step
 * per animation frame, and reports the move starting and ending.
 */
package com.yunos.tv.app.widget;

import android.view.View;
import android.widget.Scroller;

abstract class SmoothScroller {

    private final View mView;
    private final Scroller mScroller;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    SmoothScroller(View view) {
        mView = view;
        mScroller = new Scroller(view.getContext());
    }

    /** Moves the content to (x, y) over durationMs; 0 or less moves it at once, with no report. */
    void scrollTo(int x, int y, int durationMs) {
        boolean wasRunning = !mScroller.isFinished();
        mView.removeCallbacks(mStep);
        mScroller.abortAnimation();
        if (durationMs <= 0) {
            mView.scrollTo(x, y);
            if (wasRunning) {
                onScrollStateChanged(false);
            }
            return;
        }
        int fromX = mView.getScrollX();
        int fromY = mView.getScrollY();
        mScroller.startScroll(fromX, fromY, x - fromX, y - fromY, durationMs);
        if (!wasRunning) {
            onScrollStateChanged(true);
        }
        mView.postOnAnimation(mStep);
    }

    boolean isFinished() {
        return mScroller.isFinished();
    }

    /** Where the content is going: the target of the running move, else where it is. */
    int getFinalX() {
        return mScroller.isFinished() ? mView.getScrollX() : mScroller.getFinalX();
    }

    int getFinalY() {
        return mScroller.isFinished() ? mView.getScrollY() : mScroller.getFinalY();
    }

    /** Ends a running move at its target at once; called when the view leaves the window. */
    void finish() {
        if (mScroller.isFinished()) {
            return;
        }
        mView.removeCallbacks(mStep);
        mScroller.abortAnimation();
        mView.scrollTo(mScroller.getFinalX(), mScroller.getFinalY());
        onScrollStateChanged(false);
    }

    private void step() {
        if (mScroller.computeScrollOffset()) {
            mView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            if (!mScroller.isFinished()) {
                mView.postOnAnimation(mStep);
                return;
            }
        }
        onScrollStateChanged(false);
    }

    /** moving: true when a move starts, false when it has ended (isFinished() is then true). */
    abstract void onScrollStateChanged(boolean moving);
}
