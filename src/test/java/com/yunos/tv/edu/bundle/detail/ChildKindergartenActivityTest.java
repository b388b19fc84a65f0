/*
 * Robolectric tests of the kindergarten course page, which plays each course's videos in order and
 * then moves to the next course of the day. setUp copies the sample store and makes grade 1 plan
 * the same day on all seven weekdays, so today's date and a fixed past date both find courses.
 * open starts the stub server on its first call, so a test can edit store before it. The helpers
 * advance, until and playToEnd run the main looper clock and wait for background work. Results are
 * read from views, from the latest showing dialog, from the video manager reached by reflection,
 * and from lesson-record rows in SQLite.
 */
package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.activity.BaseEduActivity;
import com.yunos.tv.edu.bundle.detail.activity.ChildKindergartenActivity;
import com.yunos.tv.edu.bundle.detail.dialog.CourseCompleteDialog;
import com.yunos.tv.edu.bundle.detail.manager.KindergartenVideoManager;
import com.yunos.tv.edu.dao.sql.BaseSqlDao;
import com.yunos.tv.edu.entity.VideoInfo;
import com.yunos.tv.edu.manager.TaskExecutor;
import com.yunos.tv.edu.utils.DateUtils;
import com.yunos.tv.edu.utils.KgPrefs;
import com.yunos.tv.media.view.TVBoxVideoView;

import org.json.JSONArray;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mtop.MtopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ChildKindergartenActivityTest {

    /**
     * A fixed past date, so behaviour that applies only to today, such as the all-day dialog and
     * the stored completion date, stays off.
     */
    private static final String PAST_DAY = "2024-01-01";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MtopServer server;
    private JSONObject store;

    @Before
    public void setUp() throws Exception {
        // The five sample courses of grade 1's Monday are named in the comment below; the first
        // has two videos.
        store = StartScreen.sampleStore();
        // Every day of the week plans grade 1's sample Monday: five courses, the first with two videos.
        everyDay(store.getJSONObject("weeks").getJSONObject("1").getJSONObject("1"));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Replaces week "1" with days "1" to "7" that all share the one day object.
     */
    private void everyDay(JSONObject day) throws Exception {
        JSONObject week = new JSONObject();
        for (int d = 1; d <= 7; d++) {
            week.put(String.valueOf(d), day);
        }
        store.getJSONObject("weeks").put("1", week);
    }

    /**
     * Builds a course whose videos are one entry per program id, each with fileIndex 1 and name
     * "Show". With no program ids the videos array is empty, as the 2001 test needs.
     */
    private static JSONObject course(String id, String name, String... programs) throws Exception {
        JSONArray videos = new JSONArray();
        for (String program : programs) {
            videos.put(new JSONObject().put("programId", program).put("fileIndex", 1).put("name", "Show"));
        }
        return new JSONObject().put("courseId", id).put("name", name).put("subtitle", name + " lesson").put("videos", videos);
    }

    private ChildKindergartenActivity open(String courseId, String date) throws Exception {
        // The server starts only once per test; later opens reuse it.
        if (server == null) {
            server = StartScreen.serve(store, folder);
        }
        Activity activity = StartScreen.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("child://kindergarten?gradeId=1&courseId=" + courseId + "&date=" + date)));
        // settle lets the page's loads finish before the test looks at the player.
        StartScreen.settle();
        return (ChildKindergartenActivity) activity;
    }

    private static TVBoxVideoView video(Activity activity) {
        return activity.findViewById(R.id.detail_video);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.kindergarten_title)).getText().toString();
    }

    /** Plays the video on to its end and lets the next load finish. */
    private static void playToEnd() throws InterruptedException {
        // The stub player ends after DURATION_MS of clock time.
        advance(TVBoxVideoView.DURATION_MS);
        StartScreen.settle();
    }

    /** Lets the clock run on in steps while background loads finish, until check holds (20 s at most). */
    private static void until(BooleanSupplier check) throws InterruptedException {
        // 40 steps of 500 ms cap the wait at 20 s; the loop stops early once check holds. A caller
        // still asserts after it, because the loop itself does not fail.
        for (int i = 0; i < 40 && !check.getAsBoolean(); i++) {
            advance(500);
        }
    }

    private static void advance(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // runUntilQuiet runs the background work that the idled time set off.
        StartScreen.runUntilQuiet();
    }

    private static KindergartenVideoManager manager(ChildKindergartenActivity activity) throws Exception {
        // The manager sits in a private field declared on BaseEduActivity, not on the subclass, so
        // it is looked up on that class.
        Field field = BaseEduActivity.class.getDeclaredField("mVideoManager");
        field.setAccessible(true);
        return (KindergartenVideoManager) field.get(activity);
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none, so assertNull(dialog()) passes once it closes.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The lesson record of a course of grade 1 on date: {programIndex, isComplete}, or null. */
    private static int[] record(String date, String courseId) throws Exception {
        // The row is read only after an empty task on TaskExecutor has run, so that record writes
        // queued there earlier get a chance to land first; the test fails if that task does not
        // run within 5 s.
        final CountDownLatch written = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                written.countDown();
            }
        });
        assertTrue(written.await(5, TimeUnit.SECONDS));
        Cursor cursor = BaseSqlDao.getDBHelper().getReadableDatabase().rawQuery(
                "SELECT programIndex, isComplete FROM kg_lesson_record WHERE gradeId=? AND date=? AND courseId=?",
                new String[]{"1", date, courseId});
        try {
            // Only the first matching row is read.
            return cursor.moveToFirst() ? new int[]{cursor.getInt(0), cursor.getInt(1)} : null;
        } finally {
            cursor.close();
        }
    }

    private static Instrumentation instrumentation() {
        // The instrumentation drives lifecycle callbacks such as pause, resume and destroy
        // directly on the activity.
        return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
    }

    @Test
    public void todaysFirstCoursePlaysItsVideosThenTheNextCourse() throws Exception {
        // Opening for today's date.
        String today = DateUtils.getDateStrOfToday();
        ChildKindergartenActivity activity = open("g1-d1-m0", today);

        assertTrue(video(activity).isPlaying());
        assertTrue(video(activity).isFullScreen());
        // The title is the now-playing prefix plus "course-video"; the first video shows no
        // episode number.
        assertEquals(activity.getString(R.string.now_playing) + "Letters 1-Letters", title(activity));

        playToEnd();
        // The second video's title adds the episode words around "2".
        final String second = activity.getString(R.string.now_playing) + "Letters 1-Letters"
                + activity.getString(R.string.yingshi_juji_info_di) + "2" + activity.getString(R.string.yingshi_juji_info_ji);
        until(() -> title(activity).equals(second) && video(activity).isPlaying());
        assertTrue(video(activity).isPlaying());
        assertEquals(second, title(activity));

        playToEnd();
        final String next = activity.getString(R.string.now_playing) + "Colours 1-";
        // The next course is "Colours 1"; only the title's start is compared.
        until(() -> title(activity).startsWith(next) && video(activity).isPlaying());
        assertTrue(video(activity).isPlaying());
        assertTrue(title(activity).startsWith(next));
        // The finished course is recorded at programIndex 1 (its second video, zero-based) with
        // isComplete 1.
        int[] done = record(today, "g1-d1-m0");
        assertEquals(1, done[0]);
        assertEquals(1, done[1]);
    }

    @Test
    public void afterTheDaysLastCourseTheCourseDialogShowsAndOkStartsTheFirstCourse() throws Exception {
        // g1-d1-e0 is the day's last course, so its end brings up the course dialog instead of
        // another course.
        ChildKindergartenActivity activity = open("g1-d1-e0", PAST_DAY);

        playToEnd();
        assertFalse(video(activity).isPlaying());
        Dialog dialog = dialog();
        assertTrue(dialog instanceof CourseCompleteDialog);
        assertTrue(StartScreen.texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.course_complete_line2)));
        // The same line is also shown as a toast.
        assertEquals(activity.getString(R.string.course_complete_line2), ShadowToast.getTextOfLatestToast());

        // OK closes the dialog and starts the day's first course, "Letters 1".
        dialog.findViewById(R.id.course_complete_ok).performClick();
        StartScreen.settle();
        assertNull(dialog());
        assertTrue(video(activity).isPlaying());
        assertEquals(activity.getString(R.string.now_playing) + "Letters 1-Letters", title(activity));
    }

    @Test
    public void closingThePageUnderTheCourseDialogStartsNoCourse() throws Exception {
        ChildKindergartenActivity activity = open("g1-d1-e0", PAST_DAY);
        playToEnd();
        assertTrue(dialog() instanceof CourseCompleteDialog);
        // The course index is taken while the dialog shows; after the page is destroyed it is
        // unchanged and nothing plays.
        VideoInfo info = (VideoInfo) manager(activity).getPlayInfo();
        int last = info.playingCourseIndex;

        instrumentation().callActivityOnPause(activity);
        instrumentation().callActivityOnStop(activity);
        instrumentation().callActivityOnDestroy(activity);
        StartScreen.settle();
        assertEquals(last, info.playingCourseIndex);
        assertFalse(video(activity).isPlaying());
    }

    @Test
    public void theAllDayDialogShowsForTodayOnlyOnceAndBackStartsTheFirstCourseAgain() throws Exception {
        // The day holds one course with one video, so a single end completes the whole day.
        everyDay(new JSONObject().put("mc", new JSONArray().put(course("one", "Only one", "p12"))));
        String today = DateUtils.getDateStrOfToday();
        ChildKindergartenActivity activity = open("one", today);

        playToEnd();
        Dialog dialog = dialog();
        assertTrue(StartScreen.texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.course_complete_allday_line2)));
        // Finishing today's courses stores today's date, and the last broadcast sent is the finish
        // action.
        assertEquals(today, KgPrefs.readKGCourseCompleteDate());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.yunos.tv.edu.finish", broadcasts.get(broadcasts.size() - 1).getAction());

        // Back is sent as a down and an up to the dialog itself.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StartScreen.settle();
        assertTrue(video(activity).isPlaying());

        // Done once today: the next end shows the course dialog.
        playToEnd();
        // Because today's date is already stored, the next end shows the ordinary course dialog,
        // not the all-day one.
        assertTrue(StartScreen.texts(dialog().getWindow().getDecorView()).contains(activity.getString(R.string.course_complete_line2)));
    }

    @Test
    public void anotherDaysCompleteCoursesShowOnlyTheCourseDialog() throws Exception {
        everyDay(new JSONObject().put("mc", new JSONArray().put(course("one", "Only one", "p12"))));
        ChildKindergartenActivity activity = open("one", PAST_DAY);

        playToEnd();
        assertTrue(StartScreen.texts(dialog().getWindow().getDecorView()).contains(activity.getString(R.string.course_complete_line2)));
        // Completing a past day's courses stores no date.
        assertNull(KgPrefs.readKGCourseCompleteDate());
    }

    @Test
    public void inTheSmallWindowTheLastCourseMovesOnWithoutADialogAndEnterGoesBackToFullScreen() throws Exception {
        ChildKindergartenActivity activity = open("g1-d1-e0", PAST_DAY);

        // Back from full screen leaves a small window and keeps the page open.
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(video(activity).isFullScreen());
        assertFalse(activity.isFinishing());

        // In the small window the last course's end shows no dialog and wraps to the first course.
        playToEnd();
        assertNull(dialog());
        assertTrue(video(activity).isPlaying());
        assertEquals(activity.getString(R.string.now_playing) + "Letters 1-Letters", title(activity));

        StartScreen.press(activity, KeyEvent.KEYCODE_ENTER);
        assertTrue(video(activity).isFullScreen());
        // The first Back returns to the small window, the second finishes the page.
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCourseListPlaysTheCourseChosenFromItsFirstVideoAndCloses() throws Exception {
        ChildKindergartenActivity activity = open("g1-d1-m0", PAST_DAY);
        playToEnd();

        // DPAD_UP opens the course list as one window over the activity; its rows read name,
        // subtitle, name, subtitle.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        List<View> over = StartScreen.windowsOver(activity);
        assertEquals(1, over.size());
        List<String> rows = StartScreen.texts(over.get(0));
        assertEquals(List.of("Letters 1", "Day 1 letters lesson", "Colours 1", "Day 1 colours lesson"), rows.subList(0, 4));
        ViewGroup list = over.get(0).findViewById(R.id.course_list);
        assertTrue(list.hasFocus());
        // The focus leaves the playing course, which stays marked.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // The playing course's row keeps its bitmap background after the focus moves off it.
        assertTrue(list.getChildAt(0).getBackground() instanceof BitmapDrawable);
        assertFalse(list.getChildAt(1).getBackground() instanceof BitmapDrawable);

        // Back closes it; so do 10 s without keys (paused, so that the video does not end meanwhile).
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(StartScreen.windowsOver(activity).isEmpty());
        assertTrue(video(activity).isFullScreen());
        // Paused, so the 10 s idle below cannot end the video and change the course.
        video(activity).pause();
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, StartScreen.windowsOver(activity).size());
        advance(10000);
        assertTrue(StartScreen.windowsOver(activity).isEmpty());
        video(activity).start();

        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        // From the playing first row two downs reach the third course, g1-d1-a0, which centre
        // chooses.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        StartScreen.settle();

        assertTrue(StartScreen.windowsOver(activity).isEmpty());
        assertTrue(video(activity).isPlaying());
        VideoInfo info = (VideoInfo) manager(activity).getPlayInfo();
        assertEquals("g1-d1-a0", info.playingCourseId);
        // A chosen course starts at its first video, index 0.
        assertEquals(0, info.playingProgramIndex);
        // The course left keeps its record: its second video, not complete.
        assertArrayEquals(new int[]{1, 0}, record(PAST_DAY, "g1-d1-m0"));
    }

    @Test
    public void withTrailerSkippingAVideoStartsAfterItsHeadSeconds() throws Exception {
        // Gives program p11's first sequence entry a 2-second head.
        store.getJSONObject("programs").getJSONObject("p11").getJSONArray("sequence").getJSONObject(0).put("head", 2);
        ChildKindergartenActivity activity = open("g1-d1-m0", PAST_DAY);
        // The head's 2 s, then the 2 s that open lets it play.
        assertEquals(4000, video(activity).getCurrentPosition());
    }

    @Test
    public void aCourseIsCompleteOncePastEightyPercentOfItsLastVideo() throws Exception {
        ChildKindergartenActivity activity = open("g1-d1-a1", PAST_DAY);

        // At 70% of the video, pause saves the record with isComplete 0; at 90%, past the 80%
        // mark, it saves 1.
        video(activity).seekTo(TVBoxVideoView.DURATION_MS * 7 / 10);
        instrumentation().callActivityOnPause(activity);
        assertEquals(0, record(PAST_DAY, "g1-d1-a1")[1]);

        instrumentation().callActivityOnResume(activity);
        StartScreen.settle();
        video(activity).seekTo(TVBoxVideoView.DURATION_MS * 9 / 10);
        instrumentation().callActivityOnPause(activity);
        assertEquals(1, record(PAST_DAY, "g1-d1-a1")[1]);
    }

    @Test
    public void aCourseWithoutVideosShowsError2001AndDoesNotMoveOn() throws Exception {
        // The second course, "two", has no videos.
        everyDay(new JSONObject().put("mc", new JSONArray().put(course("one", "First", "p12")).put(course("two", "Empty"))));
        ChildKindergartenActivity activity = open("one", PAST_DAY);

        playToEnd();
        playToEnd();
        // The empty course stops the player and shows error 2001 in the player's centre, with no
        // dialog.
        assertFalse(video(activity).isPlaying());
        assertNull(dialog());
        assertTrue(StartScreen.texts(activity.findViewById(R.id.detail_video_center)).toString().contains("(2001)"));
    }

    @Test
    public void withoutNetworkNothingLoadsAndThePlayerShowsError2003() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored for the second half.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // An unreachable server as well, so nothing can load.
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        Activity offline = StartScreen.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("child://kindergarten?gradeId=1&courseId=g1-d1-m0&date=" + PAST_DAY)));
        StartScreen.runUntilQuiet();
        assertEquals(offline.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(video(offline).isPlaying());
        // The no-data view stays hidden; only the network toast appears.
        assertEquals(View.GONE, offline.findViewById(R.id.kindergarten_no_data).getVisibility());

        // The network goes while a course plays: coming back to the page shows the player's error.
        shadowOf(manager).setActiveNetworkInfo(network);
        ChildKindergartenActivity activity = open("g1-d1-m0", PAST_DAY);
        assertTrue(video(activity).isPlaying());
        // The network drops while a course plays; pause and resume then make the player show error
        // 2003.
        shadowOf(manager).setActiveNetworkInfo(null);
        instrumentation().callActivityOnPause(activity);
        instrumentation().callActivityOnResume(activity);
        StartScreen.runUntilQuiet();
        assertFalse(video(activity).isPlaying());
        assertTrue(StartScreen.texts(activity.findViewById(R.id.detail_video_center)).toString().contains("(2003)"));
    }
}
