/*
 * Small working replacement of the outside playback library's play types. The order keeps
 * ordinal() equal to the server's show type (0 news, 1 movie, 3 series, 4 variety); 2 is unused.
 */
package com.yunos.tv.playvideo.def;

public enum VideoPlayType {
    zixun, dianying, unused, dianshiju, zongyi, none
}
