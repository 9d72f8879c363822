/*
 * Holds one Bluetooth state snapshot for listeners: a state code plus, depending on the
 * constructor used, either flags and mode or the device and its class. Level, state, mode and
 * reason can be changed later through setters.
 */
package com.ixteto.baselibrary.diagnose.bluetool.bluestate;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public class BluetoothStateInfo {

    private int level;
    private BluetoothDevice device;
    private int state;
    /**
     * Starts at -1 rather than 0, so a reason never set through setReason can be told apart from a
     * real reason code of 0.
     */
    private int reason = -1;
    private int mode;
    private BluetoothClass deviceClass;
    private int flags;

    public BluetoothStateInfo() {

    }

    /**
     * Each constructor leaves the fields it does not take at their defaults: 0 for numbers, null
     * for objects and -1 for reason.
     */
    public BluetoothStateInfo(int state) {
        this.state = state;
    }

    public BluetoothStateInfo(int state, int flags, int mode) {
        this.state = state;
        this.flags = flags;
        this.mode = mode;
    }

    public BluetoothStateInfo(int state, BluetoothDevice device, BluetoothClass deviceClass) {
        this.state = state;
        this.device = device;
        this.deviceClass = deviceClass;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
