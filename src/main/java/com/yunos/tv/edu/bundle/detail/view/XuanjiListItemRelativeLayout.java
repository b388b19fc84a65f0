/*
 * Relative layout for a focusable list item that reads manual padding on four sides and a scale
 * flag from the ItemLayoutAttr attributes, and exposes the scale flag for reading and changing.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.yunos.tv.app.widget.RelativeLayout;
import com.yunos.tv.app.widget.focus.params.FocusParams;
import com.yunos.tv.app.widget.focus.params.FocusRectParams;
import com.yunos.tv.app.widget.style.inflater.ViewAttribute;
import com.yunos.tv.edu.bundle.detail.R;

public class XuanjiListItemRelativeLayout extends RelativeLayout {
    protected String TAG = getClass().getSimpleName();
    private FocusParams mParams = new FocusParams(1, 1, 5, null,
                                            true, 5, null);
    boolean mIsScale = false;
    /**
     * Padding in pixels from the manual_p attributes, in left, top, right, bottom order, each zero
     * when unset.
     */
    Rect mManualPadding = new Rect();
    
    FocusRectParams mFocusRectParams;
    /**
     * Unlike the other constructors, this one reads no attributes, so padding stays zero and
     * scaling stays off until setIsScale.
     */
    public XuanjiListItemRelativeLayout(Context context, AttributeSet attrs, ViewAttribute viewAttribute,
	    boolean merge) {
	super(context, attrs, viewAttribute, merge);
    }
    
    public XuanjiListItemRelativeLayout(Context context, AttributeSet attrs,
	    ViewAttribute viewAttribute) {
	super(context, attrs, viewAttribute);
	// Attribute reading is skipped in the layout editor preview.
	if (!isInEditMode()) {
	    init_ItemRelativeLayout(context, attrs);
	}
    }
    
    public XuanjiListItemRelativeLayout(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	if (!isInEditMode()) {
	    init_ItemRelativeLayout(context, attrs);
	}
    }
    
    public XuanjiListItemRelativeLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
	if (!isInEditMode()) {
	    init_ItemRelativeLayout(context, attrs);
	}
    }
    
    /**
     * Missing attributes fall back to zero padding and no scaling; an exception skips the
     * remaining steps and keeps whatever was already set.
     */
    void init_ItemRelativeLayout(Context context, AttributeSet attrs) {
    	try {
    		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemLayoutAttr);
    		int pl = typedArray.getDimensionPixelSize(R.styleable.ItemLayoutAttr_manual_pleft, 0);
    		int pt = typedArray.getDimensionPixelSize(R.styleable.ItemLayoutAttr_manual_ptop, 0);
    		int pr = typedArray.getDimensionPixelSize(R.styleable.ItemLayoutAttr_manual_pright, 0);
    		int pb = typedArray.getDimensionPixelSize(R.styleable.ItemLayoutAttr_manual_pbottom, 0);
    		mManualPadding.set(pl, pt, pr, pb);
    		mIsScale = typedArray.getBoolean(R.styleable.ItemLayoutAttr_is_scale, false);
        	typedArray.recycle();
    	} catch (Exception ex) {
    		
    	}
    }
    
    public boolean isScale() {
    	return mIsScale;
    }
    
    public void setIsScale(boolean isScale) {
    	mIsScale = isScale;
    }
}
