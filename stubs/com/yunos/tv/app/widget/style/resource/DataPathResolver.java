/*
 * Small working replacement of the outside TV widget toolkit's data path resolver, built on Android's
 * own widgets: reads one value out of page data made of Maps and Lists (as Gson or org.json's
 * toMap/toList give it).
 *
 * A path is one or more segments separated by '/', read from the left:
 *   map:<key>     the value under key in a Map
 *   list:<index>  the element at index (from 0) in a List
 *   .             the value itself
 * For example "map:catalogs/list:0/map:name" is the name of the first catalog, and "." is the
 * data as given. Any step that finds nothing (not a Map or List, no such key or index, an unknown
 * segment) makes the whole path resolve to null.
 */
package com.yunos.tv.app.widget.style.resource;

import java.util.List;
import java.util.Map;

public final class DataPathResolver {

    public static final String SEPARATOR = "/";
    public static final String MAP = "map:";
    public static final String LIST = "list:";
    public static final String SELF = ".";

    private DataPathResolver() {
    }

    /** The value at path inside data, or null when nothing is there (or data or path is null). */
    public static Object getData(Object data, String path) {
        if (data == null || path == null || path.isEmpty()) {
            return null;
        }
        Object value = data;
        for (String segment : path.split(SEPARATOR, -1)) {
            value = step(value, segment.trim());
            if (value == null) {
                return null;
            }
        }
        return value;
    }

    private static Object step(Object value, String segment) {
        if (SELF.equals(segment)) {
            return value;
        }
        if (segment.startsWith(MAP)) {
            return value instanceof Map ? ((Map<?, ?>) value).get(segment.substring(MAP.length())) : null;
        }
        if (segment.startsWith(LIST) && value instanceof List) {
            List<?> list = (List<?>) value;
            try {
                int index = Integer.parseInt(segment.substring(LIST.length()));
                return index >= 0 && index < list.size() ? list.get(index) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
