/*
 * Small working replacement of the outside TV widget toolkit's focus selector, built on Android's own
 * widgets: it paints a drawable around the focused view's rectangle, widened by the drawable's own
 * padding (a nine-patch frame), with the opacity FocusRootView asks for. A transparent drawable
 * hides the frame.
 */
package com.yunos.tv.app.widget.focus;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.yunos.tv.app.widget.focus.listener.DrawListener;

public class FocusDrawable implements DrawListener {

    private final Drawable mDrawable;
    private final Rect mPadding = new Rect();

    public FocusDrawable(Drawable drawable) {
        // mutate() so that changing the alpha does not change other users of the same resource.
        mDrawable = drawable == null ? null : drawable.mutate();
    }

    @Override
    public void draw(Canvas canvas, Rect rect, float alpha) {
        if (mDrawable == null) {
            return;
        }
        mDrawable.getPadding(mPadding);
        mDrawable.setBounds(rect.left - mPadding.left, rect.top - mPadding.top,
                rect.right + mPadding.right, rect.bottom + mPadding.bottom);
        mDrawable.setAlpha(Math.round(alpha * 255));
        mDrawable.draw(canvas);
    }
}
