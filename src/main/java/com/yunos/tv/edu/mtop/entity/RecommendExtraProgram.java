package com.yunos.tv.edu.mtop.entity;

/**
 * One program inside a kindergarten course, as the schedule reply lists it: the program and the
 * episode to play (fileIndex counts from 1).
 */
public class RecommendExtraProgram {
    private String programId;
    /**
     * Counts from 1, so a list index is fileIndex - 1: a fileIndex of 3 is the third episode, at
     * index 2.
     */
    private int fileIndex;
    private String name;
    private int rateType;

    public String getProgramId() {
        return programId;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public String getName() {
        return name;
    }

    public int getRateType() {
        return rateType;
    }
}
