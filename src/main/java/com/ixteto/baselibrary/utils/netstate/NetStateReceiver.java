/*
 * Tracks connectivity through one process-wide broadcast receiver and passes each change on to
 * registered NetStateListener objects. register and unregister are reference counted, so only the
 * first register call installs the receiver on the application context, and only the call that
 * brings the count down from one removes it. Each matching broadcast re-reads state through
 * NetworkUtils, stores it in static fields, then notifies a copy of the listener list. The
 * listeners, the flag and the type are static, so all callers share them.
 */
package com.ixteto.baselibrary.utils.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

public class NetStateReceiver extends BroadcastReceiver {

    private final static String TAG = NetStateReceiver.class.getSimpleName();


    /**
     * Last type seen. It is set on the first register and on each connected broadcast, but left
     * unchanged on disconnect.
     */
    private static NetworkUtils.NetworkType currentNetworkType;
    private static volatile BroadcastReceiver instance;
    /**
     * Stays false until the first matching broadcast arrives, because register does not set it.
     */
    private static boolean connected = false;

    private static ArrayList<NetStateListener> listeners = new ArrayList<>();

    private static BroadcastReceiver getInstance() {
        if (null == instance) {
            synchronized (NetStateReceiver.class) {
                if (null == instance) {
                    instance = new NetStateReceiver();
                }
            }
        }
        return instance;
    }

    private static int refCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The system may deliver to this object, so it becomes the instance that unregister later
        // removes.
        instance = this;

        String action = intent.getAction();

        if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION) || action
                .equalsIgnoreCase("com.youxuepai.net.conn.CONNECTIVITY_CHANGE")) {

            if (!NetworkUtils.isConnected(context)) {
                connected = false;
            } else {
                connected = true;

                currentNetworkType = NetworkUtils.getNetworkType(context);

            }
            notifyListeners();
        }

    }


    public static void register(Context context) {
        // 注册网络变化监听广播
        if (refCount == 0) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.youxuepai.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            context.getApplicationContext().registerReceiver(getInstance(), intentFilter);

            currentNetworkType = NetworkUtils.getNetworkType(context);

        }

        // Counted on every call, so three register calls need three unregister calls before the
        // receiver is removed.
        refCount++;
    }

    public static void unregister(Context context) {

        if (null != instance) {
            // If unregisterReceiver throws, the exception is ignored and instance stays set.
            if (refCount == 1) {
                try {
                    context.getApplicationContext().unregisterReceiver(instance);
                    instance = null;
                } catch (Exception e) {
                }

            }
        }

        refCount--;

        // Clamps the count so an extra unregister cannot drive it negative.
        if (refCount <= 0) {
            refCount = 0;
        }

    }

    public static boolean isConnected() {
        return connected;
    }


    private void notifyListeners() {
        if (!listeners.isEmpty()) {
            ArrayList<NetStateListener> snapshot = new ArrayList<>(listeners);
            int listenerSize = snapshot.size();
            // A copy of the list is iterated, so a listener added during notification is not
            // called this round.
            for (int i = 0; i < listenerSize; i++) {
                NetStateListener netStateListener = snapshot.get(i);
                if (netStateListener != null) {
                    if (isConnected()) {
                        netStateListener.onConnected(currentNetworkType);
                    } else {
                        netStateListener.onDisconnected();
                    }
                }
            }
        }
    }


    public static void addListener(NetStateListener listener) {

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    public static void removeListener(NetStateListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

}
