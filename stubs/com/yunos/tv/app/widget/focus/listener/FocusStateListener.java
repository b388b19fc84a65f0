/*
 * Small working replacement of the outside TV widget toolkit's focus-state callback, built on
 * Android's own widgets: a focus container reports when focus starts moving to one of its children
 * and when the move (scale and frame animation) is over.
 */
package com.yunos.tv.app.widget.focus.listener;

import android.view.View;

public interface FocusStateListener {

    /** view is the child that gets focus, oldView the one that had it (or null). */
    void onFocusStart(View view, View oldView);

    /** view is the child that got focus, oldView the one that had it (or null). */
    void onFocusFinished(View view, View oldView);
}
