/*
 * Declares the operations BluetoothUtil delegates to a concrete classic or GATT link: adapter
 * access, scanning, connecting, bonding, listener wiring, and raw byte reads and writes.
 */
package com.ixteto.baselibrary.diagnose.bluetool;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.InvocationTargetException;

public interface BluetoothBackend {

	BluetoothAdapter getAdapter();

    boolean isEnabled2();

    boolean isScanning();

    boolean startScan();

    void setDiscovering(boolean b);

    void connect();

    boolean connectAddress(String address);

    /**
     * The bonding calls here and below declare reflection exceptions, and BluetoothUtil passes
     * them on to its own callers without handling them.
     */
    boolean connectDevice(BluetoothDevice device) 
    		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void disconnect();

    boolean removeBond(BluetoothDevice device)
    	throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    boolean createBond(BluetoothDevice device) 
    	throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void setListener(BluetoothListener listener);

    boolean isConnected();

    int read(byte[] bytes);

    int write2(byte[] bytes);
	
}
