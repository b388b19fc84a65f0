package com.yunos.tv.edu.mtopresponse;

/**
 * The envelope of a server reply: {@code {"api":..., "ret":[...], "data":...}}.
 */
public class BaseResponse<T> {

    private static final String SUCCESS = "SUCCESS";

    protected String[] ret;
    protected T data;

    public T getData() {
        return data;
    }

    /** Whether the server answered the call with success: its first return code starts with SUCCESS. */
    public boolean isSuccess() {
        // Each check guards the next: a missing, empty or null-led ret counts as failure rather
        // than throwing.
        return ret != null && ret.length > 0 && ret[0] != null && ret[0].startsWith(SUCCESS);
    }
}
