package com.yunos.tv.edu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A focus panel that Back closes, through its back listener.
 */
public class EduFocusBackFrameLayout extends EduFocusFrameLayout {

    public EduFocusBackFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
