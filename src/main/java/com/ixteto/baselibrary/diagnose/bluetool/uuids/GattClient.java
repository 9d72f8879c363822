package com.ixteto.baselibrary.diagnose.bluetool.uuids;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.ixteto.baselibrary.utils.log.Logger;

/**
 * The GATT (Bluetooth LE) client under GattConnection. The VCI is a classic Bluetooth (SPP)
 * device and no caller opens BluetoothUtil in mode 1, so this client never opens an LE link: it is
 * never ready, and BluetoothUtil falls back to the classic backend when it sees that. Every
 * operation therefore reports that there is no link.
 */
public class GattClient {

    private static final String TAG = GattClient.class.getSimpleName();

    /**
     * No link is ever opened, so the callback is never called.
     */
    public GattClient(Context context, GattCallback callback) {
        Logger.log(TAG, "LE client created; it stays unready and the classic backend is used");
    }

    /** Always false: no LE link is made, so the classic backend is used instead. */
    public boolean isReady() {
        return false;
    }

    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** False: there is never an open LE link. */
    public boolean isConnected() {
        return false;
    }

    /** Closes the LE link if there is one and says whether there was: never. */
    public boolean isEnabled() {
        return false;
    }

    /** No LE scan is run (the VCI is found by classic discovery). */
    public void startScan() {
        Logger.log(TAG, "startScan: LE scanning is not used; classic discovery finds the VCI");
    }

    public void stopScan() {
        Logger.log(TAG, "stopScan: no LE scan is running");
    }

    public void startDiscovery() {
        Logger.log(TAG, "startDiscovery: LE discovery is not used");
    }

    public void disconnect() {
        Logger.log(TAG, "disconnect: no LE link is open");
    }

    /** @return false: no LE link is made to the address */
    public boolean connectAddress(String address) {
        Logger.log(TAG, "connectAddress " + address + ": no LE link is made");
        return false;
    }

    /** @return false: there is no link to read from */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return false;
    }

    /** @return false: there is no link to write to */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        return false;
    }

    /** @return false: characteristics are discovered only on an open link */
    public boolean discoverCharacteristics(BluetoothGattService service) {
        return false;
    }
}
