package com.yunos.tv.edu.form;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A part of a page built from its own layout, which its owner shows where it wants (for example in
 * a panel window over a player).
 */
public abstract class BaseForm {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private final View mView;

    public BaseForm(Context context, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // With a null root, the layout_ attributes of the layout's top view are not applied. The
        // owner sets its size where it places the view.
        mView = mInflater.inflate(layoutId, null);
    }

    public View getView() {
        return mView;
    }

    public View findViewById(int id) {
        return mView.findViewById(id);
    }

    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    /**
     * Empty hooks: the owner calls them, and subclasses override them as needed.
     */
    public void onCreate() {
    }

    public void onDestroy() {
    }
}
