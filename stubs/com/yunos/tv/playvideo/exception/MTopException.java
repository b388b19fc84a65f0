/*
 * Small working replacement of the outside playback library's server-request failure, carrying an
 * ErrorCodes value.
 */
package com.yunos.tv.playvideo.exception;

public class MTopException extends Exception {

    private final ErrorCodes mErrorCode;

    public MTopException(ErrorCodes errorCode) {
        super(errorCode.getMessage());
        mErrorCode = errorCode;
    }

    public ErrorCodes getErrorCode() {
        return mErrorCode;
    }
}
