/*
 * Small working replacement of the outside TV widget toolkit's focus-frame source, built on
 * Android's own widgets: a focusable item that tells where the focus frame goes around it.
 */
package com.yunos.tv.app.widget.focus.listener;

import com.yunos.tv.app.widget.focus.params.FocusRectParams;

public interface FocusListener {

    /** The rectangle of the focus frame, in the item's own coordinates. */
    FocusRectParams getFocusParams();
}
