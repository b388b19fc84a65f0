/*
 * Passes each of its three constructors straight to EduFocusFrameLayout and adds nothing, so it
 * keeps that layout's key handling: its key listener sees each key first, and with a back listener
 * set, Back is consumed and reported once, on key up.
 */
package com.yunos.tv.edu.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;

/**
 * A focus panel that Back closes, through its back listener.
 */
public class EduFocusBackFrameLayout extends EduFocusFrameLayout {

    public EduFocusBackFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EduFocusBackFrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater inflater) {
        super(context, attrs, inflater);
    }

    public EduFocusBackFrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater inflater, boolean needScale) {
        super(context, attrs, inflater, needScale);
    }
}
