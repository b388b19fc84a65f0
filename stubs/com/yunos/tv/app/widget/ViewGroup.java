/*
 * Small working replacement of the outside TV widget toolkit's container base, built on Android's own
 * LinearLayout (which gives the toolkit's LinearLayout its layout; the adapter views measure and lay
 * out their items themselves): the common base of the toolkit's LinearLayout and AdapterView, which
 * keeps the view's ViewAttribute (its style inflater and data path).
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yunos.tv.app.widget.style.inflater.ViewAttribute;

public class ViewGroup extends android.widget.LinearLayout {

    private final ViewAttribute mViewAttribute;

    public ViewGroup(Context context) {
        this(context, null);
    }

    public ViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewAttribute = new ViewAttribute(null, attrs);
    }

    public ViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewAttribute = new ViewAttribute(null, attrs);
    }

    /** viewAttribute null: the view keeps an attribute read from attrs, with no style inflater. */
    public ViewGroup(Context context, AttributeSet attrs, ViewAttribute viewAttribute) {
        super(context, attrs);
        mViewAttribute = viewAttribute != null ? viewAttribute : new ViewAttribute(null, attrs);
    }

    /** The view's style inflater (null if built without one) and data path (null if none). */
    public ViewAttribute getViewAttribute() {
        return mViewAttribute;
    }

    /** The toolkit checks keys against the ones it handles; this replacement dispatches every key. */
    public void setNeedCheckValidKey(boolean needCheckValidKey) {
    }

    /** Gives the focus up and takes it again, so it lands where the focus search puts it first. */
    public void resetFocus() {
        View focused = findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        requestFocus();
    }
}
