package com.yunos.tv.edu.entity;

import android.text.TextUtils;

/**
 * One kindergarten grade the child can pick: an age range in months and the title and
 * background images of its timetable. Decoded from the grade reply and stored as JSON for the
 * user's choice, so the field names are the JSON keys.
 */
public class GradeInfo {
    public String gradeId;
    public String name;
    public int ageMonthMin;
    public int ageMonthMax;
    public String picUrl;
    public String picBg;

    /**
     * Same grade when the ids match; false for null.
     */
    public boolean isGradeEquale(GradeInfo other) {
        // Two grades that both have a null id count as the same grade.
        return other != null && TextUtils.equals(gradeId, other.gradeId);
    }

    @Override
    public String toString() {
        // Used for logging; every field is shown, null ones as "null".
        return "GradeInfo{gradeId=" + gradeId + ", name=" + name + ", ageMonthMin=" + ageMonthMin
                + ", ageMonthMax=" + ageMonthMax + ", picUrl=" + picUrl + ", picBg=" + picBg + "}";
    }
}
