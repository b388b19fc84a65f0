package com.yunos.tv.edu.imageloader;

import android.graphics.Bitmap;

/**
 * Bitmaps loaded for a page, and their release.
 */
public class BitmapLoaderUtil {

    /** A loaded bitmap the page owns until it closes it. */
    public static class BitmapWrapper {
        public Bitmap bitmap;
    }

    /** Recycles the wrapped bitmap; null or an empty wrapper is fine. */
    public static void closeBitmapSafely(BitmapWrapper wrapper) {
        // The field is set to null after recycling, so a second call does nothing. The bitmap must
        // not be drawn after this.
        if (wrapper != null && wrapper.bitmap != null && !wrapper.bitmap.isRecycled()) {
            wrapper.bitmap.recycle();
            wrapper.bitmap = null;
        }
    }
}
