package com.yunos.tv.edu.entity;

/**
 * One entry of a playlist: a program's episode, as the server sends it in recommendations and
 * playlists and as the local playlist keeps it.
 */
public class PlayListItem {

    private String everyoneItemTitle;
    private String picUrl;
    private String programId;
    private String programName;
    private String fileName;
    private String fileId;
    private int sequence;
    private String programDuration;
    private int length;
    private String accountId;
    private long insertTime;

    public String getEveryoneItemTitle() {
        return everyoneItemTitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileId() {
        return fileId;
    }

    /** The episode's 0-based position in its program. */
    public int getSequence() {
        return sequence;
    }

    public String getProgramDuration() {
        return programDuration;
    }

    public int getLength() {
        return length;
    }

    /** The account the entry was saved for, null for a guest. */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }
}
