package com.yunos.tv.edu;

import android.content.Context;
import android.widget.Toast;

import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.net.network.NetworkManager;

/**
 * App-wide configuration. The content server's base URL is a setting: the system property
 * {@link #SERVER_URL_PROPERTY}, pointing at this machine by default.
 */
public class AppConfig {

    /**
     * Read anew on each getServerUrl call, so setting the property later takes effect on the next
     * request.
     */
    public static final String SERVER_URL_PROPERTY = "edu.server.url";

    /**
     * A plain static flag: isDebug answers whatever it holds at the time of the call.
     */
    public static boolean DEBUG = false;

    /** When set, the grade bar leaves out its intro button. */
    public static boolean ISAMODE = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    /** Whether the network is up; when it is not, the no-network notice shows. */
    public static boolean netcheck(Context context) {
        boolean available = NetworkManager.isNetworkAvailable(context);
        if (!available) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_LONG).show();
        }
        return available;
    }

    /** Whether the network is up, without a notice. */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkManager.isNetworkAvailable(context);
    }

    /** The app's package name. */
    public static String getEduPackageName() {
        return EduApplication.getApplication().getPackageName();
    }

    /**
     * Falls back to this machine, port 8080, when the property is not set.
     */
    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:8080");
    }
}
