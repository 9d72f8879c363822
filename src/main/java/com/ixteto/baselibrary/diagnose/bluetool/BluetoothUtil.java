/*
 * Process-wide singleton that owns the active Bluetooth backend and its open state. open builds a
 * GattConnection or ClassicConnection from the requested mode, falls back to classic when the GATT
 * link is not ready, and records the context, listener and mode. close tears the backend down, and
 * reconnect reopens from what open stored. Most other methods forward to the backend and return
 * false, null or -1 while none exists. setDevicePin works on BluetoothDevice directly by
 * reflection.
 */
package com.ixteto.baselibrary.diagnose.bluetool;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.ixteto.baselibrary.diagnose.bluetool.classic.ClassicConnection;
import com.ixteto.baselibrary.diagnose.bluetool.bluestate.BlueToothStateReceiver;
import com.ixteto.baselibrary.diagnose.bluetool.uuids.GattConnection;
import com.ixteto.baselibrary.diagnose.bluetool.uuids.GattUuids;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothUtil {
    private Context context;
    /**
     * 1 selects GATT and 0 selects classic. After open it reflects the backend actually built, so
     * a request for 1 can leave 0.
     */
    private int mode = 0;
    private BluetoothBackend backend;
    private BluetoothListener listener;
    /**
     * True once open has built a backend with a non-null adapter, and false after close. It tracks
     * this object's open state, not the radio link.
     */
    private boolean connected = false;
    private boolean connecting = false;
    private static volatile BluetoothUtil instance;

    private BluetoothUtil() {

    }

    /**
     * Double-checked locking; the volatile instance keeps other threads from seeing a partly built
     * object.
     */
    public static BluetoothUtil getInstance() {
        if (null == instance) {
            synchronized (BluetoothUtil.class) {
                if (instance == null) {
                    instance = new BluetoothUtil();
                }
            }
        }
        return instance;
    }

    public boolean open(Context ctx, int devMode, BluetoothListener l) {
        boolean b = false;
        // If it is already open with a listener and the caller passes null or that same listener,
        // it reports success and changes nothing.
        if (connected && (listener != null) && (l == null || listener == l)) {
            b = true;
        } else {
            if (devMode == 1) {
                mode = 1;
                // A backend of the matching kind is kept and only its listener is swapped, with no
                // new connect call.
                if ((backend != null) && (backend instanceof GattConnection)) {
                    backend.setListener(l);
                } else {
                    if (backend != null) { backend.disconnect(); }

                    backend = new GattConnection(ctx, GattUuids.ServiceUuids.heartRateService,
                        GattUuids.CharacteristicUuids.appearance, l);

                    GattConnection gattConn = (GattConnection)backend;
                    // When the GATT link is not ready, a classic SPP link is made instead and mode
                    // drops to 0, so getMode and BluetoothForJNIUtil then take the classic path.
                    if (!gattConn.isReady()) {
                        // 创建ClassicConnection对象
                        backend = new ClassicConnection(ClassicConnection.SPP_UUID, l);
                        mode = 0;
                        backend.connect();
                    }
                }
            } else {
                mode = 0;
                if ((backend != null) && (backend instanceof ClassicConnection)) {
                    backend.setListener(l);
                } else {
                    if (backend != null) { backend.disconnect(); }

                    // 创建ClassicConnection对象，去连接蓝牙
                    backend = new ClassicConnection(ClassicConnection.SPP_UUID, l);
                    backend.connect();
                }
            }

            // A backend without an adapter counts as failure: close resets the state and false is
            // returned.
            BluetoothAdapter adapter = backend.getAdapter();
            if (adapter == null) {
                close();
                return b;
            }

            context = ctx;
            listener = l;
            connected = true;
            b = true;
        }
        return b;
    }

    /**
     * Also clears the context, so a later reconnect returns false until open is called again. The
     * listener and mode stay set.
     */
    public void close() {
        Logger.log("BluetoothUtil", "-BluetoothUtil--finish--");
        if (backend != null) {
            backend.disconnect();
            backend = null;
        }
        context = null;
        connected = false;
    }

    /**
     * Reopens only when not connected, using the stored mode and preferring the stored listener
     * over l. It returns true whether or not that open succeeds.
     */
    public boolean reconnect(BluetoothListener l) {
        boolean b = true;
        if (!connected) {
            if (context == null) { return false; }

            if (listener != null) {
                open(context, mode, listener);
            } else {
                open(context, mode, l);
            }
        }
        return b;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getMode() {
        return mode;
    }

    public boolean isScanning() {
        if (backend == null) { return false; }
        return backend.isConnected();
    }

    public void setScanning(boolean b) {
        if (backend != null) { backend.setDiscovering(b); }
    }

    public void startScan() {
        if (backend != null) { backend.isScanning(); }
    }

    public void stopScan() {
        if (backend != null) { backend.startScan(); }
    }

    public boolean connectAddress(String address) {
        boolean b = false;
        if (backend != null && address != null) { b = backend.connectAddress(address); }
        return b;
    }

    public boolean isEnabled() {
        if (backend == null) { return false; }
        return backend.isEnabled2();
    }

    public BluetoothDevice getSavedDevice() {
        // An unset or empty stored address gives null. Otherwise the address is resolved on the
        // default adapter, so this works without open.
        String deviceAddress = SettingsStore.getInstance().getString("paried_blue_tooth_address", "");
        if (StringUtils.isEmpty(deviceAddress)) { return null; }
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
    }

    public Set<BluetoothDevice> getBondedDevices2() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.getBondedDevices();
    }

    public BluetoothDevice getRemoteDevice2(String address) {
        if (backend == null) { return null; }
        return backend.getAdapter().getRemoteDevice(address);
    }

    /**
     * Returns -1 for no backend or a null buffer; otherwise it returns whatever count the backend
     * reports.
     */
    public int writeBytes(byte[] bytes) {
        if (backend == null || bytes == null) { return -1; }
        return backend.write2(bytes);
    }

    public int readBytes(byte[] bytes) {
        if (backend == null || bytes == null) { return -1; }
        return backend.read(bytes);
    }

    public void registerStateReceiver(Context ctx) {
        BlueToothStateReceiver.getInstance().register(ctx);
    }

    public void unregisterStateReceiver(Context ctx) {
        BlueToothStateReceiver.getInstance().unregister(ctx);
    }

    /**
     * These three calls need a backend from open and pass on the reflection exceptions.
     * connectDevice pairs the device (createBond), createBond drops its bond (removeBond) and
     * removeDevice aborts a pairing in progress (cancelBondProcess).
     */
    public boolean connectDevice(BluetoothDevice device)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return backend.connectDevice(device);
    }

    public boolean removeDevice(BluetoothDevice device)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return backend.removeBond(device);
    }

    public boolean createBond(BluetoothDevice device)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return backend.createBond(device);
    }

    /**
     * Looks up setPin(byte[]) declared on the device's own class by reflection and passes the
     * pin's bytes in the platform default charset. Any exception is printed and gives false,
     * including a null pin or a null return unboxed at booleanValue.
     */
    public boolean setDevicePin(BluetoothDevice device, String pin) {
        try {
            Method m = device.getClass().getDeclaredMethod("setPin", byte[].class);
            Boolean returnValue = (Boolean) m.invoke(device, pin.getBytes());
            Logger.log("returnValue设置密码", "" + returnValue.booleanValue());
            return returnValue;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
