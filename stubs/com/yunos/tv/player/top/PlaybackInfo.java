/*
 * Plain stand-in of the outside media player library's playback request: a key/value bag that
 * serializes as JSON.
 */
package com.yunos.tv.player.top;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackInfo {

    private final JSONObject mValues = new JSONObject();

    public void putValue(String key, Object value) throws JSONException {
        mValues.put(key, value);
    }

    /** The value under key, or "" when it is not set. */
    public String getString(String key) {
        return mValues.optString(key);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
