/*
 * Adds no behaviour to MarqueeTextView; its one constructor, taking a context and attributes, lets
 * layouts inflate it.
 */
package com.yunos.tv.edu.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.app.widget.MarqueeTextView;

/**
 * The players' scrolling title text.
 */
public class YingshiMarqueeTextView extends MarqueeTextView {

    public YingshiMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
