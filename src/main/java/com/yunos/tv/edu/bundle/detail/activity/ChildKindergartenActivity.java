/*
 * Full-screen player for one grade's school day. The grade, course and date come from the page's
 * URI. If the network is up, it fetches that date's schedule in the background, picks a course,
 * and builds a VideoInfo for KindergartenVideoManager, which plays the day from that course.
 * Lifecycle calls are forwarded to the manager; play resumes only after a successful load, and the
 * load is cancelled on destroy. Keys go either to the media controller or to the page, depending
 * on the screen mode.
 */
package com.yunos.tv.edu.bundle.detail.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.activity.BaseEduActivity;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.manager.KindergartenDataMgr;
import com.yunos.tv.edu.bundle.detail.manager.KindergartenVideoManager;
import com.yunos.tv.edu.bundle.detail.model.KGScheduleData;
import com.yunos.tv.edu.bundle.detail.model.KGScheduleDay;
import com.yunos.tv.edu.bundle.detail.model.KindergartenCourseRequest;
import com.yunos.tv.edu.entity.CourseInfo;
import com.yunos.tv.edu.entity.GradeInfo;
import com.yunos.tv.edu.entity.VideoInfo;
import com.yunos.tv.edu.mtopresponse.BaseResponse;
import com.yunos.tv.edu.player.EduMediaCenterView;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.playvideo.utils.AsyncLoadTask;

import java.util.List;

/**
 * The kindergarten course player that the timetable opens (child://kindergarten?gradeId=&courseId=
 * &date=): it loads the grade's day and plays its courses in order, full screen, from the course
 * asked for.
 */
public class ChildKindergartenActivity extends BaseEduActivity {

    /**
     * Held under its own type for kindergarten calls, and also stored in the base mVideoManager.
     */
    private KindergartenVideoManager mKgVideoManager;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private AsyncLoadTask<KGScheduleDay> mLoadTask;
    /**
     * Set only when startDay succeeds; onResume checks it, so the player is not resumed while the
     * load is pending or after it failed.
     */
    private boolean mLoaded;
    private String mGradeId;
    private String mCourseId;
    private String mDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kindergarten);
        // Assigned to the base field so the base hideNodataView and the load's failure path use
        // this layout's view.
        mNoDataView = findViewById(R.id.kindergarten_no_data);

        // Any missing parameter leaves its field null, and the request is then made with that
        // null.
        Uri uri = getIntent().getData();
        if (uri != null) {
            mGradeId = uri.getQueryParameter("gradeId");
            mCourseId = uri.getQueryParameter("courseId");
            mDate = uri.getQueryParameter("date");
        }

        TVBoxVideoView videoView = (TVBoxVideoView) findViewById(R.id.detail_video);
        EduMediaCenterView centerView = (EduMediaCenterView) findViewById(R.id.detail_video_center);
        mKgVideoManager = new KindergartenVideoManager(this, videoView, centerView);
        mKgVideoManager.setTitleView((TextView) findViewById(R.id.kindergarten_title));
        mVideoManager = mKgVideoManager;

        // When offline, netcheck shows its notice and nothing loads: no spinner, no no-data view,
        // and mLoaded stays false.
        if (AppConfig.netcheck(this)) {
            loadDay();
        }
    }

    private void loadDay() {
        showLoading();
        mLoadTask = new AsyncLoadTask<KGScheduleDay>(this) {
            @Override
            public KGScheduleDay doProgress() throws Exception {
                BaseResponse<KGScheduleData> response = new KindergartenCourseRequest(mGradeId, mDate).doRequest();
                // A missing reply, data object or result map each yield null, which onPost shows
                // as no data.
                if (response == null || response.getData() == null || response.getData().getResult() == null) {
                    return null;
                }
                // The result is looked up by the same date string that was requested; a date with
                // no entry gives null.
                return response.getData().getResult().get(mDate);
            }

            @Override
            public void onPost(boolean success, KGScheduleDay day) throws Exception {
                // Runs before the cancel check, so the spinner is hidden even for a load cancelled
                // in onDestroy.
                hideLoading();
                if (isCancelled()) {
                    return;
                }
                // Three cases all show the same no-data view: a failed task, no day for the date,
                // or a day with no course to play.
                if (!success || day == null || !startDay(day)) {
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            }
        };
        runTask(mLoadTask);
    }

    /** Plays the day from the course asked for; false when the day has no course. */
    private boolean startDay(KGScheduleDay day) {
        day.fillCourseExtra();
        List<CourseInfo> courses = day.mergeList();
        // Fallback order: the course named in the URI, then the course scheduled for the current
        // time, then the day's first course.
        CourseInfo course = day.findCourseById(mCourseId);
        if (course == null) {
            course = day.getCourseOfNow();
        }
        if (course == null) {
            course = day.getFirstCourse();
        }
        // The chosen course must be in the merged list because its index there becomes
        // playingCourseIndex; a course outside the list would give indexOf -1.
        if (course == null || !courses.contains(course)) {
            Log.w(TAG, "no course to play on " + mDate);
            return false;
        }

        VideoInfo info = new VideoInfo();
        info.gradeId = mGradeId;
        info.date = mDate;
        info.courseList = courses;
        info.playingCourseId = course.courseId;
        info.playingCourseIndex = courses.indexOf(course);
        info.playingProgramIndex = 0;
        // A course with no videos leaves playingProgramId unset; playback always starts at program
        // index 0, position 0.
        if (!course.getVideos().isEmpty()) {
            info.playingProgramId = course.getVideos().get(0).getProgramId();
        }
        info.playingProgramPos = 0;
        info.playingGradeId = mGradeId;
        GradeInfo grade = KindergartenDataMgr.getSelectedGrade();
        // The grade name is filled in only when the grade selected in KindergartenDataMgr is the
        // URI's grade; otherwise it stays unset.
        if (grade != null && mGradeId != null && mGradeId.equals(grade.gradeId)) {
            info.playingGradeName = grade.name;
        }

        mKgVideoManager.setPlayInfo(info);
        mKgVideoManager.playVideo();
        mKgVideoManager.fullScreen();
        mLoaded = true;
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKgVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLoaded) {
            mKgVideoManager.resumePlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mKgVideoManager.onStop();
        // Leaving full screen on stop means a returning page starts in the small window, where
        // Enter goes back to full screen.
        if (mKgVideoManager.isFullScreen()) {
            mKgVideoManager.unFullScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPost checks isCancelled, so a load cancelled here never touches the destroyed page's
        // views.
        if (mLoadTask != null && !mLoadTask.isCancelled()) {
            mLoadTask.cancel(true);
        }
        mKgVideoManager.onDestroy();
    }

    /**
     * Back, Escape and Home reach the page; in full screen the other keys go to the media
     * controller, and in the small window Enter goes back to full screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_HOME) {
            return super.dispatchKeyEvent(event);
        }
        if (mKgVideoManager.isFullScreen()) {
            // With no media controller, the key takes the page's normal dispatch instead.
            return mKgVideoManager.getMediaController() != null
                    ? mKgVideoManager.getMediaController().dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
        }
        // Only the key-up toggles the screen; the key-down falls through to super. One Enter press
        // therefore toggles once.
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && event.getAction() == KeyEvent.ACTION_UP) {
            mKgVideoManager.toggleVideoScreen();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public String getPageName() {
        // Replaces EduActivity's class-name default, so tracking reports this fixed page name.
        return "kindergarten_home";
    }
}
