/*
 * Plain stand-in of the outside media player library's source-0 playback request ("filed_id",
 * "position", "definition", "name", ...).
 */
package com.yunos.tv.player.data;

import com.yunos.tv.player.top.PlaybackInfo;

public class TaoTvPlaybackInfo extends PlaybackInfo {
}
