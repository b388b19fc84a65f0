/*
 * Small working replacement of the outside playback library's episode record, decoded with Gson
 * from the server's program detail: the JSON keys are the field names.
 */
package com.yunos.tv.playvideo.entity;

public class SequenceRBO {

    /** The file id; empty or "0" means the episode cannot play. */
    public String videoId;
    /** The episode number as text: "1", "2", ... */
    public String videoName;
    public String title;
    public String thumbUrl;
    public long sequence;
    /** Length, head and tail, in seconds. */
    public int seconds;
    public int head;
    public int tail;
    /** Where playback starts and ends, in seconds. */
    public long startTime;
    public long endTime;
    public PlayInfo playInfo;

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** The stream address, or null without play info. */
    public String getPlayInfo_webUrl() {
        return playInfo == null ? null : playInfo.webUrl;
    }

    /** Where the episode is streamed from. */
    public static class PlayInfo {
        public String webUrl;
        public String extVideoStrId;
    }
}
