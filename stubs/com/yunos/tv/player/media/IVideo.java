/*
 * Stand-in for the outside media player library (not rebuilt here): the video states a player walks
 * through, and the listener that hears them.
 */
package com.yunos.tv.player.media;

public interface IVideo {

    int STATE_ERROR = -1;
    int STATE_IDLE = 0;
    int STATE_PREPARING = 1;
    int STATE_PREPARED = 2;
    int STATE_PLAYING = 3;
    int STATE_PAUSED = 4;
    int STATE_PLAYBACK_COMPLETED = 5;

    interface VideoStateChangeListener {
        void onStateChange(int what);
    }
}
