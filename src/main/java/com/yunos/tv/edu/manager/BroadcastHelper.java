package com.yunos.tv.edu.manager;

import android.content.Intent;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.playvideo.entity.ProgramRBO;

/**
 * Tells other apps on the device which program plays, with a broadcast of ACTION_PLAYING.
 */
public class BroadcastHelper {

    public static final String ACTION_PLAYING = "com.yunos.tv.edu.action.PLAYING";

    /** The program may be null (nothing bound yet): then only the position is sent. */
    public static void sendBroadcast(VideoManager manager, ProgramRBO program) {
        Intent intent = new Intent(ACTION_PLAYING);
        if (program != null) {
            intent.putExtra("program_id", program.getProgramId());
            intent.putExtra("program_name", program.getShow_showName());
        }
        // The position is sent on every broadcast, so a receiver can get it with no program id or
        // name.
        intent.putExtra("position", manager.getCurrentPosition());
        // No package is set, so any app on the device that listens for ACTION_PLAYING receives it.
        EduApplication.getApplication().sendBroadcast(intent);
    }
}
