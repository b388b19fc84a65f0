/*
 * Small working replacement of the outside playback library's program summary: what a watch history
 * row keeps of a program (ProgramRBO.getProgram() makes one).
 */
package com.yunos.tv.playvideo.entity;

public class Program {
    public String id;
    public String showId;
    public String name;
    public int showType;
    public String picUrl;
    /** The newest episode number the show had. */
    public int lastSequence;
    /** The episode (its name) and the position (ms) watched last. */
    public String lastplayFileName;
    public long lastplayPosition;
    public String lastFileId;
    public int huazhiIndex;
    public int duration;
    /** The stream URL of each picture quality (0 smooth .. 4 4K), "" where none; the DRM token. */
    public String[] videoUrls;
    public String drmToken;
}
