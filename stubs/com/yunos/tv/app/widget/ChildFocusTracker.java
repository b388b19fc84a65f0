/*
 * Part of the small working replacement of the outside TV widget toolkit, built on Android's own
 * widgets: follows, through Android's global focus changes, which direct child of a container holds
 * the focus, so that the toolkit's containers can report selection without owning the focus.
 */
package com.yunos.tv.app.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

abstract class ChildFocusTracker implements ViewTreeObserver.OnGlobalFocusChangeListener {

    private final ViewGroup mGroup;
    private View mFocusedChild;

    ChildFocusTracker(ViewGroup group) {
        mGroup = group;
    }

    /** Called from the container's onAttachedToWindow. */
    void attach() {
        mGroup.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    /** Called from the container's onDetachedFromWindow. */
    void detach() {
        mGroup.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        mFocusedChild = null;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        View child = directChildOf(newFocus);
        if (child != mFocusedChild) {
            View oldChild = mFocusedChild;
            mFocusedChild = child;
            onChildFocusChanged(oldChild, child);
        }
    }

    private View directChildOf(View view) {
        while (view != null) {
            ViewParent parent = view.getParent();
            if (parent == mGroup) {
                return view;
            }
            view = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    /** oldChild lost the focus (null if none of the children had it), newChild gained it (or null). */
    abstract void onChildFocusChanged(View oldChild, View newChild);
}
