/*
 * Passes a data object to each direct child that implements DataBindInterface, after resolving it
 * through the data-bind path in this view's attributes. A null parent binds nothing. A non-empty
 * path that resolves to null also binds nothing, and children that do not implement the interface
 * are skipped.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.yunos.tv.app.widget.LinearLayout;
import com.yunos.tv.app.widget.style.DataEmptyException;
import com.yunos.tv.app.widget.style.databind.DataBindInterface;
import com.yunos.tv.app.widget.style.inflater.ViewAttribute;
import com.yunos.tv.app.widget.style.resource.DataPathResolver;

public class SerialLinearLayout extends LinearLayout {
    public SerialLinearLayout(Context context) {
        super(context);
    }

    public SerialLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SerialLinearLayout(Context context, AttributeSet attrs, ViewAttribute viewAttribute, boolean recursion) {
        super(context, attrs, viewAttribute, recursion);
    }

    public SerialLinearLayout(Context context, AttributeSet attrs, ViewAttribute viewAttribute) {
        super(context, attrs, viewAttribute);
    }

    public SerialLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindData(Object parent) throws DataEmptyException{
        Log.d(TAG, "bindData: data=" + parent);

        if(parent != null){
            Object obj = null;
            String path = getViewAttribute().getDataBindDataPath();
            // With an empty path, the children are bound with parent itself.
            obj = TextUtils.isEmpty(path) ? parent : (DataPathResolver.getData(parent, path));

            // The condition reduces to path empty or resolved object non-null; an empty path
            // always binds with the parent, while a non-empty path that resolves to null skips
            // binding.
            if(TextUtils.isEmpty(path) || !TextUtils.isEmpty(path) && obj != null){
                //bind data
                Log.d(TAG, "bindData: " + obj);
                // Only direct children are visited, in child order, and each gets the same
                // resolved object.
                for (int i = 0; i < getChildCount(); i++) {

                    View view = getChildAt(i);

                    if (view instanceof DataBindInterface) {
                        ((DataBindInterface) view).bindData(obj);
                    }
                }
            }
        }
    }
}
