/*
 * Walks a card's view tree depth-first and starts or stops each MarqueeTextView it finds. Both
 * public methods share this one recursive walk.
 */
package com.yunos.tv.edu.manager;

import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.app.widget.MarqueeTextView;

/**
 * Starts and stops the scrolling of the names on a card (its MarqueeTextViews).
 */
public class MarqueeHelper {

    public void startMarquee(View card) {
        setMarquee(card, true);
    }

    public void stopMarquee(View card) {
        setMarquee(card, false);
    }

    private static void setMarquee(View view, boolean on) {
        // A MarqueeTextView ends its branch, so its children are not searched. Views that are
        // neither a MarqueeTextView nor a ViewGroup are skipped.
        if (view instanceof MarqueeTextView) {
            if (on) {
                ((MarqueeTextView) view).startMarquee();
            } else {
                ((MarqueeTextView) view).stopMarquee();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setMarquee(group.getChildAt(i), on);
            }
        }
    }
}
