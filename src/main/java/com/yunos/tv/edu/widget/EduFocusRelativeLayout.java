package com.yunos.tv.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yunos.tv.app.widget.RelativeLayout;

/**
 * A focus layout of cards; after cards were shown or hidden, notifyLayoutChanged lays it out again
 * and moves the focus off a card that no longer shows.
 */
public class EduFocusRelativeLayout extends RelativeLayout {

    public EduFocusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Layout is requested first, and then the focus is checked. A card hidden just now reports
     * false from isShown at once.
     */
    public void notifyLayoutChanged() {
        requestLayout();
        View focused = findFocus();
        // isShown is false when the card or any ancestor is hidden, so the focus leaves a card
        // inside a hidden group too.
        if (focused != null && !focused.isShown()) {
            // Asking the layout for focus lets the focus root move it to a card that shows.
            requestFocus();
        }
    }
}
