package com.yunos.tv.edu.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.app.widget.RelativeLayout;

/**
 * A card in a focus layout that remembers whether its exposure was reported already.
 */
public class ItemRelativeLayout extends RelativeLayout {

    /**
     * Starts false. Nothing in this class resets it, so a reused card keeps the last value set.
     */
    private boolean mExposed;

    public ItemRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the card's exposure was reported. */
    public boolean getExpored() {
        // The flag, read under its given name.
        return mExposed;
    }

    public void setExpored(boolean exposed) {
        mExposed = exposed;
    }
}
