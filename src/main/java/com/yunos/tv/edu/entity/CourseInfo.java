package com.yunos.tv.edu.entity;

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

    public boolean isRefined() {
        return refined;
    }
}
