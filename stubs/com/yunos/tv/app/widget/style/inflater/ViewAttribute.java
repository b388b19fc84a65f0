/*
 * Small working replacement of the outside TV widget toolkit's view attribute (the attributes of one
 * element of a style layout), built on Android's own widgets: the inflater that builds the element,
 * and the element's data path, read from its dataPath attribute (declared in res/values/attrs.xml,
 * written app:dataPath="map:catalogs" with xmlns:app="http://schemas.android.com/apk/res-auto";
 * see DataPathResolver for the path syntax).
 */
package com.yunos.tv.app.widget.style.inflater;

import android.util.AttributeSet;

public class ViewAttribute {

    /** The name of the layout attribute that holds an element's data path. */
    public static final String ATTR_DATA_PATH = "dataPath";

    private final StyleLayoutInflater mStyleLayoutInflater;
    private final String mDataBindDataPath;

    /** inflater may be null for a view built without a style inflater; attrs may be null. */
    public ViewAttribute(StyleLayoutInflater inflater, AttributeSet attrs) {
        mStyleLayoutInflater = inflater;
        mDataBindDataPath = readDataPath(attrs);
    }

    /** The style inflater that built the view, or null if the view was built without one. */
    public StyleLayoutInflater getStyleLayoutInflater() {
        return mStyleLayoutInflater;
    }

    /** The element's data path, or null if it has none. */
    public String getDataBindDataPath() {
        return mDataBindDataPath;
    }

    private static String readDataPath(AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (ATTR_DATA_PATH.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }
}
