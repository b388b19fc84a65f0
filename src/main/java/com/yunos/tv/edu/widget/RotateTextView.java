package com.yunos.tv.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The label on a card's corner.
 */
public class RotateTextView extends TextView {

    /**
     * The inflation constructor; the label adds no behaviour to TextView.
     */
    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
