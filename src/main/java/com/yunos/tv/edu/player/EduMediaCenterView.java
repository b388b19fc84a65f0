package com.yunos.tv.edu.player;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.media.view.MediaCenterView;

/**
 * The center view of this app's player layouts (loading, idle and error over the video); it is
 * the library's overlay as it is, declared in the layouts under the app's own name.
 */
public class EduMediaCenterView extends MediaCenterView {

    public EduMediaCenterView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, which is what lets the layouts declare
     * the view.
     */
    public EduMediaCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
