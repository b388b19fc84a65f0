package com.yunos.tv.edu.utils;

import com.yunos.tv.edu.player.HuazhiIndexUtils;
import com.yunos.tv.playvideo.entity.ProgramRBO;

/**
 * Episode (sequence) lookups on a program.
 */
public class SequenceUtils {

    /** The index of the episode whose name is the number name, 0 when there is none. */
    public static int getSequnceIndexByName(ProgramRBO program, int name) {
        return HuazhiIndexUtils.findIndexByFilename(program, String.valueOf(name));
    }
}
