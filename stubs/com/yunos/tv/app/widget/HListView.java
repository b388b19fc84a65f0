/*
 * Small working replacement of the outside TV widget toolkit's horizontal list, built on Android's
 * own widgets: a SelectionAdapterView across the screen. It lays its adapter's views out side by
 * side from the left (refilled when the adapter reports a change, reusing the old views), holds the
 * focus itself and moves a selected position with the D-pad left and right keys, scrolling smoothly
 * to keep the selected item in view; it reports the selection, clicks and scrolling as
 * SelectionAdapterView says.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HListView extends SelectionAdapterView {

    private static final int MOVE_MS = 200;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs, null, false);
        setRecycle(true);
        setMoveDuration(MOVE_MS);
    }

    /** How far the list has scrolled from its start, in pixels; 0 at the start. */
    public int getLeftScrollDistance() {
        return getScrollX();
    }

    /** true while the list scrolls. */
    public boolean isScrolling() {
        return isMove();
    }
}
