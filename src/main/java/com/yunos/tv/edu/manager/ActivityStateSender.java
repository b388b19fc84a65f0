package com.yunos.tv.edu.manager;

import android.content.Intent;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.playvideo.entity.ProgramRBO;

/**
 * Tells other apps on the device when the detail page resumes or pauses, and on which program and
 * episode, with a broadcast of ACTION_STATE.
 */
public class ActivityStateSender {

    public static final String ACTION_STATE = "com.yunos.tv.edu.action.DETAIL_STATE";

    /** state is "onresume" or "onpause"; the manager and the program may be null. */
    public static void sendActivityState(String state, VideoManager manager, ProgramRBO program) {
        Intent intent = new Intent(ACTION_STATE);
        intent.putExtra("state", state);
        // Without a program or manager, those extras are left out entirely. Receivers must cope
        // with their absence.
        if (program != null) {
            intent.putExtra("program_id", program.getProgramId());
            intent.putExtra("program_name", program.getShow_showName());
        }
        if (manager != null) {
            intent.putExtra("file_index", manager.getSelectePos());
        }
        EduApplication.getApplication().sendBroadcast(intent);
    }
}
