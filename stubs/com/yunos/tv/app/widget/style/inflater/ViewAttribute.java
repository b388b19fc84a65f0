/*
 * Small working replacement of the outside TV widget toolkit's view attribute (the attributes of one
 * element of a style layout), built on Android's own widgets: the inflater that builds the element,
 * and the element's data path, read from its dataPath attribute (declared in res/values/attrs.xml,
 * written app:dataPath="map:catalogs" with xmlns:app="http://schemas.android.com/apk/res-auto";
 * see DataPathResolver for the path syntax), and the class name of the manager it names in its
 * manager attribute (see NativeLayoutInflater).
 */
package com.yunos.tv.app.widget.style.inflater;

import android.util.AttributeSet;

public class ViewAttribute {

    /** The name of the layout attribute that holds an element's data path. */
    public static final String ATTR_DATA_PATH = "dataPath";
    /** The name of the layout attribute that names an element's manager class. */
    public static final String ATTR_MANAGER = "manager";

    private final StyleLayoutInflater mStyleLayoutInflater;
    private final String mDataBindDataPath;
    private final String mManagerName;

    /** inflater may be null for a view built without a style inflater; attrs may be null. */
    public ViewAttribute(StyleLayoutInflater inflater, AttributeSet attrs) {
        mStyleLayoutInflater = inflater;
        mDataBindDataPath = read(attrs, ATTR_DATA_PATH);
        mManagerName = read(attrs, ATTR_MANAGER);
    }

    /** The style inflater that built the view, or null if the view was built without one. */
    public StyleLayoutInflater getStyleLayoutInflater() {
        return mStyleLayoutInflater;
    }

    /** The element's data path, or null if it has none. */
    public String getDataBindDataPath() {
        return mDataBindDataPath;
    }

    /** The class name of the element's manager, or null if it names none. */
    public String getManagerName() {
        return mManagerName;
    }

    private static String read(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }
}
