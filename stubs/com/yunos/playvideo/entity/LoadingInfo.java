/*
 * Small working replacement of the outside playback library's loading caption: what the player shows
 * while a video loads. build() gives the caption: the title on the first line, then the source, the
 * length in minutes, the age range and the release info, each only when set.
 */
package com.yunos.playvideo.entity;

import android.text.TextUtils;

public class LoadingInfo {

    private String mTitle;
    private String mFrom;
    private String mDuration;
    private String mAge;
    private String mReleaseInfo;

    public void setTitle(String title) {
        mTitle = title;
    }

    /** The source's name, or null. */
    public void setFrom(String from) {
        mFrom = from;
    }

    /** The length in whole minutes, or "" when unknown. */
    public void setDuration(String minutes) {
        mDuration = minutes;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public void setReleaseInfo(String releaseInfo) {
        mReleaseInfo = releaseInfo;
    }

    public String build() {
        StringBuilder line = new StringBuilder();
        append(line, mFrom);
        append(line, TextUtils.isEmpty(mDuration) ? null : mDuration + " min");
        append(line, mAge);
        append(line, mReleaseInfo);
        String title = mTitle == null ? "" : mTitle;
        return line.length() == 0 ? title : title + "\n" + line;
    }

    private static void append(StringBuilder line, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (line.length() > 0) {
                line.append("  ");
            }
            line.append(part);
        }
    }
}
