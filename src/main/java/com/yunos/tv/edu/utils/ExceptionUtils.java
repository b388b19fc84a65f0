package com.yunos.tv.edu.utils;

/**
 * Exception helpers.
 */
public class ExceptionUtils {

    /** The exception's message, else its class name; null for no exception. */
    public static String getExceptionMsg(Exception e) {
        if (e == null) {
            return null;
        }
        // With no message it is the fully qualified name, e.g. java.io.IOException.
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }
}
