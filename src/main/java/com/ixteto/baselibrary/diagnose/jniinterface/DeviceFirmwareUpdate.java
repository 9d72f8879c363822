/*
 * Forwards firmware-update progress reported by native code to the app's message bus.
 * NativeCallAppReturnJSON resolves the controller and method names through
 * MenuIndexLoader.funcIndexes and dispatches to the progress handler. The handler posts a message
 * under MSG_NAME_DEVICE_UPDATE_PROGRESS and returns null to the caller.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import android.os.Message;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.utils.log.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFirmwareUpdate {
    public static final String TAG = DeviceFirmwareUpdate.class.getSimpleName();
    private static final int FUNCTION_ID_firmwareUpdateProgress = 0;
    /**
     * Listeners registered for MSG_NAME_DEVICE_UPDATE_PROGRESS receive this value in Message.what.
     */
    public static final int MSG_ID_DEVICE_UPDATE_PROGRESS = 256;
    public static final String MSG_NAME_DEVICE_UPDATE_PROGRESS = "MsgIdDeviceUpdateProgress";

    public static final int MSG_ID_DEVICE_DISMISS_TIP_DIALOG = 257;
    public static final String MSG_NAME_DEVICE_DISMISS_TIP_DIALOG = "MsgIdDeviceDismissTipDialog";




    public static String NativeCallAppReturnJSON(String ctlName, String methodName, String paramJson){
        Logger.log(TAG, "---uiCtl---"+ctlName+"---uiMethod="+methodName+"--pramJson="+paramJson );
        // An unknown controller, an unknown method or an unhandled ID all fall through to null.
        HashMap<String, Integer> funIds = MenuIndexLoader.funcIndexes.get(ctlName);
        if(funIds != null){
            Integer id = funIds.get(methodName);
            if(id != null) {
                switch (id) {
                    case FUNCTION_ID_firmwareUpdateProgress:
                        return firmwareUpdateProgress(paramJson);
                    default:
                        return null;
                }
            }else{
                Logger.log(TAG, ctlName + "----- not have method "+ methodName);
            }
        }
        return null;
    }

    /**
     * Reads the integer "progress" from the parameters, for example {"progress":42}. A missing or
     * non-numeric value throws JSONException, which is caught, so nothing is dispatched.
     */
    private static String firmwareUpdateProgress(String params){
        if(params != null){
            try {
                int progress = new JSONObject(params).getInt("progress");
                Message msg = new Message();
                msg.what = MSG_ID_DEVICE_UPDATE_PROGRESS;
                // The int is autoboxed, so receivers must cast msg.obj to Integer.
                msg.obj = progress;
                MsgBusManager.getInstance().dispatchToFilters(msg, MSG_NAME_DEVICE_UPDATE_PROGRESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return null;
    }
}
