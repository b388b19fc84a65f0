/*
 * Drives ChildDetailActivity under Robolectric against a local server built from a JSON store,
 * then checks which episode plays, where it starts, what the screen shows, what the database keeps
 * and which pages get started. Each test opens pages through open, which starts the server on the
 * first call and keeps the controller so the test can pause, resume or destroy the page. The main
 * looper's clock is moved with idle, so delays such as the menu's five-second hide pass at once.
 * tearDown stops the server and resets the charge switches that some tests change.
 */
package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.video.charge.ChargeUtils;
import com.yunos.tv.app.widget.FocusButton;
import com.yunos.tv.edu.bundle.detail.activity.ChildDetailActivity;
import com.yunos.tv.edu.bundle.detail.manager.DetailActivityStack;
import com.yunos.tv.edu.bundle.detail.player.ChildDetailVideoManager;
import com.yunos.tv.edu.bundle.detail.view.ChildDetailFrameLayout;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.manager.DbProgramManager;
import com.yunos.tv.edu.manager.PlayListManager;
import com.yunos.tv.edu.recently.entity.DbItemProgram;
import com.yunos.tv.media.view.TVBoxVideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import mtop.MtopServer;

/**
 * Every test runs on a landscape 960x540 dp screen at mdpi, so layouts and focus moves are
 * measured at one fixed size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ChildDetailActivityTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards; StartScreen.serve
     * receives it together with the store.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Null until a test first calls open. open starts a server only while this is null, so a test
     * can stop the server, clear the field and get a fresh one; tearDown stops whichever server is
     * left.
     */
    private MtopServer server;
    /**
     * The sample programmes as JSON. A test edits it before its first open, because that call
     * hands it to the server.
     */
    private JSONObject store;
    /**
     * Replaced on each open, so close and the pause, resume and destroy calls act on the page
     * opened most recently.
     */
    private ActivityController<ChildDetailActivity> controller;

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
        // Some tests mark programmes paid or name free episodes through these static calls, so
        // both are reset after every test.
        ChargeUtils.setPaidForTest(false);
        ChargeUtils.setFreeSequencesForTest();
    }

    private ChildDetailActivity open(String uri) throws Exception {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** Opens the page as StartScreen does, keeping its controller to take it through its lifecycle. */
    private ChildDetailActivity open(Intent intent) throws Exception {
        if (server == null) {
            server = StartScreen.serve(store, folder);
        }
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        // setup() takes the page through create, start, resume and becoming visible. The
        // controller is kept for the lifecycle steps that come later.
        controller = Robolectric.buildActivity(ChildDetailActivity.class, intent).setup();
        StartScreen.settle();
        return controller.get();
    }

    private static ChildDetailVideoManager manager(Activity activity) {
        return (ChildDetailVideoManager) ((ChildDetailFrameLayout) activity.findViewById(R.id.detail_video)).getManager();
    }

    private static TVBoxVideoView video(Activity activity) {
        return activity.findViewById(R.id.detail_video_view);
    }

    /** The file id that plays now. */
    private static String playing(Activity activity) {
        // Checking that the video plays comes first, so a stopped video fails here instead of
        // returning the file id of an episode that no longer plays.
        assertTrue(video(activity).isPlaying());
        return manager(activity).getProgramRBO().fileId;
    }

    private static List<String> screen(Activity activity) {
        return StartScreen.texts(activity.getWindow().getDecorView());
    }

    /** Runs the main looper while the clock moves on by ms. */
    private static void idle(long ms) throws InterruptedException {
        // Moves the main looper's clock forward by ms and runs each task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        StartScreen.runUntilQuiet();
    }

    /** Lets the video run to its end and the next one start. */
    private static void playToEnd() throws InterruptedException {
        // Runs four settle rounds in a row, which is enough here for the ending and what follows
        // it to go through.
        for (int i = 0; i < 4; i++) {
            StartScreen.settle();
        }
    }

    @Test
    public void aSeriesPlaysItsFirstValidEpisodeWithTheMenuAndTheNextVisitResumesIt() throws Exception {
        // With no history and no subItem, d1 starts at its first valid episode, index 0, which is
        // d1-e1.
        ChildDetailActivity activity = open("child://detail?id=d1");
        assertEquals("d1-e1", playing(activity));
        List<String> texts = screen(activity);
        DbItemProgram row = DbProgramManager.getInstance().getLastPlayProgram("d1");
        // The history row is written once playback starts, and it names the episode by its name,
        // "1", not by its file id.
        assertEquals("1", row.lastplayFileName);

        // The caption of the next load: title, minutes, ages, year and episode count.
        manager(activity).setSelectePos(2);
        manager(activity).setMediacontrollerTitle();
        manager(activity).showLoading();
        // Index 2 is selected first, so the caption describes d1-e3: its title, 5 min, the ages
        // string, the year and a count of four episodes.
        assertTrue(screen(activity).toString(), screen(activity).contains("The duck\n5 min  ages 3-6  2020(4 in all)"));

        // Plays index 2 (d1-e3) from 2000 ms. After the page is destroyed, opening d1 again must
        // resume that episode at or past that point, taken from the history.
        manager(activity).playCurrentProgram(2, false, 2000);
        idle(300);
        assertEquals("d1-e3", playing(activity));
        controller.pause().stop().destroy();
        ChildDetailActivity next = open("child://detail?id=d1");
        assertEquals("d1-e3", playing(next));
        assertTrue(video(next).getCurrentPosition() >= 2000);
    }

    /** The page goes away as Android takes it down. */
    private void close() {
        controller.pause().stop().destroy();
    }

    /** A history row for d1 as the page writes it: the episode (its name) and the position. */
    private static void history(String fileName, int position) {
        com.yunos.tv.playvideo.entity.Program program = new com.yunos.tv.playvideo.entity.Program();
        program.id = "d1";
        program.lastplayFileName = fileName;
        program.lastplayPosition = position;
        DbProgramManager.getInstance().saveProgram(program);
    }

    @Test
    public void theHistoryTheSubItemAndTheStartPositionPickTheEpisodeSkippingAnInvalidOne() throws Exception {
        // No history: the URI's episode, from the URI's start position when that lies inside it.
        ChildDetailActivity activity = open("child://detail?id=d2&last_playPosition=" + (900 * 1000 + 1));
        // 900*1000+1 = 900001 ms lies outside d2-e1, so that start is dropped and play begins
        // within the first 3000 ms.
        assertEquals("d2-e1", playing(activity));
        assertTrue(video(activity).getCurrentPosition() < 3000);
        close();
        // subItem names episode "4", which is index 3 (d1-e4). Its 3000 ms start lies inside that
        // episode, so it is kept.
        activity = open("child://detail?id=d1&subItem=4&last_playPosition=3000");
        assertEquals("d1-e4", playing(activity));
        assertTrue(video(activity).getCurrentPosition() >= 3000);
        close();

        // History: its episode and position, unless it names an invalid episode (the next valid one
        // from its start) or the URI names another episode (that one from its start).
        history("4", 3000);
        // A row that names episode "4" at 3000 ms, with no subItem: the history alone picks both
        // the episode and the position.
        activity = open("child://detail?id=d1");
        assertEquals("d1-e4", playing(activity));
        assertTrue(video(activity).getCurrentPosition() >= 3000);
        close();
        // Episode "2" is the invalid index 1, so play moves to the next valid episode, index 2
        // (d1-e3), and starts from its beginning instead of from 3000 ms.
        history("2", 3000);
        activity = open("child://detail?id=d1");
        assertEquals("d1-e3", playing(activity));
        assertTrue(video(activity).getCurrentPosition() < 3000);
        close();
        // subItem 1 names a different episode from the history's "4", so the URI wins and d1-e1
        // starts from 0.
        history("4", 3000);
        activity = open("child://detail?id=d1&subItem=1");
        assertEquals("d1-e1", playing(activity));
        assertTrue(video(activity).getCurrentPosition() < 3000);
        close();

        // A start position that is not a number is passed over.
        activity = open("child://detail?id=d2&last_playPosition=abc");
        // last_playPosition=abc cannot be read as a number, yet the page still opens and plays
        // d2-e1.
        assertEquals("d2-e1", playing(activity));
    }

    @Test
    public void theVideoStoppedAsTheScreenGoesOffPlaysAgainWhenItComesOn() throws Exception {
        ChildDetailActivity activity = open("child://detail?id=d1");
        assertEquals("d1-e1", playing(activity));
        // The broadcasts go through the page's own receiver. 300 ms is given for the stop, and
        // 1500 ms after screen-on for the same episode to play again.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(300);
        assertFalse(video(activity).isPlaying());
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1500);
        assertEquals("d1-e1", playing(activity));
    }

    @Test
    public void aSeriesGoesOnToTheNextValidEpisodeAndAfterTheLastBackToTheFirstAFilmDoesNotGoOn() throws Exception {
        ChildDetailActivity activity = open("child://detail?id=d1");
        ChildDetailVideoManager manager = manager(activity);
        // From index 0 the next valid episode is index 2, because index 1 is invalid.
        manager.playNext("onComplete");
        idle(300);
        assertEquals("d1-e3", playing(activity));

        // Index 3 is the last of d1's four episodes. Going on from it wraps the selection to 0 and
        // shows the "esc" exit view instead of playing.
        manager.setSelectePos(3);
        manager.playNext("onComplete");
        idle(300);
        assertEquals(0, manager.getSelectePos());
        assertTrue(manager.isUserViewShowing("esc"));
        // At the wrap the history is reset to episode "1" at position 0, so the next visit starts
        // the series over.
        DbItemProgram row = DbProgramManager.getInstance().getLastPlayProgram("d1");
        assertEquals("1", row.lastplayFileName);
        assertEquals(0, row.lastplayPosition);
        close();

        // Film d2 does not go on: at its end the video stops, the exit view shows, the selection
        // is 0 and the stored position is 0.
        activity = open("child://detail?id=d2");
        assertEquals("d2-e1", playing(activity));
        playToEnd();
        assertFalse(video(activity).isPlaying());
        assertTrue(manager(activity).isUserViewShowing("esc"));
        assertEquals(0, manager(activity).getSelectePos());
        assertEquals(0, DbProgramManager.getInstance().getLastPlayProgram("d2").lastplayPosition);
    }

    @Test
    public void theEpisodeMenuTakenOffAtTheSeriesEndLeavesTheExitPageShowing() throws Exception {
        ChildDetailActivity activity = open("child://detail?id=d1");
        assertTrue(activity.findViewById(R.id.list_items).isShown());
        ChildDetailVideoManager manager = manager(activity);
        manager.setSelectePos(3);
        manager.playNext("onComplete");
        // The menu that showed on open hides itself during these five seconds, and the exit view
        // from the series end must still be showing.
        idle(5000);
        assertTrue(manager.isUserViewShowing("esc"));
    }

    @Test
    public void theHeadAndTailInSecondsSkipTheOpeningAndAnnounceTheNextEpisodeBeforeTheEnding() throws Exception {
        // The store is edited before the first open so the server hands out these values: skipTail
        // on for the show, a 2 s head on e1 and a 4 s tail on e3.
        JSONObject d1 = store.getJSONObject("programs").getJSONObject("d1");
        d1.getJSONObject("show").put("skipTail", 1);
        d1.getJSONArray("sequence").getJSONObject(0).put("head", 2);
        d1.getJSONArray("sequence").getJSONObject(2).put("tail", 4);
        ChildDetailActivity activity = open("child://detail?id=d1");
        assertEquals("d1-e1", playing(activity));
        // Started 2 s in; the page's settling has played it on by almost 2 s more.
        assertTrue(video(activity).getCurrentPosition() > 3000);

        // With d1-e3 playing, its 4 s tail leads to the txt_trailer_next toast by the end of the
        // 1.5 s idle.
        manager(activity).playCurrentProgram(2, true, 0);
        idle(1500);
        assertEquals("d1-e3", playing(activity));
        assertEquals(activity.getString(R.string.txt_trailer_next), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void okOnAnotherEpisodePlaysItFromItsStartOnThePlayingOrAMissingOneNothing() throws Exception {
        ChildDetailActivity activity = open("child://detail?id=d1");
        com.yunos.tv.app.widget.HListView list = activity.findViewById(R.id.list_items);
        // Index 1 is the invalid episode, so the adapter disables its row.
        assertFalse(list.getAdapter().isEnabled(1));

        // Clicking the episode that plays (0) and the disabled one (1) changes nothing: d1-e1
        // plays on and the menu stays open.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        idle(300);
        assertEquals("d1-e1", playing(activity));
        assertTrue(list.isShown());

        // From index 0, Right and then OK plays d1-e3 from its start, under 1000 ms.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(300);
        assertEquals("d1-e3", playing(activity));
        assertTrue(video(activity).getCurrentPosition() < 1000);
        // The menu closes on the choice.
        assertFalse(list.isShown());
    }

    @Test
    public void theRemoteReachesTheFavouriteAndPlaylistButtonsThatFlipAndAreKept() throws Exception {
        ChildDetailActivity activity = open("child://detail?id=d1");
        FocusButton favour = activity.findViewById(R.id.focusbuttion_favor);
        FocusButton playlist = activity.findViewById(R.id.focusbutton_playlist);
        View list = activity.findViewById(R.id.list_items);
        assertEquals("Add to favourites", favour.getText().toString());

        // Up from the menu moves the focus to the favourite button and hides the menu. Each OK
        // then flips the label, the toast and the database flag.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(favour.isFocused());
        assertFalse(list.isShown());
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("In favourites", favour.getText().toString());
        assertEquals("In favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(DbProgramManager.getInstance().isFavorite("d1"));
        // Once the programme is added, the button carries a left compound drawable.
        assertNotNull(favour.getCompoundDrawables()[0]);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Add to favourites", favour.getText().toString());
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(DbProgramManager.getInstance().isFavorite("d1"));

        // Down brings the menu back with the focus inside it; 300 ms later the playlist button
        // shows its add label.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(list.isShown());
        assertTrue(list.hasFocus());
        idle(300);
        assertEquals("Add to my playlist", playlist.getText().toString());
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(playlist.isFocused());
        // Adding stores d1 with episode "1" at position 0, and the first playlist entry carries
        // d1-e1's file id. A second OK removes it.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Remove from my playlist", playlist.getText().toString());
        assertTrue(PlayListManager.isProgramExist("d1", "1", 0));
        assertEquals("d1-e1", PlayListManager.getPlayList().get(0).getFileId());
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Add to my playlist", playlist.getText().toString());
        assertFalse(PlayListManager.isProgramExist("d1", "1", 0));
    }

    @Test
    public void theMenuHidesAfterFiveSecondsOrOnBackAndBackThenShowsTheExitPageWhereBackClosesThePage() throws Exception {
        ChildDetailActivity activity = open("child://detail?id=d1");
        View list = activity.findViewById(R.id.list_items);
        assertTrue(list.isShown());
        idle(5000);
        assertFalse(list.isShown());

        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(list.isShown());
        // Back goes down one layer at a time: first the menu, then the exit page (btn_watch), then
        // closing the page, and no other activity is started.
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(list.isShown());
        assertFalse(activity.isFinishing());
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.findViewById(R.id.btn_watch).isShown());
        assertFalse(activity.isFinishing());
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With isBackEduHome the education home opens as the page closes.
        activity = open("child://detail?id=d1&isBackEduHome=true");
        // onBackPressed is called once, directly, and it closes the page. The education home is
        // started from the application, not from the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(ChargeActivityManager.ACTION_EDU_HOME,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aBlacklistedProgrammeShowsItsTipAndOkClosesThePageUnlessTheListIsIgnored() throws Exception {
        ChildDetailActivity activity = open("child://detail?id=d3");
        assertFalse(video(activity).isPlaying());
        // d3 is blacklisted: nothing plays, the tip shows with " (2001)" after it, and OK closes
        // the page.
        assertTrue(screen(activity).contains(activity.getString(R.string.child_blacklist_program_tip) + " (2001)"));
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());

        activity = open("child://detail?id=d3&ignoreBlackList=true");
        // ignoreBlackList=true lets d3 play normally.
        assertEquals("d3-e1", playing(activity));
    }

    @Test
    public void noIdClosesThePageAnUnknownIdOrNoNetworkShowNoData() throws Exception {
        assertTrue(open("child://detail").isFinishing());

        // An id the server does not know leaves the no-data text and no video.
        ChildDetailActivity activity = open("child://detail?id=unknown");
        assertTrue(screen(activity).contains(activity.getString(R.string.page_nodata_text)));
        assertFalse(video(activity).isPlaying());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the page reports it in a toast and shows no data. The finally
        // block puts the network back for later tests.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            activity = open("child://detail?id=d1");
            assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
            assertTrue(screen(activity).contains(activity.getString(R.string.page_nodata_text)));
            assertFalse(video(activity).isPlaying());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    /** The purchase page asked for since the last look, with the episode it names. */
    private static String purchased(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only pages
        // started since the last call. The result joins packageId, fileId and sequenceName with
        // spaces.
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeActivityManager.ACTION_PURCHASE, purchase.getAction());
        assertEquals("p14", purchase.getStringExtra("albumId"));
        return purchase.getStringExtra("packageId") + " " + purchase.getStringExtra("fileId") + " "
                + purchase.getStringExtra("sequenceName");
    }

    @Test
    public void aChargedProgrammeDoesNotPlayAsksForThePurchaseAndItsMenuLocksEachEpisode() throws Exception {
        // p14 is charged and unpaid. On open nothing plays, the video is full screen, and the
        // caption shows the first episode's title and length.
        ChildDetailActivity activity = open("child://detail?id=p14");
        assertFalse(video(activity).isPlaying());
        assertTrue(manager(activity).isFullScreen());
        assertTrue(screen(activity).toString(), screen(activity).contains("Numbers 1\n10 min"));
        // The purchase page for p14-e1 is asked for only after the 2000 ms idle.
        idle(2000);
        assertEquals("pkg-numbers p14-e1 1", purchased(activity));
        assertFalse(video(activity).isPlaying());

        // In the menu each episode row shows its charge tip and the playlist button is hidden.
        // Right and then OK asks for the purchase of p14-e2 instead of playing it.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        ViewGroup list = activity.findViewById(R.id.list_items);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.detail_charge_tip).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.detail_charge_tip).getVisibility());
        assertFalse(activity.findViewById(R.id.focusbutton_playlist).isShown());
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(300);
        assertEquals("pkg-numbers p14-e2 2", purchased(activity));
        assertFalse(video(activity).isPlaying());
    }

    @Test
    public void noStoreFieldOrUriParameterMakesAChargedProgrammePaid() throws Exception {
        JSONObject charge = store.getJSONObject("programs").getJSONObject("p14").getJSONObject("charge");
        // The store's charge flags and the URI's isPurchased, isVip and paid are all set, yet the
        // purchase page still opens and the programme counts as not purchased.
        charge.put("isPurchased", true).put("isVip", true);
        ChildDetailActivity activity = open("child://detail?id=p14&isPurchased=true&isVip=true&paid=1");
        idle(2000);
        assertEquals("pkg-numbers p14-e1 1", purchased(activity));
        assertFalse(video(activity).isPlaying());
        assertFalse(ChargeUtils.isPurchased(manager(activity).getProgramRBO()));
    }

    @Test
    public void checkNeedBuyClearsOnlyAFreeEpisodeOfASeriesAndTheJumpToPayFollowsIt() throws Exception {
        // The free episode set here sits at index 1, as the checks show: index 0 needs buying and
        // index 1 does not.
        ChargeUtils.setFreeSequencesForTest(2);
        ChildDetailActivity activity = open("child://detail?id=p14");
        ChildDetailVideoManager manager = manager(activity);
        assertTrue(manager.checkNeedBuy(true, 0));
        assertFalse(manager.checkNeedBuy(true, 1));
        // An index out of the list, or a film, always needs buying.
        assertTrue(manager.checkNeedBuy(true, 2));
        // Index 2 is outside p14's two episodes, and with false in place of true even the free
        // index 1 needs buying.
        assertTrue(manager.checkNeedBuy(false, 1));
        // For the free index 1, checkChargeAndJumpToPay returns false and starts nothing. For
        // index 0 it returns true and asks for the purchase of p14-e1.
        assertFalse(manager.checkChargeAndJumpToPay(1));
        assertTrue(manager.checkChargeAndJumpToPay(0));
        assertEquals("pkg-numbers p14-e1 1", purchased(activity));
        close();

        // d1 is not charged, so nothing needs buying and no purchase page opens.
        manager = manager(open("child://detail?id=d1"));
        assertFalse(manager.checkNeedBuy(true, 0));
        assertFalse(manager.checkChargeAndJumpToPay(0));
    }

    @Test
    public void aLaterResumeRefetchesTheChargeAndPlaysAPreviewOrMovesToTheFirstFreeEpisode() throws Exception {
        ChildDetailActivity activity = open("child://detail?id=p14");
        idle(2000);
        // This first purchase request is taken off the queue, so the checks after resume start
        // from an empty queue.
        purchased(activity);
        // Coming back from the purchase page refetches the charge. Still unpaid, e1 plays as a
        // preview and orderstatus_null is shown in a toast.
        controller.pause().resume();
        StartScreen.settle();
        assertEquals("p14-e1", playing(activity));
        assertTrue(manager(activity).getProgramRBO().isTrial);
        assertEquals(activity.getString(R.string.orderstatus_null), ShadowToast.getTextOfLatestToast());
        assertFalse(ChargeUtils.isPurchased(manager(activity).getProgramRBO()));
        assertFalse(manager(activity).getProgramRBO().charge.isPurchased);

        // A failed refetch keeps the held charge and plays the preview on.
        server.stop();
        // With the server stopped the refetch fails. The charge already held is kept and the
        // preview of index 0 plays on.
        controller.pause().resume();
        StartScreen.settle();
        assertEquals("p14-e1", playing(activity));
        assertTrue(manager(activity).getProgramRBO().isTrial);
        assertEquals(0, manager(activity).getSelectePos());
        close();

        // Clearing the field makes the next open start a new server. With index 1 free, resume
        // moves to p14-e2 as a full episode instead of a preview.
        server = null;
        ChargeUtils.setFreeSequencesForTest(2);
        activity = open("child://detail?id=p14");
        idle(2000);
        assertEquals("pkg-numbers p14-e1 1", purchased(activity));
        controller.pause().resume();
        StartScreen.settle();
        assertEquals("p14-e2", playing(activity));
        assertEquals(1, manager(activity).getSelectePos());
        assertFalse(manager(activity).getProgramRBO().isTrial);
    }

    @Test
    public void aFreeEpisodePlaysUnderTheBannerThatShrinksAfterThirtySecondsAndOkOnItAsksForThePurchase() throws Exception {
        // Index 0 is made free, so it plays in full, not as a preview, under the charge banner
        // shown as the "default" user view.
        ChargeUtils.setFreeSequencesForTest(1);
        ChildDetailActivity activity = open("child://detail?id=p14");
        assertEquals("p14-e1", playing(activity));
        assertFalse(manager(activity).getProgramRBO().isTrial);
        assertTrue(manager(activity).isUserViewShowing("default"));
        View big = activity.findViewById(R.id.charge_big);
        View small = activity.findViewById(R.id.charge_small);
        assertEquals(1f, big.getAlpha(), 0.01f);
        assertEquals(View.INVISIBLE, small.getVisibility());
        // Paused, the video does not end while the banner waits.
        video(activity).pause();

        // The menu hiding itself, or Back on it, tells that the episode is a preview.
        String tip = activity.getString(R.string.detail_charge_video_tip, "1");
        // The video is paused first so it cannot end during the 35 s of idling. The menu hiding
        // itself after 5 s, and Back on the menu, each show the free-episode tip with "1" in a
        // toast.
        View list = activity.findViewById(R.id.list_items);
        idle(5000);
        assertFalse(list.isShown());
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(list.isShown());
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());

        // After 30 s the big banner has faded to 0 and the small one shows fully; OK then asks for
        // the purchase of p14-e1.
        idle(30 * 1000);
        assertEquals(0f, big.getAlpha(), 0.01f);
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(1f, small.getAlpha(), 0.01f);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("pkg-numbers p14-e1 1", purchased(activity));
    }

    @Test
    public void aPaidProgrammePlaysLikeAFreeOne() throws Exception {
        // With programmes marked paid, d4 plays with no purchase page after 2 s, no banner and no
        // preview.
        ChargeUtils.setPaidForTest(true);
        ChildDetailActivity activity = open("child://detail?id=d4");
        assertEquals("d4-e1", playing(activity));
        idle(2000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(manager(activity).isUserViewShowing("default"));
        assertFalse(manager(activity).getProgramRBO().isTrial);
    }
}
