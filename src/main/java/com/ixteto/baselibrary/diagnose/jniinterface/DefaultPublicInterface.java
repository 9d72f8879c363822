/*
 * Answers native calls that arrive as a controller name, a method name and a JSON parameter
 * string, and returns a JSON string or null. NativeCallAppReturnJSON resolves the two names to an
 * integer through MenuIndexLoader.funcIndexes and switches on it to one private handler. Handlers
 * that return a value wrap it in a one-key object whose key names the value's type, such as
 * {"Integer":3}. SetVehicleProtocol and GetVehicleProtocol share one SettingsStore entry.
 * SetVehiceVinBrandAreaToUI copies the decoded vehicle data into DTCJniInterface's vehicle info
 * and may start an online VIN decode through startOnlineVinDecord.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import android.os.Message;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.diagnose.AutoVINOpr;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.diagnose.usecase.VinParser;
import com.ixteto.baselibrary.utils.Md5Utils;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.log.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultPublicInterface {

    public static final String TAG = DefaultPublicInterface.class.getSimpleName();
    /**
     * Each ID must equal the integer that MenuIndexLoader.funcIndexes stores for the matching
     * method name, because the dispatch switch compares against these values.
     */
    private static final int FUNCTION_ID_isNetConnected         = 0;
    private static final int FUNCTION_ID_GetRpcServerAddress    = 1;
    private static final int FUNCTION_ID_GetRpcServerPort       = 2;
    private static final int FUNCTION_ID_SetDecordVINOnLineResult = 3;
    private static final int FUNCTION_ID_getRegistPassword = 4;
    private static final int FUNCTION_ID_getSerialNumber = 5;
    private static final int FUNCTION_ID_SetVehiceVinBrandAreaToUI = 6;
    private static final int FUNCTION_ID_ParseVinByAutoVin = 7;
    private static final int FUNCTION_ID_SetVehicleProtocol = 8;
    private static final int FUNCTION_ID_GetVehicleProtocol = 9;
    private static final int FUNCTION_ID_GetDecordVINOnLineResult = 10;



    /**
     * SettingsStore key written by SetVehicleProtocol and read by GetVehicleProtocol, so both
     * methods see the same stored value.
     */
    private static final String KEY_VEHICLE_PROTOCOL = "vehicle_protocol";
    private static final String KEY_ONLINE_RESULT = "onLine_result";


    public static String NativeCallAppReturnJSON(String ctlName, String methodName, String paramJson){
        // No index map for the controller means no method of this class is known to it, so the
        // call returns null.
        HashMap<String, Integer> funIds = MenuIndexLoader.funcIndexes.get(ctlName);
        if(funIds != null){
            Integer id = funIds.get(methodName);
            if(id != null) {
                switch (id) {
                    case FUNCTION_ID_isNetConnected:
                        return isNetConnected(paramJson);
                    case FUNCTION_ID_GetRpcServerAddress:
                        return GetRpcServerAddress(paramJson);
                    case FUNCTION_ID_GetRpcServerPort:
                        return GetRpcServerPort(paramJson);
                    case FUNCTION_ID_SetDecordVINOnLineResult:
                        return SetDecordVINOnLineResult(paramJson);
                    case FUNCTION_ID_getRegistPassword:
                        return getRegistPassword(paramJson);
                    case FUNCTION_ID_getSerialNumber:
                        return getSerialNumber(paramJson);
                    case FUNCTION_ID_SetVehiceVinBrandAreaToUI:
                        return SetVehiceVinBrandAreaToUI(paramJson);
                    case FUNCTION_ID_ParseVinByAutoVin:
                        return ParseVinByAutoVin(paramJson);
                    case FUNCTION_ID_SetVehicleProtocol:
                        return SetVehicleProtocol(paramJson);
                    case FUNCTION_ID_GetVehicleProtocol:
                        return GetVehicleProtocol(paramJson);
                    case FUNCTION_ID_GetDecordVINOnLineResult:
                        return GetDecordVINOnLineResult(paramJson);
                    // An ID that is mapped but has no case here also yields null, the same result
                    // as an unknown method.
                    default:
                        return null;
                }
            }else{
                Logger.log(TAG, ctlName + "----- not have method "+ methodName);
                return null;
            }
        }else{
            return null;
        }

    }

    /**
     * Returns the bare MD5 hex string, not a JSON wrapper, and only when vin, vehicleBrand and
     * vehicleArea are all non-empty. For example, vin "V", brand "B" and area "A" give the MD5 of
     * "VBA". Any missing or empty field, null input or unparsable JSON gives null.
     */
    private static String GetDecordVINOnLineResult(String param) {
        if(param != null){
            try {
                JSONObject json = new JSONObject(param);
                String vin = null, vehicleBrand = null, vehicleArea = null;
                String onlineDecord = null;
                if(json.has("vin"))
                    vin = json.getString("vin");
                if(json.has("vehicleBrand")) {
                    vehicleBrand = json.getString("vehicleBrand");
                }
                if(json.has("vehicleArea") ) {
                    vehicleArea = json.getString("vehicleArea");
                }
                if(!StringUtils.isEmpty(vin)
                        && !StringUtils.isEmpty(vehicleBrand)
                        && !StringUtils.isEmpty(vehicleArea) ){
                    // The order vin, brand, area determines the hash, so any producer that builds
                    // the same key elsewhere must concatenate in this order.
                    onlineDecord = vin + vehicleBrand + vehicleArea;

                    onlineDecord = Md5Utils.md5(onlineDecord);
                }
                return onlineDecord;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The param is ignored. The stored protocol is returned as {"Integer":n}, and null is returned
     * only if there is no SettingsStore instance.
     */
    private static String GetVehicleProtocol(String param) {
        SettingsStore instance = SettingsStore.getInstance();
        if(instance != null){
            int protocol = instance.getInt(KEY_VEHICLE_PROTOCOL);
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("Integer", protocol);
                return resultJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stores "protocol" only if the key is present. The method always returns null, so the caller
     * gets no confirmation that the value was stored.
     */
    private static String SetVehicleProtocol(String param) {
        if(param != null){
            try {
                JSONObject json = new JSONObject(param);
                if(json.has("protocol")) {
                    int protocol = json.getInt("protocol");
                    SettingsStore instance = SettingsStore.getInstance();
                    if(instance != null)
                        instance.putInt(KEY_VEHICLE_PROTOCOL, protocol);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Looks up the brand for "vinCode" locally through AutoVINOpr, reports the VIN and brand to
     * CarsInfJniInterface, and returns {"String":brand}. An empty or absent vinCode gives null.
     */
    private static String ParseVinByAutoVin(String param) {
        if(param != null){
            try {
                JSONObject json = new JSONObject(param);
                if(json.has("vinCode")) {
                    final String vinCode = json.getString("vinCode");
                    if(!StringUtils.isEmpty(vinCode)) {
                        Logger.log(TAG, "----------ParseVinByAutoVin--------vincode" );
                        String brand = AutoVINOpr.GetVehicleTypeOfVIN(vinCode);
                        CarsInfJniInterface.ReportAutoLibParseVinResult(vinCode, brand);
                        JSONObject resultJson = new JSONObject();
                        // putOpt skips a null value, so if no brand is found the result is "{}"
                        // instead of null.
                        resultJson.putOpt("String", brand);
                        return resultJson.toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fields missing from the JSON stay null and are still passed on. Brand, area and year update
     * the shared vehicle info only when present, and the brand also sets the vehicle mode.
     */
    private static String SetVehiceVinBrandAreaToUI(String param) {
        if(param != null){
            try {
                JSONObject json = new JSONObject(param);
                String vin = null, vehicleBrand = null, vehicleArea = null;
                if(json.has("vin"))
                    vin = json.getString("vin");
                if(json.has("vehicleBrand")) {
                    vehicleBrand = json.getString("vehicleBrand");
                    DTCJniInterface.getVehicleInfo().setCarBrand(vehicleBrand);
                    CarsInfJniInterface.setVehicleMode(vehicleBrand);
                }
                if(json.has("vehicleArea") ) {
                    vehicleArea = json.getString("vehicleArea");
                    DTCJniInterface.getVehicleInfo().setVehicleArea(vehicleArea);
                }
                if (json.has("year")){
                    String year = json.getString("year");
                    DTCJniInterface.getVehicleInfo().setCarYear(year);
                }
                // Reports to the UI before trying the online decode. startOnlineVinDecord may
                // report the same values a second time.
                CarsInfJniInterface.ReportVinCodeBrandAreaToUI(vin, vehicleBrand, vehicleArea);
                startOnlineVinDecord(vin, vehicleBrand, vehicleArea);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Does nothing unless the network is connected and vin, brand and area are all non-empty. When
     * those hold, the values are reported to the UI whether or not a decode is started.
     */
    public static void startOnlineVinDecord(String vin, String vehicleBrand, String vehicleArea){
        if(VdtPublicJniInterface.isNetConnected()){
            if(!StringUtils.isEmpty(vin)
                    && !StringUtils.isEmpty(vehicleBrand)
                    && !StringUtils.isEmpty(vehicleArea) ){
                // The online decode runs only for brands where IsVehicleNeedComm is false. It runs
                // VinParser asynchronously on TaskDispatcher with no callback, then posts message
                // 35 to the "MsgOnlineDecodeVinName" filters.
                if(!VdtPublicJniInterface.IsVehicleNeedComm(vehicleBrand)) {
                    VinParser.VinParseRequest vinParseRequest = new VinParser.VinParseRequest(vin, vehicleBrand, vehicleArea);
                    TaskDispatcher.getInstance().execute(new VinParser(), vinParseRequest, null);

                    Message msg = Message.obtain();
                    msg.what = 35;
                    MsgBusManager.getInstance().dispatchToFilters(msg, "MsgOnlineDecodeVinName");
                }
                CarsInfJniInterface.ReportVinCodeBrandAreaToUI(vin, vehicleBrand, vehicleArea);
            }
        }
    }
    private static String getSerialNumber(String param) {
        return null;
    }

    private static String getRegistPassword(String param) {
        return null;
    }

    /**
     * Extracts strResult, vin, vehicleBrand and vehicleArea, with absent keys left null, and hands
     * them to CarsInfJniInterface with a false flag. The method always returns null.
     */
    private static String  SetDecordVINOnLineResult(String param) {
        if(param != null){
            try {
                JSONObject json = new JSONObject(param);
                String vin = null, vehicleBrand = null, vehicleArea = null, strResult = null;
                if(json.has("strResult"))
                    strResult = json.getString("strResult");
                if(json.has("vin"))
                    vin = json.getString("vin");
                if(json.has("vehicleBrand")) {
                    vehicleBrand = json.getString("vehicleBrand");
                }
                if(json.has("vehicleArea") ) {
                    vehicleArea = json.getString("vehicleArea");
                }
                CarsInfJniInterface.SetDecordVINOnLineResult(vin, vehicleBrand, vehicleArea, strResult,false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;

    }


    /**
     * Requires "strSvrTag". The port for that tag is returned as {"Integer":port}, and null is
     * returned when the tag is absent or the JSON is invalid.
     */
    private static String GetRpcServerPort(String param) {
        if(param != null){
            try {
                JSONObject json = new JSONObject(param);
                if(json.has("strSvrTag")) {
                    final String strServerTag = json.getString("strSvrTag");
                    int port = VdtPublicJniInterface.GetRpcServerPort(strServerTag);
                    Logger.log(TAG,"--GetRpcServerPort---strServerTag="+strServerTag+"-port="+port );
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("Integer", port);
                    return resultJson.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same contract as GetRpcServerPort, but the address string is returned under the "String"
     * key.
     */
    private static String GetRpcServerAddress(String param) {
        if(param != null){
            try {
                JSONObject json = new JSONObject(param);
                if(json.has("strSvrTag")) {
                    final String strServerTag = json.getString("strSvrTag");
                    String address = VdtPublicJniInterface.GetRpcServerAddress(strServerTag);
                    Logger.log(TAG,"--GetRpcServerAddress---strServerTag="+strServerTag+"-address="+address );
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("String", address);
                    return resultJson.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The param is ignored and a JSON string is always returned. If put fails, the catch leaves
     * the object empty and "{}" is returned.
     */
    private static String isNetConnected(String param){
        boolean b = VdtPublicJniInterface.isNetConnected();
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("Boolean", b);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson.toString();
    }
}
