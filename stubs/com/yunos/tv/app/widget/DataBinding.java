/*
 * Part of the small working replacement of the outside TV widget toolkit, built on Android's own
 * widgets: the default data binding of the toolkit's containers. A container takes the value at its
 * own data path and passes it to each child that binds data.
 */
package com.yunos.tv.app.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.app.widget.style.DataEmptyException;
import com.yunos.tv.app.widget.style.databind.DataBindInterface;
import com.yunos.tv.app.widget.style.inflater.ViewAttribute;
import com.yunos.tv.app.widget.style.resource.DataPathResolver;

final class DataBinding {

    private DataBinding() {
    }

    /**
     * Binds the value at the container's data path in data to its DataBindInterface children; a
     * container with no path passes data on as it is. Null data binds nothing; a path with nothing
     * at it throws DataEmptyException and binds nothing.
     */
    static void bindChildren(ViewGroup container, ViewAttribute attribute, Object data)
            throws DataEmptyException {
        if (data == null) {
            return;
        }
        String path = attribute.getDataBindDataPath();
        Object value = TextUtils.isEmpty(path) ? data : DataPathResolver.getData(data, path);
        if (value == null) {
            throw new DataEmptyException("Nothing at " + path + " for " + container);
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof DataBindInterface) {
                ((DataBindInterface) child).bindData(value);
            }
        }
    }
}
