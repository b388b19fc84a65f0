/*
 * Small working replacement of the outside TV widget toolkit's flipping grid, built on Android's own
 * widgets: a SelectionAdapterView down the screen, one item to a row (the toolkit's columns and
 * page flipping are not part of this replacement). It holds the focus itself, moves a selected
 * position with the D-pad up and down keys, and reports the selection, clicks (OK on the selected
 * item) and scrolling as SelectionAdapterView says; a touched item reports its click through
 * performItemClick.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.app.widget.style.inflater.ViewAttribute;

public class FlipGridView extends SelectionAdapterView {

    private static final int MOVE_MS = 200;

    public FlipGridView(Context context) {
        this(context, null, null);
    }

    public FlipGridView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public FlipGridView(Context context, AttributeSet attrs, ViewAttribute viewAttribute) {
        super(context, attrs, viewAttribute, true);
        setRecycle(true);
        setMoveDuration(MOVE_MS);
    }
}
