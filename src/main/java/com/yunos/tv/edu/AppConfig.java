package com.yunos.tv.edu;

/**
 * App-wide configuration. The content server's base URL is a setting: the system property
 * {@link #SERVER_URL_PROPERTY}, pointing at this machine by default.
 */
public class AppConfig {

    public static final String SERVER_URL_PROPERTY = "edu.server.url";

    public static boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:8080");
    }
}
