/*
 * Checks which picture quality levels HuazhiAdapter builds from a program's URL array and when it
 * shows them, all under Robolectric. The helpers build a program from a DRM token and URLs, build
 * the adapter for a player type, and read back each entry's level in list order.
 * AppSettings.show_play_auto_bit is a static flag that outlives a test, so each test assumes it
 * starts false and the @After puts it back.
 */
package com.yunos.tv.edu.bundle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.yunos.tv.edu.AppSettings;
import com.yunos.tv.edu.bundle.detail.adapter.HuazhiAdapter;
import com.yunos.tv.player.media.MediaPlayer;
import com.yunos.tv.playvideo.entity.ProgramRBO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The picture quality list of the settings menu: which qualities it offers and when it shows. */
@RunWith(RobolectricTestRunner.class)
public class HuazhiAdapterTest {

    @After
    public void resetSetting() {
        // Without this reset, a test that turns the auto entry on would add level 5 to the lists
        // that later tests expect.
        AppSettings.show_play_auto_bit = false;
    }

    private static ProgramRBO program(String drmToken, String... urls) {
        ProgramRBO program = new ProgramRBO();
        program.drmToken = drmToken;
        program.videoUrls = urls;
        return program;
    }

    private static List<Integer> levels(HuazhiAdapter adapter) {
        List<Integer> levels = new ArrayList<>();
        for (HuazhiAdapter.HuazhiInfo info : adapter.getHuazhiInfoList()) {
            levels.add(info.level);
        }
        return levels;
    }

    private static HuazhiAdapter adapter(ProgramRBO program, MediaPlayer.Type type) {
        return new HuazhiAdapter(RuntimeEnvironment.getApplication(), program, 0, type);
    }

    @Test
    public void autoComesFirstOnlyOnTheAdoPlayerWithoutDrmAndWithTheSetting() {
        // Each non-empty URL at index i yields level i: the six entries have URLs at 0, 2 and 4,
        // so the levels are 0, 2, 4.
        ProgramRBO plain = program(null, "u0", "", "u2", "", "u4", "");
        assertEquals(List.of(0, 2, 4), levels(adapter(plain, MediaPlayer.Type.ADO_PLAYER)));

        AppSettings.show_play_auto_bit = true;
        // Level 5 comes first only when all three hold: the setting is on, the player is
        // ADO_PLAYER and the DRM token is null. Dropping any one of them, as the next lines do,
        // removes it.
        assertEquals(List.of(5, 0, 2, 4), levels(adapter(plain, MediaPlayer.Type.ADO_PLAYER)));
        assertEquals(List.of(0, 2, 4), levels(adapter(plain, MediaPlayer.Type.SYSTEM_PLAYER)));
        ProgramRBO drm = program("token", "u0", "", "u2", "", "u4", "");
        assertEquals(List.of(0, 2, 4), levels(adapter(drm, MediaPlayer.Type.ADO_PLAYER)));
    }

    @Test
    public void emptyUrlsAndShortArraysAddNoLevel() {
        // Null counts like an empty string: only indexes 1 and 3 carry URLs, so the levels are 1
        // and 3.
        assertEquals(List.of(1, 3), levels(adapter(program(null, "", "u1", null, "u3", "", ""),
                MediaPlayer.Type.SYSTEM_PLAYER)));
        // Five non-empty URLs still give an empty list, so an array shorter than six adds no level
        // at all.
        assertEquals(List.of(), levels(adapter(program(null, "u0", "u1", "u2", "u3", "u4"),
                MediaPlayer.Type.SYSTEM_PLAYER)));
    }

    @Test
    public void aLevelMapsToItsPositionAndAnUnknownOneToTheFirst() {
        List<HuazhiAdapter.HuazhiInfo> list = adapter(program(null, "", "u1", "", "u3", "u4", ""),
                MediaPlayer.Type.SYSTEM_PLAYER).getHuazhiInfoList();
        // The list holds levels 1, 3, 4. Level 3 is at position 1 and level 4 at position 2, while
        // level 2 is absent and falls back to 0, as a null list does.
        assertEquals(1, HuazhiAdapter.getPositionByIndex(list, 3));
        assertEquals(2, HuazhiAdapter.getPositionByIndex(list, 4));
        assertEquals(0, HuazhiAdapter.getPositionByIndex(list, 2));
        assertEquals(0, HuazhiAdapter.getPositionByIndex(null, 3));
    }

    @Test
    public void theActivatedEntryIsTheHighlightedOneWhenAutoComesFirst() {
        AppSettings.show_play_auto_bit = true;
        // Levels 5, 0, 1, 2: the default quality 2 sits at position 3.
        HuazhiAdapter adapter = adapter(program(null, "u0", "u1", "u2", "", "", ""), MediaPlayer.Type.ADO_PLAYER);
        // The huazhi_bg view must be visible at exactly the position that isActivated reports, and
        // nowhere else.
        for (int i = 0; i < adapter.getCount(); i++) {
            View highlight = adapter.getView(i, null, null).findViewById(R.id.huazhi_bg);
            assertEquals(i == 3, highlight.getVisibility() == View.VISIBLE);
            assertEquals(i == 3, adapter.isActivated(i));
        }
    }

    @Test
    public void qualitiesShowFromTwoRealLevelsAutoNotCounting() {
        // One real level is not enough to display the list, but two are. With the auto entry on,
        // auto plus one level still gives false, so the auto entry does not count.
        assertFalse(adapter(program(null, "u0", "", "", "", "", ""), MediaPlayer.Type.ADO_PLAYER).isHuazhiDisplay());
        assertTrue(adapter(program(null, "u0", "u1", "", "", "", ""), MediaPlayer.Type.ADO_PLAYER).isHuazhiDisplay());

        AppSettings.show_play_auto_bit = true;
        assertFalse(adapter(program(null, "u0", "", "", "", "", ""), MediaPlayer.Type.ADO_PLAYER).isHuazhiDisplay());
        assertTrue(adapter(program(null, "u0", "u1", "", "", "", ""), MediaPlayer.Type.ADO_PLAYER).isHuazhiDisplay());
    }
}
