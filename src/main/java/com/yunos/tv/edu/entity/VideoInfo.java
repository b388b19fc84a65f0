package com.yunos.tv.edu.entity;

import java.util.List;

/**
 * What a course player plays: a grade's day of courses and the course and program playing.
 */
public class VideoInfo {
    /** The title shown for the playing program. */
    public String name;
    public String gradeId;
    /** The day, yyyy-MM-dd. */
    public String date;
    /** The day's courses in play order (an ArrayList). */
    public List<CourseInfo> courseList;
    public String playingCourseId;
    public int playingCourseIndex;
    public String playingProgramId;
    public int playingProgramIndex;
    public int playingProgramPos;
    public String playingGradeId;
    public String playingGradeName;
    /** The playing program's episode, 0-based. */
    public int fileIndex;
    public String programName;
    public String programId;
    public int rateType;
}
