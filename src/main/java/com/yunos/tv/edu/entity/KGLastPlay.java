package com.yunos.tv.edu.entity;

/**
 * The lesson record of a kindergarten course: where its playback stopped and whether it is
 * complete.
 */
public class KGLastPlay {
    /**
     * gradeId, date and courseId together are the key of the lesson record row.
     */
    public String gradeId;
    public String date;
    public String courseId;
    public String programId;
    public int programIndex;
    public int lastPlayPosition;
    public long lastPlayTime;
    public boolean isComplete;
}
