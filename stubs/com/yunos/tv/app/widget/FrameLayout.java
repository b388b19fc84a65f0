/*
 * Small working replacement of the outside TV widget toolkit's style FrameLayout, built on Android's
 * own FrameLayout: it keeps its ViewAttribute (style inflater and data path) whichever constructor
 * built it, binds the data at its path to its children that bind data, and has the page lifecycle
 * hooks (onCreate, onFinishedInflate, onResume, onPause, onStop, onDestroy), empty here, which the
 * page calls on every such view of its layout. Its root view group is the outermost widget
 * ViewGroup it sits in.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.yunos.tv.app.widget.style.DataEmptyException;
import com.yunos.tv.app.widget.style.databind.DataBindInterface;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.app.widget.style.inflater.ViewAttribute;

public class FrameLayout extends android.widget.FrameLayout implements DataBindInterface {

    private final ViewAttribute mViewAttribute;
    private StyleLayoutInflater mStyleLayoutInflater;

    public FrameLayout(Context context) {
        this(context, null);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewAttribute = new ViewAttribute(null, attrs);
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewAttribute = new ViewAttribute(null, attrs);
    }

    public FrameLayout(Context context, AttributeSet attrs, ViewAttribute viewAttribute) {
        this(context, attrs, viewAttribute, false);
    }

    /** merge is the toolkit's own inflation flag; this replacement builds the view the same way. */
    public FrameLayout(Context context, AttributeSet attrs, ViewAttribute viewAttribute, boolean merge) {
        super(context, attrs);
        mViewAttribute = viewAttribute != null ? viewAttribute : new ViewAttribute(null, attrs);
        mStyleLayoutInflater = mViewAttribute.getStyleLayoutInflater();
    }

    public FrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater styleLayoutInflater) {
        this(context, attrs, styleLayoutInflater, false);
    }

    /** merge is the toolkit's own inflation flag; this replacement builds the view the same way. */
    public FrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater styleLayoutInflater,
            boolean merge) {
        super(context, attrs);
        mViewAttribute = new ViewAttribute(styleLayoutInflater, attrs);
        mStyleLayoutInflater = styleLayoutInflater;
    }

    /** Never null: the view's data path (null if it has none) and the inflater that built it. */
    public ViewAttribute getViewAttribute() {
        return mViewAttribute;
    }

    /** The inflater that built the view; for a view built without one, a new one on its context. */
    public StyleLayoutInflater getStyleLayoutInflater() {
        if (mStyleLayoutInflater == null) {
            mStyleLayoutInflater = new StyleLayoutInflater(getContext());
        }
        return mStyleLayoutInflater;
    }

    /**
     * Passes the value at this view's data path in data (data itself with no path) to the children
     * that bind data; throws DataEmptyException if the path holds nothing.
     */
    @Override
    public void bindData(Object data) throws DataEmptyException {
        DataBinding.bindChildren(this, mViewAttribute, data);
    }

    /** The toolkit checks keys against the ones it handles; this replacement dispatches every key. */
    public void setNeedCheckValidKey(boolean needCheckValidKey) {
    }

    /** The child that holds the focus inside this view changed to view. */
    protected void setCurFocus(View view) {
    }

    /** The outermost widget ViewGroup this view sits in, or null if it sits in none. */
    public ViewGroup getRootViewGroup() {
        ViewGroup root = null;
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ViewGroup) {
                root = (ViewGroup) parent;
            }
        }
        return root;
    }

    /** The page calls it once after inflating its layout, before onFinishedInflate. */
    public void onCreate() {
    }

    /** The page calls it once after onCreate, when its whole layout is inflated. */
    public void onFinishedInflate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
