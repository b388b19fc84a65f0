/*
 * Small working replacement of the outside TV widget toolkit's alpha parameters, built on Android's
 * own widgets: over how many frames the focus frame fades in when it appears.
 */
package com.yunos.tv.app.widget.focus.params;

public class AlphaParams {

    private int mFrameRate;

    /** Number of frames the fade-in takes; 0 shows the frame at once. */
    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public int getFrameRate() {
        return mFrameRate;
    }
}
