/*
 * Small working replacement of the outside TV widget toolkit's scale parameters, built on Android's
 * own widgets: how much a focused item grows and over how many frames.
 */
package com.yunos.tv.app.widget.focus.params;

import android.view.animation.Interpolator;

public class ScaleParams {

    /** Length of one animation frame, for settings given in milliseconds. */
    private static final long FRAME_MS = 16;

    private float mScaleX = 1.1f;
    private float mScaleY = 1.1f;
    private int mFrameRate;

    public ScaleParams() {
    }

    /**
     * The toolkit's full form: the factors a focused item grows to and how long it takes (in
     * milliseconds, kept as a frame count). The toolkit's further settings (easing curves, a flag,
     * two more timings and a second pair of factors) have no counterpart in this replacement, which
     * scales along a straight line, and are not kept.
     */
    public ScaleParams(float scaleX, float scaleY, long durationMs, Interpolator interpolator,
            boolean flag, long durationMs2, Interpolator interpolator2,
            long durationMs3, float scaleX2, float scaleY2, Interpolator interpolator3) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        mFrameRate = (int) (durationMs / FRAME_MS);
    }

    /**
     * The first argument is the toolkit's scale type; callers pass 1 (scale by the given factors),
     * the only kind this replacement has, so it is not read.
     */
    public void setScale(int type, float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    /** Number of frames the scale animation takes; 0 scales at once. */
    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public int getFrameRate() {
        return mFrameRate;
    }
}
