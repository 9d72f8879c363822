/*
 * Holds only a log tag named after the class.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

public class ModifyBluetoothSerialNum {
    public static final String TAG							= ModifyBluetoothSerialNum.class.getSimpleName();
}
