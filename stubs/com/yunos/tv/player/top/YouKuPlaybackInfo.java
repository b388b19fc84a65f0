/*
 * Plain stand-in of the outside media player library's source-7 playback request ("uri",
 * "filed_id", "position", "definition", tokens, ...).
 */
package com.yunos.tv.player.top;

public class YouKuPlaybackInfo extends PlaybackInfo {
}
