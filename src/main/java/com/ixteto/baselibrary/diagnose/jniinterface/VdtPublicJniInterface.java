/*
 * Bridges the app and the native diagnostic library in both directions. Native code calls the
 * static callbacks here for several jobs: converting text between Java strings and bytes in the
 * charset of the current app language, reading the RPC host and port from settings, and routing UI
 * requests. NativeCallAppReturnJSON maps the controller name through MenuIndexLoader.nameIndexes
 * to one page interface. The remaining public methods are thin wrappers over the native
 * declarations at the bottom, covering the VCI device, vehicle and path settings, VIN decoding and
 * stopping a scan. Charsets are cached per language in a static map.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.utils.StringUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class VdtPublicJniInterface {

    /**
     * Cache of Charset by language code, filled lazily by getCharset.
     */
    private static Map<String, Charset> charSetMap = new HashMap<String, Charset>();

    public static boolean isNetConnected() {
        return isNetConnectd;
    }

    /**
     * Public field read by isNetConnected; this class never writes it, so its value changes only
     * when other code assigns it.
     */
    public static boolean isNetConnectd = false;
    /**
     * 根据key获取ip和端口号
     * @param key
     * @return
     */
    public static String GetRpcServerAddress(String key) {
        // Returns the host part of the stored "host:port" setting, meaning everything before the
        // last colon: a stored "host:1234" gives "host". An empty string comes back when there is
        // no top client, when its activity is null, or when the setting is empty. The settings
        // default applies when the key is missing.
        String dialogCallback = "";
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
        if(presenter == null){
            Logger.log("BaseActivity", "----GetRpcServerAddress----curClient==null");
            return dialogCallback;
        }else{
            // Requires the top client's callback to be a DialogCallback; any other type throws
            // ClassCastException at this cast.
            MessageBoxPresenter.DialogCallback useCase = (MessageBoxPresenter.DialogCallback)presenter.getCallback();
            if(useCase.getActivity() == null){
                return dialogCallback;
            }
            dialogCallback = SettingsStore.getInstance().getString(key, "192.168.1.2:9700");
            if(StringUtils.isEmpty(dialogCallback)){
                dialogCallback = "";
            }else{
                return dialogCallback.substring(0, dialogCallback.lastIndexOf(":"));
            }
        }
        return dialogCallback;
    }

    /**
     * Returns the text after the first colon parsed as an int, so "host:1234" gives 1234. No top
     * client, no activity, an empty setting or an unparsable port each yield 0. With no colon,
     * indexOf returns -1, so the substring starts at 0 and the whole value is parsed.
     */
    public static int GetRpcServerPort( String key) {
        int dialogCallback = 0;
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
        if(presenter == null){
            Logger.log("BaseActivity", "----GetRpcServerAddress----curClient==null");
            return dialogCallback;
        }else{
            MessageBoxPresenter.DialogCallback useCase = (MessageBoxPresenter.DialogCallback)presenter.getCallback();
            if(useCase.getActivity() == null){
                return dialogCallback;
            }
            String callback = SettingsStore.getInstance().getString(key, "192.168.1.2:9700");
            if(!StringUtils.isEmpty(callback)){
                String port = callback.substring(callback.indexOf(":") + 1, callback.length());
                try {
                    dialogCallback =  Integer.valueOf(port);
                } catch (Exception e) {
                    dialogCallback = 0;
                    e.printStackTrace();
                }
            }
        }

        return dialogCallback;
    }

    /**
     * Performs no transfer and always returns false; all four arguments are ignored.
     */
    public static boolean RPCDownloadFiles(String[] srcFiles, String[] dstFiles, String ip, String port) {
        return false;
    }

    /*c++ 回调方法开始*/

    public static String AscToUnicode(byte[] byteString) {
        // Decodes native bytes with the charset for the current app language, for example gb2312
        // for CN. The array is cloned first, so decoding works on a private copy.
        byte[] byteArraySrc = byteString.clone();

        Charset charset = getCharset(LocaleSettings.getLanguage());

        String unicodeStr = "";
        unicodeStr = new String(byteArraySrc, charset);

        return unicodeStr;
    }

    /**
     * Reverses AscToUnicode with the same language charset. As String.getBytes(Charset) does,
     * characters the charset cannot represent become its replacement byte.
     */
    public static byte[] JStringToNativeByteArray(String str) {
        Charset charset = getCharset(LocaleSettings.getLanguage());
        byte[] asList_Ansi;
        asList_Ansi = str.getBytes(charset);
        return asList_Ansi;
    }

    /**
     * Top-level router for native UI calls. Empty controller or method names return null, and so
     * does a controller name missing from nameIndexes. A known name is handed unchanged to the
     * page interface for its index; for example, index 12 reaches UIGroupListJniInterface, which
     * then does its own method lookup. Indexes without a case, such as 10, go to
     * DefaultPublicInterface.
     */
    public static String NativeCallAppReturnJSON(String uiCtrl, String uiMethod, String paramJson) {
        String retJson = null;
        if(StringUtils.isEmpty(uiCtrl)||StringUtils.isEmpty(uiMethod)){
            return retJson;
        }
        Logger.log("BaseActivity", "--uiCtrl="+ uiCtrl+ "--uiMethod="+uiMethod+"--paramJson="+paramJson);
        Integer ctl = MenuIndexLoader.nameIndexes.get(uiCtrl);
        Logger.log("BaseActivity", "--uiCtrl="+ uiCtrl+ "--uiMethod="+uiMethod+"--paramJson="+paramJson+"---ctl="+ctl);
        if(ctl == null) return retJson;
        switch (ctl){
            case 0:
                retJson = CarsInfJniInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;
            case 1:
                retJson = DataStreamJniInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;
            case 2:
                retJson = DTCJniInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;
            case 3:
                retJson = EmissionJniInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;
            case 4:
                retJson = ExhaustGasCheckJniInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;
            case 5:
                retJson = FreezeFrameJniInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;
            case 6:
                retJson = HmPgMenuJniInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;
            case 7:
                retJson = MessageBoxJniInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;
            case 8:
                retJson = MILStatusCheckJniInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;
            case 9:
                retJson = DeviceFirmwareUpdate.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;

            case 11:
                retJson = SelectCarAndYearInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;

            case 12:
                retJson = UIGroupListJniInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;

            default:
                retJson = DefaultPublicInterface.NativeCallAppReturnJSON(uiCtrl, uiMethod, paramJson);
                break;
        }

        return retJson;
    }

    public static void AppCallNative(int iType, int iStyle, String paramJson){
        // The JSON string returned by native code is discarded; callers get nothing back.
        VdtPublicJniInterface.JniAppCallNativeReturnJson(iType, iStyle, paramJson);
    }

    /*c++ 回调方法结束*/

    /*vdi接口开始*/
    /**
     * @return BluetoothDeviceSerial(VCI的串号)
     */
    public static String getBluetoothDeviceSerial() {
        return JniGetVCISerial();
    }

    public static boolean openDevice() {
        return JniOpenDevice();
    }

    public static boolean closeDevice() {
        return JniCloseDevice();
    }

    public static String getDeviceVersion() {
        return JniGetDeviceVersion();
    }

    public static int startUpgrade(String fileName) {
        return JniStartUpgrade(fileName);
    }

    public static boolean isVciConnected() {
        return JniIsVCIConnected();
    }

    public static void setVciConnected(boolean bConneted) {
        JniSetVCIConnected(bConneted);
    }

    public static void setVciAutoConnected(boolean bConneted) {
        JniSetVCIAutoConnect(bConneted);
    }

    /*底盘号搜索*/
    public static native String JniStartDecordVINOnLine(String carType, String year, String vinValue) ;

    public static String startOnLineVinParseLib(String carType, String year, String vinValue) {
        return JniStartDecordVINOnLine(carType, year, vinValue);
    }

    public static void setOnLineParseVinVehicle(final String autoVinParseVehicle) {
        JniSetAutoVinParseVehicle(autoVinParseVehicle);
    }

    public static native void JniSetAutoVinParseVehicle(String autoVinParseVehicle) ;

    public static boolean IsVehicleNeedComm(String vehicleId) {
        return JniIsVehicleNeedComm(vehicleId);
    }

    public static void SetDecordVINOnLineResult(String decordVINOnLineResult) {
        // Combines the online decode result with the VIN, vehicle mode and area held in
        // CarsInfJniInterface, read at call time, and passes true as the last argument.
        CarsInfJniInterface.SetDecordVINOnLineResult(CarsInfJniInterface.getVinCode(), CarsInfJniInterface.getVehicleMode(), CarsInfJniInterface.getVehicleArea(), decordVINOnLineResult, true);
    }

    /*vdi接口结束*/

    /*读取电池电压开始*/
    public static double getEcuBatteryVoltage() {
        return JniGetEcuBatteryVoltage();
    }

    public static void setLogSwitch(boolean isOpen) {
        JniSetLogSwitch(isOpen);
    }
    /*读取电池电压结束*/

    public static void startDiagnoseLib(int gOption) {
        // Only forwards gOption to native SetOption; the int it returns is dropped.
        VdtPublicJniInterface.SetOption(gOption);
    }

    public static void stopDiagnoseLib(){
        // Uses the same guard as UIGroupListJniInterface.onEscClick: with an invalid session
        // nothing happens. Otherwise the native scan thread is told to stop before the blocking is
        // released.
        if(CheckSessionManager.getInstance().isSessionValid()){
            JniStopScanThread();
            CheckSessionManager.getInstance().releaseBlocking();
        }
    }

    public static void setDiagSoPath(String soPath) {
        JniSetDiagSoPath(soPath);
    }

    public static void setDiagnoseSysVersion(String mc_version) {
        JniSetDiagnoseSysVersion(mc_version);
    }

    public static String getVciVersion(){
        return JniGetVCIVersion();
    }

    public static String getVCIFirmwareVersion(){
        String version = JniGetVCIFirmwareVersion();
        // An empty result is shown as "--", whereas getVciVersion and getVCISoftwareVersion pass
        // the native string through unchanged.
        return StringUtils.isEmpty(version)?"--":version;
    }

    public static String getVCISoftwareVersion(){
        return JniGetVCISoftwareVersion();
    }

    /**
     * 设置当前要诊断的车的相关信息
     * @param selectedVehicle
     */
    public static void setCurVechicle(String selectedVehicle) {
        JniSetCurVehicle(selectedVehicle);
    }

    /**
     * 设置当前要诊断的车的文件夹
     * @param selectedVehicleFolder
     */
    public static void setCurVechicleFolder(String selectedVehicleFolder) {
        JniSetCurVehicleFolder(selectedVehicleFolder);
    }

    /**
     * 设置当前执行路径
     * @param workPath
     */
    public static void setCurExePath(String workPath) {
        JniSetCurExePath(workPath);
    }

    /**
     *当前工作目录
     * @param workPath
     */
    public static void setCurScanPath(String workPath) {
        JniSetCurScanPath(workPath);
      }

    /**
     * 当前选择的语言
     * @param iso639
     */
    public static void setCurLanguage(String iso639) {
        JniSetCurLanguage(iso639);
    }

    /**
     * 当前选择的单位
     * @param srUnit
     */
    public static void setCurUnitType(String srUnit) {
        JniSetCurUnitType(srUnit);
    }

    public static void SetDiagVinPath(String diagVinPath) {
        JniSetDiagVinPath(diagVinPath);
    }

    public static void SetVehicleAreaToDiagVin(int vehicleAreaId) {
        JniSetVehicleAreaToDiagVin(vehicleAreaId);
    }

    /**
     * Native methods are resolved from the loaded library when first called; one the library has
     * not provided throws UnsatisfiedLinkError at that point.
     */
    public static native int JniGetSignature();
    public static native int SetOption(int GOption);
    public static native boolean JniOpenDevice();
    public static native boolean JniCloseDevice();
    public static native String JniGetDeviceVersion();
    public static native int JniStartUpgrade(String fileName);
    public static native boolean JniIsVCIConnected();
    public static native void JniSetVCIConnected(boolean bConneted);
    public static native void JniSetVCIAutoConnect(boolean bConneted);
    public static native double JniGetEcuBatteryVoltage();

    public static native void JniStopDecordVINOnLine();

    public static native void JniSetLogSwitch(boolean isOpen);
    public static native void JniSetDiagSoPath(String soPath);
    /**
     * Returns a JSON string, which AppCallNative discards.
     */
    public static native String JniAppCallNativeReturnJson(int iType, int iStyle, String paramJson);

    public static native void JniSetDiagnoseSysVersion(String version);
    public static native String JniGetVCISerial() ;
    public static native String JniGetVCIVersion();
    public static native String JniGetVCIFirmwareVersion();
    public static native String JniGetVCISoftwareVersion();
    public static native void JniSetCurVehicle(String selectedVehicle);
    public static native void JniSetCurVehicleFolder(String selectedVehicleFolder);
    public static native void JniSetCurExePath(String workPath);
    public static native void JniSetCurScanPath(String workPath);
    public static native void JniSetCurLanguage(String iso639);
    public static native void JniSetCurUnitType(String srUnit);
    public static native void JniStopScanThread();
    public static native void JniSetDiagVinPath(String diagVinPath);
    public static native void JniSetVehicleAreaToDiagVin(int vehicleAreaId);
    public static native boolean JniIsVehicleNeedComm(String selectedVehicle);

    public static native void JniStartVCIFirmwareUpdate(String file);

    /**
     * Caches one Charset per language key, with the charset name resolved from
     * LocaleSettings.getLanguage() when the entry is first created. A language absent from
     * GetCodeNameFromLanguage yields an empty name, which Charset.forName rejects with
     * IllegalCharsetNameException. In that case nothing is cached and the calling conversion
     * fails.
     */
    private static Charset getCharset(String language) {

        if (!charSetMap.containsKey(language)){
            charSetMap.put(language, Charset.forName(GetCodeNameFromLanguage(LocaleSettings.getLanguage())));
        }

        return charSetMap.get(language);
    }

    /**
     * Matches the code case-insensitively, so "jp" and "JP" both give shift-jis. Most Western
     * European codes share iso-8859-1, PL uses iso-8859-2 and RU uses windows-1251. Null, empty or
     * unlisted codes return an empty string.
     */
    private static String GetCodeNameFromLanguage(String language) {
        String msg = "";

        if (language == null || language.isEmpty()) {
            return msg;
        }
        if (language.equalsIgnoreCase("CN")) {
            msg = "gb2312";
        }
        else if (language.equalsIgnoreCase("DE")) {
            msg = "iso-8859-1";
        }
        else if (language.equalsIgnoreCase("EN")) {
            msg = "iso-8859-1";
        }
        else if (language.equalsIgnoreCase("ES")) {
            msg = "iso-8859-1";
        }
        else if (language.equalsIgnoreCase("FR")) {
            msg = "iso-8859-1";
        }
        else if (language.equalsIgnoreCase("HK")) {
            msg = "big5";
        }
        else if (language.equalsIgnoreCase("IT")) {
            msg = "iso-8859-1";
        }
        else if (language.equalsIgnoreCase("JP")) {
            msg = "shift-jis";
        }
        else if (language.equalsIgnoreCase("KR")) {
            msg = "ks_c_5601-1987";
        }
        else if (language.equalsIgnoreCase("NL")) {
            msg = "iso-8859-1";
        }
        else if (language.equalsIgnoreCase("PL")) {
            msg = "iso-8859-2";
        }
        else if (language.equalsIgnoreCase("PT")) {
            msg = "iso-8859-1";
        }
        else if (language.equalsIgnoreCase("RU")) {
            msg = "windows-1251";
        }
        else if (language.equalsIgnoreCase("SE")) {
            msg = "iso-8859-1";
        }

        return msg;
    }

}
