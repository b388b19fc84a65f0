package com.yunos.tv.edu.player;

/**
 * A list that can be used by touch as well as by the D-pad.
 */
public interface TouchModeListener {

    boolean isInTouchMode();

    /**
     * PlayerTouchHelper calls this only while isInTouchMode returns true.
     */
    void performItemOnClick(int position);
}
