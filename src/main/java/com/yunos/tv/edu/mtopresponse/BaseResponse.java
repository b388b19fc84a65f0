package com.yunos.tv.edu.mtopresponse;

/**
 * The envelope of a server reply: {@code {"api":..., "ret":[...], "data":...}}.
 */
public class BaseResponse<T> {

    protected T data;

    public T getData() {
        return data;
    }
}
