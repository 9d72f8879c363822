/*
 * Callback that receives a BluetoothStateInfo each time a Bluetooth state changes.
 */
package com.ixteto.baselibrary.diagnose.bluetool.bluestate;

public interface BluetoothStateListener {
    void onStateChanged(BluetoothStateInfo stateInfo);
}
