/*
 * Stand-in of the image library's ScalingUtils: only the scale type that the app names.
 */
package com.facebook.drawee.drawable;

public class ScalingUtils {

    public enum ScaleType {
        FIT_XY
    }
}
