package com.yunos.tv.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds a page's video view and the controls laid over it.
 */
public class ItemFrameLayout extends FrameLayout {

    /**
     * The inflation constructor; the frame adds no behaviour of its own.
     */
    public ItemFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
