package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.entity.PlayListItem;
import com.yunos.tv.edu.manager.PlayListManager;
import com.yunos.tv.edu.utils.JsonUtils;
import com.yunos.tv.playvideo.entity.TBSInfo;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import mtop.MtopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class EveryoneWatchActivityTest {

    /**
     * Six card slots in order. Saved items follow this order, not the order of clicks.
     */
    private static final int[] CARDS = {R.id.item_0, R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MtopServer server;
    private JSONObject store;

    @Before
    public void setUp() throws Exception {
        store = StartScreen.sampleStore();
    }

    @After
    public void tearDown() {
        // The LoginManager instance is shared across tests, so a sign-in left here would change
        // which playlist the next test sees.
        LoginManager.instance().signOutForTest();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Starts the server before opening the page, so store edits must come first. Each call
     * replaces server.
     */
    private Activity open() throws Exception {
        server = StartScreen.serve(store, folder);
        Activity activity = StartScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("child://everyone_watch")));
        StartScreen.runUntilQuiet();
        return activity;
    }

    private static View card(Activity activity, int index) {
        return activity.findViewById(CARDS[index]);
    }

    /**
     * Leaving the guide means starting the player list link, tagged with play_list_guide as its
     * source, and finishing the guide.
     */
    private static void assertOpenedPlayerList(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("child://player_list", String.valueOf(next.getData()));
        assertEquals("play_list_guide", next.getStringExtra(TBSInfo.TBS_FROM));
        assertTrue(activity.isFinishing());
    }

    private static int shownCards(Activity activity) {
        int shown = 0;
        for (int i = 0; i < CARDS.length; i++) {
            shown += card(activity, i).isShown() ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void theCheckedCardsAreSavedInCardOrderAndThePlayerListOpens() throws Exception {
        Activity activity = open();
        // All six cards show, and the save button starts with focus.
        assertEquals(6, shownCards(activity));
        View button = activity.findViewById(R.id.button_layout);
        assertTrue(button.isFocused());

        // Cards start checked, so clicking card 1 unchecks it, leaving five to save.
        card(activity, 1).performClick();
        button.performClick();
        StartScreen.runUntilQuiet();

        List<PlayListItem> saved = PlayListManager.getPlayList();
        assertEquals(5, saved.size());
        JSONArray recommended = store.getJSONArray("everyoneWatch");
        // Recommendation indices in saved order: card 1 is missing and the rest keep card order.
        int[] expected = {0, 2, 3, 4, 5};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(recommended.getJSONObject(expected[i]).getString("fileId"), saved.get(i).getFileId());
            assertTrue(saved.get(i).getInsertTime() > 0);
            // A guest's items have a positive insert time and no account id.
            assertNull(saved.get(i).getAccountId());
        }
        assertOpenedPlayerList(activity);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UT")) {
            // The click log line must carry the saved count, list_cnt=5 here.
            logged |= item.msg.contains("click_play_list_guide") && item.msg.contains("list_cnt=5");
        }
        assertTrue(logged);
    }

    @Test
    public void aGuestWithASavedPlaylistGoesStraightToThePlayerList() throws Exception {
        // One locally saved item is enough to make a guest skip the guide.
        PlayListManager.insertPlayListItem(Collections.singletonList(
                JsonUtils.<PlayListItem>decode(store.getJSONArray("everyoneWatch").getJSONObject(0).toString(), PlayListItem.class)), true);

        assertOpenedPlayerList(open());
    }

    @Test
    public void aSignedInUsersServerPlaylistDecidesWhetherTheGuideShows() throws Exception {
        // Playlists keyed by account: "full" holds one recommendation and "empty" holds none.
        store.put("playlists", new JSONObject().put("full", new JSONArray().put(store.getJSONArray("everyoneWatch").get(0)))
                .put("empty", new JSONArray()));
        LoginManager.instance().signInForTest("full");
        assertOpenedPlayerList(open());
        // Stopped so the next open() can start a new server.
        server.stop();

        LoginManager.instance().signInForTest("empty");
        Activity activity = open();
        // An empty server playlist keeps the guide open with all six cards.
        assertFalse(activity.isFinishing());
        assertEquals(6, shownCards(activity));
    }

    @Test
    public void aSignedInUserWithNoServerPlaylistAndNoRecommendationsSeesTheNoDataView() throws Exception {
        store.put("playlists", new JSONObject().put("empty", new JSONArray())).put("everyoneWatch", new JSONArray());
        LoginManager.instance().signInForTest("empty");
        assertTrue(open().findViewById(R.id.nodata_lay).isShown());
        server.stop();

        // A server that answers every call with a failure and no data.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] reply = "{\"ret\":[\"FAIL_SYS_SERVICE_UNAVAILABLE::busy\"]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        failing.start();
        // Points the app's server URL property at the failing server. That server is stopped in
        // finally.
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            Activity activity = StartScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("child://everyone_watch")));
            StartScreen.runUntilQuiet();
            assertTrue(activity.findViewById(R.id.nodata_lay).isShown());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void uncheckingEveryCardDisablesTheButtonUntilOneIsCheckedAgain() throws Exception {
        Activity activity = open();
        View button = activity.findViewById(R.id.button_layout);
        // Clicking each card once unchecks all six.
        for (int i = 0; i < CARDS.length; i++) {
            card(activity, i).performClick();
        }
        assertFalse(button.isFocusable());
        // With nothing checked, the button is not focusable, its image is drawn at half alpha and
        // its text uses tui_text_color_opt40.
        assertEquals(0.5f, activity.findViewById(R.id.button_image).getAlpha(), 0f);
        assertEquals(activity.getColor(R.color.tui_text_color_opt40),
                ((TextView) activity.findViewById(R.id.button_text)).getCurrentTextColor());
        // Clicking the disabled button saves nothing and starts nothing.
        button.performClick();
        StartScreen.runUntilQuiet();
        assertEquals(0, PlayListManager.getPlaylistCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        card(activity, 3).performClick();
        // Checking any one card enables it again, restoring full alpha.
        assertTrue(button.isFocusable());
        assertEquals(1f, activity.findViewById(R.id.button_image).getAlpha(), 0f);
    }

    @Test
    public void onlyTheFirstSixRecommendationsCanBeChosen() throws Exception {
        JSONArray recommended = store.getJSONArray("everyoneWatch");
        // Appends two repeats, making the list longer than six.
        recommended.put(recommended.get(0)).put(recommended.get(1));
        Activity activity = open();
        assertEquals(6, shownCards(activity));

        activity.findViewById(R.id.button_layout).performClick();
        StartScreen.runUntilQuiet();
        // Only six cards exist, so six items are saved, the sixth being recommendation 5.
        assertEquals(6, PlayListManager.getPlaylistCount());
        assertEquals(recommended.getJSONObject(5).getString("fileId"), PlayListManager.getPlayList().get(5).getFileId());
    }

    @Test
    public void anEmptyOrFailedLoadShowsTheNoDataView() throws Exception {
        // An empty list shows the no-data view and hides both the cards and the button.
        store.put("everyoneWatch", new JSONArray());
        Activity empty = open();
        assertTrue(empty.findViewById(R.id.nodata_lay).isShown());
        assertEquals(0, shownCards(empty));
        assertFalse(empty.findViewById(R.id.button_layout).isShown());
        server.stop();

        // The server has stopped, so the request fails.
        Activity failed = StartScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("child://everyone_watch")));
        StartScreen.runUntilQuiet();
        assertTrue(failed.findViewById(R.id.nodata_lay).isShown());
        assertFalse(failed.findViewById(R.id.button_layout).isShown());
    }

    @Test
    public void withoutNetworkNothingLoadsUntilTheNetworkComesBack() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity activity = open();
        // With no active network the page shows the network toast and loads no cards.
        assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shownCards(activity));

        shadowOf(manager).setActiveNetworkInfo(network);
        // The connectivity broadcast makes the page load, after which all six cards show.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartScreen.runUntilQuiet();
        assertEquals(6, shownCards(activity));
    }
}
