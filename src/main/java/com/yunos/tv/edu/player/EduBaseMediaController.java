package com.yunos.tv.edu.player;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.playvideo.widget.BaseMediaController;

/**
 * The media controller base of this app's players (play list, serial, kindergarten course): the
 * library's controller, whose keys each player takes first for its own list.
 */
public class EduBaseMediaController extends BaseMediaController {

    public EduBaseMediaController(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor when the controller is declared in XML.
     */
    public EduBaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
