package com.ixteto.mobvdt.diagnose.report;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads or writes the connected VCI's Bluetooth name, "product-serial". Reading asks the diagnosis
 * library for the name; writing hands it a new serial of 1 to 7 digits, which replaces the part
 * after the product. Success arrives through onEvent with the name, failure (no VCI, a bad serial,
 * the library refusing) through onNotify(null).
 */
public class BluetoothNameTask extends Presenter<BluetoothNameTask.Params, BluetoothNameTask.Result> {

    /** The device controller's index (DeviceFirmwareUpdate in baselibrary_ui_control_name). */
    private static final int DEVICE_CONTROLLER = 9;
    /** Its call that writes the serial: {"serial":"1234567"} in, {"name":"product-1234567"} out. */
    private static final int WRITE_SERIAL = 1;
    private static final int MAX_SERIAL_DIGITS = 7;

    public static class Params implements Request {
        String serial;
        boolean read = true;

        public Params(String serial, boolean read) {
            this.serial = serial;
            this.read = read;
        }
    }

    public static class Result implements Response {
        String name;

        Result(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    protected void handleRequest(Params params) {
        String name = params.read ? VdtPublicJniInterface.getBluetoothDeviceSerial() : writeSerial(params.serial);
        if (StringUtils.isEmpty(name)) {
            getCallback().onNotify(null);
        } else {
            getCallback().onEvent(new Result(name));
        }
    }

    /** The adapter's new name, or null when the serial is not 1-7 digits or was not written. */
    private String writeSerial(String serial) {
        if (serial == null || !serial.matches("[0-9]{1," + MAX_SERIAL_DIGITS + "}")) {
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
