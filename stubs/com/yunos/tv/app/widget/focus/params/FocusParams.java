/*
 * Small working replacement of the outside TV widget toolkit's focus-move parameters, built on
 * Android's own widgets: over how many frames the focus frame slides to the newly focused item.
 */
package com.yunos.tv.app.widget.focus.params;

public class FocusParams {

    private int mFrameRate;

    public FocusParams() {
    }

    /**
     * The toolkit's full form (two scale steps, the frame count, an interpolator, a flag, an alpha
     * step and a second interpolator); this replacement keeps only the frame count.
     */
    public FocusParams(int scaleStep, int scaleStep2, int frameRate, Object interpolator, boolean flag,
            int alphaStep, Object interpolator2) {
        mFrameRate = frameRate;
    }

    /** Number of frames the focus frame takes to move; 0 moves it at once. */
    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public int getFrameRate() {
        return mFrameRate;
    }
}
