/*
 * Small working replacement of the outside playback library's data-source failure, carrying an
 * ErrorCodes value.
 */
package com.yunos.tv.playvideo.exception;

public class SourceException extends Exception {

    private final ErrorCodes mErrorCode;

    public SourceException(ErrorCodes errorCode) {
        super(errorCode.getMessage());
        mErrorCode = errorCode;
    }

    public ErrorCodes getErrorCode() {
        return mErrorCode;
    }

    public String getErrorString() {
        return mErrorCode.getCode() + ": " + mErrorCode.getMessage();
    }
}
