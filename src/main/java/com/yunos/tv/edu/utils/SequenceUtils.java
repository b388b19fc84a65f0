package com.yunos.tv.edu.utils;

import android.text.TextUtils;

import com.yunos.tv.edu.player.HuazhiIndexUtils;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.SequenceRBO;

import java.util.List;

/**
 * Episode (sequence) lookups on a program. Episodes are addressed by their index in the program's
 * list; an episode is valid (it can play) when it has a usable file id, one that is not empty and
 * not "0".
 */
public class SequenceUtils {

    /** The index of the episode whose name is the number name, 0 when there is none. */
    public static int getSequnceIndexByName(ProgramRBO program, int name) {
        return HuazhiIndexUtils.findIndexByFilename(program, String.valueOf(name));
    }

    /**
     * A null program gives a null list, which every caller below treats as no episodes.
     */
    private static List<SequenceRBO> list(ProgramRBO program) {
        return program == null ? null : program.getVideoSequenceRBO_ALL();
    }

    private static SequenceRBO get(ProgramRBO program, int index) {
        return program == null ? null : program.getSequenceRBO(index);
    }

    /** Whether the program has episodes. */
    public static boolean checkProgramSequence(ProgramRBO program) {
        List<SequenceRBO> list = list(program);
        return list != null && !list.isEmpty();
    }

    public static int getSequenceSize(ProgramRBO program) {
        List<SequenceRBO> list = list(program);
        return list == null ? 0 : list.size();
    }

    /** A series (show type 3) or a variety show (4): episodes that follow one another. */
    public static boolean isDianshijuOrZongyi(ProgramRBO program) {
        return program != null && (program.getShow_showType() == 3 || program.getShow_showType() == 4);
    }

    public static boolean isValidSequence(ProgramRBO program, int index) {
        SequenceRBO sequence = get(program, index);
        // A file id of "0" counts as no file, the same as an empty one.
        return sequence != null && !TextUtils.isEmpty(sequence.videoId) && !"0".equals(sequence.videoId);
    }

    /** The first valid episode after index, 0 when there is none. */
    public static int getNextValidSequence(ProgramRBO program, int index) {
        // A negative index starts the search at 0. Example with valid flags [yes, no, yes]: from 0
        // gives 2, from 2 gives 0. Because 0 also means none, a result of 0 does not prove that
        // episode 0 is valid.
        for (int i = Math.max(index + 1, 0); i < getSequenceSize(program); i++) {
            if (isValidSequence(program, i)) {
                return i;
            }
        }
        return 0;
    }

    /** The first valid episode at index or after it, 0 when there is none. */
    public static int getValidSequence(ProgramRBO program, int index) {
        // Example with [yes, no, yes]: index 1 gives 2, and index 2 gives 2.
        return isValidSequence(program, index) ? index : getNextValidSequence(program, index);
    }

    public static boolean isLastSequence(ProgramRBO program, int index) {
        // With 4 episodes, index 3 is the last. With none, every index from -1 up counts as the
        // last.
        return index >= getSequenceSize(program) - 1;
    }

    /** The index of the episode named subItem, -1 when there is none. */
    public static int findSubItem(ProgramRBO program, String subItem) {
        // Compares by video name, not by index. Null entries are skipped; a program with no list
        // gives -1.
        List<SequenceRBO> list = list(program);
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i) != null && TextUtils.equals(list.get(i).getVideoName(), subItem)) {
                return i;
            }
        }
        return -1;
    }

    /** The episode's name ("1", "2", ...), or null. */
    public static String getCurrentSequenceName(ProgramRBO program, int index) {
        SequenceRBO sequence = get(program, index);
        return sequence == null ? null : sequence.getVideoName();
    }

    /** The episode's number, 0 when there is no such episode. */
    public static int getSequenceName(ProgramRBO program, int index) {
        SequenceRBO sequence = get(program, index);
        // The episode's sequence field cast to int; this is not its name string.
        return sequence == null ? 0 : (int) sequence.sequence;
    }

    public static String getSequenceFileId(ProgramRBO program, int index) {
        SequenceRBO sequence = get(program, index);
        return sequence == null ? null : sequence.getVideoId();
    }

    /** The episode's length in seconds, 0 when unknown. */
    public static float getSequenceTimeSeconds(ProgramRBO program, int index) {
        SequenceRBO sequence = get(program, index);
        return sequence == null ? 0 : sequence.seconds;
    }

    /** The episode's length in ms, 0 when unknown. */
    public static long getSequenceLength(ProgramRBO program, int index) {
        // Seconds are truncated before scaling: 90.6 s gives 90000 ms.
        return (long) getSequenceTimeSeconds(program, index) * 1000L;
    }

    /**
     * What the player shows as the title: for a series or a variety show the episode's title, or
     * "第N集" when it has none; for anything else the show's name.
     */
    public static String getTitle(ProgramRBO program, int index) {
        SequenceRBO sequence = get(program, index);
        if (isDianshijuOrZongyi(program) && sequence != null) {
            // An untitled episode named "5" shows as "第5集". A null name shows as "第null集".
            return TextUtils.isEmpty(sequence.getTitle()) ? "第" + sequence.getVideoName() + "集" : sequence.getTitle();
        }
        // A series whose episode is missing falls through to the show's name.
        return program == null ? "" : program.getShow_showName();
    }

    /** The ages the show is for, such as "ages 3-6", or null when the show names none. */
    public static String getMinMaxAge(ProgramRBO program) {
        // A maxAge of 0 or less means no range, whatever minAge holds.
        if (program == null || program.show == null || program.show.maxAge <= 0) {
            return null;
        }
        // A minAge of 0 still prints, for example "ages 0-6".
        return "ages " + program.show.minAge + "-" + program.show.maxAge;
    }
}
