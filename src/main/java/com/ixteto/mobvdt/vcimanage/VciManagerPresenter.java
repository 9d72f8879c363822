/*
 * Manages a Bluetooth device-picker screen: it scans for devices whose names start with "AP-CAP",
 * lists them, and pairs or connects one when it is tapped. Callbacks from BluetoothUtil arrive
 * through bluetoothListener and are turned into Messages on a main-looper Handler. The Handler
 * then calls the private methods that edit the shared deviceList/deviceMap pair and drive the
 * view. A bound VCIConnectCheckService reports VCI connection changes to vciConnectListener, and
 * its listening is started or stopped as bond states change. The chosen device's address and name
 * are kept in SettingsStore so a later session can restore them; start() must run before anything
 * else, and onDestroy() undoes its registration and binding.
 */
package com.ixteto.mobvdt.vcimanage;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.diagnose.bluetool.BluetoothListener;
import com.ixteto.baselibrary.diagnose.bluetool.BluetoothUtil;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.diagnose.service.VCIConnectCheckService;
import com.ixteto.baselibrary.diagnose.usecase.DiagnoseUseCase;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.data.bean.DeviceItem;
import com.ixteto.mobvdt.vcimanage.adapter.DeviceListAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts both as the view's presenter and as the click listener handed to DeviceListAdapter, so taps
 * on list rows come back into onDeviceItemClick.
 */
public class VciManagerPresenter implements VciContract.VciPresenter, DeviceListAdapter.DeviceItemClickListener {
    private Activity activity;
    private VciContract.VciView view;
    /**
     * The presenter's own scan flag; startDiscovery and stopDiscovery act only when this and
     * BluetoothUtil.isScanning() are both true.
     */
    private boolean scanning;
    /**
     * Items shown in the list; refreshDeviceList sorts this list in place and passes it to the
     * adapter.
     */
    private List<DeviceItem> deviceList;
    /**
     * Created lazily by the first refreshDeviceList call and reused after that.
     */
    private DeviceListAdapter deviceAdapter = null;
    private BluetoothListener bluetoothListener;
    /**
     * Read once from the JNI layer when the presenter is built, then kept current by
     * vciConnectListener.
     */
    private boolean vciConnected = HmPgMenuJniInterface.isVCIConnected();
    /**
     * Holds the result of bindService, so onDestroy unbinds only when binding succeeded.
     */
    private boolean serviceBound = false;
    /**
     * Keyed by Bluetooth address and holding the same objects as deviceList, so found and bond
     * events update an existing row instead of adding a duplicate.
     */
    private HashMap<String, DeviceItem> deviceMap;
    /**
     * Read from the intent extra "enter_from_key", defaulting to 2. A value of 2 enables the
     * auto-finish message on connect and clears the saved address in loadPairedDevice; 1 or 3 make
     * exit() finish the activity.
     */
    private int enterFrom;
    private VCIConnectCheckService connectCheckService;
    /**
     * Tracks whether startListening was the last call made on the service, so updateBondState does
     * not start it twice.
     */
    private boolean connectCheckStarted = false;
    /**
     * The item currently treated as paired. It is written to SettingsStore on connect (when
     * enterFrom is 2), on exit and on destroy.
     */
    private DeviceItem pairedDevice;

    /**
     * Receives connection changes from the bound service. It updates vciConnected and the tip, and
     * when enterFrom is 2 it also dispatches message 258 under the "MSG_VCI_CONNECTED_AUTO_FINISH"
     * filter after 800 ms and saves the paired device.
     */
    private VCIConnectCheckService.ConnectStateListener vciConnectListener = new VCIConnectCheckService.ConnectStateListener() {
        @Override
        public void onConnectStateChanged(boolean connected) {
            if (connected) {
                vciConnected = true;
                view.showTip(activity.getString(R.string.obd_connect_tip));
                if (enterFrom == 2){
                    Message msg = new Message();
                    msg.what = 258;
                    MsgBusManager.getInstance().dispatchToFiltersDelayed(msg, "MSG_VCI_CONNECTED_AUTO_FINISH", 800L);
                    savePairedDeviceInfo(pairedDevice);
                }
            } else {
                view.showTip(activity.getString(R.string.obd_not_connect_tip));
                vciConnected = false;
            }
        }
    };

    /**
     * Gets the service from its LocalBinder and registers vciConnectListener. Listening starts
     * right away only if BluetoothUtil is already scanning; otherwise the onPause callback or a
     * BOND_BONDED update starts it later.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                connectCheckService = ((VCIConnectCheckService.LocalBinder) iBinder).getService();
                if (connectCheckService != null) {
                    connectCheckService.addListener(vciConnectListener);
                }

                if (BluetoothUtil.getInstance().isScanning()) {
                    connectCheckService.startListening();
                    connectCheckStarted = true;
                }
            } catch (Exception e) {
                // Also catches a ClassCastException from the cast if the binder is not a
                // LocalBinder, which leaves connectCheckService null.
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes the null checks elsewhere skip every later service
            // call.
            connectCheckService.removeListener(vciConnectListener);
            connectCheckService = null;
        }
    };

    public VciManagerPresenter(Activity activity, VciContract.VciView view) {
        this.activity = activity;
        this.view = view;
        // Registers with the view first, so the view can call back into this presenter.
        this.view.setPresenter(this);
        deviceList = new ArrayList<>();
        deviceMap = new HashMap<>();
        // A missing extra gives 2, the value that takes the auto-finish and diagnose paths.
        enterFrom = activity.getIntent().getIntExtra("enter_from_key", 2);
    }

    @Override
    public void start() {
        // vciConnected already holds the JNI value from construction, so the tip can be shown
        // before the service reports anything.
        if (vciConnected) {
            view.showTip(activity.getString(R.string.obd_connect_tip));
        }
        // The state receiver is registered before the listener is built and passed to open, so
        // BluetoothUtil has a receiver and a listener in place when it begins delivering events.
        BluetoothUtil.getInstance().registerStateReceiver(activity.getApplicationContext());
        initBluetoothListener();
        BluetoothUtil.getInstance().open(activity.getApplicationContext(), 0, bluetoothListener);
        // openBluetooth clears the list and sets both scan flags; when BluetoothUtil already
        // reports scanning, that step is skipped and the existing list is kept.
        if (!BluetoothUtil.getInstance().isScanning()) {
            openBluetooth();
        }
        // Set true on both paths, so the first refresh click goes to the stop branch of
        // toggleDiscovery.
        scanning = true;
        view.setRefreshText(R.string.stop_refresh);

        // The action intent is made explicit through DeviceUtils before binding; BIND_AUTO_CREATE
        // creates the service if it is not running.
        Intent intent = new Intent("com.ixteto.diagnose.service.vci_conect_check_service");
        Intent explicitIntent = DeviceUtils.createExplicitIntent(activity.getApplicationContext(), intent);
        serviceBound = activity.bindService(explicitIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initBluetoothListener() {
        // Every callback that changes state only posts a Message, so list and view changes all run
        // in order on the main looper.
        bluetoothListener = new BluetoothListener.EmptyBluetoothListener() {
            @Override
            public void onPause() {
                super.onPause();
                // Posts a discovery start, and starts the service's listening only when the
                // service is bound and at least one bonded device exists.
                Message msg = Message.obtain();
                msg.what = VciManagerPresenter.MSG_START_DISCOVERY;
                handler.sendMessage(msg);
                Logger.info("VciManagerActivityPresenter", "----uiBluetoothStateOn----");
                //UI界面需要修改蓝牙与设备连接状态
                Set<BluetoothDevice> deviceSet = BluetoothUtil.getInstance().getBondedDevices2();
                if (connectCheckService != null && deviceSet.size() > 0) {
                    connectCheckService.startListening();
                    connectCheckStarted = true;
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                // Posts a discovery stop and stops the service's listening, marking
                // connectCheckStarted false so a later BOND_BONDED can restart it.
                Message msg = Message.obtain();
                msg.what = VciManagerPresenter.MSG_STOP_DISCOVERY;
                handler.sendMessage(msg);
                Logger.info("VciManagerActivityPresenter", "----uiBluetoothStateOff----");
                //UI操作界面修改蓝牙与设备连接状态
                if (connectCheckService != null) {
                    connectCheckService.stopListening();
                    connectCheckStarted = false;
                }
            }

            @Override
            public void onDeviceStateChanged(BluetoothDevice bluetoothDevice, int bondState, int reason) {
                super.onDeviceStateChanged(bluetoothDevice, bondState, reason);
                Logger.info("VciManagerActivityPresenter", "----uiBondStateChanged----");
                // Dropped here because the Handler passes msg.obj on to code that reads the
                // device's address and bond state.
                if (bluetoothDevice == null) {
                    Logger.info("VciManagerActivityPresenter", "----uiBondStateChanged---null-");
                    return;
                }
                Message msg = Message.obtain();
                msg.what = VciManagerPresenter.MSG_BOND_STATE_CHANGED;
                msg.obj = bluetoothDevice;
                // arg1 carries the bond state and arg2 the reason; onBondStateChanged reads them
                // in that order.
                msg.arg1 = bondState;
                msg.arg2 = reason;
                handler.sendMessage(msg);
            }

            @Override
            public void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi) {
                super.onDeviceFound(bluetoothDevice, rssi);
                Logger.info("VciManagerActivityPresenter", "-------uiDeviceFound------" + (bluetoothDevice.getName() == null ? bluetoothDevice.getAddress() : bluetoothDevice.getName()) + "  rssi=" + rssi);
                Message msg = Message.obtain();
                msg.what = VciManagerPresenter.MSG_DEVICE_FOUND;
                msg.obj = bluetoothDevice;
                // The Handler calls onDeviceFound with isBondChanged true for this message, so
                // this rssi is stored on the item.
                msg.arg1 = rssi;
                handler.sendMessage(msg);
            }

            @Override
            public void onDeviceBondChanged(BluetoothDevice bluetoothDevice, int rssi) {
                super.onDeviceBondChanged(bluetoothDevice, rssi);
                Logger.info("VciManagerActivityPresenter", "----uiDeviceNameChanged----" + (bluetoothDevice.getName() == null ? bluetoothDevice.getAddress() : bluetoothDevice.getName()) + "  rssi=" + rssi);
                // Sent as MSG_DEVICE_NAME_CHANGED; the Handler passes rssi 0 and isBondChanged
                // false, so the item's name is updated but its rssi is kept.
                Message msg = Message.obtain();
                msg.what = VciManagerPresenter.MSG_DEVICE_NAME_CHANGED;
                msg.obj = bluetoothDevice;
                msg.arg1 = rssi;
                handler.sendMessage(msg);
            }

            @Override
            public void onConnected() {
                super.onConnected();
                Message msg_connected = Message.obtain();
                // Connect and disconnect events only switch the view's indicator; they do not
                // touch the list or the service.
                msg_connected.what = VciManagerPresenter.MSG_BLUE_DEVICES_CONNECTED;
                handler.sendMessage(msg_connected);
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                Message msg_disconnected = Message.obtain();
                msg_disconnected.what = VciManagerPresenter.MSG_BULE_DEVICES_DISCONNECT;
                handler.sendMessage(msg_disconnected);
            }

            @Override
            public void onStop() {
                super.onStop();
                Logger.info("VciManagerActivityPresenter", "----uiDiscoveryFinished----");
                Message msg = Message.obtain();
                // The Handler's discovery-finished case clears scanning, so the next refresh click
                // starts a new scan.
                msg.what = VciManagerPresenter.MSG_MSG_DISCOVERY_FINISHED;
                handler.sendMessage(msg);
            }

            @Override
            public void onStart() {
                Logger.info("VciManagerActivityPresenter", "----uiStartDiscovery----");
                Message msg = Message.obtain();
                // The UI message is posted before super.onStart runs.
                msg.what = VciManagerPresenter.MSG_START_DISCOVERY_UI;
                handler.sendMessage(msg);
                super.onStart();
            }

            @Override
            public void onStatus(final String message) {
                // These callbacks only delegate to the empty base listener and change nothing
                // here.
                super.onStatus(message);

            }

            @Override
            public void onDataReceived(final byte[] buffer) {
                super.onDataReceived(buffer);

            }

            @Override
            public void onMessage(final String message) {
                super.onMessage(message);

            }

            @Override
            public void onError(final String message) {
                super.onError(message);
            }

        };

    }

    @Override
    public void resumeDiscovery() {
        // Only scans when both scan flags are already true, so a resume after a stop that cleared
        // scanning does nothing.
        startDiscovery();
    }

    @Override
    public void pauseDiscovery() {
        stopDiscovery();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that start() registered on the application context.
        BluetoothUtil.getInstance().unregisterStateReceiver(activity.getApplicationContext());
        // Saves the pairing so a later loadPairedDevice can rebuild pairedDevice from
        // SettingsStore.
        savePairedDeviceInfo(pairedDevice);
        if (serviceBound) {
            activity.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onRefreshClick() {
        toggleDiscovery();
    }

    private void toggleDiscovery() {
        // The order matters: stopDiscovery runs while scanning is still true and startDiscovery
        // runs after it is set true, because both methods return early unless scanning is true.
        if (scanning) { //停止蓝牙扫描操作
            stopDiscovery();
            view.setRefreshText(R.string.refresh_str);
            scanning = false;
        } else {
            scanning = true;
            startDiscovery();
            view.setRefreshText(R.string.stop_refresh);
        }
    }

    @Override
    public void exit() {
        // Removes the listener first, so connection changes no longer update this screen after it
        // is left.
        if (connectCheckService != null){
            connectCheckService.removeListener(vciConnectListener);
        }
        savePairedDeviceInfo(pairedDevice);
        // Entry points 1 and 3 just finish. Any other value, including the default 2, runs
        // DiagnoseUseCase through TaskDispatcher with a null callback and does not finish the
        // activity here.
        if (enterFrom == 1 || enterFrom == 3) {
            activity.finish();
        } else {
            DiagnoseUseCase diagnoseUseCase = new DiagnoseUseCase();
            DiagnoseUseCase.ContextParams parms = new DiagnoseUseCase.ContextParams(activity.getApplicationContext());
            TaskDispatcher.getInstance().execute(diagnoseUseCase, parms, null);
        }
    }

    private void savePairedDevice(String address, String name) {
        // Only a null address is skipped. Empty strings are written, which is how
        // onDeviceItemClick erases the stored pairing; loadPairedDevice treats an empty address as
        // none saved.
        if (address != null) {
            SettingsStore.getInstance().putString("paried_blue_tooth_address", address);
            SettingsStore.getInstance().putString("paried_blue_tooth_NAME", name);
        }
    }

    private void savePairedDeviceInfo(DeviceItem deviceItem) {
        // Uses the same two keys as savePairedDevice, so either method overwrites what the other
        // stored.
        if (deviceItem != null) {
            SettingsStore.getInstance().putString("paried_blue_tooth_address", deviceItem.getAddress());
            SettingsStore.getInstance().putString("paried_blue_tooth_NAME", deviceItem.getName());
        }
    }

    /**
     * Blocks further taps while a pair or connect is pending. It is set by a tap or BOND_BONDING
     * and cleared by BOND_NONE, BOND_BONDED or the 9-second timeout message.
     */
    private boolean bindingInProgress;

    @Override
    public void onDeviceItemClick(DeviceItem deviceItem) {
        // A null item or a pending operation makes the tap a no-op, with no refresh.
        if (deviceItem == null || bindingInProgress) {
            return;
        }

        // Resolved once here and then used either directly or inside a delayed message.
        BluetoothDevice device2 = BluetoothUtil.getInstance().getRemoteDevice2(deviceItem.getAddress());
        Logger.debug("VciManagerActivityPresenter", "-isBindingOrUnBinding--- = " + bindingInProgress);
        try {
            // pair status 0: unpaired
            if (deviceItem.getPairStatus() == 0) {
                if (scanning) { //如果蓝牙处于扫描状态，则先停止扫描
                    Logger.debug("VciManagerActivityPresenter", "-UNPAIRED_STATUS---setOnBluetoothItemClick---isScaning = true");
                    toggleDiscovery();
                    handler.removeMessages(MSG_CONNECT_DEVICE);
                    Message msg = handler.obtainMessage(MSG_CONNECT_DEVICE, device2);
                    handler.sendMessageDelayed(msg, 200);
                    handler.removeMessages(MSG_COMMON_DEVICE_ACTION);
                } else {
                    Logger.debug("VciManagerActivityPresenter", "--UNPAIRED_STATUS--setOnBluetoothItemClick---bondDevice------");
                    BluetoothUtil.getInstance().connectDevice(device2);
                }
                // Arms a 9-second timeout. If no bond result removes it first, the Handler shows
                // the failure dialog, removes the device and resets the item.
                bindingInProgress = true;
                deviceItem.setBinding(true);
                handler.removeMessages(MSG_REFRESH_DEVICE_LIST);
                Message ms = handler.obtainMessage(MSG_REFRESH_DEVICE_LIST, deviceItem);
                handler.sendMessageDelayed(ms, 9000L);

            // pair status 1: last paired
            } else if (deviceItem.getPairStatus() == 1) {
                // Erases the stored pairing before bonding again; a later BOND_BONDED writes the
                // new values.
                savePairedDevice("", "");
                // Same pattern as the unpaired case, but with createBond: immediately if idle, or
                // after 200 ms once the scan has been stopped.
                if (scanning) {
                    Logger.debug("VciManagerActivityPresenter", "--LAST_PAIRED_STATUS--setOnBluetoothItemClick---bondDevice------");
                    toggleDiscovery();
                    handler.removeMessages(MSG_BOND_DEVICE);
                    Message msg = handler.obtainMessage(MSG_BOND_DEVICE, device2);
                    handler.sendMessageDelayed(msg, 200);
                    handler.removeMessages(MSG_COMMON_DEVICE_ACTION);
                } else {
                    Logger.debug("VciManagerActivityPresenter", "--LAST_PAIRED_STATUS--setOnBluetoothItemClick---removeBond------");
                    BluetoothUtil.getInstance().createBond(device2);
                    view.setProgressVisibility(View.VISIBLE);
                }
                bindingInProgress = true;
                handler.removeMessages(MSG_REFRESH_DEVICE_LIST);
                Message ms = handler.obtainMessage(MSG_REFRESH_DEVICE_LIST, deviceItem);
                handler.sendMessageDelayed(ms, 9000L);
            }
            // Runs for any pair status, including values that match neither branch, so the binding
            // flag appears in the list at once.
            refreshDeviceList();
        } catch (Exception e) {
        }
    }

    //处理开启蓝牙
    private void openBluetooth() {
        // Sets both the presenter's and BluetoothUtil's scan flags, so a later startDiscovery
        // passes its guard.
        scanning = true;
        BluetoothUtil.getInstance().setScanning(true);
        view.setEmptyText(R.string.bluetooth_openning);
        view.setEmptyVisibility(View.VISIBLE);
        // Clears the list and the map together, so they stay in step; the empty view shows the
        // "opening" text until devices arrive.
        if (deviceList != null) {
            deviceList.clear();
            refreshDeviceList();
        }

        if (deviceMap != null) {
            deviceMap.clear();
        }
    }

    private void onBondStateChanged(BluetoothDevice device, int bondState, int reason) {
        Logger.info("VciManagerActivityPresenter", "----uiBondStateChanged---state=" + bondState + "---reason=" + reason);
        // Shows the failure dialog only for bond state 17 with a reason other than 0 or 9, and
        // cancels the pending timeout because the failure is already reported.
        if (bondState == 17 && (reason != 0 && reason != 9)) {
            String message = activity.getResources().getString(R.string.bluetooth_cannot_communicate, device.getName());
            String title = activity.getResources().getString(R.string.vci_dialog_setting_title);

            view.showDialog(title, message, 8, 0, null, null);
            handler.removeMessages(MSG_REFRESH_DEVICE_LIST);
        }
        // Runs for every event, but updateBondState reads the device's current bond state rather
        // than the bondState argument.
        updateBondState(device);
    }

    private void updateBondState(BluetoothDevice device) {
        // Devices not in deviceMap are ignored, for example ones onDeviceFound filtered out by
        // name.
        DeviceItem item = deviceMap.get(device.getAddress());
        if (item != null) {
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_NONE: {
                    Logger.info("VciManagerActivityPresenter", "----setBluetoothDeviceState---BOND_NONE------");
                    // When the device that lost its bond is the paired one, the pairing is dropped
                    // and the service stops listening, so no stale connection state is shown.
                    if (pairedDevice != null && pairedDevice.getAddress().equals(item.getAddress())) {
                        pairedDevice = null;
                        if (connectCheckService != null) {
                            connectCheckService.stopListening();
                            connectCheckStarted = false;
                        }
                        view.showDisconnected();
                    }
                    item.setBonded(false);
                    item.setBinding(false);
                    item.setPairStatus(0);
                    // Ends any scan and releases the tap guard, leaving the list idle with the
                    // refresh control hidden.
                    scanning = false;
                    bindingInProgress = false;
                    BluetoothUtil.getInstance().stopScan();
                    view.setProgressVisibility(View.VISIBLE);
                    view.setRefreshText(R.string.refresh_str);
                    view.setRefreshVisibility(View.INVISIBLE);
                    view.setProgressBarVisibility(View.INVISIBLE);
                    handler.removeMessages(MSG_REFRESH_DEVICE_LIST);
                }
                break;
                case BluetoothDevice.BOND_BONDING: {
                    Logger.info("VciManagerActivityPresenter", "----setBluetoothDeviceState---BOND_BONDING------");
                    item.setBonded(false);
                    item.setBinding(true);
                    bindingInProgress = true;
                }
                break;
                case BluetoothDevice.BOND_BONDED: {
                    Logger.info("VciManagerActivityPresenter", "----setBluetoothDeviceState---BOND_BONDED------name=" + item.getName());
                    item.setPairStatus(1);
                    savePairedDeviceInfo(item);
                    // A different device becoming bonded replaces the old one. The old item goes
                    // through unpairDevice, its pair status is set to 0, and listening stops so it
                    // restarts below for the new device.
                    if (pairedDevice != null && pairedDevice != item && !pairedDevice.getAddress().equals(item.getAddress())) {
                        Logger.info("VciManagerActivityPresenter", "----setBluetoothDeviceState---BOND_BONDED------curParedDevice name=" + pairedDevice.getName() + "--address=" + pairedDevice.getAddress());
                        unpairDevice(pairedDevice);
                        pairedDevice.setPairStatus(0);

                        if (connectCheckService != null) {
                            connectCheckService.stopListening();
                            connectCheckStarted = false;
                        }
                    }

                    pairedDevice = item;
                    item.setBonded(true);
                    item.setBinding(false);
                    // When listening is not running, it starts after 500 ms, and showConnected
                    // waits for that too; if the service is still unbound then, only the view is
                    // updated.
                    if (!connectCheckStarted) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (connectCheckService != null) {
                                    connectCheckService.startListening();
                                    connectCheckStarted = true;
                                }
                                view.showConnected();
                            }
                        }, 500);
                    } else {
                        view.showConnected();
                    }
                    bindingInProgress = false;
                    scanning = false;
                    view.setProgressVisibility(View.VISIBLE);
                    view.setRefreshText(R.string.refresh_str);
                    handler.removeMessages(MSG_REFRESH_DEVICE_LIST);
                }
                break;
                default:
                    break;
            }
            // The refresh runs only when the device was in the map; otherwise nothing on screen
            // changes.
            refreshDeviceList();
        }
    }

    private void unpairDevice(DeviceItem item) {
        if (item != null) {
            // A null item or an empty address is skipped before the flags are cleared, so such
            // items keep their state.
            if (StringUtils.isEmpty(item.getAddress())) {
                return;
            }
            item.setBonded(false);
            item.setBinding(false);

            BluetoothDevice device2 = BluetoothUtil.getInstance().getRemoteDevice2(item.getAddress());
            try {
                // Every exception from createBond is only printed, so this method never throws.
                BluetoothUtil.getInstance().createBond(device2);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadPairedDevice() {
        // With pairedDevice already set, it is re-added only when the VCI is connected; a
        // disconnected VCI leaves it out of the list but keeps the reference.
        if (pairedDevice != null) {
            if (vciConnected) {
                pairedDevice.setBinding(false);
                pairedDevice.setBonded(true);
                pairedDevice.setPairStatus(1);
                deviceMap.put(pairedDevice.getAddress(), pairedDevice);
                deviceList.add(pairedDevice);
            }

        } else {

            String address = SettingsStore.getInstance().getString("paried_blue_tooth_address", "");
            String name = SettingsStore.getInstance().getString("paried_blue_tooth_NAME", "");

            boolean found = false;
            int index = -1;
            Set<BluetoothDevice> deviceSet = BluetoothUtil.getInstance().getBondedDevices2();
            if (deviceSet != null && deviceSet.size() > 0) {
                for (BluetoothDevice device : deviceSet) {
                    // index counts iterations, so only the first device in the set's iteration
                    // order can be adopted when no address is saved.
                    index++;
                    // with no saved address, the first bonded device is taken as the paired one
                    if (index == 0 && StringUtils.isEmpty(address)) {
                        address = device.getAddress();
                        found = true;
                    }

                    // Every bonded device whose address differs from the chosen one is passed to
                    // createBond. Example: with no saved address and bonded {A, B}, A is adopted
                    // and B gets createBond; with saved C and bonded {A, B}, both get createBond
                    // and found stays false.
                    if (!device.getAddress().equals(address)) {
                        try {
                            // Only the three reflection exceptions are caught here; any other
                            // exception from createBond propagates out of loadPairedDevice.
                            BluetoothUtil.getInstance().createBond(device);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } else {
                        found = true;
                    }
                }
            }

            // Only the stored address is blanked; the local address and the stored name are still
            // used below.
            if (enterFrom == 2 || !vciConnected) {
                SettingsStore.getInstance().putString("paried_blue_tooth_address", "");
            }

            // The name falls back to the address when none was saved, and bonded reflects whether
            // the address matched a bonded device.
            if (!StringUtils.isEmpty(address)) {
                DeviceItem item = new DeviceItem();
                item.setAddress(address);
                item.setName(StringUtils.isEmpty(name) ? address : name);
                item.setBonded(found);
                pairedDevice = item;
            }

            // The rebuilt item is listed only when the VCI is connected and the address was among
            // the bonded devices; otherwise it stays as pairedDevice without a row.
            if (pairedDevice != null && vciConnected && found) {
                pairedDevice.setBinding(false);
                pairedDevice.setBonded(true);
                pairedDevice.setPairStatus(1);
                deviceList.add(pairedDevice);
                deviceMap.put(pairedDevice.getAddress(), pairedDevice);
            }
        }
    }

    private void startDiscovery() {
        // Clears the list and the map, then lets loadPairedDevice re-add the paired device before
        // the scan fills in the rest.
        if (scanning && BluetoothUtil.getInstance().isScanning()) {
            view.setEmptyVisibility(View.VISIBLE);
            view.setEmptyText(R.string.bluetooth_no_device);
            if (deviceList != null) {
                deviceList.clear();
                refreshDeviceList();
            }

            if (deviceMap != null) {
                deviceMap.clear();
            }

            loadPairedDevice();
            view.setRefreshVisibility(View.VISIBLE);
            view.setProgressBarVisibility(View.VISIBLE);
            view.setProgressVisibility(View.VISIBLE);
            view.setRefreshText(R.string.stop_refresh);
            // Times only the startScan call, for the debug log.
            long start = System.currentTimeMillis();
            BluetoothUtil.getInstance().startScan();
            long end = System.currentTimeMillis();
            Logger.debug("VciManagerActivityPresenter", "--startDiscoveryBlueDevice------time=" + (end - start));

        }
    }

    private void stopDiscovery() {
        // If BluetoothUtil is not scanning, nothing happens and the scanning flag stays as it was.
        if (scanning && BluetoothUtil.getInstance().isScanning()) {
            BluetoothUtil.getInstance().stopScan();
            view.setRefreshVisibility(View.INVISIBLE);
            view.setProgressBarVisibility(View.INVISIBLE);
            view.setProgressVisibility(View.VISIBLE);
            scanning = false;
        }
    }


    private void refreshDeviceList() {
        if (deviceList == null) {
            view.setEmptyVisibility(View.VISIBLE);
        } else {
            // Sorts in place with DeviceComparator before each hand-off, so the paired and
            // strongest devices come first.
            Comparator comp = new DeviceComparator();
            Collections.sort(deviceList, comp);
            if (deviceAdapter == null) {
                deviceAdapter = new DeviceListAdapter(activity, this);
                deviceAdapter.setDevices(deviceList);
                view.setAdapter(deviceAdapter);
            } else {
                // The same list object is passed again on later calls; notifyDataSetChanged below
                // redraws it.
                deviceAdapter.setDevices(deviceList);
            }
            view.setEmptyVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
            deviceAdapter.notifyDataSetChanged();

        }
    }

    private void onDeviceFound(BluetoothDevice device, int rssi, boolean isBondChanged) {
        if (deviceList == null) {
            deviceList = new ArrayList<DeviceItem>();
        }
        if (deviceMap == null) {
            deviceMap = new HashMap<String, DeviceItem>();
        }

        // Unnamed devices and names not starting with "AP-CAP" are dropped before the list or map
        // is touched.
        if (device.getName() == null || (!device.getName().startsWith("AP-CAP") && !device.getName().startsWith("AP-CAP"))) {
            return;
        }
        DeviceItem item = deviceMap.get(device.getAddress());
        if (item == null) {
            // A newly seen address that matches pairedDevice reuses that object. If it is bonded,
            // it is marked paired, saved and shown connected; if not, it is tapped on the user's
            // behalf to start pairing, before it is added to the list.
            if (pairedDevice != null && device.getAddress().equals(pairedDevice.getAddress())) {
                item = pairedDevice;
                item.setBinding(false);
                if (pairedDevice.isBonded()) {
                    item.setBonded(true);
                    item.setPairStatus(1);
                    savePairedDeviceInfo(pairedDevice);
                    view.showConnected();
                } else {
                    onDeviceItemClick(item);
                }
            } else {
                item = new DeviceItem();
            }
            item.setAddress(device.getAddress());
            // Only discovery events update rssi; name-change events pass false, so their rssi of 0
            // never overwrites the stored value.
            if (isBondChanged) {
                item.setRssi(rssi);
            }
            item.setName(device.getName() == null ? device.getAddress() : device.getName());
            deviceList.add(item);
            deviceMap.put(device.getAddress(), item);
        } else {
            item.setAddress(device.getAddress());

            if (isBondChanged) {
                item.setRssi(rssi);
            }
            item.setName(device.getName() == null ? device.getAddress() : device.getName());
        }

        refreshDeviceList();
    }

    /*
     *  Bluetooth Handler
     */
    private static final int MSG_START_DISCOVERY = 4;
    private static final int MSG_STOP_DISCOVERY = 5;
    private static final int MSG_BOND_STATE_CHANGED = 6;
    private static final int MSG_DEVICE_FOUND = 7;
    private static final int MSG_DEVICE_NAME_CHANGED = 8;
    private static final int MSG_MSG_DISCOVERY_FINISHED = 9;
    /**
     * Also used as the 9-second pairing timeout: onDeviceItemClick posts it with the tapped item,
     * and bond results remove it.
     */
    private static final int MSG_REFRESH_DEVICE_LIST = 1;
    private static final int MSG_COMMON_DEVICE_ACTION = 260;
    private static final int MSG_BOND_DEVICE = 3;
    private static final int MSG_CONNECT_DEVICE = 2;
    private static final int MSG_BULE_DEVICES_DISCONNECT = 12;
    private static final int MSG_BLUE_DEVICES_CONNECTED = 11;
    private static final int MSG_START_DISCOVERY_UI = 10;
    /**
     * Bound to the main looper, so every posted Bluetooth event and delayed action runs on the UI
     * thread in the order it was posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DEVICE_LIST: {
                    // Reached only through the timeout, so msg.obj is always the DeviceItem that
                    // onDeviceItemClick posted.
                    DeviceItem item = (DeviceItem) msg.obj;
                    BluetoothDevice device2 = BluetoothUtil.getInstance().getRemoteDevice2(item.getAddress());
                    String message = activity.getResources().getString(R.string.bluetooth_cannot_communicate, device2.getName());
                    String title = activity.getResources().getString(R.string.vci_dialog_setting_title);
                    view.showDialog(title, message, 8, 0, null, null);
                    try {
                        // The reflective removal's exceptions are printed, and the item is reset
                        // below whether the call succeeded or not.
                        BluetoothUtil.getInstance().removeDevice(device2);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    // Resets the item and the scan state as BOND_NONE does, and releases the tap
                    // guard so the user can try again.
                    item.setBonded(false);
                    item.setBinding(false);
                    item.setPairStatus(0);
                    bindingInProgress = false;
                    scanning = false;
                    BluetoothUtil.getInstance().stopScan();
                    view.setProgressVisibility(View.VISIBLE);
                    view.setRefreshText(R.string.refresh_str);
                    view.setRefreshVisibility(View.INVISIBLE);
                    view.setProgressBarVisibility(View.INVISIBLE);
                    refreshDeviceList();
                }
                break;
                case MSG_CONNECT_DEVICE: {
                    // The delayed connect posted when a tap had to stop a running scan first.
                    BluetoothDevice device2 = (BluetoothDevice) msg.obj;
                    try {
                        BluetoothUtil.getInstance().connectDevice(device2);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case MSG_BOND_DEVICE: {
                    // The delayed bond posted for a last-paired item when a scan had to be stopped
                    // first.
                    view.setProgressVisibility(View.VISIBLE);
                    BluetoothDevice device2 = (BluetoothDevice) msg.obj;
                    try {
                        BluetoothUtil.getInstance().createBond(device2);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case MSG_START_DISCOVERY:
                    startDiscovery();
                    break;
                case MSG_STOP_DISCOVERY:
                    stopDiscovery();
                    // Unlike the other paths, this case hides the progress view entirely with
                    // GONE.
                    view.setProgressVisibility(View.GONE);
                    view.setRefreshVisibility(View.INVISIBLE);
                    view.setProgressBarVisibility(View.INVISIBLE);
                    break;
                case MSG_BOND_STATE_CHANGED:
                    // The instanceof checks skip messages whose obj is not a device, so the casts
                    // cannot fail.
                    if (msg.obj instanceof BluetoothDevice) {
                        onBondStateChanged((BluetoothDevice) msg.obj, msg.arg1, msg.arg2);
                    }
                    break;
                case MSG_DEVICE_FOUND:
                    if (msg.obj instanceof BluetoothDevice) {
                        onDeviceFound((BluetoothDevice) msg.obj, msg.arg1, true);
                    }
                    break;
                case MSG_DEVICE_NAME_CHANGED:
                    if (msg.obj instanceof BluetoothDevice) {
                        onDeviceFound((BluetoothDevice) msg.obj, 0, false);
                    }
                    break;
                case MSG_MSG_DISCOVERY_FINISHED:
                    view.setRefreshVisibility(View.INVISIBLE);
                    view.setProgressBarVisibility(View.INVISIBLE);
                    // Scanning is cleared when the radio reports the end of discovery, so the next
                    // refresh click starts a new scan.
                    scanning = false;
                    view.setProgressVisibility(View.VISIBLE);
                    view.setRefreshText(R.string.refresh_str);
                    // The empty state shows only when the list exists and is empty;
                    // refreshDeviceList then sets it again.
                    if (deviceList != null && deviceList.size() == 0) {
                        view.setEmptyVisibility(View.VISIBLE);
                        view.setEmptyText(R.string.bluetooth_no_device);
                    }
                    refreshDeviceList();
                    break;
                case MSG_START_DISCOVERY_UI:
                    view.setRefreshVisibility(View.VISIBLE);
                    view.setProgressBarVisibility(View.VISIBLE);
                    break;
                case MSG_BLUE_DEVICES_CONNECTED:
                    view.showConnected();
                    break;
                case MSG_BULE_DEVICES_DISCONNECT:
                    view.showDisconnected();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Orders items by pair status (higher first), then rssi (higher first), then name with nulls
     * last, then case-insensitive name. Example: pair 1 at -80 comes before pair 0 at -40; with
     * equal pair status, -40 comes before -80.
     */
    private class DeviceComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // A raw Comparator, so a non-DeviceItem element in the list would throw
            // ClassCastException here.
            return compareDevices((DeviceItem) lhs, (DeviceItem) rhs);
        }

        public int compareDevices(DeviceItem first, DeviceItem second) {
            if (first.getPairStatus() > second.getPairStatus()) {
                return -1;
            } else if (first.getPairStatus() < second.getPairStatus()) {
                return 1;
            } else if (first.getRssi() > second.getRssi()) {
                return -1;
            } else if (first.getRssi() < second.getRssi()) {
                return 1;
            } else if (first.getName() == null || second.getName() == null) {
                return first.getName() == null ? (second.getName() == null ? 0 : 1) : -1;
            } else {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        }
    }

}
