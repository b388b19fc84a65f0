package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.bundle.detail.activity.ChildSyllabusActivity;
import com.yunos.tv.edu.bundle.detail.manager.KindergartenDataMgr;
import com.yunos.tv.edu.manager.BirthInfoManager;
import com.yunos.tv.edu.utils.DateUtils;
import com.yunos.tv.edu.utils.KgPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import mtop.MtopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ChildSyllabusActivityTest {

    /**
     * Title views that come before the first cell in the grid; cell() skips them.
     */
    private static final int HALF_DAY_TITLES = 3;
    /**
     * Slots per day; for example Wednesday slot 1 is child 3 + (3 - 1) * 6 + 1 = 16.
     */
    private static final int CELLS_PER_DAY = 6;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MtopServer server;
    private JSONObject store;

    @Before
    public void setUp() throws Exception {
        // KindergartenDataMgr is a singleton, so cached grades and schedules would otherwise carry
        // into the next test.
        KindergartenDataMgr.getInstance().clearGradeData();
        KindergartenDataMgr.getInstance().clearScheduleData();
        store = StartScreen.sampleStore();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private ChildSyllabusActivity open() throws Exception {
        return open("child://kindergarten_timetable");
    }

    private ChildSyllabusActivity open(String uri) throws Exception {
        // Each open starts a server; a second visit within one test calls StartScreen.open
        // directly so that no second server is started.
        serve();
        Activity activity = StartScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        StartScreen.runUntilQuiet();
        return (ChildSyllabusActivity) activity;
    }

    private void serve() throws Exception {
        server = StartScreen.serve(store, folder);
    }

    private static Dialog picker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while showing, so null means no picker is open.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static ListView findList(View view) {
        // Depth-first search; it returns the first ListView found, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void choose(int position) throws InterruptedException {
        ListView list = findList(picker().getWindow().getDecorView());
        // Uses the position as both the row view index and the item id, which holds while the
        // list's first row is shown at index 0.
        list.performItemClick(list.getChildAt(position), position, position);
        StartScreen.runUntilQuiet();
    }

    private static void saveGrade(String json) {
        KgPrefs.writeUserSelectedGrade(json);
    }

    private static View cell(ChildSyllabusActivity activity, int dayOfWeek, int index) {
        ViewGroup grid = activity.findViewById(R.id.schedule_scroll_layout);
        // dayOfWeek runs from 1 for Monday to 7 for Sunday.
        return grid.getChildAt(HALF_DAY_TITLES + (dayOfWeek - 1) * CELLS_PER_DAY + index);
    }

    private static String text(View cell, int id) {
        TextView view = cell.findViewById(id);
        // A hidden text reads as null, so asserts can tell an empty cell from a filled one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void choosingAGradeShowsItsWeekAndIsKeptForTheNextVisit() throws Exception {
        ChildSyllabusActivity activity = open();
        ListView list = findList(picker().getWindow().getDecorView());
        // The store offers three grades, and row 1 is Middle class.
        assertEquals(3, list.getCount());
        assertEquals("Middle class", list.getItemAtPosition(1));

        choose(1);
        assertNull(picker());
        // The chosen grade is saved as JSON whose gradeId is 2, and the week shown is the store's
        // week 2.
        assertTrue(KgPrefs.readUserSelectedGrade().contains("\"gradeId\":\"2\""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
        JSONObject monday = store.getJSONObject("weeks").getJSONObject("2").getJSONObject("1");
        View first = cell(activity, 1, 0);
        assertEquals(monday.getJSONArray("mc").getJSONObject(0).getString("name"), text(first, R.id.course_text));
        assertEquals(monday.getJSONArray("mc").getJSONObject(0).getString("subtitle"), text(first, R.id.course_desc));

        // The second visit finds the saved grade, skips the picker and shows the same Monday
        // course.
        ChildSyllabusActivity next = (ChildSyllabusActivity) StartScreen.open(
                new Intent(Intent.ACTION_VIEW, Uri.parse("child://kindergarten_timetable")));
        StartScreen.runUntilQuiet();
        assertEquals(View.VISIBLE, next.findViewById(R.id.content_layout).getVisibility());
        assertEquals(text(first, R.id.course_text), text(cell(next, 1, 0), R.id.course_text));
    }

    @Test
    public void theWeekShowsEachDaysPlanTodaysColumnAndTheEmptyAndRefinedCells() throws Exception {
        // A saved grade that matches the store's first grade skips the picker.
        saveGrade(store.getJSONArray("grades").getJSONObject(0).toString());
        ChildSyllabusActivity activity = open();
        assertNull(picker());

        JSONObject week = store.getJSONObject("weeks").getJSONObject("1");
        int today = DateUtils.getTodayOfWeek();
        for (int day = 1; day <= 7; day++) {
            JSONObject plan = week.getJSONObject(String.valueOf(day));
            // Slot 2 shows the day's first ac entry, so the ac courses begin at the third slot.
            assertEquals(plan.getJSONArray("ac").getJSONObject(0).getString("name"), text(cell(activity, day, 2), R.id.course_text));
            // The plan's second evening slot is empty on every day of the sample store.
            View empty = cell(activity, day, 5);
            assertEquals(activity.getString(R.string.none_course), text(empty, R.id.none_course_textview));
            assertNull(text(empty, R.id.course_text));
            boolean refined = plan.getJSONArray("mc").getJSONObject(0).getBoolean("refined");
            // The refined flag of the day's first mc course decides whether its competitive image
            // shows.
            assertEquals(refined, cell(activity, day, 0).findViewById(R.id.competitive_image).getVisibility() == View.VISIBLE);
            // Only the column of today, taken from DateUtils, is highlighted.
            assertEquals(day == today, ((ChildSyllabusActivity.CourseViewHolder) cell(activity, day, 0).getTag()).highlighted);
        }
        // The row labels are the topics of the week's first day.
        ViewGroup grid = activity.findViewById(R.id.schedule_scroll_layout);
        assertEquals(week.getJSONObject("1").getString("mt"),
                ((TextView) grid.getChildAt(0).findViewById(R.id.half_day_topic_text_view)).getText().toString());
    }

    @Test
    public void clickingACourseOpensItsKindergartenPageAndClosesTheTimetable() throws Exception {
        saveGrade(store.getJSONArray("grades").getJSONObject(0).toString());
        ChildSyllabusActivity activity = open();

        // Wednesday slot 1 holds that day's second mc course.
        cell(activity, 3, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Uri uri = intent.getData();
        assertEquals("kindergarten", uri.getHost());
        assertEquals("1", uri.getQueryParameter("gradeId"));
        assertEquals(store.getJSONObject("weeks").getJSONObject("1").getJSONObject("3").getJSONArray("mc")
                .getJSONObject(1).getString("courseId"), uri.getQueryParameter("courseId"));
        // The date is the third of the current week's day keys, Wednesday's.
        assertEquals(DateUtils.getCurWeekDays().get(2), uri.getQueryParameter("date"));
        // Opening a course also finishes the timetable.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyCellOpensNothing() throws Exception {
        saveGrade(store.getJSONArray("grades").getJSONObject(0).toString());
        ChildSyllabusActivity activity = open();

        // Saturday's slot 5 is empty, so clicking it starts nothing and the timetable stays open.
        cell(activity, 6, 5).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGradeWhoseAgeBoundsChangedReopensThePicker() throws Exception {
        // The saved grade's age bounds differ from those the store gives, so the saved grade is
        // not used and the picker opens.
        saveGrade("{\"gradeId\":\"1\",\"name\":\"Junior class\",\"ageMonthMin\":30,\"ageMonthMax\":48}");
        open();
        assertNotNull(picker());
    }

    @Test
    public void thePickerStartsOnTheGradeThatFitsTheChildsAge() throws Exception {
        Calendar birth = Calendar.getInstance();
        // A child born 62 months ago; the picker's starting row is the grade that fits that age.
        birth.add(Calendar.MONTH, -62);
        RuntimeEnvironment.getApplication().getSharedPreferences(BirthInfoManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(BirthInfoManager.KEY_BIRTH_DATE, DateUtils.date2Str(birth.getTime())).commit();
        ChildSyllabusActivity activity = open();
        // CENTER confirms the preselected row, so grade 3 is saved without moving.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(KgPrefs.readUserSelectedGrade().contains("\"gradeId\":\"3\""));
    }

    @Test
    public void aWeekWithoutPlansShowsOnlyEmptyCells() throws Exception {
        // Replacing weeks with an empty object leaves every grade without plans.
        store.put("weeks", new JSONObject());
        saveGrade(store.getJSONArray("grades").getJSONObject(0).toString());
        ChildSyllabusActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
        for (int day = 1; day <= 7; day++) {
            for (int index = 0; index < CELLS_PER_DAY; index++) {
                // All 42 cells show the no-course text while the content still shows.
                assertNotNull(text(cell(activity, day, index), R.id.none_course_textview));
            }
        }
    }

    @Test
    public void aFailedLoadShowsTheNoDataView() throws Exception {
        // Without grades the load fails: no picker, the no-data view replaces the content, and no
        // toast appears.
        store.remove("grades");
        ChildSyllabusActivity activity = open();

        assertNull(picker());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid_nodata_lay).getVisibility());
        assertEquals(activity.getString(R.string.schedule_nodata_text),
                ((TextView) activity.findViewById(R.id.nodata_text1)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.content_layout).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheNetworkNoticeShows() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, and a server URL on port 1 of localhost that nothing answers on.
        shadowOf(manager).setActiveNetworkInfo(null);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        Activity activity = StartScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("child://kindergarten_timetable")));
        StartScreen.runUntilQuiet();

        // The offline case adds a network toast on top of the no-data view.
        assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid_nodata_lay).getVisibility());
    }

    @Test
    public void theLaunchUriChoosesTheFocusedCourse() throws Exception {
        saveGrade(store.getJSONArray("grades").getJSONObject(0).toString());
        String tuesday = DateUtils.getCurWeekDays().get(1);
        // The date picks the Tuesday column and courseIndex the slot to focus.
        ChildSyllabusActivity activity = open("child://kindergarten_timetable?date=" + tuesday + "&courseIndex=3");

        assertTrue(cell(activity, 2, 3).isFocused());
    }

    @Test
    public void aPairWithoutValueIsSkippedAndANewIntentChoosesTheFocusedCourseAgain() throws Exception {
        saveGrade(store.getJSONArray("grades").getJSONObject(0).toString());
        List<String> days = DateUtils.getCurWeekDays();
        // The lower-case courseindex also selects the slot, and the valueless fromhome pair is
        // skipped without breaking the parse.
        ChildSyllabusActivity activity = open("child://kindergarten_timetable?date=" + days.get(1) + "&courseindex=3&fromhome");
        assertTrue(cell(activity, 2, 3).isFocused());

        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("child://kindergarten_timetable?date=" + days.get(3) + "&courseindex=1")));
        StartScreen.runUntilQuiet();
        assertTrue(cell(activity, 4, 1).isFocused());
    }

    @Test
    public void aFailedLoadIsRetriedWhenTheNetworkComesBack() throws Exception {
        // The first load goes to a dead port, so it fails and no picker shows.
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        Activity activity = StartScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("child://kindergarten_timetable")));
        StartScreen.runUntilQuiet();
        assertNull(picker());

        // A server is started only now, and the connectivity broadcast makes the activity load
        // again.
        serve();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartScreen.runUntilQuiet();
        assertEquals(3, findList(picker().getWindow().getDecorView()).getCount());
    }

    @Test
    public void theWeekKeysRunFromMondayAndHoldToday() throws Exception {
        List<String> days = DateUtils.getCurWeekDays();
        // Seven keys, starting on Monday's date, with today's key at index getTodayOfWeek() - 1.
        assertEquals(7, days.size());
        assertEquals(DateUtils.date2Str(DateUtils.getFirstDayOfWeek()), days.get(0));
        Calendar monday = Calendar.getInstance();
        monday.setTime(DateUtils.str2Date(days.get(0)));
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        assertTrue(days.contains(DateUtils.date2Str(DateUtils.getDateOfToday())));
        assertEquals(days.indexOf(DateUtils.date2Str(DateUtils.getDateOfToday())) + 1, DateUtils.getTodayOfWeek());
    }
}
