/*
 * Small working replacement of the outside TV widget toolkit's marquee text, built on Android's own
 * TextView marquee: single-line text that scrolls only between startMarquee and stopMarquee.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /** TextView runs its marquee while the view is selected (or focused). */
    public void startMarquee() {
        setSelected(true);
    }

    public void stopMarquee() {
        setSelected(false);
    }
}
