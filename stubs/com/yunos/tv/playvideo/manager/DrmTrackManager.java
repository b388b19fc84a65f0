/*
 * Plain stand-in of the outside playback library's DRM event tracking: it sends nothing.
 */
package com.yunos.tv.playvideo.manager;

import android.content.Context;

import java.util.Map;

public class DrmTrackManager {

    public DrmTrackManager(Context context) {
    }

    public void trackDrmEvent(int eventId, Map<String, String> params) {
    }
}
