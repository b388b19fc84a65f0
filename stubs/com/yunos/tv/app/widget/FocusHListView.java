/*
 * Small working replacement of the outside TV widget toolkit's focus-aware horizontal list, built on
 * Android's own widgets. The replacement HListView already works with Android's focus system, so
 * this is HListView under the toolkit's other name, for layouts that name it.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FocusHListView extends HListView {

    public FocusHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
