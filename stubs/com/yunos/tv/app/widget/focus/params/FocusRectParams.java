/*
 * Small working replacement of the outside TV widget toolkit's focus-frame rectangle, built on
 * Android's own widgets: where the focus frame goes (a rectangle) and the point, as fractions of
 * its width and height, about which it scales (0.5, 0.5 is the centre).
 */
package com.yunos.tv.app.widget.focus.params;

import android.graphics.Rect;

public class FocusRectParams {

    private final Rect mFocusRect = new Rect();
    private float mCoefX = 0.5f;
    private float mCoefY = 0.5f;

    public FocusRectParams() {
    }

    public FocusRectParams(Rect rect, float coefX, float coefY) {
        set(rect, coefX, coefY);
    }

    public void set(Rect rect, float coefX, float coefY) {
        mFocusRect.set(rect);
        mCoefX = coefX;
        mCoefY = coefY;
    }

    public void copyFrom(FocusRectParams other) {
        set(other.mFocusRect, other.mCoefX, other.mCoefY);
    }

    /** The rectangle itself, not a copy: callers move it in place. */
    public Rect focusRect() {
        return mFocusRect;
    }

    /**
     * How the toolkit lines the frame up with the rectangle (gravity bits); this replacement's frame
     * always goes around the rectangle, so the setting is not kept.
     */
    public void setAlignment(int alignment) {
    }
}
