/*
 * Small working replacement of the outside TV widget toolkit's selector callback, built on Android's
 * own widgets: FocusRootView calls it to paint the focus frame.
 */
package com.yunos.tv.app.widget.focus.listener;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface DrawListener {

    /**
     * Paints the focus frame around rect (in the canvas's coordinates) with the given opacity,
     * from 0 (invisible) to 1.
     */
    void draw(Canvas canvas, Rect rect, float alpha);
}
