/*
 * Small working replacement of the outside playback library's recommendation entry: a programme the
 * detail page recommends, as the server lists it in a program's "recommendList".
 */
package com.yunos.tv.playvideo.entity.extra;

public class RecommendInfo {
    public String programId;
    public String name;
    public String picUrl;
    /** The rating shown on the card ("" or null for none). */
    public String score;
    /** The corner label ("" or null for none). */
    public String tip;
}
