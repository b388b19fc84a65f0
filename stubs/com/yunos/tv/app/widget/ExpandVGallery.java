/*
 * Small working replacement of the outside TV widget toolkit's vertical expanding gallery, built on
 * Android's own widgets: a SelectionAdapterView down the screen. It stacks its adapter's views from
 * the top, holds the focus itself and moves a selected position with the D-pad up and down keys,
 * scrolling smoothly (over the set duration, a held key over the fling frame count) to keep the
 * selected item inside the set intervals; it reports the selection, clicks and scrolling as
 * SelectionAdapterView says. The toolkit's expanding is turned off by every caller and is not part
 * of this replacement.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.app.widget.style.inflater.ViewAttribute;

public class ExpandVGallery extends SelectionAdapterView {

    public ExpandVGallery(Context context) {
        this(context, null, null);
    }

    public ExpandVGallery(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public ExpandVGallery(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, null);
    }

    public ExpandVGallery(Context context, AttributeSet attrs, ViewAttribute viewAttribute) {
        super(context, attrs, viewAttribute, true);
    }

    public ExpandVGallery(Context context, AttributeSet attrs, ViewAttribute viewAttribute, boolean recursion) {
        this(context, attrs, viewAttribute);
    }

    /** true: a refill hands each position's old view back to the adapter to reuse. */
    public void setRecycleByPosition(boolean recycleByPosition) {
        setRecycle(recycleByPosition);
    }

    /** Space kept between the selected item and the top and bottom edges when scrolling to it. */
    public void setInterval(int top, int bottom) {
        setIntervals(top, bottom);
    }

    /** Milliseconds a move of the selection scrolls for. */
    public void setDuration(int durationMs) {
        setMoveDuration(durationMs);
    }

    /** Frames a move made by a held key scrolls for; 0 jumps at once. */
    public void setFlingScrollFrameCount(int frameCount) {
        setFlingFrames(frameCount);
    }

    /**
     * The toolkit's overscroll spring (with its reach setMaxOffset and its way back setResetDelayed
     * and setResetDuration): this replacement stops at the target without overshooting, so these
     * settings are not kept.
     */
    public void setSpring(boolean spring) {
    }

    public void setMaxOffset(int maxOffset) {
    }

    public void setResetDelayed(int delayMs) {
    }

    public void setResetDuration(int durationMs) {
    }

    /** The toolkit's expanding, which every caller turns off; this replacement never expands. */
    public void setEnableExpand(boolean enable) {
    }

    public void setCollipseWhenLostFocus(boolean collapse) {
    }

    public void expand() {
    }
}
