/*
 * A scalable relative layout for a syllabus course item. Each constructor runs init, which sets a
 * 1.05 scale on the last two arguments of setScale and a manual padding with left 2. The focus
 * framework reads these through getManualPadding and isScale.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.yunos.tv.app.widget.RelativeLayout;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;

public class EduSyllabusCourseItemRelativeLayout extends RelativeLayout {

    Rect mManualPadding = new Rect();

    public EduSyllabusCourseItemRelativeLayout(Context context) {
        super(context);
        init();
    }

    public EduSyllabusCourseItemRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EduSyllabusCourseItemRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EduSyllabusCourseItemRelativeLayout(Context context, AttributeSet attrs, StyleLayoutInflater stStyleLayoutInflater, boolean isNotLoadById) {
        super(context, attrs, stStyleLayoutInflater, isNotLoadById);
        init();
    }

    public EduSyllabusCourseItemRelativeLayout(Context context, AttributeSet attrs, StyleLayoutInflater styleLayoutInflater) {
        super(context, attrs, styleLayoutInflater);
        init();
    }

    protected void init() {
        getParams().getScaleParams().setScale(1, 1.05f, 1.05f);
        // The Rect starts all zero, so this gives left 2 and 0 on the other sides; init runs once
        // per constructor.
        mManualPadding.left += 2;
    }
    @Override
    public Rect getManualPadding() {
        return mManualPadding;
    }

    @Override
    public boolean isScale() {
        // Scaling is on for every instance; there is no setter.
        return true;
    }

}
