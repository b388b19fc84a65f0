package com.yunos.tv.edu.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The controller of a player whose menus show as user views over the video (the detail page): the
 * app's controller, which tells a listener each time it hides.
 */
public class UserViewMediaController extends EduBaseMediaController {

    /** Hears the controller hide. */
    public interface onHideListener {
        void onHide();
    }

    private onHideListener mOnHideListener;

    public UserViewMediaController(Context context) {
        super(context);
    }

    public UserViewMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHideListener(onHideListener listener) {
        mOnHideListener = listener;
    }

    @Override
    public void hide(boolean animate) {
        // Visibility is read before super.hide changes it, so the listener fires only when a shown
        // controller hides, not on repeated hides.
        boolean shown = getVisibility() == VISIBLE;
        super.hide(animate);
        if (shown && mOnHideListener != null) {
            mOnHideListener.onHide();
        }
    }
}
