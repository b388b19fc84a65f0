/*
 * A checkable list item frame for the focus framework. Its manual padding and scale flag come from
 * ItemLayoutAttr XML attributes when it is built. Setting the checked flag refreshes the drawable
 * state, which then adds state_checked so selectors can style checked items. getFocusParams fills
 * one reused FocusRectParams from the current focused rect with both values 0.5, and setYFocus
 * builds on it.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.yunos.tv.app.widget.FrameLayout;
import com.yunos.tv.app.widget.focus.params.FocusRectParams;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.edu.bundle.detail.R;

/**
 * Huazhi ListItem
 */
public class HuazhiListItemFrameLayout extends FrameLayout implements Checkable {
    /**
     * Merged into the drawable state while the item is checked.
     */
    private static final int[] CheckedStateSet = {android.R.attr.state_checked};
    private static final int[] offScreen = new int[2];
    Rect mManualPadding = new Rect();
    boolean mIsScale = false;
    private boolean mChecked = false;
    FocusRectParams mFocusRectParams;

    public HuazhiListItemFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public HuazhiListItemFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HuazhiListItemFrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater stStyleLayoutInflater, boolean isNotLoadById) {
        super(context, attrs, stStyleLayoutInflater, isNotLoadById);
        init(context, attrs);
    }

    public HuazhiListItemFrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater styleLayoutInflater) {
        super(context, attrs, styleLayoutInflater);
        init(context, attrs);
    }


    /**
     * Missing attributes default to 0 padding and no scaling; any exception is swallowed, leaving
     * those same defaults.
     */
    void init(Context context, AttributeSet attrs) {
        try {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ItemLayoutAttr);
            int pl = array.getDimensionPixelSize(R.styleable.ItemLayoutAttr_manual_pleft, 0);
            int pt = array.getDimensionPixelSize(R.styleable.ItemLayoutAttr_manual_ptop, 0);
            int pr = array.getDimensionPixelSize(R.styleable.ItemLayoutAttr_manual_pright, 0);
            int pb = array.getDimensionPixelSize(R.styleable.ItemLayoutAttr_manual_pbottom, 0);
            mManualPadding.set(pl, pt, pr, pb);
            mIsScale = array.getBoolean(R.styleable.ItemLayoutAttr_is_scale, false);
            array.recycle();
        } catch (Exception e) {
        }

    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // Makes the view rebuild its drawable state through onCreateDrawableState, so checked
        // selectors update at once.
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CheckedStateSet);
        }
        return drawableState;
    }

    public int getItemWidth() {
        return getWidth();
    }

    public int getItemHeight() {
        return getHeight();
    }

    public void drawBeforeFocus(Canvas canvas) {

    }

    public void drawAfterFocus(Canvas canvas) {

    }

    /**
     * Always true.
     */
    public boolean isFinished() {
        return true;
    }

    public void setManualPadding(Rect padding) {
        // A null padding is ignored; otherwise the caller's Rect object itself is kept, so later
        // changes to it show through.
        if (padding != null) {
            mManualPadding = padding;
        }
    }

    public Rect getManualPadding() {
        return mManualPadding;
    }

    /**
     * One FocusRectParams is created lazily and reused; each call copies in the current focused
     * rect, so it follows size changes.
     */
    public FocusRectParams getFocusParams() {
        Rect focusedRect = getFocusedRect();
        if (mFocusRectParams == null) {
            mFocusRectParams = new FocusRectParams(focusedRect, 0.5f, 0.5f);
        }
        mFocusRectParams.set(focusedRect, 0.5f, 0.5f);
        return mFocusRectParams;
    }

    public boolean isScale() {
        return mIsScale;
    }

    public void setIsScale(boolean isScale) {
        mIsScale = isScale;
    }

    public Rect getFocusedRect() {
        Rect focusedRect = new Rect();
        // View.getFocusedRect fills the rect with this view's own drawing bounds.
        getFocusedRect(focusedRect);
        return focusedRect;
    }

    public void setYFocus() {
        // Called so that mFocusRectParams exists and is current before the alignment is set on it.
        getFocusParams();
        mFocusRectParams.setAlignment(65);
    }
}
