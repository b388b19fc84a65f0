package com.yunos.tv.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yunos.tv.app.widget.RelativeLayout;

/**
 * The focus container of a grid that is rebuilt in place (the week schedule): on top of the widget
 * RelativeLayout it can drop the focus and the remembered first view before the children are
 * replaced, and lay the new children out afterwards.
 */
public class EduFocusScrollerRelativeLayout extends RelativeLayout {

    public EduFocusScrollerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the focus away from whichever child holds it. */
    public void forceClearFocus() {
        // Call before the children are removed, so focus is not left on a view that leaves the
        // tree.
        View focused = findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    /** Forgets the first selected view, which belonged to the children that were removed. */
    public void forceInitNode() {
        // Forgets the view so a focus request does not go back to a removed child.
        setFirstSelectedView(null);
    }

    /** Called after the children were rebuilt. */
    public void notifyLayoutChanged() {
        // The invalidate redraws the grid even when the new children keep the old bounds.
        requestLayout();
        invalidate();
    }
}
