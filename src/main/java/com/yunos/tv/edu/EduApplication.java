package com.yunos.tv.edu;

import android.app.Application;

/**
 * The app's Application: holds the process-wide instance that managers and models use as their
 * Context.
 */
public class EduApplication extends Application {

    /**
     * Null until onCreate has run; code that asks earlier gets null.
     */
    private static EduApplication sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public static EduApplication getApplication() {
        return sApplication;
    }
}
