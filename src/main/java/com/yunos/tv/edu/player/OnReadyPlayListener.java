package com.yunos.tv.edu.player;

/**
 * Asked by a video manager before a loaded or sought video starts; the page answers false while it
 * should not play (for example while it is not in the foreground).
 */
public interface OnReadyPlayListener {

    /**
     * False holds playback; true lets the loaded or sought video start.
     */
    boolean shouldStart();
}
