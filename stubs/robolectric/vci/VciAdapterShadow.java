package vci;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * Part of the VCI stand-in (see Vci): the phone's Bluetooth adapter as the system runs it. Turning
 * it on or off is broadcast; a discovery is broadcast as started, finds the devices in range (the
 * VCI while it is switched on, and the other device) and finishes after 12 s or when cancelled.
 */
@Implements(BluetoothAdapter.class)
public class VciAdapterShadow extends ShadowBluetoothAdapter {

    private static final long DISCOVERY_MILLIS = 12000L;

    @RealObject
    private BluetoothAdapter adapter;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable discoveryEnd = new Runnable() {
        @Override
        public void run() {
            endDiscovery();
        }
    };

    @Implementation
    @Override
    protected boolean enable() {
        boolean done = super.enable();
        Vci.broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        return done;
    }

    @Implementation
    @Override
    protected boolean disable() {
        cancelDiscovery();
        boolean done = super.disable();
        Vci.broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        return done;
    }

    @Implementation
    @Override
    protected boolean startDiscovery() {
        if (!isEnabled()) {
            return false;
        }
        main.removeCallbacks(discoveryEnd);
        super.startDiscovery();
        Vci.broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        if (Vci.answers(Vci.ADDRESS)) {
            found(Vci.ADDRESS, Vci.NAME, -52);
        }
        found(Vci.OTHER_ADDRESS, Vci.OTHER_NAME, -71);
        main.postDelayed(discoveryEnd, DISCOVERY_MILLIS);
        return true;
    }

    @Implementation
    @Override
    protected boolean cancelDiscovery() {
        main.removeCallbacks(discoveryEnd);
        endDiscovery();
        return true;
    }

    private void endDiscovery() {
        if (isDiscovering()) {
            super.cancelDiscovery();
            Vci.broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }

    private void found(String address, String name, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        Vci.broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
    }

    /** Bonding adds a device to the bonded set, a removed bond takes it out. */
    void setBonded(BluetoothDevice device, boolean bonded) {
        Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>(getBondedDevices());
        if (bonded) {
            devices.add(device);
        } else {
            devices.remove(device);
        }
        setBondedDevices(devices);
    }
}
