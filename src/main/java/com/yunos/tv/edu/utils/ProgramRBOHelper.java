package com.yunos.tv.edu.utils;

import com.yunos.tv.playvideo.entity.ProgramRBO;

/**
 * The program the detail page plays now, bound whenever its video manager receives one.
 */
public class ProgramRBOHelper {

    /**
     * One instance for the process; the bound program outlives the page that bound it.
     */
    private static final ProgramRBOHelper sInstance = new ProgramRBOHelper();

    private ProgramRBO mProgram;

    public static ProgramRBOHelper getInstance() {
        return sInstance;
    }

    /**
     * Replaces any earlier program and returns the same object it was given.
     */
    public ProgramRBO bindProgram(ProgramRBO program) {
        mProgram = program;
        return mProgram;
    }
}
