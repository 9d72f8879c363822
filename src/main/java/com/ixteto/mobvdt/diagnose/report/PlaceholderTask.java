package com.ixteto.mobvdt.diagnose.report;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads (enabled) or writes (key: a serial of 1 to 7 digits) the connected VCI's Bluetooth name,
 * "product-serial". Success arrives through onEvent with the name, failure (no VCI, a bad serial,
 * the library refusing) through onNotify(null).
 */
public class PlaceholderTask extends Presenter<PlaceholderTask.PlaceholderParams, PlaceholderTask.PlaceholderResult> {

    /** The device controller's index (DeviceFirmwareUpdate in baselibrary_ui_control_name). */
    private static final int DEVICE_CONTROLLER = 9;
    /** Its call that writes the serial: {"serial":"1234567"} in, {"name":"product-1234567"} out. */
    private static final int WRITE_SERIAL = 1;

    public static class PlaceholderParams implements Request {
        String key;
        boolean enabled = true;

        public PlaceholderParams(String paramKey, boolean paramEnabled) {
            key = paramKey;
            enabled = paramEnabled;
        }
    }

    public static class PlaceholderResult implements Response {
        String name;

        PlaceholderResult(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }


    @Override
    protected void handleRequest(PlaceholderParams params) {
        String name = params.enabled ? VdtPublicJniInterface.getBluetoothDeviceSerial() : writeSerial(params.key);
        if (StringUtils.isEmpty(name)) {
            getCallback().onNotify(null);
        } else {
            getCallback().onEvent(new PlaceholderResult(name));
        }
    }

    /** The adapter's new name, or null when the serial is not 1-7 digits or was not written. */
    private String writeSerial(String serial) {
        if (serial == null || !serial.matches("[0-9]{1,7}")) {
            return null;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("serial", serial);
            String reply = VdtPublicJniInterface.JniAppCallNativeReturnJson(DEVICE_CONTROLLER, WRITE_SERIAL, request.toString());
            return reply == null ? null : new JSONObject(reply).optString("name", null);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


}
