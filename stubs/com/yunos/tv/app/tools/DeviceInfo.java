/*
 * Small replacement of the outside device-info helper: the device id from Android's settings.
 * This device carries no player licence, so getLicense answers an empty one. The device has
 * finished booting whenever the app runs.
 */
package com.yunos.tv.app.tools;

import android.app.ActivityThread;
import android.provider.Settings;

public class DeviceInfo {

    public static String getUUID() {
        return Settings.Secure.getString(ActivityThread.currentApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static boolean isBootStopped() {
        return true;
    }

    public static String getLicense() {
        return "";
    }
}
