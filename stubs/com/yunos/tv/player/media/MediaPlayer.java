/*
 * Stand-in for the outside media player library (not rebuilt here): the kinds of player a video
 * view can use.
 */
package com.yunos.tv.player.media;

public class MediaPlayer {

    public enum Type {
        SYSTEM_PLAYER(0), ADO_PLAYER(1), MEDIA_CODEC_PLAYER(2);

        private final int index;

        Type(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
