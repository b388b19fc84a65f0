package com.yunos.tv.edu.utils;

import android.view.View;

/**
 * View animation helpers.
 */
public class ViewAnimationUtils {

    /** Fades the view in (show) or out over duration ms, from where it is now; its visibility stays. */
    public static void startAlphaAnimate(View view, boolean show, int duration) {
        // Cancelling first stops a fade running the other way at its current alpha. The new fade
        // then starts from that alpha.
        view.animate().cancel();
        // A view faded to 0 still lays out, and can still take focus and clicks.
        view.animate().alpha(show ? 1f : 0f).setDuration(duration);
    }
}
