/*
 * Callback contract through which the Bluetooth layer reports lifecycle, status and error text,
 * connection changes, discovered devices with signal strength, received bytes, and bond or state
 * transitions. BluetoothUtil hands the listener to its backend on open.
 */
package com.ixteto.baselibrary.diagnose.bluetool;

import android.bluetooth.BluetoothDevice;

public interface BluetoothListener {

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onMessage(String msg);

    void onStatus(String statusText);

    void onError(String msg);

    void onConnected();

    void onDisconnected();

    void onDeviceFound(BluetoothDevice device, int rssi);

    void onDataReceived(byte[] data);

    void onDeviceBondChanged(BluetoothDevice device, int state);

    public void onDeviceStateChanged(BluetoothDevice device, int previousState, int state);

    /**
     * Implements all thirteen callbacks with empty bodies, so a subclass overrides only the events
     * it handles and every other event is dropped.
     */
    public static class EmptyBluetoothListener implements BluetoothListener {

        public EmptyBluetoothListener() {

        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi) {

        }

        @Override
        public void onDeviceBondChanged(BluetoothDevice device, int state) {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onDataReceived(byte[] data) {

        }

        @Override
        public void onMessage(String msg) {

        }

        @Override
        public void onStatus(String statusText) {

        }

        @Override
        public void onDeviceStateChanged(BluetoothDevice device, int previousState,
                                         int state) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onError(String msg) {
        }
    }
}
