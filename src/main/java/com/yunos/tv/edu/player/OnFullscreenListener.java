package com.yunos.tv.edu.player;

/**
 * Hears a video manager enter and leave full screen.
 */
public interface OnFullscreenListener {

    /**
     * Called on entering full screen; paired with onUnFullscreen on leaving.
     */
    void onFullscreen();

    void onUnFullscreen();
}
