package vci;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * Part of the VCI stand-in (see Vci): a remote Bluetooth device. Bonding is broadcast as it goes
 * (bonding, then bonded 1 s later when the device answers; a device that does not answer stays
 * bonding until the pairing is cancelled); a removed bond is broadcast with reason 9 (removed).
 * Each RFCOMM socket asked for is a new one (VciSocketShadow).
 */
@Implements(BluetoothDevice.class)
public class VciDeviceShadow extends ShadowBluetoothDevice {

    private static final long PAIRING_MILLIS = 1000L;
    /** BluetoothDevice.EXTRA_REASON and UNBOND_REASON_REMOVED, hidden in the SDK. */
    private static final String EXTRA_REASON = "android.bluetooth.device.extra.REASON";
    private static final int UNBOND_REASON_REMOVED = 9;

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected boolean createBond() {
        if (getBondState() != BluetoothDevice.BOND_NONE) {
            return false;
        }
        changeBond(BluetoothDevice.BOND_BONDING, 0);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getBondState() == BluetoothDevice.BOND_BONDING && Vci.answers(device.getAddress())) {
                    adapter().setBonded(device, true);
                    changeBond(BluetoothDevice.BOND_BONDED, 0);
                }
            }
        }, PAIRING_MILLIS);
        return true;
    }

    @Implementation
    @Override
    protected boolean removeBond() {
        if (getBondState() == BluetoothDevice.BOND_NONE) {
            return false;
        }
        adapter().setBonded(device, false);
        changeBond(BluetoothDevice.BOND_NONE, UNBOND_REASON_REMOVED);
        Vci.unbonded(device.getAddress());
        return true;
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        return VciSocketShadow.create(device);
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        return VciSocketShadow.create(device);
    }

    private void changeBond(int state, int reason) {
        setBondState(state);
        Vci.broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(EXTRA_REASON, reason));
    }

    private static VciAdapterShadow adapter() {
        return (VciAdapterShadow) Shadow.extract(BluetoothAdapter.getDefaultAdapter());
    }
}
