/*
 * Small working replacement of the outside TV widget toolkit's capsule button, built on Android's own
 * LinearLayout: a button whose width animates between its short (source) width and its full content
 * width. It is "finished" when no such animation is pending or running.
 */
package com.yunos.tv.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CapsuleLinearLayout extends LinearLayout {

    private static final long RESIZE_MS = 200;

    private boolean mCanExpand = true;
    private boolean mExpand;
    private boolean mCapsuleFinished = true;
    private int mSrcWidth = -1;
    private ValueAnimator mAnimator;

    private final Runnable mResize = new Runnable() {
        @Override
        public void run() {
            resize();
        }
    };

    public CapsuleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canExpand() {
        return mCanExpand;
    }

    public void setCanExpand(boolean canExpand) {
        mCanExpand = canExpand;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public boolean isCapsuleFinished() {
        return mCapsuleFinished;
    }

    /** The short width; a collapsed capsule takes it at once. */
    public void setSrcWidth(int width) {
        mSrcWidth = width;
        if (!mExpand) {
            applyWidth(width);
        }
    }

    public void expandDelayed(int delayMs) {
        if (mCanExpand) {
            startResize(true, delayMs);
        }
    }

    public void collipseDelayed(int delayMs) {
        startResize(false, delayMs);
    }

    private void startResize(boolean expand, int delayMs) {
        removeCallbacks(mResize);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mExpand = expand;
        mCapsuleFinished = false;
        postDelayed(mResize, delayMs);
    }

    private void resize() {
        if (mSrcWidth < 0) {
            mSrcWidth = getWidth();
        }
        int to = mSrcWidth;
        if (mExpand) {
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            to = getMeasuredWidth();
        }
        mAnimator = ValueAnimator.ofInt(getWidth(), to);
        mAnimator.setDuration(RESIZE_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyWidth((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCapsuleFinished = true;
            }
        });
        mAnimator.start();
    }

    private void applyWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            setLayoutParams(params);
        }
    }
}
