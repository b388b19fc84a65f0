/*
 * Small working replacement of the outside TV widget toolkit's scroll callback, built on Android's
 * own widgets: a list or layout reports that its content starts or stops moving, and where it is.
 */
package com.yunos.tv.app.widget.focus.listener;

import android.view.ViewGroup;

public interface OnScrollListener {

    /** The content is still. */
    int SCROLL_STATE_IDLE = 0;
    /** The content moves by itself, toward a place the view chose (a smooth scroll). */
    int SCROLL_STATE_FLING = 2;

    /** view is the list or layout that scrolls; state is SCROLL_STATE_IDLE or SCROLL_STATE_FLING. */
    void onScrollStateChanged(ViewGroup view, int state);

    /**
     * Called as the content moves: first is the position of the first item shown, visible the
     * number of items shown and total the number of items.
     */
    void onScroll(ViewGroup view, int first, int visible, int total);
}
