/*
 * Small working replacement of the outside playback library's build configuration: this build is
 * not the regional variant that sends the program id with each stream request.
 */
package com.yunos.playvideo.entity;

public class Config {

    public static boolean IsHunan = false;
}
