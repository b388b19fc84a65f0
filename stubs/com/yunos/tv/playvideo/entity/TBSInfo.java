/*
 * Small replacement of the outside playback library's TBSInfo: the statistics source (from, from_act)
 * that one page hands to the next.
 */
package com.yunos.tv.playvideo.entity;

import java.io.Serializable;

public class TBSInfo implements Serializable {

    public static final String TBS_FROM = "from";
    public static final String TBS_FROM_ACT = "from_act";

    public String tbsFrom;
    public String tbsFromAct;
}
