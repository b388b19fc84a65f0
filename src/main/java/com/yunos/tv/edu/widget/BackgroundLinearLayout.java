package com.yunos.tv.edu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row whose background changes with the state of the card it sits in.
 */
public class BackgroundLinearLayout extends LinearLayout {

    /**
     * The two-argument constructor lets layouts inflate this view.
     */
    public BackgroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null drawable removes the background.
     */
    public void setBg(Drawable drawable) {
        setBackground(drawable);
    }
}
