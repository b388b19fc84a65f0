/*
 * Plain stand-in of the outside media player library's video info: what the player's lookup of one
 * file returns, the stream URL of each definition plus the head and tail times (seconds), and
 * whether it is a preview.
 */
package com.yunos.tv.player.entity;

import java.util.ArrayList;
import java.util.List;

public class OttVideoInfo {

    private final List<Definition> mDefinitions = new ArrayList<Definition>();
    private final long mHeadTime;
    private final long mTailTime;
    private boolean mPreview;

    public OttVideoInfo(List<Definition> definitions, long headTime, long tailTime) {
        mDefinitions.addAll(definitions);
        mHeadTime = headTime;
        mTailTime = tailTime;
    }

    public List<Definition> getDefinitions() {
        return mDefinitions;
    }

    /** The URL of the given definition, else the first one's; null without any. */
    public String getUrl(int definition) {
        for (Definition d : mDefinitions) {
            if (d.definition == definition) {
                return d.getUrl();
            }
        }
        return mDefinitions.isEmpty() ? null : mDefinitions.get(0).getUrl();
    }

    /** Whether the stream is a preview: the user may not watch the whole video. */
    public boolean isPreview() {
        return mPreview;
    }

    public void setPreview(boolean preview) {
        mPreview = preview;
    }

    public long getHeadTime() {
        return mHeadTime;
    }

    public long getTailTime() {
        return mTailTime;
    }
}
