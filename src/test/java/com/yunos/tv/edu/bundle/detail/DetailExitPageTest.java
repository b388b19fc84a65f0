package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.yunos.tv.edu.bundle.detail.manager.DetailActivityStack;
import com.yunos.tv.edu.bundle.detail.manager.DetailRecommendManager;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.extra.RecommendInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;

import mtop.MtopServer;

/** The detail page's exit page: Back during playback, its buttons and its recommendation cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class DetailExitPageTest {

    /**
     * Gives each test's server a fresh directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private JSONObject store;
    private MtopServer server;

    /**
     * Card views in on-screen order. Index 0 shows the first recommendation, and there are only
     * twelve cards however long the list is.
     */
    private static final int[] CARDS = {R.id.recommend_item_1, R.id.recommend_item_2, R.id.recommend_item_3,
            R.id.recommend_item_4, R.id.recommend_item_5, R.id.recommend_item_6, R.id.recommend_item_7,
            R.id.recommend_item_8, R.id.recommend_item_9, R.id.recommend_item_10, R.id.recommend_item_11,
            R.id.recommend_item_12};

    @Before
    public void setUp() throws Exception {
        store = StartScreen.sampleStore();
        while (DetailActivityStack.getInstance().pollActivity() != null) {
            // Pages of earlier tests do not count.
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the programme's page and waits for the episode menu it starts with to hide. */
    private Activity open(String id) throws Exception {
        // The server starts here rather than in setUp, so a test can edit the store first.
        // tearDown stops it.
        server = StartScreen.serve(store, folder);
        Activity activity = StartScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("child://detail?id=" + id)));
        StartScreen.settle();
        // Advances the main looper's clock by five seconds, then runs whatever became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        StartScreen.runUntilQuiet();
        return activity;
    }

    private static TVBoxVideoView video(Activity activity) {
        return activity.findViewById(R.id.detail_video_view);
    }

    private static String name(Activity activity, int card) {
        return ((TextView) activity.findViewById(CARDS[card]).findViewById(R.id.item_yingshi_name)).getText().toString();
    }

    /**
     * Counts UT log lines for recommendation exposures. Tests compare this count with the number
     * of cards shown.
     */
    private static int exposures() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UT")) {
            count += item.msg.contains("exposure_detail_recommend") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void backPausesTheVideoUnderTheExitPageAndWatchResumesIt() throws Exception {
        Activity activity = open("d1");
        // Playback is already running once the page has settled, before Back is pressed.
        assertTrue(video(activity).isPlaying());
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        View watch = activity.findViewById(R.id.btn_watch);
        assertTrue(watch.isShown());
        assertTrue(activity.findViewById(R.id.btn_back).isShown());
        // While playing, Back does not leave the page. It shows the exit page and pauses the
        // video.
        assertFalse(video(activity).isPlaying());

        watch.performClick();
        StartScreen.runUntilQuiet();
        assertFalse(watch.isShown());
        // Watch hides the exit page and resumes playback without finishing the activity.
        assertTrue(video(activity).isPlaying());
        assertFalse(activity.isFinishing());

        // Also after the screen went off and on under the exit page.
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        // Turning the screen off and on under the exit page must not restart playback; only Watch
        // does.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        StartScreen.runUntilQuiet();
        assertFalse(video(activity).isPlaying());
        watch.performClick();
        // The 300 ms idle lets any delayed resume run before playback is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StartScreen.runUntilQuiet();
        assertTrue(video(activity).isPlaying());

        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        // The exit page's own Back button is what finishes the activity.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardsShowTheListHideTheRestAndAreExposedOnce() throws Exception {
        Activity activity = open("d1");
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("Space Trip", name(activity, 0));
        assertEquals("Numbers", name(activity, 7));
        assertTrue(activity.findViewById(CARDS[7]).isShown());
        assertFalse(activity.findViewById(CARDS[8]).isShown());
        // The sample list for d1 has eight entries. Cards 0 to 7 show, card 8 stays hidden, and
        // each shown card logs one exposure.
        assertEquals(8, exposures());

        activity.findViewById(R.id.btn_watch).performClick();
        StartScreen.runUntilQuiet();
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.findViewById(R.id.btn_watch).isShown());
        // Showing the exit page a second time logs no new exposures, so the count stays at eight.
        assertEquals(8, exposures());
    }

    @Test
    public void fourteenRecommendationsFillTheTwelveCards() throws Exception {
        JSONArray list = new JSONArray();
        // Fourteen entries for twelve cards: the last card shows R11, and R12 and R13 get no card.
        for (int i = 0; i < 14; i++) {
            list.put(new JSONObject().put("programId", "p11").put("name", "R" + i).put("picUrl", "/media/ew_1.png"));
        }
        store.getJSONObject("programs").getJSONObject("d1").put("recommendList", list);
        Activity activity = open("d1");
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("R11", name(activity, 11));
        assertTrue(activity.findViewById(CARDS[11]).isShown());
    }

    @Test
    public void aLongerListBoundAfterAShorterOneShowsEveryCard() throws Exception {
        Activity activity = open("d1");
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        // Binds a twelve-entry list, through a new manager on the same views, over the eight-entry
        // one already bound. Cards hidden for the shorter list must show again.
        ProgramRBO longer = new ProgramRBO();
        longer.recommendList = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            RecommendInfo info = new RecommendInfo();
            info.name = "R" + i;
            longer.recommendList.add(info);
        }
        new DetailRecommendManager(activity.getWindow().getDecorView()).bindRecommend(longer);
        assertEquals("R11", name(activity, 11));
        assertTrue(activity.findViewById(CARDS[11]).isShown());
    }

    @Test
    public void anEmptyListBindsNoCard() throws Exception {
        // With no entries the exit page still appears. The first card keeps empty text, and
        // clicking it starts nothing.
        store.getJSONObject("programs").getJSONObject("d1").put("recommendList", new JSONArray());
        Activity activity = open("d1");
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.findViewById(R.id.btn_watch).isShown());
        assertEquals("", name(activity, 0));
        activity.findViewById(CARDS[0]).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clickingACardOpensThatProgrammesDetailPage() throws Exception {
        Activity activity = open("d1");
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        // In the sample list, card 1 points at programme p11, so its click must start p11's detail
        // link.
        activity.findViewById(CARDS[1]).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("child://detail?id=p11", next.getDataString());
    }
}
