package com.yunos.tv.edu.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version, for playback tracking.
 */
public class VersionUtils {

    /** The app's version code, 0 when the package manager does not know it. */
    public static int getVersionCode(Context context) {
        try {
            // Only the low 32 bits of the long version code are kept, so any major version part is
            // dropped.
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is returned when the package manager cannot find this package.
            return 0;
        }
    }
}
