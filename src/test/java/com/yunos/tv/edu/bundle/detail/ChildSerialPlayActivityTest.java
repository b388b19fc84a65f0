package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.edu.bundle.detail.activity.ChildSerialPlayActivity;
import com.yunos.tv.edu.bundle.detail.dao.SqlSerialDao;
import com.yunos.tv.edu.bundle.detail.model.SerialLastData;
import com.yunos.tv.edu.bundle.detail.player.SerialVideoManager;
import com.yunos.tv.edu.bundle.detail.view.SerialVideoFrameLayout;
import com.yunos.tv.edu.entity.Catalogs;
import com.yunos.tv.edu.sdk.EduSdk;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mtop.MtopServer;

/**
 * Runs every test on a landscape 960x540 mdpi screen, so the layouts and the menu panel measure
 * the same in each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ChildSerialPlayActivityTest {

    /**
     * Handed to StartScreen.serve; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Null until the first open of a test; tearDown stops it, and the empty-template test stops it
     * early so it can be started again on the changed store.
     */
    private MtopServer server;
    /**
     * The sample store as mutable JSON: tests edit it before the server is started on it.
     */
    private JSONObject store;
    /** The serial table lives in one database for the whole run: each test uses a template id of its own. */
    private String templateId;

    @Before
    public void setUp() throws Exception {
        // A fresh store each test, so edits made by one test do not reach the next.
        store = StartScreen.sampleStore();
        templateId = "t-" + UUID.randomUUID();
        JSONObject template = store.getJSONObject("templates").getJSONObject("t1");
        JSONArray catalogs = template.getJSONArray("catalogs");
        for (int i = 0; i < catalogs.length(); i++) {
            // Each catalog carries the fresh id, so the rows the activity saves are keyed by it
            // and never meet another test's rows in the shared table.
            catalogs.getJSONObject(i).put("templateId", templateId);
        }
        // The new key refers to the same JSONObject as t1, so t1's catalogs carry the fresh id
        // too.
        store.getJSONObject("templates").put(templateId, template);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private ChildSerialPlayActivity open(String uri) throws Exception {
        // The server starts lazily here, so a test can still change the store after setUp and
        // before its first open.
        if (server == null) {
            server = StartScreen.serve(store, folder);
        }
        Activity activity = StartScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // Waits for the activity's loads to finish before the caller inspects it.
        StartScreen.settle();
        return (ChildSerialPlayActivity) activity;
    }

    private ChildSerialPlayActivity open() throws Exception {
        return open("child://serial?templateId=" + templateId);
    }

    private static SerialVideoManager manager(Activity activity) {
        // The SerialVideoManager is reached through the serial_video frame layout; both casts
        // throw if the layout holds another type.
        return (SerialVideoManager) ((SerialVideoFrameLayout) activity.findViewById(R.id.serial_video)).getVideoManager();
    }

    private static String playing(Activity activity) {
        // Asserting playback first makes a test fail here, rather than read a play item that is
        // chosen but not playing.
        assertTrue(((TVBoxVideoView) activity.findViewById(R.id.detail_video)).isPlaying());
        return manager(activity).getCurrentPlayItem().getFileId();
    }

    /** The texts of the menu panel, empty while it is closed. */
    private static List<String> menu(Activity activity) {
        // The topmost window over the activity is taken as the panel; with none open the list is
        // empty, not null.
        List<View> windows = StartScreen.windowsOver(activity);
        return windows.isEmpty() ? new ArrayList<String>() : StartScreen.texts(windows.get(windows.size() - 1));
    }

    private SerialLastData savedRow(String fileId) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, because the row may not be written
        // yet when the play call returns.
        for (int i = 0; i < 100; i++) {
            SerialLastData row = SqlSerialDao.getSerialInfo(templateId);
            if (row != null && fileId.equals(row.fileId)) {
                return row;
            }
            Thread.sleep(20);
        }
        // After the time runs out it returns whatever is stored, possibly null, so the caller's
        // own assert or dereference fails.
        return SqlSerialDao.getSerialInfo(templateId);
    }

    @Test
    public void theFirstEpisodePlaysTheMenuPlaysAnotherRowAndTheNextVisitResumesThere() throws Exception {
        ChildSerialPlayActivity activity = open();
        // With no saved row, the first catalog's first item plays.
        assertEquals("p11-e1", playing(activity));
        List<String> menu = menu(activity);
        // The panel's first text is the playing episode's title; the row labels show the position
        // within the row, as in 1/3, or the row's length.
        assertEquals("Letter song 1", menu.get(0));
        assertTrue(menu.containsAll(List.of("Letters(1/3)", "Colours(3)", "Animals(2)")));

        // DOWN moves the menu to the next row and CENTER plays that row's first episode, which
        // closes the panel.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        StartScreen.settle();
        assertEquals("p12-e1", playing(activity));
        assertTrue(menu(activity).isEmpty());
        SerialLastData row = savedRow("p12-e1");
        assertEquals("c2", row.catalogId);

        // A second open of the same template finds the saved row and resumes at p12-e1 rather than
        // the first episode.
        ChildSerialPlayActivity next = open();
        assertEquals("p12-e1", playing(next));
    }

    @Test
    public void theSerialTableKeepsOneRowPerTemplate() throws Exception {
        // The second save for the same template replaces the first: reading back returns c2 and
        // f2, not the older row.
        SqlSerialDao.saveSerialInfo(new SerialLastData(templateId, "c1", "f1"));
        assertEquals("c1", savedRow("f1").catalogId);
        SqlSerialDao.saveSerialInfo(new SerialLastData(templateId, "c2", "f2"));
        assertEquals("c2", savedRow("f2").catalogId);

        // Unknown and null template ids both read as no row.
        assertNull(SqlSerialDao.getSerialInfo("unknown"));
        assertNull(SqlSerialDao.getSerialInfo(null));
    }

    @Test
    public void theNextEpisodeGoesAlongTheRowThenDownAndWrapsAndSingleLoopRepeats() throws Exception {
        // getPlayInfo is untyped, so the catalog list is cast.
        SerialVideoManager manager = manager(open());
        @SuppressWarnings("unchecked")
        List<Catalogs> catalogs = (List<Catalogs>) manager.getPlayInfo();

        manager.playNext();
        assertEquals("p11-e2", manager.getCurrentPlayItem().getFileId());
        // Item 2 is the last of the first row of three, so the next episode is the first of row 1.
        manager.setCurrentPlayItem(catalogs.get(0).getItems().get(2));
        manager.playNext();
        assertEquals("p12-e1", manager.getCurrentPlayItem().getFileId());
        // Item 1 is the last of the last row, Animals with 2 items, so the next episode wraps to
        // the first row's first item.
        manager.setCurrentPlayItem(catalogs.get(2).getItems().get(1));
        manager.playNext();
        assertEquals("p11-e1", manager.getCurrentPlayItem().getFileId());

        // With single loop on, playNext keeps the current item.
        manager.setSingleLoop(true);
        manager.playNext();
        assertEquals("p11-e1", manager.getCurrentPlayItem().getFileId());
    }

    @Test
    public void youkuItemsWithEmptyOrNoFileIdsGoOnAndResumeByTheirYoukuIds() throws Exception {
        JSONArray items = store.getJSONObject("templates").getJSONObject(templateId).getJSONArray("catalogs")
                .getJSONObject(0).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            // Provider 7 items carry a ykVid; every fileId is blank and the first item's fileId is
            // removed, so playback must key on the ykVid.
            items.getJSONObject(i).put("provider", 7).put("ykVid", "yk-letter-" + (i + 1)).put("fileId", "");
        }
        items.getJSONObject(0).remove("fileId");
        SerialVideoManager manager = manager(open());

        // Two steps from the first item reach the third, column 2 of row 0.
        manager.playNext();
        manager.playNext();
        assertEquals("yk-letter-3", manager.getCurrentPlayItem().getYkVid());
        assertEquals(2, manager.getLocation().getColumn());
        // The saved row's fileId holds the ykVid, which is what savedRow matches on; reopening
        // then resumes on that item.
        savedRow("yk-letter-3");
        assertEquals("yk-letter-3", manager(open()).getCurrentPlayItem().getYkVid());
    }

    @Test
    public void theSavedEpisodeIsFoundByFileIdOrYoukuIdAndElseTheFirstPlays() throws Exception {
        JSONObject item = store.getJSONObject("templates").getJSONObject(templateId).getJSONArray("catalogs")
                .getJSONObject(1).getJSONArray("items").getJSONObject(2);
        item.put("provider", 7).put("ykVid", "yk-colour-3");
        SerialVideoManager manager = manager(open());

        // A match on ykVid finds row 1, column 2, whose fileId is p12-e3; a match on fileId also
        // works, and an id found nowhere falls back to the first item.
        manager.initCurrentPlayItem(new SerialLastData(templateId, "c2", "yk-colour-3"));
        assertEquals("p12-e3", manager.getCurrentPlayItem().getFileId());
        assertEquals(1, manager.getLocation().getRow());
        assertEquals(2, manager.getLocation().getColumn());
        manager.initCurrentPlayItem(new SerialLastData(templateId, "c3", "p13-e2"));
        assertEquals("p13-e2", manager.getCurrentPlayItem().getFileId());
        manager.initCurrentPlayItem(new SerialLastData(templateId, "c3", "gone"));
        assertEquals("p11-e1", manager.getCurrentPlayItem().getFileId());
    }

    @Test
    public void theMenuDimsTheOtherRowsStopsAtTheEndsAndHidesAfterFiveSeconds() throws Exception {
        ChildSerialPlayActivity activity = open();
        // UP opens the panel on the playing row; RIGHT moves to the second of three items in that
        // row.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(menu(activity).contains("Letters(1/3)"));
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(menu(activity).contains("Letters(2/3)"));
        View panel = StartScreen.windowsOver(activity).get(0);
        TextView colours = textView(panel, "Colours(3)");
        // Rows other than the focused one are drawn at alpha 0.4.
        assertEquals(0.4f, colours.getAlpha(), 0f);

        // Three DOWNs from the first of three rows stop on the last row instead of wrapping, and
        // that row is fully opaque.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(menu(activity).contains("Animals(1/2)"));
        assertEquals(1f, textView(panel, "Animals(1/2)").getAlpha(), 0f);

        // Idling just past five seconds fires the panel's hide timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        StartScreen.runUntilQuiet();
        assertTrue(menu(activity).isEmpty());
    }

    private static TextView textView(View view, String text) {
        // Depth-first search through the view tree; it returns the first TextView whose text
        // matches, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aMissingIdAFailedLoadAndAnEmptyTemplateShowNothingToPlay() throws Exception {
        // Without a templateId the page shows the parameter-error text followed by the name of the
        // missing parameter.
        ChildSerialPlayActivity missing = open("child://serial");
        assertTrue(StartScreen.texts(missing.getWindow().getDecorView()).contains(
                missing.getString(R.string.request_params_error) + " templateId"));

        ChildSerialPlayActivity failed = open("child://serial?templateId=unknown");
        assertTrue(StartScreen.texts(failed.getWindow().getDecorView()).contains(failed.getString(R.string.page_nodata_text)));
        assertFalse(failed.findViewById(R.id.serial_video).isShown());

        // The server is stopped and cleared so the next open serves the store with the empty
        // template added.
        server.stop();
        server = null;
        store.getJSONObject("templates").put("empty", new JSONObject().put("name", "Empty"));
        ChildSerialPlayActivity empty = open("child://serial?templateId=empty");
        assertFalse(empty.findViewById(R.id.serial_video).isShown());
    }

    @Test
    public void theTimeLimitStopsTheMoveAndOpensTheLimitPage() throws Exception {
        ChildSerialPlayActivity activity = open();
        SerialVideoFrameLayout video = activity.findViewById(R.id.serial_video);
        // Before the limit is reached the interrupt check lets playback go on.
        assertFalse(video.onInterrupt());

        // commit writes synchronously, so the flag is set before onInterrupt reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(EduSdk.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(EduSdk.KEY_LIMIT_REACHED, true).commit();
        assertTrue(video.onInterrupt());
        // Once the limit is set, the interrupt is taken and the limit page starts through a URI
        // whose host is limit.
        assertEquals("limit", shadowOf(activity).getNextStartedActivity().getData().getHost());
    }
}
