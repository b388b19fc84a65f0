/*
 * Small working replacement of the outside TV widget toolkit's item selection callback, built on
 * Android's own widgets: a focus container or list reports a child gaining or losing focus.
 */
package com.yunos.tv.app.widget.focus.listener;

import android.view.View;

public interface ItemSelectedListener {

    /**
     * view is the child, position its index in the container, selected whether it gained (true)
     * or lost (false) focus, and container the list or layout itself.
     */
    void onItemSelected(View view, int position, boolean selected, View container);
}
