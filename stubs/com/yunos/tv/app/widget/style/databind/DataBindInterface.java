/*
 * Small working replacement of the outside TV widget toolkit's data-binding interface, built on
 * Android's own widgets: a view of a style layout that takes page data (a tree of Maps and Lists)
 * and shows the part its data path names (see ViewAttribute and DataPathResolver).
 */
package com.yunos.tv.app.widget.style.databind;

import com.yunos.tv.app.widget.style.DataEmptyException;

public interface DataBindInterface {

    /** data is what the parent found at its own path, or the page data for the layout's root. */
    void bindData(Object data) throws DataEmptyException;
}
