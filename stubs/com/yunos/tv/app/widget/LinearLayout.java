/*
 * Small working replacement of the outside TV widget toolkit's focus LinearLayout, built on
 * Android's own LinearLayout: it can ask FocusRootView to draw the focus frame behind the focused
 * view inside it instead of over it.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {

    private boolean mFocusBackground;
    private boolean mAutoSearch = true;

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true: when this view or a view inside it has the focus, the frame is drawn behind the views. */
    public void setFocusBackground(boolean focusBackground) {
        mFocusBackground = focusBackground;
    }

    boolean isFocusBackground() {
        return mFocusBackground;
    }

    /** false: a move out of a focus bar goes to the bar's nextFocus id for that side, if set. */
    public void setAutoSearch(boolean autoSearch) {
        mAutoSearch = autoSearch;
    }

    boolean isAutoSearch() {
        return mAutoSearch;
    }
}
