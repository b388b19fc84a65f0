/*
 * Small replacement of the outside network helper, on Android's ConnectivityManager: whether the
 * network is up, and listeners told of each connectivity change with the state before it.
 */
package com.yunos.tv.net.network;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkManager {

    public interface INetworkListener {
        void onNetworkChanged(boolean isConnected, boolean lastIsConnected);
    }

    private static NetworkManager sInstance;

    private final List<INetworkListener> mListeners = new ArrayList<INetworkListener>();
    private Context mContext;
    private boolean mConnected;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean last = mConnected;
            mConnected = isNetworkAvailable(context);
            for (INetworkListener listener : new ArrayList<INetworkListener>(mListeners)) {
                listener.onNetworkChanged(mConnected, last);
            }
        }
    };

    public static synchronized NetworkManager instance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public void registerNetworkListener(INetworkListener listener) {
        if (mListeners.isEmpty() || mContext != ActivityThread.currentApplication()) {
            mContext = ActivityThread.currentApplication();
            mConnected = isNetworkAvailable(mContext);
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterNetworkListener(INetworkListener listener) {
        if (mListeners.remove(listener) && mListeners.isEmpty()) {
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
