package com.yunos.tv.edu.entity;

import com.yunos.tv.edu.mtop.entity.RecommendExtraProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * One course cell of the kindergarten schedule, decoded from the schedule reply. subject and time
 * are stamped by the client from the period the course sits in; isComplete is client state too.
 */
public class CourseInfo {
    public String courseId;
    public String name;
    public String subtitle;
    public String subject;
    public String time;
    public boolean isComplete;
    /** Marks a featured course, shown with the "competitive" badge. */
    public boolean refined;
    /** The course's programs in play order. */
    public List<RecommendExtraProgram> videos = new ArrayList<RecommendExtraProgram>();

    /**
     * The placeholder built below also has null courseId and name.
     */
    public CourseInfo() {
    }

    /**
     * Builds the empty placeholder that pads short course lists: no id and no name, so the cell
     * shows "no course". The argument is not used.
     */
    public CourseInfo(Object placeholder) {
    }

    public String getName() {
        return name;
    }

    public String getCourseId() {
        return courseId;
    }

    public List<RecommendExtraProgram> getVideos() {
        return videos;
    }

    public boolean isRefined() {
        return refined;
    }
}
