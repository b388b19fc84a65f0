/*
 * Drives the detail page's settings menu with Robolectric. Each test opens programme d1 from a
 * local server, presses Menu and clicks choices picked by row and position. Results are read from
 * the saved settings, the video manager's current programme and the video view. A click hides the
 * menu, so tests press Menu again and call menu() before the next choice.
 */
package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.edu.bundle.detail.manager.DetailActivityStack;
import com.yunos.tv.edu.bundle.detail.player.ChildDetailVideoManager;
import com.yunos.tv.edu.bundle.detail.view.ChildDetailFrameLayout;
import com.yunos.tv.edu.form.player.MenuLayout;
import com.yunos.tv.edu.player.HuazhiIndexUtils;
import com.yunos.tv.media.view.TVBoxVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import mtop.MtopServer;

/** The detail page's settings menu (Menu key): its rows and what choosing in them does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class DetailSettingsMenuTest {

    /**
     * Indexes into getGalleries(), in the order the menu lists its rows.
     */
    private static final int MODE = 0;
    private static final int ORDER = 1;
    private static final int QUALITY = 2;
    private static final int RATIO = 3;
    private static final int SKIP = 4;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MtopServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Emptied first so that pages from earlier tests do not count toward the page limit.
        while (DetailActivityStack.getInstance().pollActivity() != null) {
            // Pages of earlier tests do not count.
        }
        server = StartScreen.serve(StartScreen.sampleStore(), folder);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens d1, waits for the episode menu it starts with to hide and opens the settings menu. */
    private MenuLayout openMenu() throws Exception {
        activity = StartScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("child://detail?id=d1")));
        StartScreen.settle();
        // Waits past the episode menu the page opens with, so that Menu then shows the settings
        // menu.
        idle(5000);
        StartScreen.press(activity, KeyEvent.KEYCODE_MENU);
        return menu();
    }

    private MenuLayout menu() {
        return activity.findViewById(R.id.menu_container);
    }

    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        StartScreen.runUntilQuiet();
    }

    private ChildDetailVideoManager manager() {
        // The video container's manager is cast to reach its current programme and its play modes.
        return (ChildDetailVideoManager) ((ChildDetailFrameLayout) activity.findViewById(R.id.detail_video)).getManager();
    }

    private TVBoxVideoView video() {
        return activity.findViewById(R.id.detail_video_view);
    }

    private static View choice(MenuLayout menu, int row, int index) {
        return ((ViewGroup) menu.getGalleries().get(row)).getChildAt(index);
    }

    private static String label(MenuLayout menu, int row, int index) {
        return ((TextView) choice(menu, row, index).findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void theMenuListsTheRowsWithTheSavedQualityWhereTheFocusLandsAndHidesOnMenuOrBack() throws Exception {
        // Saved before the page opens, so the menu can start on that quality.
        HuazhiIndexUtils.saveHuazhiIndex(3);
        MenuLayout menu = openMenu();
        assertTrue(menu.isShown());
        // Five rows, matching the MODE to SKIP constants.
        assertEquals(5, menu.getMenuSize());
        assertEquals("超清", label(menu, QUALITY, 3));
        assertEquals(3, menu.getSelectedIndex(QUALITY));
        assertEquals("4:3", label(menu, RATIO, 3));
        // Moving down into the quality row lands on the saved quality.
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        StartScreen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(choice(menu, QUALITY, 3).isFocused());

        // Menu toggles the menu; Back hides it without leaving the page.
        StartScreen.press(activity, KeyEvent.KEYCODE_MENU);
        assertFalse(menu.isShown());
        StartScreen.press(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(menu.isShown());
        StartScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(menu.isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anotherQualityIsSavedAndPlaysOnFromTheSamePositionTheCurrentOneChangesNothing() throws Exception {
        HuazhiIndexUtils.saveHuazhiIndex(2);
        MenuLayout menu = openMenu();
        // Choosing the quality already saved just hides the menu, and the programme keeps index 2.
        choice(menu, QUALITY, 2).performClick();
        StartScreen.runUntilQuiet();
        assertFalse(menu.isShown());
        assertEquals(2, manager().getProgramRBO().huazhiIndex);

        StartScreen.press(activity, KeyEvent.KEYCODE_MENU);
        menu = menu();
        // The position is taken before the switch, so the later check shows playback went on from
        // there rather than restarting.
        int position = video().getCurrentPosition();
        choice(menu, QUALITY, 0).performClick();
        // 300 ms lets the switch to the new quality finish before its state is read.
        idle(300);
        // The new quality is saved as well as applied to the current programme.
        assertEquals(0, HuazhiIndexUtils.getSavedHuazhiIndex());
        assertEquals(0, manager().getProgramRBO().huazhiIndex);
        assertTrue(video().isPlaying());
        assertTrue(video().getCurrentPosition() >= position);
    }

    @Test
    public void ratioAndSkipAreSavedSoundModeCoversTheVideoSingleLoopReplaysTheEpisode() throws Exception {
        MenuLayout menu = openMenu();
        choice(menu, RATIO, 2).performClick();
        // Ratio choice 2 is saved as ratio index 2.
        assertEquals(2, HuazhiIndexUtils.getRatioIndex());
        StartScreen.press(activity, KeyEvent.KEYCODE_MENU);
        choice(menu(), SKIP, 1).performClick();
        // Skip row choice 1 saves the trailer flag as false.
        assertFalse(HuazhiIndexUtils.getTrailerIndex());

        StartScreen.press(activity, KeyEvent.KEYCODE_MENU);
        choice(menu(), MODE, 1).performClick();
        StartScreen.runUntilQuiet();
        assertTrue(manager().isSoundMode());
        // Sound mode puts a "Sound mode" text over the video.
        assertTrue(StartScreen.texts(activity.getWindow().getDecorView()).contains("Sound mode"));

        StartScreen.press(activity, KeyEvent.KEYCODE_MENU);
        // Order choice 0 turns on single loop.
        choice(menu(), ORDER, 0).performClick();
        assertTrue(manager().isSingleLoop());
        String file = manager().getProgramRBO().fileId;
        // Four settle rounds follow. With single loop on, the file id must stay the same and the
        // video must still be playing.
        for (int i = 0; i < 4; i++) {
            StartScreen.settle();
        }
        assertEquals(file, manager().getProgramRBO().fileId);
        assertTrue(video().isPlaying());
    }
}
