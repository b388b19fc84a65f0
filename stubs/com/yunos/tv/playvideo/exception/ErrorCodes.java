/*
 * Small working replacement of the outside playback library's error codes: each has a number,
 * shown on the player's error overlay, and a message.
 */
package com.yunos.tv.playvideo.exception;

public enum ErrorCodes {
    NETWORK_INVALID(1001, "network unavailable"),
    MTOP_SERVER_FAIL(2002, "server failure"),
    MTOP_EDU_UNKOWN_ERROR(2003, "unknown server error"),
    MTOP_FILEID_INVALID(2004, "invalid file id"),
    MTOP_FROM_INVALID(2005, "invalid program source"),
    MTOP_YOUKU_YKTYK_FAIL(2006, "token request failed");

    private final int mCode;
    private final String mMessage;

    ErrorCodes(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
