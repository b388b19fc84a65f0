package com.yunos.tv.edu.bus.event;

import com.yunos.tv.app.widget.style.inflater.IManager;
import com.yunos.tv.playvideo.entity.ProgramRBO;

/**
 * The detail page's program and its video manager, posted sticky on the page's bus so the views
 * shown over the video get both whenever they register.
 */
public class VideoProgramEvent {

    /**
     * Both fields are fixed at construction, so a new program needs a new event to be posted.
     */
    private final IManager mVideoManager;
    private final ProgramRBO mProgram;

    public VideoProgramEvent(IManager videoManager, ProgramRBO program) {
        mVideoManager = videoManager;
        mProgram = program;
    }

    public IManager getVideoManager() {
        return mVideoManager;
    }

    public ProgramRBO getProgram() {
        return mProgram;
    }
}
