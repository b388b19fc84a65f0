package com.yunos.tv.edu.utils;

import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

    /**
     * True for a null or empty list.
     */
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
