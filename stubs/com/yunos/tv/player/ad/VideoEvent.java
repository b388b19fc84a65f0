/*
 * Plain stand-in of the outside media player library's playback events; this build plays no DRM
 * streams, so none is ever sent.
 */
package com.yunos.tv.player.ad;

public enum VideoEvent {
    DRM_MAKE_URL,
    DRM_PLAY
}
