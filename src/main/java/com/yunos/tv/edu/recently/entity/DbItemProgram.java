package com.yunos.tv.edu.recently.entity;

/**
 * One program's row of the watch history: the episode (its name) and position watched last, the
 * picture quality, the newest episode number the show had, when it was written and whether the
 * program is a favourite.
 */
public class DbItemProgram {
    public String programId;
    public String name;
    /**
     * The last episode is kept both by name and by file id; HuazhiIndexUtils can find an index
     * from either.
     */
    public String lastplayFileName;
    public long lastplayPosition;
    public String lastFileId;
    public int huazhiIndex;
    public int lastSequence;
    /** When the row was last written, in ms. */
    public long date;
    public boolean isFavorite;
}
