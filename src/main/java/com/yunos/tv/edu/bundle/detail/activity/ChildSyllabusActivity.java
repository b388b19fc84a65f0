/*
 * Shows a kindergarten week timetable as one focus-scrolling grid: three half-day header views
 * come first, then seven day columns of six course cells each, so day d (1-based), slot s sits at
 * child index 3 + (d-1)*6 + s. onCreate and onNewIntent parse an optional date and course slot
 * from the intent URI, then loadData asks KindergartenDataMgr for grade and schedule data through
 * a listener whose callbacks rerun loadData and refreshView. refreshView then requests data, opens
 * the grade dialog, or builds the grid, highlights today and focuses one cell. Clicking a filled
 * cell logs an event, opens that course and finishes.
 */
package com.yunos.tv.edu.bundle.detail.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.yunos.tv.app.widget.FocusHListView;
import com.yunos.tv.app.widget.FocusRootView;
import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.app.widget.RelativeLayout;
import com.yunos.tv.app.widget.focus.FocusDrawable;
import com.yunos.tv.app.widget.focus.listener.FocusStateListener;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.activity.ActivityHandler;
import com.yunos.tv.edu.activity.BaseEduActivity;
import com.yunos.tv.edu.adapter.EduBaseAdapter;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.manager.AgeSelectDialogManager;
import com.yunos.tv.edu.bundle.detail.manager.KindergartenDataMgr;
import com.yunos.tv.edu.bundle.detail.model.KGScheduleData;
import com.yunos.tv.edu.bundle.detail.model.KGScheduleDay;
import com.yunos.tv.edu.bundle.detail.model.KindergartenGradeDataResult;
import com.yunos.tv.edu.entity.CourseInfo;
import com.yunos.tv.edu.entity.GradeInfo;
import com.yunos.tv.edu.imageloader.ImageLoaderManager;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.DateUtils;
import com.yunos.tv.edu.utils.KgPrefs;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.edu.utils.TimeFrameUtils;
import com.yunos.tv.edu.widget.EduFocusScrollerRelativeLayout;
import com.yunos.tv.net.network.NetworkManager;
import com.yunos.tv.playvideo.entity.TBSInfo;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields below are shared by the lifecycle callbacks, the data callbacks and the dialog
 * listeners, and each refreshView call reads them to decide the next step.
 */
public class ChildSyllabusActivity extends BaseEduActivity {

    /**
     * parseIntent lowercases the whole query before splitting it, so only all-lowercase keys can
     * match; the two keys it looks up, courseindex and date, are lowercase.
     */
    public static final String URI_INDEX_DAYCOURSE = "courseindex";
    public static final String URI_WEEK_DAY = "date";
    public static final String URI_GRADE_ID = "gradeId";

    protected FocusHListView dayList;
    protected EduFocusScrollerRelativeLayout scheduleScrollLayout;
    protected ImageView titleImage;
    protected ImageView bgImage;
    protected View contentLayout;

    /**
     * Null means not loaded yet, and refreshView chooses its step from that. scheduleData is
     * dropped whenever the selected grade changes.
     */
    protected KindergartenGradeDataResult gradeData;
    protected KGScheduleData scheduleData;
    protected GradeInfo selectedGrade;

    /**
     * Both are created once in loadData and kept across new intents. dataListener is passed to
     * KindergartenDataMgr with each request and removed in onPause.
     */
    protected ActivityDataListener dataListener = null;
    protected DayListAdapter dayListAdapter = null;
    /**
     * initialized turns true only after a grid is built, and while it is false onResume and
     * onNetworkChanged keep retrying refreshView.
     */
    protected boolean initialized = false;
    protected boolean firstVisit = true;

    protected GradeSelectedListener gradeSelectedListener = new GradeSelectedListener();
    private AgeSelectDialogManager ageSelectDialogManager;
    /**
     * Closing the grade dialog without a chosen grade leaves nothing to show, so the activity
     * finishes; otherwise the grid is refreshed for the chosen grade.
     */
    protected DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            Log.d(TAG, "onDismiss dialog:" + dialog + " mSelectedGradeInfo:" + selectedGrade);
            if (selectedGrade == null) {
                finish();
            } else {
                refreshView();
            }
        }

    };

    protected static final String uriDataSplitter = "?";
    protected static final String uriValueSplitter = "&";
    protected static final String uriValueEqualSplitter = "=";
    /**
     * These hold the values from the last parsed intent. A null date means today and -1 means no
     * course slot was given. Both stay unchanged when a new intent has no data or no key=value
     * pair.
     */
    protected String selectedDate = null;
    protected int courseIndex = -1;

    protected ActivityHandler handler;
    /**
     * refreshView posts this after each successful build, delayed by
     * TimeFrameUtils.getDelayForNextDay(). It recomputes the day-list highlight and rebuilds the
     * grid, which posts it again.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshDayList();
            refreshView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);
        handler = new ActivityHandler(this);
        // initView must run first: it finds the views and creates the dialog manager that
        // refreshDayList and refreshView use.
        initView();
        // The intent is parsed before any build, so focusTodayCourse sees the requested date and
        // slot.
        loadFromIntent();
        loadData();
        refreshDayList();
        refreshView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reruns the onCreate sequence without initView, reusing the existing views and dialog
        // manager.
        setIntent(intent);
        loadFromIntent();
        loadData();
        refreshDayList();
        refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts this resume in the stored visit total before any event reads firstVisit.
        updateVisitState();
        Log.d(TAG, "onResume mIsInit:" + initialized + " mSelectedGradeInfo:" + selectedGrade);
        // Retries only while no grid has been built, for example after a failed load; after that a
        // resume does nothing more here.
        if (!initialized && NetworkManager.isNetworkAvailable(this)) {
            refreshView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the data listener while paused. onResume retries through refreshView if the
        // grid was not built yet.
        KindergartenDataMgr.getInstance().removeListener(dataListener);
        if (ageSelectDialogManager != null) {
            ageSelectDialogManager.dismiss();
        }
    }

    /**
     * Reads date and courseindex from the URI query into selectedDate and courseIndex. Example:
     * query 'date=d1&courseindex=3' gives date 'd1' and courseIndex 3. A piece 'a=b=c' maps key a
     * to 'b=c', and a repeated key keeps its last value.
     */
    protected void parseIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String query = data.getQuery();
            if (query != null) {
                Log.d(TAG, "parseIntent data:" + query + " hashcode:" + this.hashCode());
                // Values are lowercased too, so the date string reaches DateUtils in lowercase.
                query = query.trim().toLowerCase();
                Map<String, String> map = new HashMap<String, String>();
                // getQuery already excludes the '?', so indexOf normally returns -1 and the +1
                // makes substring start at 0, keeping the whole query. If a '?' does appear inside
                // the query, only the text after it is parsed.
                String queryStr = query.substring(query.indexOf(uriDataSplitter) + uriDataSplitter.length());
                if (queryStr != null) {
                    // split takes a regular expression, but '&' has no special meaning there, so
                    // this splits on the literal character.
                    String[] args = queryStr.split(uriValueSplitter);
                    if (args != null) {
                        for (String arg : args) {
                            int index = arg.indexOf(uriValueEqualSplitter);
                            // A pair without '=' is skipped.
                            if (index < 0) {
                                continue;
                            }
                            String key = arg.substring(0, index);
                            String value = arg.substring(index + uriValueEqualSplitter.length());
                            map.put(key, value);
                            Log.d(TAG, "key=" + key + " value=" + value);
                        }
                        if (map != null && map.size() > 0) {
                            // A query without a date key sets selectedDate to null, which makes
                            // focusTodayCourse use today.
                            this.selectedDate = map.get(URI_WEEK_DAY);
                            try {
                                String index = map.get(URI_INDEX_DAYCOURSE);
                                Log.d(TAG, "parseIntent courseIndex=" + index);

                                // A missing or non-numeric index throws here, and courseIndex goes
                                // back to -1, so a new intent does not keep the previous one's.
                                this.courseIndex = Integer.parseInt(index);

                            } catch (Exception e) {
                                this.courseIndex = -1;
                            }

                            Log.d(TAG, "parseIntent mDate:" + selectedDate + " mIndexCourseOfDay:"
                                    + this.courseIndex);
                        }
                    }
                }
            }
        }
    }

    protected void loadFromIntent() {
        // getIntent returns the latest intent: onNewIntent replaces it with setIntent.
        Intent intent = getIntent();
        parseIntent(intent);
    }

    /**
     * Keeps the selected grade in step with KindergartenDataMgr and starts requests for whatever
     * is still missing. Each request's return value is stored directly and may be null until
     * dataListener reports the result; the callback then calls loadData again and refreshView.
     */
    protected void loadData() {
        Log.d(TAG, "mSelectedGradeInfo:" + selectedGrade + " mGradeData:" + gradeData + " mScheduleData:"
                + scheduleData + " mDayListAdapter:" + dayListAdapter);
        // On the first call the grade may still be null. In that case no schedule is requested,
        // and refreshView opens the grade dialog once grade data exists.
        if (selectedGrade == null) {
            selectedGrade = KindergartenDataMgr.getSelectedGrade();
        } else {
            // If the manager's grade differs from the one held here, the held schedule belongs to
            // the old grade. Both the local copy and the manager's schedule are discarded, so the
            // request below fetches the new grade's schedule.
            GradeInfo grade = KindergartenDataMgr.getSelectedGrade();
            if (!selectedGrade.isGradeEquale(grade)) {
                selectedGrade = grade;
                scheduleData = null;
                KindergartenDataMgr.getInstance().resetScheduleData();
            }
        }

        if (dayListAdapter == null) {
            dayListAdapter = new DayListAdapter(this);
        }
        if (dataListener == null) {
            dataListener = new ActivityDataListener(this);
        }
        if (gradeData == null) {

            // Each missing piece shows the loading indicator; refreshView or showErrorView hides
            // it later.
            showLoading();
            gradeData = KindergartenDataMgr.getInstance().getGradeData(dataListener);

        }
        // A schedule needs a grade id, so it is requested only once a grade is known. A result
        // object whose getResult is null counts as missing too.
        if (selectedGrade != null && (scheduleData == null || scheduleData.getResult() == null)) {

            showLoading();
            // The grade id is held as a string and parsed to an int for the request.
            scheduleData = KindergartenDataMgr.getInstance().getScheduleData(Integer.parseInt(selectedGrade.gradeId),
                    dataListener, this);

        }

    }

    /**
     * Looks up the views and creates the grade dialog manager. The content area and the focus
     * frame start hidden until refreshView builds the grid, and the no-data view stays hidden
     * until showErrorView.
     */
    protected void initView() {
        Log.d(TAG, "initView");

        // The dialog reports a pick through gradeSelectedListener and its closing through
        // dismissListener.
        ageSelectDialogManager = new AgeSelectDialogManager(this, dismissListener, gradeSelectedListener,
                createTBSInfo());
        mPositionManager = (FocusRootView) findViewById(R.id.root);
        mPositionManager.setSelector(new FocusDrawable(ResourceUtils.getDrawable(R.drawable.kg_round_focus)));
        mPositionManager.focusHide();
        contentLayout = mPositionManager.findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);

        dayList = (FocusHListView) findViewById(R.id.day_list);
        // The day heading list takes no focus; only the course cells inside scheduleScrollLayout
        // do.
        dayList.setFocusable(false);
        scheduleScrollLayout = (EduFocusScrollerRelativeLayout) findViewById(R.id.schedule_scroll_layout);

        scheduleScrollLayout.getParams().getScaleParams().setFrameRate(10);
        scheduleScrollLayout.getParams().getFocusParams().setFrameRate(10);
        scheduleScrollLayout.getParams().getAlphaParams().setFrameRate(10);
        // focusStateListener makes a cell's background transparent once focus has settled on it.
        scheduleScrollLayout.setOnFocusStateListener(focusStateListener);
        scheduleScrollLayout.setIsScale(true);

        titleImage = (ImageView) findViewById(R.id.title_image);
        bgImage = (ImageView) findViewById(R.id.bg_image);
        mNoDataView = mPositionManager.findViewById(R.id.grid_nodata_lay);
        TextView tvNodata = (TextView) mNoDataView.findViewById(R.id.nodata_text1);
        if (tvNodata != null) {
            tvNodata.setText(getResources().getString(R.string.schedule_nodata_text));
        }
        hideNodataView();
    }

    /**
     * Retries the build when the network returns and no grid has been shown yet; losing the
     * network changes nothing here.
     */
    public void onNetworkChanged(boolean hasNetwork, boolean lastIsConnected) {

        Log.d(TAG, "onNetworkChanged b:" + hasNetwork + " mIsInit:" + initialized);
        if (hasNetwork && !initialized) {
            refreshView();
        }
    }

    /**
     * Checks the current state in order and takes one step. With no grade data it requests data.
     * With no selected grade, or when gradeData.isGradeChange reports the held grade as changed,
     * it shows the grade dialog built from gradeData.grades. With a usable schedule it builds the
     * grid; otherwise it requests the schedule. The data callbacks and the dialog listeners call
     * it again, so each call moves one step forward.
     */
    protected void refreshView() {

        Log.d(TAG, "refreshView mSelectedGradeInfo:" + selectedGrade + " mGradeData:" + gradeData
                + " mScheduleData:" + scheduleData);

        if (gradeData == null) {
            loadData();
        } else if (selectedGrade == null) {

            if (gradeData != null) {
                hideLoading();
                if (ageSelectDialogManager != null) {
                    ageSelectDialogManager.buildDialog(gradeData.grades);
                    ageSelectDialogManager.show();
                }

            }

        } else if (gradeData != null && gradeData.isGradeChange(selectedGrade)) {
            hideLoading();
            if (ageSelectDialogManager != null) {
                ageSelectDialogManager.buildDialog(gradeData.grades);
                ageSelectDialogManager.show();
            }

        } else if (scheduleData != null && scheduleData.getResult() != null) {
            // The order matters here: buildSchedule creates the children that focusTodayCourse
            // indexes into, and loadTitleImages reads selectedGrade, which is non-null on this
            // branch.
            hideLoading();
            hideNodataView();
            contentLayout.setVisibility(View.VISIBLE);
            loadTitleImages();
            buildSchedule();
            focusTodayCourse();
            initialized = true;
            // Each successful build posts one more refreshRunnable; onDestroy removes the pending
            // ones.
            handler.postDelayed(refreshRunnable, TimeFrameUtils.getDelayForNextDay());
        } else {

            // Reached when a grade is chosen but its schedule is not loaded yet, for example right
            // after the dialog picks a grade.
            loadData();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending refresh so it does not run on a destroyed activity, then clears the
        // schedule held by KindergartenDataMgr.
        handler.removeCallbacks(refreshRunnable);
        KindergartenDataMgr.getInstance().clearScheduleData();
        if (ageSelectDialogManager != null) {
            ageSelectDialogManager.release();
        }
    }

    /**
     * Grid shape: 2 cells per half-day and 3 half-days (morning, afternoon, evening, in the order
     * addDayColumn adds them) make 6 cells per day. Over 7 days that is 42 course cells, placed
     * after the 3 header children.
     */
    protected static final int COURSE_PER_HALFDAY = 2;
    protected static final int HALFDAY_COUNTS_PER_DAY = 3;
    protected static final int COURSE_PER_DAY = HALFDAY_COUNTS_PER_DAY * COURSE_PER_HALFDAY;
    protected static final int DAYS_PER_WEEK = 7;

    /**
     * Picks the cell to focus first. The day comes from selectedDate or today; the slot comes from
     * courseIndex or from the current half-day times 2. Example: day 3, no courseIndex, time index
     * 1 gives slot 2 and child 12 + 3 + 2 = 17, the first afternoon cell of the third column. The
     * cell is then styled as focused and the grid takes focus.
     */
    protected void focusTodayCourse() {

        mPositionManager.setFirstSelectedView(scheduleScrollLayout);
        int todayIndex = DateUtils.getTodayOfWeek();
        int courseIndexOfToday = DateUtils.getTimeIndexOfDay();
        if (null != selectedDate) {
            // getIndexOfWeek is shifted by 1 here to the 1-based day number that the index formula
            // below expects.
            todayIndex = DateUtils.getIndexOfWeek(selectedDate) + 1;
        }

        // A slot from the URI already counts cells within the day (0 to 5) and is used as given.
        if (courseIndex >= 0) {
            courseIndexOfToday = courseIndex;
        } else {
            courseIndexOfToday *= COURSE_PER_HALFDAY; // 每半天有2节课，所以乘以2;

        }
        // the first HALFDAY_COUNTS_PER_DAY children are the half-day title views
        int selectedDayViewIndex = (todayIndex - 1) * COURSE_PER_DAY;
        int childViewIndex = selectedDayViewIndex + HALFDAY_COUNTS_PER_DAY + courseIndexOfToday;
        // There are 45 children in all (3 headers plus 42 cells), so valid indexes end at 44.
        int maxIndex = COURSE_PER_DAY * DAYS_PER_WEEK + HALFDAY_COUNTS_PER_DAY;
        // Only the upper end is checked. Example: day 7 with courseIndex 9 gives 36 + 3 + 9 = 48,
        // so focus falls back to today's current half-day.
        if (childViewIndex >= maxIndex) {
            Log.d(TAG,
                    "childViewIndex :" + childViewIndex + "max is " + maxIndex + " not include recount");
            int todayOfWeek = DateUtils.getTodayOfWeek();
            // The fallback doubles the time index as the default path above does, so it lands on
            // the first cell of the current half-day.
            childViewIndex = (todayOfWeek - 1) * COURSE_PER_DAY + HALFDAY_COUNTS_PER_DAY
                    + DateUtils.getTimeIndexOfDay() * COURSE_PER_HALFDAY;
        }
        View firstFocusedView = scheduleScrollLayout.getChildAt(childViewIndex);
        Log.d(TAG, "childViewIndex :" + childViewIndex + " firstFocusedView:" + firstFocusedView);
        // Calls the focus listener directly, so the chosen cell is drawn in its focused style
        // along with setFirstSelectedView and requestFocus below.
        courseFocusListener.onFocusChange(firstFocusedView, true);
        scheduleScrollLayout.setFirstSelectedView(firstFocusedView);
        mPositionManager.focusShow();
        scheduleScrollLayout.requestFocus();
    }

    @Override
    public void finishActivity(int requestCode) {
        Log.d(TAG, "finishActivity requestCode");
        super.finishActivity(requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Supplies the seven day headings from the week_of_days_mutation array. The heading at today's
     * position gets the highlight color, and the last heading has no divider.
     */
    class DayListAdapter extends EduBaseAdapter<String> {

        public DayListAdapter(Context context) {

            super(context);
            String[] days = context.getResources().getStringArray(R.array.week_of_days_mutation);
            List datas = Arrays.asList(days);
            this.setDataList(datas);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A negative position returns null without inflating.
            if (position < 0) {
                convertView = null;
            } else {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_syllabus_day, null);
                }

                // getTodayOfWeek is treated as 1-based here, as in the grid code, so subtracting 1
                // gives the list position. The array's order must follow DateUtils' day numbering.
                int todayIndex = DateUtils.getTodayOfWeek() - 1;

                TextView dayView = (TextView) convertView.findViewById(R.id.day_text);
                dayView.setText(mDataList.get(position));

                if (position == todayIndex) {

                    dayView.setTextColor(mContext.getResources()
                            .getColor(R.color.day_text_color_highLight));

                } else {
                    dayView.setTextColor(mContext.getResources().getColor(R.color.day_text_color_default));

                }

                View dayDivide = convertView.findViewById(R.id.day_divide);

                // Position 6 is the seventh and last heading, so no divider follows it.
                if (position == 6) {
                    dayDivide.setVisibility(View.GONE);
                } else {
                    dayDivide.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

    }

    /**
     * Re-sets the adapter and notifies it, so the today highlight is recomputed; refreshRunnable
     * runs this after the next-day delay.
     */
    protected void refreshDayList() {
        Log.d(TAG, "refreshDayListView mDayList:" + dayList);
        dayList.setAdapter(dayListAdapter);
        dayListAdapter.notifyDataSetChanged();

    }

    /**
     * Needs selectedGrade to be non-null, which holds on the only refreshView branch that calls
     * this. Both images are stretched with FIT_XY to fill their views.
     */
    protected void loadTitleImages() {
        Log.d(TAG, "picUrl:" + selectedGrade.picUrl);
        ImageLoaderManager.instance().setScaleType(titleImage, ScalingUtils.ScaleType.FIT_XY);
        ImageLoaderManager.instance().setScaleType(bgImage, ScalingUtils.ScaleType.FIT_XY);
        ImageLoaderManager.instance().loadImage(titleImage, selectedGrade.picUrl);
        ImageLoaderManager.instance().loadImage(bgImage, selectedGrade.picBg);

    }

    /**
     * Fills one course cell: it stores the cell's child views in the holder, sets the holder as
     * the view's tag, attaches the shared focus and click listeners, and shows either the course
     * or the no-course text. The listeners and the highlight code read the holder back from the
     * tag.
     */
    protected void bindCourseView(CourseInfo info, RelativeLayout cell, CourseViewHolder tag) {

        TextView text = (TextView) cell.findViewById(R.id.course_text);
        TextView noneText = (TextView) cell.findViewById(R.id.none_course_textview);
        MarqueeTextView desc = (MarqueeTextView) cell.findViewById(R.id.course_desc);
        ImageView image = (ImageView) cell.findViewById(R.id.competitive_image);

        ImageView bkgImage = (ImageView) cell.findViewById(R.id.alternate_bkg_image);

        tag.cellLayout = cell;
        tag.courseTitle = text;
        tag.courseDesc = desc;
        tag.competitiveImage = image;
        tag.noneCourseText = noneText;
        tag.alternateBkgImage = bkgImage;

        cell.setOnFocusChangeListener(courseFocusListener);
        cell.setOnClickListener(courseClickListener);
        cell.setTag(tag);
        cell.setFocusable(true);

        // A cell counts as empty when the course, its id or its name is missing or empty. Empty
        // cells stay focusable, but courseClickListener ignores clicks on them.
        if (info == null || info.courseId == null || info.courseId.isEmpty() || info.name == null
                || info.name.isEmpty()) {

            tag.empty = true;

            tag.competitiveImage.setVisibility(View.GONE);
            tag.courseTitle.setVisibility(View.GONE);
            tag.courseDesc.setVisibility(View.GONE);
            tag.noneCourseText.setVisibility(View.VISIBLE);
            tag.cellLayout.setBackgroundResource(R.color.course_bkg_color_nodate);
            tag.alternateBkgImage.setImageResource(R.color.course_bkg_color_nodate);

        } else {
            // The alternate background is not set here. Today's cells get it from
            // highlightCourseView, and other cells keep the layout's default until
            // applyCourseFocusStyle runs on them.
            tag.noneCourseText.setVisibility(View.GONE);

            if (info.name != null) {
                text.setText(info.name);
                text.setVisibility(View.VISIBLE);
            }

            if (info.subtitle != null) {
                desc.setText(info.subtitle);
                desc.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the subtitle's space in the layout, unlike the GONE used for
                // empty cells.
                desc.setVisibility(View.INVISIBLE);
            }

            if (info.isRefined()) {
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Per-cell state kept as the view tag. index is the slot within the day: 0-1 morning, 2-3
     * afternoon, 4-5 evening. date is the key into scheduleData's result map, and periodText is
     * that half-day's title from the day data.
     */
    public class CourseViewHolder {
        public RelativeLayout cellLayout;
        public TextView courseTitle;
        public TextView noneCourseText;
        public MarqueeTextView courseDesc;
        public ImageView competitiveImage;
        public ImageView alternateBkgImage;

        /**
         * Set for today's cells, so losing focus restores the highlight color instead of the
         * default one.
         */
        public boolean highlighted = false;

        int index;
        String date;
        String periodText;

        /**
         * empty blocks clicks and selects the no-course colors in applyCourseFocusStyle.
         */
        public boolean empty = false;

        public CourseViewHolder(int index, String date, String periodText) {
            super();
            this.index = index;
            this.date = date;
            this.periodText = periodText;
        }

    }

    /**
     * After a focus move has finished, the newly focused cell's background turns transparent;
     * applyCourseFocusStyle puts the no-date color back when the cell loses focus.
     */
    protected FocusStateListener focusStateListener = new FocusStateListener() {
        @Override
        public void onFocusStart(View view, View oldView) {
        }

        @Override
        public void onFocusFinished(View v, View oldView) {
            Log.d(TAG, "onFocusStart v:" + v);
            if (v != null) {

                Object obj = v.getTag();

                CourseViewHolder tag = (obj instanceof CourseViewHolder) ? (CourseViewHolder) obj : null;

                if (tag != null) {
                    tag.cellLayout.setBackgroundResource(R.color.transparent);
                }

            }

        }

    };

    protected View.OnClickListener courseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == null) {
                Log.e(TAG, "v is null");
                return;
            }
            Object tag = v.getTag();
            Log.d(TAG, "mOnCourseClickListener tag:" + tag);
            if (tag instanceof CourseViewHolder) {
                CourseViewHolder cvTag = (CourseViewHolder) tag;
                if (cvTag.empty) {
                    Log.e(TAG, "courseLayoutTag isEmpty Empty");
                    return;
                } else {
                    // The day is looked up again by the holder's date, so the course that opens
                    // comes from the current schedule data, not from the bound view.
                    KGScheduleDay day = scheduleData.getResult().get(cvTag.date);
                    if (day != null) {

                        // A null id in the day data stops the launch even when the cell was bound
                        // as filled.
                        String strCourseId = day.getCourseId(cvTag.index);
                        if (strCourseId == null) {
                            Log.e(TAG, "courseId null");
                            return;
                        }
                        String weekOfDate = DateUtils.getWeekOfDate(DateUtils.str2Date(cvTag.date));
                        // The event is sent before the launch, and finish then closes this
                        // timetable.
                        commitCourseClick(day, cvTag.index, weekOfDate);
                        ChargeActivityManager.startKindergartenActivity(ChildSyllabusActivity.this,
                                ChildSyllabusActivity.this.selectedGrade.gradeId, strCourseId, day.date,
                                createTBSInfo());
                        finish();
                    }

                }

            }

        }
    };

    /**
     * Shared by all course cells; a view without a CourseViewHolder tag is ignored.
     * focusTodayCourse also calls it directly.
     */
    protected View.OnFocusChangeListener courseFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            Log.d(TAG, "onFocusChange v:" + v + " hasFocus:" + hasFocus);

            Object obj = v.getTag();

            CourseViewHolder tag = (obj instanceof CourseViewHolder) ? (CourseViewHolder) obj : null;
            if (tag != null) {
                applyCourseFocusStyle(tag, hasFocus);
            }

        }
    };

    /**
     * Builds the click event's properties from the day's course at the given slot, plus the visit
     * flag and grade info, and sends them under this page's name. Example: slot 3 is the second
     * afternoon course.
     */
    protected void commitCourseClick(KGScheduleDay info, int index, String week) {
        Map<String, String> utData = new HashMap<String, String>();
        UtHelper.insertProperty(utData, TBSInfo.TBS_FROM_ACT, mUTFromAct);
        if (info != null) {
            UtHelper.insertProperty(utData, "controlname", info.getCourseName(index));
            UtHelper.insertProperty(utData, "course_name", info.getCourseName(index));
            UtHelper.insertProperty(utData, "course_id", info.getCourseId(index));
            UtHelper.insertProperty(utData, "title", info.getCourseTopic(index));
            UtHelper.insertProperty(utData, "date", info.date);
            UtHelper.insertProperty(utData, "week", week);
        }
        UtHelper.insertProperty(utData, "is_first", String.valueOf(firstVisit));
        if (selectedGrade != null) {
            UtHelper.insertProperty(utData, "grade_name", selectedGrade.name);
            UtHelper.insertProperty(utData, "grade_id", selectedGrade.gradeId);
        }

        UtHelper.commitEvent(getPageName(), "click_kindergarten_timetable", utData);
    }

    /**
     * On focus, the cell gets the focus background image, a scrolling subtitle and white text. On
     * blur, the cell background returns to the no-date color, and the alternate image and text
     * colors depend on state, checked in order: empty, highlighted (today), then plain.
     */
    protected void applyCourseFocusStyle(CourseViewHolder tag, boolean hasFocus) {
        Log.d(TAG, "setCourseFocusChange tag" + tag + " hasFocus:" + hasFocus);
        if (hasFocus) {
            tag.alternateBkgImage.setImageResource(R.drawable.kg_course_bg_focus);
            tag.courseDesc.startMarquee();
            if (tag.empty) {
                tag.noneCourseText.setTextColor(getResources().getColor(R.color.white));
            } else {
                tag.courseTitle.setTextColor(getResources().getColor(R.color.white));
                tag.courseDesc.setTextColor(getResources().getColor(R.color.tui_text_color_opt80));

            }
        } else {
            tag.cellLayout.setBackgroundResource(R.color.course_bkg_color_nodate);
            tag.courseDesc.stopMarquee();
            if (tag.empty) {
                tag.noneCourseText.setTextColor(getResources().getColor(R.color.none_course_text_color));
                tag.alternateBkgImage.setImageResource(R.color.course_bkg_color_nodate);
            } else if (tag.highlighted) {
                tag.courseTitle.setTextColor(getResources().getColor(R.color.course_title_text_color));
                tag.courseDesc.setTextColor(getResources().getColor(R.color.course_topic_text_color));
                tag.alternateBkgImage.setImageResource(R.color.course_bkg_color_hightLight);
            } else {
                tag.courseTitle.setTextColor(getResources().getColor(R.color.course_title_text_color));
                tag.courseDesc.setTextColor(getResources().getColor(R.color.course_topic_text_color));
                tag.alternateBkgImage.setImageResource(R.color.course_bkg_color_default);
            }

        }
    }

    /**
     * Sizes the divider images to span the whole grid: horizontal lines get the grid width and
     * vertical lines the grid height, each one divider thick. Example: 7 cells of 200 px with 2 px
     * dividers give 7*200 + 6*2 = 1412 px wide; 6 rows of 100 px give 600 + 10 = 610 px high.
     */
    protected void setDivideLines(int cellHeight, int cellWidth) {

        int size = getResources().getDimensionPixelSize(R.dimen.weeksyllabus_halfday_divide_size);

        int width = DAYS_PER_WEEK * cellWidth + (DAYS_PER_WEEK - 1) * size;

        int height = COURSE_PER_DAY * cellHeight + (COURSE_PER_DAY - 1) * size;

        // Five horizontal lines fill the gaps between six rows, and the six vertical lines below
        // fill the gaps between seven columns.
        setViewSize((ImageView) findViewById(R.id.lateral_divide_line1), size, width);
        setViewSize((ImageView) findViewById(R.id.lateral_divide_line2), size, width);
        setViewSize((ImageView) findViewById(R.id.lateral_divide_line3), size, width);
        setViewSize((ImageView) findViewById(R.id.lateral_divide_line4), size, width);
        setViewSize((ImageView) findViewById(R.id.lateral_divide_line5), size, width);

        setViewSize((ImageView) findViewById(R.id.endwise_divide_line1), height, size);
        setViewSize((ImageView) findViewById(R.id.endwise_divide_line2), height, size);
        setViewSize((ImageView) findViewById(R.id.endwise_divide_line3), height, size);
        setViewSize((ImageView) findViewById(R.id.endwise_divide_line4), height, size);
        setViewSize((ImageView) findViewById(R.id.endwise_divide_line5), height, size);
        setViewSize((ImageView) findViewById(R.id.endwise_divide_line6), height, size);

    }

    /**
     * Takes height before width. Views that were not found are skipped.
     */
    protected void setViewSize(ImageView v, int height, int width) {
        if (v != null) {
            ViewGroup.LayoutParams p = v.getLayoutParams();
            p.width = width;
            p.height = height;
            v.setLayoutParams(p);
        }
    }

    /**
     * Adds one day's six cells as a vertical stack at leftMargin: two morning, two afternoon, then
     * two evening. Each top margin grows by cell height plus divider, and the method returns the
     * next column's left margin. Example: left 150, width 200, divider 2 gives the next column at
     * 352; top 40 and height 100 give tops 40, 142, 244, and so on.
     */
    protected int addDayColumn(ViewGroup parent, int leftMargin, KGScheduleDay day, LayoutInflater inflater) {
        RelativeLayout cell = null;
        RelativeLayout firstCell = null;
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.weeksyllabus_courses_itemheight);
        int cellWidth = getResources().getDimensionPixelSize(R.dimen.weeksyllabus_courses_itemwidth);
        int cellDivideSize = getResources()
                .getDimensionPixelSize(R.dimen.weeksyllabus_halfday_divide_size);
        int topMarginStart = getResources().getDimensionPixelSize(
                R.dimen.weeksyllabus_courses_topitem_margintop);
        int topMargin = topMarginStart;
        // mc, ac and ec are read at indexes 0 and 1 after this call, so each must then hold at
        // least two entries.
        day.checkCourse();
        for (int i = 0; i < COURSE_PER_HALFDAY; i++) {

            CourseInfo info = day.mc.get(i);

            cell = (RelativeLayout) inflater.inflate(R.layout.item_syllabus_course, null);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(cellWidth, cellHeight);

            p.leftMargin = leftMargin;

            p.topMargin = topMargin;
            topMargin += cellHeight + cellDivideSize;
            if (firstCell == null) {
                firstCell = cell;
            }

            // The holder indexes i, i+2 and i+4 across the three loops give slots 0 to 5 in the
            // same order the cells are added. focusTodayCourse and highlightTodayCourses rely on
            // that order.
            bindCourseView(info, cell, new CourseViewHolder(i, day.date, day.mt));

            parent.addView(cell, p);

        }

        for (int i = 0; i < COURSE_PER_HALFDAY; i++) {

            CourseInfo info = day.ac.get(i);

            cell = (RelativeLayout) inflater.inflate(R.layout.item_syllabus_course, null);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(cellWidth, cellHeight);

            p.leftMargin = leftMargin;

            // The morning loop has already set firstCell, so the afternoon cells continue the same
            // top-margin stack.
            if (firstCell != null) {
                p.topMargin = topMargin;
            } else {
                p.addRule(android.widget.RelativeLayout.ALIGN_PARENT_TOP, android.widget.RelativeLayout.TRUE);

            }
            topMargin += cellHeight + cellDivideSize;

            bindCourseView(info, cell, new CourseViewHolder(i + COURSE_PER_HALFDAY, day.date, day.at));

            parent.addView(cell, p);

        }

        for (int i = 0; i < COURSE_PER_HALFDAY; i++) {

            CourseInfo info = day.ec.get(i);
            cell = (RelativeLayout) inflater.inflate(R.layout.item_syllabus_course, null);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
            p.leftMargin = leftMargin;
            // The evening cells continue the stack below the afternoon cells in the same way.
            if (firstCell != null) {
                p.topMargin = topMargin;
            } else {
                p.addRule(android.widget.RelativeLayout.ALIGN_PARENT_TOP, android.widget.RelativeLayout.TRUE);
            }
            topMargin += cellHeight + cellDivideSize;
            bindCourseView(info, cell, new CourseViewHolder(i + COURSE_PER_HALFDAY + COURSE_PER_HALFDAY,
                    day.date, day.et));

            parent.addView(cell, p);

        }

        return leftMargin + cellWidth + cellDivideSize;
    }

    /**
     * Fills a half-day header, where index 0, 1 and 2 are morning, afternoon and evening. The
     * header matching the current time frame gets the focus color on its title and topic and a
     * focus-state icon; the others get a plain icon. Only the last header hides its divider.
     */
    protected void setHalfDayView(int index, View halfDayView, String title) {

        TextView halfDayText = (TextView) halfDayView.findViewById(R.id.half_day_text_view);
        TextView halfDayTopicText = (TextView) halfDayView.findViewById(R.id.half_day_topic_text_view);
        ImageView halfDayImage = (ImageView) halfDayView.findViewById(R.id.half_day_image);
        ImageView halfDayDivide = (ImageView) halfDayView.findViewById(R.id.half_day_divide_image);
        halfDayText.setText(title);

        if (index == 0) {
            halfDayDivide.setVisibility(View.VISIBLE);
            if (TimeFrameUtils.getDayFrameOfNow() == TimeFrameUtils.DAY_FRAME_MORNING) {
                halfDayText.setTextColor(getResources().getColor(R.color.kg_lessen_subject_focus_color));
                halfDayTopicText.setTextColor(getResources()
                        .getColor(R.color.kg_lessen_subject_focus_color));
                halfDayImage.setImageResource(R.drawable.kg_icon_evening_focus);
            } else {
                halfDayImage.setImageResource(R.drawable.kg_icon_morning_nofocus);

            }

        } else if (index == 1) {
            halfDayDivide.setVisibility(View.VISIBLE);

            if (TimeFrameUtils.getDayFrameOfNow() == TimeFrameUtils.DAY_FRAME_AFTERNOON) {
                halfDayText.setTextColor(getResources().getColor(R.color.kg_lessen_subject_focus_color));
                halfDayTopicText.setTextColor(getResources()
                        .getColor(R.color.kg_lessen_subject_focus_color));
                halfDayImage.setImageResource(R.drawable.kg_icon_evening_focus);
            } else {
                halfDayImage.setImageResource(R.drawable.kg_icon_afternoon_nofocus);

            }

        } else if (index == 2) {

            halfDayDivide.setVisibility(View.GONE);
            if (TimeFrameUtils.getDayFrameOfNow() == TimeFrameUtils.DAY_FRAME_EVENING) {
                halfDayText.setTextColor(getResources().getColor(R.color.kg_lessen_subject_focus_color));
                halfDayTopicText.setTextColor(getResources()
                        .getColor(R.color.kg_lessen_subject_focus_color));
                halfDayImage.setImageResource(R.drawable.kg_icon_evening_focus);
            } else {
                halfDayImage.setImageResource(R.drawable.kg_icon_evening_nofocus);
            }
        }

    }

    /**
     * Rebuilds the whole grid from scheduleData. It clears the children and focus state, then adds
     * the three headers before the seven day columns, so the children keep the fixed index layout
     * that the focus and highlight code depend on. Without a schedule result it does nothing.
     */
    protected void buildSchedule() {
        if (scheduleData == null || scheduleData.getResult() == null) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        String[] halfDays = getResources().getStringArray(R.array.item_of_one_day);

        scheduleScrollLayout.removeAllViewsInLayout();
        scheduleScrollLayout.forceClearFocus();

        scheduleScrollLayout.forceInitNode();
        int height = getResources().getDimensionPixelSize(R.dimen.weeksyllabus_halfday_itemheight);
        int width = getResources().getDimensionPixelSize(R.dimen.weeksyllabus_halfday_itemwidth);
        int margin = getResources().getDimensionPixelSize(R.dimen.weeksyllabus_courses_topitem_margintop);

        RelativeLayout prevHalfDayView = null;
        // Headers stack down from the top margin by their own height: with margin 40 and height
        // 100 they sit at 40, 140 and 240.
        for (int i = 0; i < HALFDAY_COUNTS_PER_DAY; i++) {

            RelativeLayout halfDayView = (RelativeLayout) inflater.inflate(R.layout.item_syllabus_halfday, null);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
            p.addRule(android.widget.RelativeLayout.ALIGN_PARENT_LEFT, android.widget.RelativeLayout.TRUE);
            if (prevHalfDayView != null) {
                margin += height;
                p.topMargin = margin;
            } else {
                p.topMargin = margin;
            }

            setHalfDayView(i, halfDayView, halfDays[i]);
            halfDayView.setFocusable(false);
            scheduleScrollLayout.addView(halfDayView, p);
            prevHalfDayView = halfDayView;
        }

        int courseHeight = getResources().getDimensionPixelSize(R.dimen.weeksyllabus_courses_itemheight);

        int courseWidth = getResources().getDimensionPixelSize(R.dimen.weeksyllabus_courses_itemwidth);

        setDivideLines(courseHeight, courseWidth);

        // Seven dates are read from this list in order, one per column.
        List<String> days = DateUtils.getCurWeekDays();

        // Course columns start to the right of the header column plus its right margin.
        int leftMargin = width
                + getResources().getDimensionPixelSize(R.dimen.weeksyllabus_halfday_marginright);

        for (int i = 0; i < DAYS_PER_WEEK; i++) {

            String date = days.get(i);
            KGScheduleDay day = scheduleData.getResult().get(date);
            // A date with no schedule entry still gets a column built from a blank day, so each
            // day keeps its six child slots.
            if (day == null) {
                day = new KGScheduleDay();
            }
            leftMargin = addDayColumn(scheduleScrollLayout, leftMargin, day, inflater);

        }
        // These steps read children by index, so they must run after all columns are added.
        updateWeekTitles();
        highlightTodayCourses();
        scheduleScrollLayout.notifyLayoutChanged();

    }

    /**
     * Marks a cell as one of today's. A filled cell gets the highlight background now; an empty
     * cell keeps its no-date background.
     */
    protected void highlightCourseView(View v) {
        Object obj = v.getTag();

        CourseViewHolder tag = (obj instanceof CourseViewHolder) ? (CourseViewHolder) obj : null;
        if (tag != null) {
            tag.highlighted = true;
            if (!tag.empty) {
                tag.alternateBkgImage.setImageResource(R.color.course_bkg_color_hightLight);
            }
        }

    }

    /**
     * Today's six cells follow the headers and the earlier days. For day 3 that is indexes 15 to
     * 20.
     */
    protected void highlightTodayCourses() {
        int dayOfWeek = DateUtils.getTodayOfWeek();
        int beginIndex = (dayOfWeek - 1) * COURSE_PER_DAY + HALFDAY_COUNTS_PER_DAY;
        int endIndex = beginIndex + COURSE_PER_DAY;

        for (int i = beginIndex; i < endIndex; i++) {

            View v = scheduleScrollLayout.getChildAt(i);
            highlightCourseView(v);

        }

    }

    /**
     * Writes the given day's morning, afternoon and evening topics into the three header views,
     * children 0 to 2. Nothing changes if the date has no entry.
     */
    protected void updateHalfDayTitles(String date) {
        KGScheduleDay day = scheduleData.getResult().get(date);
        if (day != null) {
            View morningView = scheduleScrollLayout.getChildAt(0);
            if (morningView != null) {
                ((TextView) morningView.findViewById(R.id.half_day_topic_text_view)).setText(day.mt);

            }

            View afternoonView = scheduleScrollLayout.getChildAt(1);
            if (afternoonView != null) {
                ((TextView) afternoonView.findViewById(R.id.half_day_topic_text_view)).setText(day.at);

            }

            View eveningView = scheduleScrollLayout.getChildAt(2);
            if (eveningView != null) {
                ((TextView) eveningView.findViewById(R.id.half_day_topic_text_view)).setText(day.et);

            }

        }

    }

    /**
     * The headers show the topics of the week's first day from DateUtils.getFirstDayOfWeek,
     * formatted with date2Str as the map key.
     */
    protected void updateWeekTitles() {

        Date firstDay = DateUtils.getFirstDayOfWeek();
        String date = DateUtils.date2Str(firstDay);
        updateHalfDayTitles(date);
    }

    /**
     * Used when a load returns nothing. It shows the no-data message and hides the loading
     * indicator, the content and the focus frame; initialized is not changed here.
     */
    protected void showErrorView() {
        Log.d(TAG, "showErrorView");
        mNoDataView.setVisibility(View.VISIBLE);
        hideLoading();
        contentLayout.setVisibility(View.GONE);
        mPositionManager.focusHide();
    }

    @Override
    public void finish() {
        Log.e(TAG, " finish");
        super.finish();
    }

    /**
     * Any exception from AppConfig.netcheck is logged and dropped, so the error view that follows
     * still appears.
     */
    protected void checkNetwork() {
        Log.d(TAG, "checkNetwork this" + this);
        try {
            AppConfig.netcheck(this);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * A null result shows the error view. Otherwise loadData can now request the schedule for a
     * known grade, and refreshView takes the next step.
     */
    protected void onGradeDataLoaded(KindergartenGradeDataResult data) {
        Log.d(TAG, "onLoadGradeDataComplete data:" + data);
        this.gradeData = data;
        if (gradeData == null) {
            checkNetwork();
            showErrorView();
        } else {
            loadData();
            refreshView();
        }
    }

    /**
     * The result replaces any older schedule. If it is usable, loadData sees the schedule as
     * present and refreshView builds the grid.
     */
    protected void onScheduleDataLoaded(int gradeId, KGScheduleData data) {
        Log.d(TAG, "onLoadScheduleDataComplete gradeId:" + gradeId + " data:" + data);
        this.scheduleData = data;
        if (this.scheduleData == null || this.scheduleData.getResult() == null) {
            checkNetwork();
            showErrorView();
        } else {
            loadData();
            refreshView();
        }

    }

    /**
     * Forwards the data manager's callbacks to the activity held by the weak reference; once that
     * reference is cleared, results are dropped.
     */
    protected class ActivityDataListener implements KindergartenDataMgr.KindergartenDataListener {

        protected WeakReference<ChildSyllabusActivity> activityRef = null;

        ActivityDataListener(ChildSyllabusActivity activity) {
            activityRef = new WeakReference<ChildSyllabusActivity>(activity);

        }

        @Override
        public void onLoadGradeDataComplete(KindergartenGradeDataResult data) {
            Log.d(TAG, "onLoadGradeDataComplete data:" + data);
            if (activityRef == null) {
                return;
            }
            ChildSyllabusActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onGradeDataLoaded(data);
        }

        @Override
        public void onLoadScheduleDataComplete(int gradeId, KGScheduleData data) {
            Log.d(TAG, "onLoadScheduleDataComplete data:" + data + " hashcode:"
                    + ChildSyllabusActivity.this.hashCode());
            if (activityRef == null) {
                return;
            }
            ChildSyllabusActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onScheduleDataLoaded(gradeId, data);
        }

    }

    /**
     * Stores the grade picked in the dialog and calls refreshView, which takes the next step for
     * that grade, usually requesting its schedule through loadData.
     */
    public class GradeSelectedListener implements AgeSelectDialogManager.OnGradeSelectedListener {

        @Override
        public void onGradeSelected(GradeInfo info) {
            Log.d(TAG, "onGradeSelected info:" + info + "hashcode:" + ChildSyllabusActivity.this.hashCode());
            ChildSyllabusActivity.this.selectedGrade = info;
            refreshView();

        }

    }

    /**
     * This name is also the event page used by commitCourseClick.
     */
    @Override
    public String getPageName() {
        return "kindergarten_timetable";
    }

    /**
     * Adds the visit flag, stored under two keys, and the grade info when a grade is chosen, to
     * the base page properties.
     */
    @Override
    public Map<String, String> getPageProperties() {
        Map<String, String> properties = super.getPageProperties();
        properties.put("is_frist", String.valueOf(firstVisit));
        properties.put("is_first", String.valueOf(firstVisit));
        if (selectedGrade != null) {
            UtHelper.insertProperty(properties, "grade_name", selectedGrade.name);
            UtHelper.insertProperty(properties, "grade_id", selectedGrade.gradeId);
        }
        return properties;
    }

    /**
     * Counts resumes in preferences. A stored count of 0 leaves firstVisit true and writes 1; on
     * the next resume the count is 1, so firstVisit becomes false and 2 is written. firstVisit is
     * never set back to true.
     */
    protected void updateVisitState() {
        long visitedTimes = KgPrefs.readSyllabusVisitedTimes();
        long count = visitedTimes + 1;
        if (visitedTimes > 0) {
            firstVisit = false;
        }
        KgPrefs.writeSyllabusVisitedTimes(count);
    }
}
