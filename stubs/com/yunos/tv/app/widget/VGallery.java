/*
 * Small working replacement of the outside TV widget toolkit's gallery, built on Android's own
 * LinearLayout: a row of choice views the D-pad moves along through Android's focus system, with a
 * selected position (setSelection) that takes the focus when the row is asked for it or focus
 * moves in from outside.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class VGallery extends android.widget.LinearLayout {

    private int mSelection = -1;

    public VGallery(Context context) {
        this(context, null);
    }

    public VGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** The child at position becomes the selected one (and takes the focus if the row has it). */
    public void setSelection(int position) {
        mSelection = position;
        if (hasFocus() && position >= 0 && position < getChildCount()) {
            getChildAt(position).requestFocus();
        }
    }

    public int getSelectedItemPosition() {
        return mSelection;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (mSelection >= 0 && mSelection < getChildCount()
                && getChildAt(mSelection).requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /** Focus moving in from outside goes to the selected choice, if it can take it. */
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        int before = views.size();
        if (!hasFocus() && mSelection >= 0 && mSelection < getChildCount()) {
            getChildAt(mSelection).addFocusables(views, direction, focusableMode);
        }
        if (views.size() == before) {
            super.addFocusables(views, direction, focusableMode);
        }
    }
}
