/*
 * Plain stand-in of the outside media player library's ad request parameters. This build shows no
 * ads, so no one builds them (BaseVideoManager.generateAdParams answers null).
 */
package com.yunos.tv.player.top;

public class YkAdTopParams {
}
