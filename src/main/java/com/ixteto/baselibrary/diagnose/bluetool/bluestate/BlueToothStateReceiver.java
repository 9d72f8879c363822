package com.ixteto.baselibrary.diagnose.bluetool.bluestate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixteto.baselibrary.utils.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one Bluetooth broadcast receiver of the app. It turns the system's Bluetooth broadcasts into
 * BluetoothStateInfo codes and hands them to every registered BluetoothStateListener.
 * <p>
 * The launch screen, the home page and the VCI manager each register it with a context and
 * unregister it when they go; the calls are counted, so it stays registered with the application
 * context until the last of them unregisters.
 * <p>
 * State codes (getState) and their mode / level / reason:
 * <ul>
 * <li>0 adapter state: mode 1 = on, 0 = off</li>
 * <li>1 device found: device, level = RSSI</li>
 * <li>3 adapter connection state: mode 9 = connected, 7 = disconnected</li>
 * <li>4 discovery started; 5 discovery finished</li>
 * <li>6 device name changed: device, level = RSSI when given, else 0</li>
 * <li>7 bond state changed: device, mode 16 = bonding, 17 = none, 18 = bonded, reason = the
 * unbond reason (0 when none is given; 9 = the bond was removed)</li>
 * <li>8 ACL disconnected; 9 ACL connected; 10 ACL disconnect requested: device</li>
 * </ul>
 */
public class BlueToothStateReceiver extends BroadcastReceiver {

    private static final String TAG = BlueToothStateReceiver.class.getSimpleName();

    public static final int STATE_ADAPTER = 0;
    public static final int STATE_FOUND = 1;
    public static final int STATE_CONNECTION = 3;
    public static final int STATE_DISCOVERY_STARTED = 4;
    public static final int STATE_DISCOVERY_FINISHED = 5;
    public static final int STATE_NAME_CHANGED = 6;
    public static final int STATE_BOND_CHANGED = 7;
    public static final int STATE_ACL_DISCONNECTED = 8;
    public static final int STATE_ACL_CONNECTED = 9;
    public static final int STATE_ACL_DISCONNECT_REQUESTED = 10;

    public static final int MODE_ADAPTER_OFF = 0;
    public static final int MODE_ADAPTER_ON = 1;
    public static final int MODE_DISCONNECTED = 7;
    public static final int MODE_CONNECTED = 9;
    public static final int MODE_BOND_BONDING = 16;
    public static final int MODE_BOND_NONE = 17;
    public static final int MODE_BOND_BONDED = 18;

    /** BluetoothDevice.EXTRA_REASON, hidden in the SDK this code targets. */
    private static final String EXTRA_REASON = "android.bluetooth.device.extra.REASON";

    private static BlueToothStateReceiver instance;

    /** Shared by every instance, so a receiver the system makes itself reaches the same listeners. */
    private static final List<BluetoothStateListener> listeners =
            new CopyOnWriteArrayList<BluetoothStateListener>();
    private static int registerCount = 0;
    private static Context registeredContext;

    public static synchronized BlueToothStateReceiver getInstance() {
        if (instance == null) {
            instance = new BlueToothStateReceiver();
        }
        return instance;
    }

    /**
     * Counts one more user; the first registers the receiver with the application context.
     */
    public void register(Context context) {
        synchronized (BlueToothStateReceiver.class) {
            registerCount++;
            if (registerCount == 1) {
                registeredContext = context.getApplicationContext();
                registeredContext.registerReceiver(this, createFilter());
                Logger.log(TAG, "registered");
            }
        }
    }

    /**
     * Counts one user less; the last one unregisters the receiver. Extra calls are ignored.
     */
    public void unregister(Context context) {
        synchronized (BlueToothStateReceiver.class) {
            if (registerCount == 0) {
                return;
            }
            registerCount--;
            if (registerCount == 0 && registeredContext != null) {
                try {
                    registeredContext.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    Logger.log(TAG, "unregister: " + e.getMessage());
                }
                registeredContext = null;
                Logger.log(TAG, "unregistered");
            }
        }
    }

    public void register(BluetoothStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(BluetoothStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void registerListener(BluetoothStateListener listener) {
        register(listener);
    }

    public void unregisterListener(BluetoothStateListener listener) {
        unregister(listener);
    }

    private static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothStateInfo info = toStateInfo(intent);
        if (info == null) {
            return;
        }
        Logger.log(TAG, "state=" + info.getState() + " mode=" + info.getMode() + " action=" + intent.getAction());
        for (BluetoothStateListener listener : listeners) {
            listener.onStateChanged(info);
        }
    }

    /**
     * Null for a broadcast that maps to no state code (the adapter turning on or off, or an
     * unknown connection state).
     */
    private static BluetoothStateInfo toStateInfo(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return null;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        BluetoothClass deviceClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
        BluetoothStateInfo info;
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED: {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    info = new BluetoothStateInfo(STATE_ADAPTER, 0, MODE_ADAPTER_ON);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    info = new BluetoothStateInfo(STATE_ADAPTER, 0, MODE_ADAPTER_OFF);
                } else {
                    return null;
                }
                break;
            }
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED: {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_CONNECTED) {
                    info = new BluetoothStateInfo(STATE_CONNECTION, device, deviceClass);
                    info.setMode(MODE_CONNECTED);
                } else if (state == BluetoothAdapter.STATE_DISCONNECTED) {
                    info = new BluetoothStateInfo(STATE_CONNECTION, device, deviceClass);
                    info.setMode(MODE_DISCONNECTED);
                } else {
                    return null;
                }
                break;
            }
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                info = new BluetoothStateInfo(STATE_DISCOVERY_STARTED);
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                info = new BluetoothStateInfo(STATE_DISCOVERY_FINISHED);
                break;
            case BluetoothDevice.ACTION_FOUND:
                info = new BluetoothStateInfo(STATE_FOUND, device, deviceClass);
                info.setLevel(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                break;
            case BluetoothDevice.ACTION_NAME_CHANGED:
                info = new BluetoothStateInfo(STATE_NAME_CHANGED, device, deviceClass);
                info.setLevel(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0));
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                info = new BluetoothStateInfo(STATE_BOND_CHANGED, device, deviceClass);
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    info.setMode(MODE_BOND_BONDED);
                } else if (bondState == BluetoothDevice.BOND_BONDING) {
                    info.setMode(MODE_BOND_BONDING);
                } else {
                    info.setMode(MODE_BOND_NONE);
                }
                info.setReason(intent.getIntExtra(EXTRA_REASON, 0));
                break;
            }
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                info = new BluetoothStateInfo(STATE_ACL_CONNECTED, device, deviceClass);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                info = new BluetoothStateInfo(STATE_ACL_DISCONNECTED, device, deviceClass);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                info = new BluetoothStateInfo(STATE_ACL_DISCONNECT_REQUESTED, device, deviceClass);
                break;
            default:
                return null;
        }
        return info;
    }
}
