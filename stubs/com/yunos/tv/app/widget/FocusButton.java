/*
 * Small working replacement of the outside TV widget toolkit's focus button, built on Android's own
 * Button: it takes the focus with the D-pad and clicks on CENTER or ENTER.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FocusButton extends Button {

    public FocusButton(Context context) {
        this(context, null);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }
}
