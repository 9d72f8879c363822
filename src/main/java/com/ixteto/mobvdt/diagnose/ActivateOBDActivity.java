/*
 * Registers the OBD device by its serial number with the server through ServerApi. The serial
 * field feeds serialNumber through the TextWatcher. When a VCI is already connected at start, the
 * serial is filled in from the Bluetooth device, sent once silently, and the activate button is
 * enabled. A bound VCIConnectCheckService reports later connection changes through
 * vciStateListener, which enables or disables the button. A manual click sends the serial with
 * activationHandler, so a what-1 reply locks the form as registered.
 */
package com.ixteto.mobvdt.diagnose;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixteto.baselibrary.diagnose.bluetool.BluetoothUtil;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.diagnose.service.VCIConnectCheckService;
import com.ixteto.baselibrary.utils.cache.CacheUtils;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.httpnet.core.request.HttpRequest;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.api.ServerApi;

import java.util.Map;

/**
 * 注册
 */

public class ActivateOBDActivity extends AbBaseActivity implements TextWatcher, View.OnClickListener {

    EditText serialNumberInput;

    Button activateButton;

    /**
     * Trimmed copy of the input text, kept current by afterTextChanged; empty until the user types
     * or the Bluetooth serial is filled in.
     */
    private String serialNumber = "";

    /**
     * Time of the last accepted activate click in epoch milliseconds; it starts at 0, so the first
     * click always passes the 900 ms check.
     */
    long lastActivateClickTime;

    /**
     * Receives the reply to the manual activation. On what 1 it shows the registered label and
     * disables both the field and the button, so the form can't be submitted again.
     */
    Handler activationHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    activateButton.setText(getResources().getString(R.string.have_register));
                    activateButton.setBackgroundResource(R.drawable.signin_not_input);
                    serialNumberInput.setEnabled(false);
                    activateButton.setEnabled(false);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Connection state shared by updateActivateState, the click handler and vciStateListener; it
     * is seeded from HmPgMenuJniInterface in initViews.
     */
    private boolean vciConnected = false;
    private VCIConnectCheckService vciCheckService;

    @Override
    protected boolean handleMessage2(Message msg) {
        return false;
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> dataList) {

    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activate_obd;
    }

    @Override
    protected void initViews() {
        setTitleText(getResources().getString(R.string.obd_register));
        setLeftIcon(R.mipmap.tool_return);

        serialNumberInput = (EditText) findViewById(R.id.serial_number);
        activateButton = (Button) findViewById(R.id.bt_activate_now);

        // The watcher is added before updateActivateState runs. That way the Bluetooth serial set
        // into the field also lands in serialNumber before activateSilently reads it.
        serialNumberInput.addTextChangedListener(this);

        activateButton.setOnClickListener(this);

        // In debug mode the field is enabled for typing, but updateActivateState disables it again
        // when a VCI is connected.
        if (HmPgMenuJniInterface.isDebug){
            serialNumberInput.setEnabled(true);
        }

        vciConnected = HmPgMenuJniInterface.isVCIConnected();
        updateActivateState();

        // The action string is turned into an explicit intent by DeviceUtils.createExplicitIntent
        // before binding; BIND_AUTO_CREATE creates the service if it isn't running.
        Intent gattServiceIntent = new Intent("com.ixteto.diagnose.service.vci_conect_check_service");
        bindService(DeviceUtils.createExplicitIntent(getApplicationContext(), gattServiceIntent),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // The binder is cast to the service's LocalBinder; a binder of another type throws
                // ClassCastException, which the catch below only prints.
                vciCheckService = ((VCIConnectCheckService.LocalBinder) iBinder).getService();
                if (vciCheckService != null) {
                    vciCheckService.addListener(vciStateListener);
                }
                // Listening starts only when Bluetooth is scanning and at least one bonded device
                // exists.
                if(BluetoothUtil.getInstance().isScanning() && BluetoothUtil.getInstance().getBondedDevices2().size() > 0) {
                    vciCheckService.startListening();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            vciCheckService.removeListener(vciStateListener);
            vciCheckService = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before unbinding, so the service stops calling back into this
        // destroyed activity.
        if (vciCheckService != null) {
            vciCheckService.removeListener(vciStateListener);
            vciCheckService = null;
        }
        unbindService(serviceConnection);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void activateWithResult(Context context) {
        // Manual path: credentials come from CacheUtils, the last argument is 10000, and
        // activationHandler gets the result. Nothing is sent if the builder returns null.
        HttpRequest submitRequest = ServerApi.getInstance().buildSerialLoginRequest(CacheUtils.getUserName(context),
                CacheUtils.getPassword(context), serialNumber, 10000);

        if (submitRequest != null) {
            ServerApi.getInstance().submitSerialNumber(context, submitRequest, activationHandler);
        }
    }

    private VCIConnectCheckService.ConnectStateListener vciStateListener = new VCIConnectCheckService.ConnectStateListener() {
        @Override
        public void onConnectStateChanged(boolean isConnected) {
            vciConnected = isConnected;
            // Enabling is posted to the button's message queue, and it happens only when the
            // button is disabled and the VCI has just connected.
            if(!activateButton.isEnabled() && vciConnected) {
                activateButton.post(new Runnable() {
                    @Override
                    public void run() {
                        activateButton.setEnabled(true);
                        activateButton.setBackgroundResource(R.drawable.signin_input);
                    }
                });
            }
            // On disconnect the button is disabled and greyed out at once.
            if(!isConnected) {
                activateButton.setEnabled(false);
                activateButton.setBackgroundResource(R.drawable.signin_not_input);
            }
        }
    };

    /**
     * Called once from initViews with the state read there; later changes arrive through
     * vciStateListener instead.
     */
    public void updateActivateState() {
        if(vciConnected) {
            // Filling the field fires afterTextChanged first, so activateSilently sends the
            // Bluetooth serial. If that serial is empty, the field and serialNumber keep their
            // earlier values.
            fillSerialFromBluetooth();
            serialNumberInput.setEnabled(false);
            activateSilently(this);
            activateButton.setEnabled(true);
            activateButton.setBackgroundResource(R.drawable.signin_input);
        } else {
            activateButton.setBackgroundResource(R.drawable.signin_not_input);
        }
    }

    private void fillSerialFromBluetooth() {
        String bluetoothDeviceName = VdtPublicJniInterface.getBluetoothDeviceSerial();
        if(!StringUtils.isEmpty(bluetoothDeviceName)) {
            serialNumberInput.setText(bluetoothDeviceName);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        serialNumber = serialNumberInput.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_activate_now:

                // 防止重复点击
                long current = System.currentTimeMillis();
                // Example: clicks at 1000 ms and 1500 ms give a diff of 500, which is under 900,
                // so the second click is dropped without updating the timestamp.
                long diff = current - lastActivateClickTime;
                if(diff < 900) {
                    break;
                } else {
                    lastActivateClickTime = current;
                }

                // Without a VCI the button is disabled and a tip is shown; the button comes back
                // when vciStateListener reports a connection.
                if(!vciConnected) {
                    activateButton.setEnabled(false);
                    Toast.makeText(this, R.string.vci_is_not_connect_tip2, Toast.LENGTH_SHORT).show();
                    break;
                }
                // An empty serial sends nothing and shows no message.
                if (!"".equals(serialNumber)) {
                    activateWithResult(this);
                }
                break;

            default:
                break;

        }

    }

    /**
     * Builds the same request as the manual path, but with 11000 as the last argument and a null
     * handler, so no reply updates the screen.
     */
    public void activateSilently(Context context) {
        HttpRequest submitRequest = ServerApi.getInstance().buildSerialLoginRequest(CacheUtils.getUserName(context),
                CacheUtils.getPassword(context), serialNumber, 11000);

        if (submitRequest != null) {
            ServerApi.getInstance().submitSerialNumber(context, submitRequest, (Handler) null);
        }
    }
}
