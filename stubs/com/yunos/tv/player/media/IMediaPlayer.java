/*
 * Stand-in for the outside media player library (not rebuilt here): the player's listener types.
 */
package com.yunos.tv.player.media;

import com.yunos.tv.player.error.IMediaError;

public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(Object completion);
    }

    interface OnErrorListener {
        boolean onError(IMediaError error);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }
}
