/*
 * Small working replacement of the outside TV widget toolkit's default easing curve, built on
 * Android's own Interpolator: a quadratic ease-out, fast at the start and slowing to a stop.
 */
package com.yunos.tv.app.widget.interpolator;

import android.view.animation.Interpolator;

public class DefaultInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest;
    }
}
