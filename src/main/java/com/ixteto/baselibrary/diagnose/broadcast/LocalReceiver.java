/*
 * Handles two broadcasts: a locale change refreshes the app locale through LocaleSettings, and a
 * Bluetooth pairing request answers the pairing with a fixed PIN through BluetoothUtil. Every
 * received action is logged first, and any other action is ignored after that.
 */
package com.ixteto.baselibrary.diagnose.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixteto.baselibrary.diagnose.bluetool.BluetoothUtil;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.log.Logger;

public class LocalReceiver extends BroadcastReceiver {

    private final String tag = "LocalReceiver";

    public LocalReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(tag, "intent.getAction() = " + intent.getAction());
        // The locale action is matched exactly, while the pairing action is matched
        // case-insensitively.
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            updateLocale(context, intent);
        }else if(BluetoothDevice.ACTION_PAIRING_REQUEST.equalsIgnoreCase(intent.getAction())){
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Logger.debug(tag, "----BlueToothStateReceiver---onReceive---------" + intent.getAction());
            // Any exception thrown while setting the PIN is printed and swallowed, so a failed
            // pairing never stops the receiver.
            try {
                boolean state = BluetoothUtil.getInstance().setDevicePin(bluetoothDevice, "1234");
                Logger.debug(tag, "----BlueToothStateReceiver---setPin=" + state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The intent is not read; the locale is taken from the context alone.
     */
    private void updateLocale(Context context, Intent intent) {
        LocaleSettings.updateLocale(context);
    }

}
