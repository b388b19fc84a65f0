package com.yunos.tv.edu.utils;

import android.os.Build;

/**
 * Facts about the device for server requests.
 */
public class DeviceUtils {

    /** The device's model, which the stream server uses to choose the media it can play. */
    public static String getDeviceMeida() {
        // Build.MODEL is the model name the maker set, passed on as it is.
        return Build.MODEL;
    }
}
