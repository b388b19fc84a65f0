/*
 * Small working replacement of the outside TV widget toolkit's adapter view base, built on Android's
 * own ViewGroup: a view that shows the views of an adapter.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);
}
