/*
 * Plain stand-in of the outside media player library's source-7 video info.
 */
package com.yunos.tv.player.entity;

import java.util.List;

public class YoukuVideoInfo extends OttVideoInfo {

    public YoukuVideoInfo(List<Definition> definitions, long headTime, long tailTime) {
        super(definitions, headTime, tailTime);
    }
}
