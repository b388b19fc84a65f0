/*
 * Small working replacement of the outside TV widget toolkit's focus parameters, built on Android's
 * own widgets: the animation settings a focus container hands to its focused child (scale) and to
 * the focus frame drawn by FocusRootView (move and fade-in).
 */
package com.yunos.tv.app.widget.focus.params;

public class Params {

    private final ScaleParams mScaleParams = new ScaleParams();
    private final FocusParams mFocusParams = new FocusParams();
    private final AlphaParams mAlphaParams = new AlphaParams();

    public ScaleParams getScaleParams() {
        return mScaleParams;
    }

    public FocusParams getFocusParams() {
        return mFocusParams;
    }

    public AlphaParams getAlphaParams() {
        return mAlphaParams;
    }
}
