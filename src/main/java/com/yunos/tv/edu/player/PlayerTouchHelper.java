package com.yunos.tv.edu.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch support for TV views that are built for the D-pad: a tap focuses the view and clicks it.
 */
public class PlayerTouchHelper {

    public static boolean processOnTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            v.requestFocus();
            return v.performClick();
        }
        // Events other than the release are still consumed, so the view keeps the gesture until
        // ACTION_UP clicks it.
        return true;
    }

    /** A click on a list's item: in touch mode it acts on the item at once. */
    public static void processOnClick(int position, TouchModeListener listener) {
        if (listener != null && listener.isInTouchMode()) {
            listener.performItemOnClick(position);
        }
    }
}
