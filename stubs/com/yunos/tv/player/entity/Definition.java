/*
 * Plain stand-in of the outside media player library's stream definition: one URL for one
 * definition level (0..4 fixed levels, 5 auto).
 */
package com.yunos.tv.player.entity;

public class Definition {

    public int definition;

    private final String mUrl;

    public Definition(int definition, String url) {
        this.definition = definition;
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
