package com.yunos.tv.edu.entity;

import android.text.TextUtils;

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
    private String ykVid;
    private int provider;
    private int showType;
    private String subTitle;
    private int vFrom;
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

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public String getYkVid() {
        return ykVid;
    }

    /** The program's source. */
    public int getProvider() {
        return provider;
    }

    /** 1 movie, 3 series, 4 variety show. */
    public int getShowType() {
        return showType;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /** The program's source, handed on to its detail page. */
    public int getVFrom() {
        return vFrom;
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

    /** The same episode: the same program and episode name. */
    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof check and gives false.
        if (!(o instanceof PlayListItem)) {
            return false;
        }
        PlayListItem other = (PlayListItem) o;
        return TextUtils.equals(programId, other.programId) && TextUtils.equals(fileName, other.fileName);
    }

    @Override
    public int hashCode() {
        // This hashes the same two fields as equals, so equal items hash alike. A null field
        // hashes as the text "null"; only the pair ("a", "b") gives "a/b".
        return (programId + "/" + fileName).hashCode();
    }

    @Override
    public String toString() {
        // Used for logging; null fields print as "null".
        return programName + " (" + programId + ") " + fileName + " " + fileId;
    }
}
