/*
 * Small working replacement of the outside playback library's player tracking record: what one
 * playback reports (ids, source, flags and the page's own properties).
 */
package com.yunos.tv.playvideo.entity;

import java.util.HashMap;

public class MTopPlayerTrackInfo {

    public HashMap<String, String> customProps = new HashMap<String, String>();

    public String videoId;
    public String albumID;
    public String showId;
    public String videoName;
    public String categoryID;
    public String programType;
    public String from;
    public String from_out;
    public String from_self;
    public String ykvid;
    public String channel_Id;
    public String scm_id;
    public String pp;
    public String pt;
    public String duration;
    public String video_all_time;
    public String provider;
    public String packageName;
    public String dnsAddress;
    public int order;
    public int eventID;
    public int versionCode;
    public boolean trial;
    public boolean isLive;
    public boolean is_ad_play;
    public boolean isSoundMode;
    public boolean isSingleLoog;

    @Override
    public String toString() {
        return "videoId=" + videoId + " albumID=" + albumID + " showId=" + showId + " from=" + from
                + " trial=" + trial + " props=" + customProps;
    }
}
