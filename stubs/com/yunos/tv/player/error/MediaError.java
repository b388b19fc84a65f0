/*
 * Plain stand-in of the outside media player library's error value: a code and the message its
 * toString gives.
 */
package com.yunos.tv.player.error;

public class MediaError implements IMediaError {

    private final int mCode;
    private final String mMessage;

    public MediaError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
