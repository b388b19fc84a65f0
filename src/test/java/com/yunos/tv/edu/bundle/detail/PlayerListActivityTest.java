package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.app.widget.ExpandVGallery;
import com.yunos.tv.edu.activity.BaseEduActivity;
import com.yunos.tv.edu.bundle.detail.activity.PlayerListActivity;
import com.yunos.tv.edu.bundle.detail.player.ErrorUploadManager;
import com.yunos.tv.edu.bundle.detail.player.PlayerListVideoManager;
import com.yunos.tv.edu.entity.PlayListItem;
import com.yunos.tv.edu.manager.PlayListManager;
import com.yunos.tv.edu.utils.JsonUtils;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mtop.MtopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayerListActivityTest {

    /**
     * Holds the file that serve writes the store to, and deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null until open() or a test serves the store. tearDown stops it only if it was
     * started.
     */
    private MtopServer server;
    /**
     * Reloaded in setUp, so an edit made by one test never reaches the next.
     */
    private JSONObject store;

    @Before
    public void setUp() throws Exception {
        store = StartScreen.sampleStore();
    }

    @After
    public void tearDown() {
        LoginManager.instance().signOutForTest();
        if (server != null) {
            server.stop();
        }
    }

    /** The sample's recommended items for the given programs, in that order. */
    private List<PlayListItem> items(String... programIds) throws Exception {
        // Matches each id against the "everyoneWatch" array and keeps the order of the arguments.
        // An id that is missing adds nothing, and an id listed twice in the array adds both
        // entries.
        JSONArray recommended = store.getJSONArray("everyoneWatch");
        List<PlayListItem> items = new ArrayList<PlayListItem>();
        for (String programId : programIds) {
            for (int i = 0; i < recommended.length(); i++) {
                if (recommended.getJSONObject(i).getString("programId").equals(programId)) {
                    items.add(JsonUtils.<PlayListItem>decode(recommended.getJSONObject(i).toString(), PlayListItem.class));
                }
            }
        }
        return items;
    }

    private void save(String... programIds) throws Exception {
        PlayListManager.insertPlayListItem(items(programIds), true);
    }

    private PlayerListActivity open() throws Exception {
        // The server starts once per test, on a file snapshot of the store. Edits to store after
        // the first open do not reach it.
        if (server == null) {
            server = StartScreen.serve(store, folder);
        }
        // The screen is resolved through the manifest, as the system would, and settle() lets its
        // loads and delayed menus finish before any assertion.
        Activity activity = StartScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("child://player_list")));
        StartScreen.settle();
        return (PlayerListActivity) activity;
    }

    private static PlayerListVideoManager manager(PlayerListActivity activity) throws Exception {
        // The field is declared on BaseEduActivity, so it must be looked up there;
        // getDeclaredField on the subclass would not find it.
        Field field = BaseEduActivity.class.getDeclaredField("mVideoManager");
        field.setAccessible(true);
        return (PlayerListVideoManager) field.get(activity);
    }

    private static TVBoxVideoView video(PlayerListActivity activity) {
        return activity.findViewById(R.id.detail_video);
    }

    /** The program of the item that started playing last. */
    private static String playing(PlayerListActivity activity) throws Exception {
        // Asserting that the video plays first makes a paused or stopped video fail the test,
        // instead of returning the last item that played.
        assertTrue(video(activity).isPlaying());
        return PlayListManager.getLastPlayItem().getProgramId();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null once the latest dialog has been dismissed, so a test can check that none is
        // shown.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void advance(long ms) throws InterruptedException {
        // Moves the fake clock by ms, so timers and the video's progress run, then drains what the
        // background loads post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        StartScreen.runUntilQuiet();
    }

    private static void remove(PlayerListActivity activity, int position) throws Exception {
        // The method is private and takes a playlist position. settle() afterwards lets the replay
        // or the dialog it triggers complete.
        Method method = PlayerListVideoManager.class.getDeclaredMethod("removeItemFromPlaylist", int.class);
        method.setAccessible(true);
        method.invoke(manager(activity), position);
        StartScreen.settle();
    }

    private static List<String> programs(List<PlayListItem> items) {
        List<String> ids = new ArrayList<String>();
        for (PlayListItem item : items) {
            ids.add(item.getProgramId());
        }
        return ids;
    }

    @Test
    public void theFirstItemPlaysAndTheDialogPlaysTheRowChosen() throws Exception {
        save("p11", "p12", "p13");
        PlayerListActivity activity = open();

        assertEquals("p11", playing(activity));
        Dialog dialog = dialog();
        assertNotNull(dialog);
        // The dialog that shows on opening lists one row per saved item, here three.
        assertEquals(3, ((ExpandVGallery) dialog.findViewById(R.id.play_item_list_gallery)).getChildCount());

        // DOWN moves from row 0 to row 1, and CENTER plays it, which is p12 at position 1.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        StartScreen.settle();
        assertEquals("p12", playing(activity));
        assertEquals(1, manager(activity).getCurrentPlayPosition());
    }

    @Test
    public void anEmptyPlaylistOpensEveryoneWatch() throws Exception {
        PlayerListActivity activity = open();

        // With nothing saved, the screen starts everyone_watch and finishes itself.
        assertEquals("child://everyone_watch", String.valueOf(shadowOf(activity).getNextStartedActivity().getData()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGuestResumesAtTheLastPlayedItem() throws Exception {
        save("p11", "p12", "p13");
        // Marks p12 as the last item played, so opening resumes at its position, 1, rather than at
        // 0.
        PlayListManager.playItemInPlayerList("p12", "1", 0);

        PlayerListActivity activity = open();
        assertEquals(1, manager(activity).getCurrentPlayPosition());
        assertEquals("p12", playing(activity));
    }

    @Test
    public void anotherAccountsListIsClearedForAGuest() throws Exception {
        // The item is saved while another account is signed in; opening the screen as a guest then
        // empties the table.
        LoginManager.instance().signInForTest("someone");
        save("p11");
        LoginManager.instance().signOutForTest();

        PlayerListActivity activity = open();
        assertEquals(0, PlayListManager.getPlaylistCount());
        assertEquals("child://everyone_watch", String.valueOf(shadowOf(activity).getNextStartedActivity().getData()));
    }

    @Test
    public void aSignedInUserMergesOnceThenPlaysTheServerListFromItsStart() throws Exception {
        // The server's list for the "demo" account holds the second and third recommended items,
        // which the assertion below shows to be p12 and p13.
        store.put("playlists", new JSONObject().put("demo", new JSONArray()
                .put(store.getJSONArray("everyoneWatch").get(1)).put(store.getJSONArray("everyoneWatch").get(2))));
        LoginManager.instance().signInForTest("demo");
        save("p11");
        PlayListManager.playItemInPlayerList("p11", "1", 0);

        PlayerListActivity activity = open();
        assertTrue(PlayListManager.isAlreadyMergePlaylistData2Server());
        // The server's items come first and the local p11 follows. Playback restarts at position 0
        // even though p11 was the last item played.
        assertEquals(List.of("p12", "p13", "p11"), programs(PlayListManager.getPlayList()));
        assertEquals(0, manager(activity).getCurrentPlayPosition());
        assertEquals("p12", playing(activity));

        // A later item is not merged again: the next visit replaces the table with the server's list.
        save("p14");
        open();
        // p14 is missing, so once the merge flag is set the table takes the server's list as it
        // is.
        assertEquals(List.of("p12", "p13", "p11"), programs(PlayListManager.getPlayList()));
    }

    @Test
    public void removingAnItemKeepsOrMovesThePlayingOneByItsPlace() throws Exception {
        save("p11", "p12", "p13");
        PlayListManager.playItemInPlayerList("p12", "1", 0);
        PlayerListActivity activity = open();
        PlayerListVideoManager manager = manager(activity);

        // An earlier item: the same one goes on playing, one place up.
        remove(activity, 0);
        // The list becomes p12, p13, and the playing p12 moves from position 1 to 0.
        assertEquals(0, manager.getCurrentPlayPosition());
        assertEquals(List.of("p12", "p13"), programs(PlayListManager.getPlayList()));
        // The playing one: the next slides into its place and plays.
        remove(activity, 0);
        assertEquals("p13", playing(activity));
        // The playing one at the last place, of one left: the no-more dialog shows.
        remove(activity, 0);
        // The table is now empty and playback has stopped. The dialog's positive button, whose
        // label is checked below, leads to EveryoneWatchActivity.
        assertEquals(0, PlayListManager.getPlaylistCount());
        assertFalse(video(activity).isPlaying());
        assertEquals(activity.getString(R.string.no_more_playvideo_tips_button),
                ((android.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).getText().toString());

        ((android.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        StartScreen.runUntilQuiet();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("EveryoneWatchActivity"));
    }

    @Test
    public void removingThePlayingLastItemPlaysTheNewLastOne() throws Exception {
        save("p11", "p12", "p13");
        PlayListManager.playItemInPlayerList("p13", "1", 0);
        PlayerListActivity activity = open();

        // Removing the playing item at the last position, 2, moves playback to the new last one,
        // p12 at position 1.
        remove(activity, 2);
        assertEquals(1, manager(activity).getCurrentPlayPosition());
        assertEquals("p12", playing(activity));
    }

    @Test
    public void theEndOfAnItemPlaysTheNextAndWrapsAfterTheLast() throws Exception {
        save("p11", "p12");
        PlayListManager.playItemInPlayerList("p12", "1", 0);
        PlayerListActivity activity = open();
        assertEquals("p12", playing(activity));

        // Advancing by the whole duration ends p12, the last item, so playback wraps to p11 at the
        // head of the list.
        advance(TVBoxVideoView.DURATION_MS);
        StartScreen.settle();
        assertEquals("p11", playing(activity));
    }

    @Test
    public void aChargedProgramShowsItsPromptInsteadOfPlayingAndBackKeepsIt() throws Exception {
        save("p14");
        PlayerListActivity activity = open();

        assertFalse(video(activity).isPlaying());
        Dialog prompt = dialog();
        // The prompt must show the pauseTips text from p14's charge entry in the store.
        String tips = store.getJSONObject("programs").getJSONObject("p14").getJSONObject("charge").getString("pauseTips");
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(tips));
        // The BACK down and up go to the prompt directly. It stays showing afterwards.
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(prompt.isShowing());
    }

    @Test
    public void theScreenSaverPausesOnlyAPlayingVideoAndResumesOnlyItsOwnPause() throws Exception {
        save("p11");
        PlayerListActivity activity = open();
        PlayerListVideoManager manager = manager(activity);

        // State 1 pauses the playing video and state 0 resumes it.
        screenSaver(1);
        assertTrue(manager.isVideoViewPause());
        screenSaver(0);
        assertTrue(video(activity).isPlaying());

        // Paused by the user: the screen saver leaves it paused.
        manager.pauseVideo();
        // After the user's own pause, a screen saver cycle must not resume the video.
        screenSaver(1);
        screenSaver(0);
        assertTrue(manager.isVideoViewPause());
    }

    /**
     * Unlike StartScreen.texts, this collects hidden text views too, so the tips are found even if
     * part of the prompt is not shown.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static void screenSaver(int state) throws InterruptedException {
        // runUntilQuiet lets the broadcast reach the activity's receiver before the caller checks
        // the state.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(PlayerListActivity.ACTION_SCREEN_SAVER).putExtra("screen_saver_state", state));
        StartScreen.runUntilQuiet();
    }

    @Test
    public void aProgramTheServerDoesNotKnowShowsTheErrorAndThePageStays() throws Exception {
        // p15 stays in everyoneWatch, so it can still be saved, but the server has no program
        // entry for it.
        store.getJSONObject("programs").remove("p15");
        save("p15");
        PlayerListActivity activity = open();

        assertFalse(video(activity).isPlaying());
        assertFalse(activity.isFinishing());
        // The centre view of the video area is shown, and the screen neither plays nor finishes.
        assertTrue(activity.findViewById(R.id.detail_video_center).isShown());
    }

    @Test
    public void aPlayErrorIsReportedOncePerCodeAndFileWhenItIsListed() throws Exception {
        // No screen is opened here; the server only records what the upload manager sends.
        server = StartScreen.serve(store, folder);

        // The first report goes out, and runUntilQuiet lets it finish before the repeat is sent.
        ErrorUploadManager.uploadPlayError("20", "p11-e1", "p11");
        StartScreen.runUntilQuiet();
        // The same code and file are not sent again, and code 12345 is never recorded, so exactly
        // one record remains.
        ErrorUploadManager.uploadPlayError("20", "p11-e1", "p11");
        ErrorUploadManager.uploadPlayError("12345", "p11-e1", "p11");
        StartScreen.runUntilQuiet();

        JSONArray reported = server.recorded("playErrors");
        assertEquals(1, reported.length());
        assertEquals("20", reported.getJSONObject(0).getString("error_code"));
        assertEquals("p11-e1", reported.getJSONObject(0).getString("file_id"));
    }

    @Test
    public void upOrDownBringsTheDialogBackButNotDuringASeekDrag() throws Exception {
        save("p11", "p12");
        PlayerListActivity activity = open();
        dialog().dismiss();

        // DPAD_RIGHT held down without its up counts as a seek drag, and UP during the drag shows
        // no dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertNull(dialog());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));

        // Once RIGHT is released, UP brings the dialog back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertNotNull(dialog());
    }

    @Test
    public void theHeadInSecondsSkipsTheOpening() throws Exception {
        // head is set to 2 on the program's first sequence entry; the assertion below reads it as
        // seconds.
        store.getJSONObject("programs").getJSONObject("p11").getJSONArray("sequence").getJSONObject(0).put("head", 2);
        save("p11");
        PlayerListActivity activity = open();
        assertEquals("p11", playing(activity));
        // Started 2 s in; the page's settling has played it on by about 1 s more.
        assertTrue(video(activity).getCurrentPosition() >= 2000);
    }

    @Test
    public void theDialogsButtonsActOnTheRowItShowsAndSeeDetailTakesAFileNameThatIsNoNumber() throws Exception {
        // Gives p12's row a file name that is no number; the detail button below must still open
        // p12's page.
        store.getJSONArray("everyoneWatch").getJSONObject(1).put("fileName", "Special");
        save("p11", "p12", "p13");
        PlayerListActivity activity = open();
        // The last row, then the remove button under the list.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        StartScreen.settle();
        // The remove button removes the row the dialog stood on, p13, and not the playing p11.
        assertEquals(List.of("p11", "p12"), programs(PlayListManager.getPlayList()));

        // Shown again, the dialog stands on the playing row, and the remove button removes that.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        StartScreen.settle();
        // UP brings the dialog back on the playing row p11. Removing it leaves p12, which then
        // plays.
        assertEquals(List.of("p12"), programs(PlayListManager.getPlayList()));
        assertEquals("p12", playing(activity));

        // The next item's start shows the dialog again; its detail button opens the item's page.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // RIGHT moves from the row to its detail button. The page it starts carries the program as
        // its id query parameter.
        assertEquals("p12", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("id"));
    }
}
