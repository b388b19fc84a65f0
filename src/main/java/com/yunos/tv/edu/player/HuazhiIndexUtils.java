package com.yunos.tv.edu.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.SequenceRBO;

import java.util.List;

/**
 * The player settings the user keeps (picture quality, aspect ratio, skipping intros and outros),
 * stored in the preferences file PREF_NAME, and lookups between a program's episode index and its
 * file name or id.
 */
public class HuazhiIndexUtils {

    /**
     * Public so other code can open the same file; renaming it loses every saved setting.
     */
    public static final String PREF_NAME = "player_settings";
    private static final String KEY_HUAZHI = "huazhi_index";
    private static final String KEY_RATIO = "ratio_index";
    private static final String KEY_TRAILER = "skip_trailer";
    /** The picture quality played when the user has chosen none: high definition. */
    private static final int DEFAULT_HUAZHI_INDEX = 2;

    private static SharedPreferences prefs() {
        return EduApplication.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The picture quality to play the program in: the user's choice, or the default. */
    public static int getHuazhiIndex(ProgramRBO program) {
        // Any negative saved value, not only the -1 default, falls back to DEFAULT_HUAZHI_INDEX;
        // the program is not consulted.
        int saved = getSavedHuazhiIndex();
        return saved >= 0 ? saved : DEFAULT_HUAZHI_INDEX;
    }

    /** The user's chosen picture quality, negative when none. */
    public static int getSavedHuazhiIndex() {
        return prefs().getInt(KEY_HUAZHI, -1);
    }

    /** Keeps the picture quality the user chose. */
    public static void saveHuazhiIndex(int huazhiIndex) {
        // apply writes to disk in the background; reads in this process see the new value at once.
        prefs().edit().putInt(KEY_HUAZHI, huazhiIndex).apply();
    }

    /** The picture quality's name in playback tracking. */
    public static String getCurrentRate(int huazhiIndex) {
        // The bare index as text, e.g. 3 gives "3", unlike utStringOfHuazhiIndex, which prefixes
        // it.
        return String.valueOf(huazhiIndex);
    }

    /** The lowest picture quality the program's streams come in: all of 0 (smooth) to 5 are served. */
    public static int getLowestHuazhiIndex(ProgramRBO program) {
        return 0;
    }

    /** The chosen aspect ratio, 0 for the video's own. */
    public static int getRatioIndex() {
        return prefs().getInt(KEY_RATIO, 0);
    }

    public static void saveRatioIndex(int ratioIndex) {
        prefs().edit().putInt(KEY_RATIO, ratioIndex).apply();
    }

    /** Whether intros and outros are skipped; on unless the user turned it off. */
    public static boolean getTrailerIndex() {
        return prefs().getBoolean(KEY_TRAILER, true);
    }

    public static void saveTrailerIndex(boolean skip) {
        prefs().edit().putBoolean(KEY_TRAILER, skip).apply();
    }

    /** The episode name at index, or null. */
    public static String getFileName(ProgramRBO program, int index) {
        return program == null ? null : program.getFileNameByIndex(index);
    }

    /** The index of the episode named fileName, 0 when there is none. */
    public static int findIndexByFilename(ProgramRBO program, String fileName) {
        // Unlike getFileIndexByFileId, a null program throws here; a null episode list just gives
        // 0.
        List<SequenceRBO> list = program.getVideoSequenceRBO_ALL();
        for (int i = 0; list != null && i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getVideoName(), fileName)) {
                return i;
            }
        }
        // 0 is also the first episode, so a miss cannot be told apart from a match at index 0.
        return 0;
    }

    /** The index of the episode with fileId, 0 when there is none. */
    public static int getFileIndexByFileId(ProgramRBO program, String fileId) {
        List<SequenceRBO> list = program == null ? null : program.getVideoSequenceRBO_ALL();
        for (int i = 0; list != null && i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getVideoId(), fileId)) {
                return i;
            }
        }
        return 0;
    }
}
