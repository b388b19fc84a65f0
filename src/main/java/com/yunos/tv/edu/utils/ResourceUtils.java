package com.yunos.tv.edu.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.yunos.tv.edu.EduApplication;

/**
 * Resource access through the application context.
 */
public class ResourceUtils {

    /** The screen's height in pixels. */
    public static final int SCREEN_H = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * Always the application's resources, never an activity's, so no activity theme applies.
     */
    public static Resources getResources() {
        return EduApplication.getApplication().getResources();
    }

    /** The string, formatted with args when there are any; without args the raw string. */
    public static String getString(int resId, Object... args) {
        // Without args the string is returned raw, so a "%" in it is not treated as a format.
        if (args.length == 0) {
            return EduApplication.getApplication().getResources().getString(resId);
        }
        return EduApplication.getApplication().getResources().getString(resId, args);
    }

    public static Drawable getDrawable(int resId) {
        // A null theme means theme attributes in the drawable are not resolved.
        return EduApplication.getApplication().getResources().getDrawable(resId, null);
    }

    public static int getColor(int resId) {
        // A null theme, as for drawables, so theme-dependent colours are not resolved.
        return EduApplication.getApplication().getResources().getColor(resId, null);
    }

    public static int getDimension(int resId) {
        // Rounded to whole pixels; a non-zero dimension gives at least 1.
        return EduApplication.getApplication().getResources().getDimensionPixelSize(resId);
    }
}
