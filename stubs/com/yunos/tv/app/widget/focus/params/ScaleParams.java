/*
 * Small working replacement of the outside TV widget toolkit's scale parameters, built on Android's
 * own widgets: how much a focused item grows and over how many frames.
 */
package com.yunos.tv.app.widget.focus.params;

public class ScaleParams {

    private float mScaleX = 1.1f;
    private float mScaleY = 1.1f;
    private int mFrameRate;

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
