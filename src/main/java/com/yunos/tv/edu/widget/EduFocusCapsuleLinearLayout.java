package com.yunos.tv.edu.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.app.widget.CapsuleLinearLayout;

/**
 * The capsule button of the app's top control bar, inflated from layouts. Expanding, collapsing
 * and the focus background come from the widget CapsuleLinearLayout.
 */
public class EduFocusCapsuleLinearLayout extends CapsuleLinearLayout {

    /**
     * Only the inflation constructor exists, so this view is built from layouts only.
     */
    public EduFocusCapsuleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
