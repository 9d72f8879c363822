/*
 * Static bridge between the native diagnostic engine and the vehicle information screen. Native
 * code calls NativeCallAppReturnJSON, which looks up the module and function name in
 * MenuIndexLoader.funcIndexes and sends the index to handlers such as Show, AddRow and ModifyRow.
 * Native report methods keep the VIN, brand, year, mode, area and decoded rows in static fields
 * that the UI reads through getters. Show opens or resets the screen through MsgBusManager and
 * usually blocks the native thread through CheckSessionManager until a UI action calls into native
 * code and releases it. Init only raises a flag, and the next AddRow uses that flag to clear the
 * old rows.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import android.content.Intent;
import android.os.Message;
import android.util.SparseArray;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.MenuItem;
import com.ixteto.baselibrary.data.bean.VehicleInfo;
import com.ixteto.baselibrary.data.bean.VinDecodeResult;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.diagnose.datastream.DiagnoseMenu;
import com.ixteto.baselibrary.utils.KeyValueCache;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.perf.PerfTimer;
import com.ixteto.baselibrary.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选车年款界面
 */
public class CarsInfJniInterface {
    /****************************常量定义***********************************/
    private static final String TAG = CarsInfJniInterface.class.getSimpleName();

    /**
     * Message id sent to bus filters under the name below after an online VIN decode has been
     * stored.
     */
    public final static int MSG_ONLINE_DECODE_VIN_RESULT = 256;
    public final static String MSG_ONLINE_DECODE_VIN_RESULT_NAME = "MsgOnLineDecodeVinResult";

    /**
     * These ids must equal the indexes that MenuIndexLoader.funcIndexes holds for each function
     * name, because NativeCallAppReturnJSON switches on the looked-up index.
     */
    private static final int FUNCTION_ID_INIT = 0;//调用Init函数内部使用的方法ID
    private static final int FUNCTION_ID_UNINIT = 1;//调用Uninit函数内部使用的方法ID
    private static final int FUNCTION_ID_SHOW = 2;//调用此函数：选车年款
    private static final int FUNCTION_ID_ADD_ROW = 3;//车辆信息添加
    private static final int FUNCTION_ID_ModifyRow = 4;
    private static final int FUNCTION_ID_EnableMenu = 5;//车辆信息菜单是否可用
    private static final int FUNCTION_ID_SetTitle = 6;//车辆选型信息标题
    private static final int FUNCTION_ID_SetVinCode = 7;//设置VIN码
    private static final int FUNCTION_ID_EnableEnhance = 8;//是否支持增强车款

    /*事件ID*/
    public static final int EVENT_ID_JUMP_TO_SELECT_CAR_YEARS_ACTIVITY = 0;//选车车款页面
    /**
     * Name under which the vehicle info presenter is registered on the message bus; Show, Uninit
     * and SetDecordVINOnLineResult look the client up by this value.
     */
    public static final String CLIENT_NAME = "com.ixteto.mobvdt.diagnose.presenter.CarsInfActivityPresenter";

    public final static String ENTER_FROM_KEY = "enter_from_key";
    public final static int ENTER_FROM_HOME = 0;
    public final static int ENTER_FROM_DTC = 1;

    /**
     * Keys run from 0 upward without gaps: key 0 holds a "--" placeholder and each group is put at
     * key size(). listDecodeResult flattens the groups and their child rows in display order, and
     * ModifyRow indexes into that list.
     */
    private static SparseArray<VinDecodeResult> vinDecodeResultMap; //车辆信息按树方式存储 (树枝，如：车辆作业选项)
    private static List<VinDecodeResult> listDecodeResult;//车辆信息方便界面展示

    private static String carBrand;//汽车品牌
    private static String carYear;//汽车年款
    private static boolean isSuportEnhance = true;//是否支持增强车款
    private static String vinCode; //车辆信息vin码
    /**
     * Set by Init and cleared by the next AddRow, which wipes the previous rows before it adds the
     * new one.
     */
    private static boolean isInit = false;//是否是初始状态

    /**
     * Raw decode text as reported, possibly several candidates separated by '|'.
     */
    private static String autoVinResult = null; //车辆信息解析结果

    private static String vehicleMode = null; /*<车辆信息，大众类型>*/
    /**
     * Reset to false by ReportVinCodeBrandAreaToUI whenever a different VIN arrives.
     */
    private static boolean isSelectCar = false; /*选车信息界面是否调用完成*/
    private static String vehicleArea = null; //车辆信息，平行进口车地区
    private static boolean parseManyCars = false; /*VIN码解析是否有多个车辆信息*/

    public static void setIsSelectCar(boolean selectCar) {
        isSelectCar = selectCar;
    }

    public static boolean isSelectCar() {
        return isSelectCar;
    }

    public static String getVehicleArea() {
        return vehicleArea;
    }

    /**
     * Clears nothing right away; the stale rows survive until the first AddRow after this call.
     */
    public static void Init() {
        Logger.debug(TAG, "----------Init--------");
        isInit = true;
    }

    /**
     * Also drops the presenter client from the bus when it is registered; with no client, only the
     * flag changes.
     */
    public static void Uninit() {
        Logger.debug(TAG, "----------Uninit--------");
        isInit = false;
        MessageBoxPresenter client = MsgBusManager.getInstance()
                .getClient("com.ixteto.mobvdt.diagnose.presenter.CarsInfActivityPresenter");
        if (client != null) {
            MsgBusManager.getInstance()
                    .unregisterClient(true, client);
        }
    }

    /**
     * Returns the description of the first home page menu item with id 6, or null when there is no
     * menu list or no such item.
     */
    public static String getStrTitleName() {
        String titleName = null;

        List<MenuItem> menuItems = HmPgMenuJniInterface.getMenuItems();
        if (menuItems != null) {
            for (MenuItem item : menuItems) {
                if (item.getMenuId() == 6) {
                    titleName = item.getStrDescription();
                    break;
                }
            }
        }

        return titleName;
    }

    /**
     * @param idata idata=-2 车辆增强界面，不告知VCI
     */
    public static void Show(int idata) {
        // The timer is stopped around posting the intent, so the time spent launching the screen
        // is left out of the measurement.
        PerfTimer.start();
        Intent intent;
        MessageBoxPresenter client = MsgBusManager.getInstance()
                .getClient(CLIENT_NAME);
        MessageBoxPresenter topClient;
        // With no presenter registered, the screen is launched through the top client's callback;
        // with no top client either, the method returns early and never blocks.
        if (client == null) {
            //   1. cur top client
            topClient = MsgBusManager.getInstance()
                    .getTopClient();
            if (topClient == null) {
                PerfTimer.stop();
                Logger.debug(TAG, " Show Error: getCurUseCaseForJni() return NULL!!!");
                return;
            }

            // 2. make new client
            PerfTimer.stop();
            intent = new Intent("com.ixteto.mob_vdt.diagnose.CarsInfActivity");
            intent.putExtra(ENTER_FROM_KEY, ENTER_FROM_HOME);
            MsgBusManager.getInstance()
                    .postIntentMessage(intent, topClient.getCallback());

            PerfTimer.start();
        } else {
            MsgBusManager.getInstance()
                    .unregisterClient(false, client);
        }

        if (client == null) {
            MessageBoxPresenter c = MsgBusManager.getInstance()
                    .getClient("com.ixteto.mobvdt.diagnose.presenter.CarsInfActivityPresenter");
            MsgBusManager.getInstance()
                    .postCommandMessage(c.getCallback());
        } else {
            // add this client to top
            MsgBusManager.getInstance()
                    .postResetMessage(client.getCallback());
        }
        PerfTimer.stop();
        Logger.debug(TAG, "----------Show--------idata=" + idata);
        // Any value other than -2 blocks this thread until a UI action calls releaseBlocking; -2
        // returns at once, as for the enhanced vehicle screen.
        if (idata != -2) {
            Logger.debug(TAG, "-------111---Show--idata------=" + idata);
            CheckSessionManager.getInstance()
                    .block();

            Logger.debug(TAG, "-------222---Show--idata------=" + idata);
        }
        Logger.debug(TAG, "----------Show--end------");
    }

    /**
     * @param vinCode      VIN码
     * @param vehicleMode  类型，大众
     * @param vehicleArea: 地区，欧洲
     */
    public static void ReportVinCodeBrandAreaToUI(String vinCode, String vehicleMode, String vehicleArea) {
        // Mode and area are always overwritten. The stored rows are cleared only when the VIN
        // differs from the stored one: with "A" stored, a second report of "A" keeps the rows,
        // while a report of "B" clears them and resets isSelectCar.
        Logger.debug(TAG, "----------ReportVinCodeToUI--------vincode=" + (vinCode == null ? "null" : vinCode));

        CarsInfJniInterface.vehicleMode = vehicleMode;
        CarsInfJniInterface.vehicleArea = vehicleArea;
        if (CarsInfJniInterface.vinCode == null || !CarsInfJniInterface.vinCode.equals(vinCode)) {
            CarsInfJniInterface.vinCode = vinCode;
            DTCJniInterface.getVehicleInfo()
                           .setVciCode(CarsInfJniInterface.vinCode);
            if (vinDecodeResultMap != null) {
                vinDecodeResultMap.clear();
            }
            if (listDecodeResult != null) {
                listDecodeResult.clear();
            }

            isSelectCar = false;
        }
    }

    /**
     * @param vinCode      VIN码
     * @param autoVinError 鉴定辅助系统解析的VIN结果 （如果是有多个结果，以|分隔，如：大众/S3|大众/新领驭型号）
     */

    public static void ReportAutoLibParseVinResult(String vinCode, String autoVinError) {
        /*1.保存VIN码
         * 2.保存VIN解析结果*/
        CarsInfJniInterface.vinCode = vinCode;
        CarsInfJniInterface.autoVinResult = autoVinError;

        String[] vinList = null;
        VehicleInfo vehicleInfo = DTCJniInterface.getVehicleInfo();
        if (vehicleInfo == null) {
            vehicleInfo = new VehicleInfo();
        }

        vehicleInfo.setVciCode(CarsInfJniInterface.vinCode);
        if (autoVinError != null) {
            if (!autoVinError.contains("|")) {
                String[] vinArray = autoVinError.split("/");
            } else {
                vinList = autoVinError.split("\\|");
                if (vinList != null && vinList.length > 0) {
                    String vin = vinList[0];
                    String[] vinArray = vin.split("/");
                }
            }

        }
        vehicleInfo.setLanguage(LocaleSettings.getLanguage());

        //解析车辆信息，多个车辆类型
        if (vinList != null && vinList.length > 1) {
            parseManyCars = true;
        } else {
            parseManyCars = false;
        }

    }

    /**
     * @param vinCode VIN码
     * @param bResult 是否解析成功
     */
    public static void ReportAutoLibGetVinResult(String vinCode, boolean bResult) {
        // Only the VIN is stored; bResult does not change any state.
        CarsInfJniInterface.vinCode = vinCode;
    }

    /**
     * @param bAble 是否支持增强
     */
    public static void SetSuportEnhanceAble(boolean bAble) {
        Logger.debug(TAG, "----------SetSuportEnhanceAble--------bAble=" + bAble);
        isSuportEnhance = bAble;
    }

    /**
     * Does nothing when result is empty. Otherwise result is read as alternating keys and values
     * split on '&': "strMake&A&strYear&2016" sets the brand to A and the year to 2016. A key with
     * no value after it ends the loop, and empty values leave the vehicle fields unchanged.
     */
    public static void SetDecordVINOnLineResult(String softVer, String manufacturer, String serviceType, String result, boolean hasMoreYear) {
        JSONObject jsonObject = null;
        if (!StringUtils.isEmpty(result)) {
            if (HmPgMenuJniInterface.isDebug) {
                VehicleInfo vehicleInfo = DTCJniInterface.getVehicleInfo();
                if (vehicleInfo == null) {
                    vehicleInfo = new VehicleInfo();
                }

                vehicleInfo.setVciCode("WDBNG75J26A475792");
                vehicleInfo.setCarMode("大众");
                vehicleInfo.setCarBrand("奥迪");
                vehicleInfo.setCarYear("2016(G)");
                vehicleInfo.setLanguage(LocaleSettings.getLanguage());
                DTCJniInterface.setVehicleInfo(vehicleInfo);

            } else {
                // result 为 key&value&key&value... 形式
                String[] resultList = result.split("&");
                int i = 0;
                String key, value;
                JSONObject jsonData = null;
                try {
                    // The loop advances i once inside the body and once in the header, so each
                    // pass consumes one key and one value.
                    for (i = 0; i < resultList.length; i++) {
                        key = resultList[i];
                        if (++i >= resultList.length) {
                            break;
                        }
                        value = resultList[i];
                        VehicleInfo vehicleInfo = DTCJniInterface.getVehicleInfo();

                        if ("strMake".equals(key)) {
                            if (!StringUtils.isEmpty(value)) {
                                vehicleInfo.setCarBrand(value);
                                carBrand = value;
                            }
                        } else if ("strModel".equals(key)) {
                            if (!StringUtils.isEmpty(value)) {
                                vehicleInfo.setCarMode(value);
                            }
                        } else if ("strYear".equals(key)) {
                            if (!StringUtils.isEmpty(value)) {
                                vehicleInfo.setCarYear(value);
                                carYear = value;
                            }
                        }
                        // When more years exist, every pair with a non-empty key and value is also
                        // gathered into {"type":"map","data":{...}}; a JSONException stops the
                        // parsing, but whatever was gathered up to that point is still cached.
                        if (hasMoreYear) {
                            if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                                if (jsonObject == null) {
                                    jsonObject = new JSONObject();
                                    jsonObject.put("type", "map");
                                    jsonData = new JSONObject();
                                    jsonObject.put("data", jsonData);
                                }
                                jsonData.put(key, value);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Caching needs the gathered JSON and non-empty softVer, manufacturer and
                // serviceType; the key joins them with the current language.
                if (jsonObject != null && !StringUtils.isEmpty(softVer) && !StringUtils.isEmpty(manufacturer) && !StringUtils.isEmpty(serviceType)) {
                    String mapKey = softVer + manufacturer + serviceType + LocaleSettings.getLanguage();
                    KeyValueCache.getInstance()
                     .put(mapKey, jsonObject.toString());
                }

                MessageBoxPresenter client = MsgBusManager.getInstance()
                        .getClient("com.ixteto.mobvdt.diagnose.presenter.CarsInfActivityPresenter");
                // The result message is dispatched only while the vehicle info presenter is
                // registered.
                if (client != null) {
                    Message msg = new Message();
                    msg.what = MSG_ONLINE_DECODE_VIN_RESULT;
                    MsgBusManager.getInstance()
                     .dispatchToFilters(msg, MSG_ONLINE_DECODE_VIN_RESULT_NAME);
                }
                Logger.debug(TAG, "---VINOnLineResult=" + result);
            }
        }
    }

    /**
     * Looks the cache up by VIN, mode, area and language joined together, and returns null when
     * any of the first three is empty.
     */
    public static String getOnLineResult() {
        if (!StringUtils.isEmpty(vinCode) && !StringUtils.isEmpty(vehicleMode) && !StringUtils.isEmpty(vehicleArea)) {
            String mapKey = vinCode + vehicleMode + vehicleArea + LocaleSettings.getLanguage();
            return KeyValueCache.getInstance()
                    .get(mapKey);
        } else {
            return null;
        }

    }

    public static boolean isParseManyCars() {
        return parseManyCars;
    }

    public static void setParseManyCars(boolean parseManyCars) {
        CarsInfJniInterface.parseManyCars = parseManyCars;
    }

    public static String getVehicleMode() {
        return vehicleMode;
    }

    public static void setVehicleMode(String vehicleMode) {
        CarsInfJniInterface.vehicleMode = vehicleMode;
    }

    public static boolean isSuportEnhance() {
        return isSuportEnhance;
    }

    /**
     * Acts only while the session is valid: the native escape call runs before releaseBlocking, so
     * the thread held in Show resumes after native code has seen the escape.
     */
    public static void onEscClick() {
        if (CheckSessionManager.getInstance()
               .isSessionValid()) {
            JniEscClick();
            Logger.debug(TAG, "----------onEscClick--------");
            if (HmPgMenuJniInterface.isDebug) {
                DiagnoseMenu.setCarInfoEvent(-1);
            }
            CheckSessionManager.getInstance()
               .releaseBlocking();
        }

    }

    /**
     * A null VIN is ignored, and native code is not called.
     */
    public static void onSetVinCode(String vinCode) {
        if (null != vinCode) {
            JniSetVinCode(vinCode);
            Logger.debug(TAG, "----------onSetVinCode--------vinCode=" + vinCode);
        }
    }

    public static void onSetCarBrandAndYear(String brandName, String year) {

        carYear = year;
        carBrand = brandName;
        JniSetCarBrandAndYear(brandName, year);
        Logger.debug(TAG, "----------onSetCarBrandAndYear--------");
    }

    /**
     * In debug mode the stored VIN is first replaced with the VIN from the DTC vehicle info, or
     * null if there is none.
     */
    public static String getVinCode() {
        if (HmPgMenuJniInterface.isDebug) {
            vinCode = DTCJniInterface.getVehicleInfo() == null ? null : DTCJniInterface.getVehicleInfo()
                                                                                       .getVciCode();
        }
        return vinCode;
    }

    public static String getAutoVinResult() {
        return autoVinResult;
    }

    /**
     * Always re-reads the brand from the DTC vehicle info and overwrites the stored field, so a
     * brand stored by a setter is lost here; null or empty becomes "--".
     */
    public static String getCarBrand() {
        carBrand = DTCJniInterface.getVehicleInfo() == null ? null : DTCJniInterface.getVehicleInfo()
                                                                                    .getCarBrand();
        carBrand = StringUtils.isEmpty(carBrand) ? "--" : carBrand;
        return carBrand;
    }

    /**
     * Same as getCarBrand for the year: it is re-read from the vehicle info, and null or empty
     * becomes "--".
     */
    public static String getCarYear() {
        carYear = DTCJniInterface.getVehicleInfo() == null ? null : DTCJniInterface.getVehicleInfo()
                                                                                   .getCarYear();
        carYear = StringUtils.isEmpty(carYear) ? "--" : carYear;
        return carYear;
    }

    /**
     * Two-level lookup: module name, then function name, then index. An unknown module or function
     * returns null, and every handler below returns null too, so native code receives null on
     * every path.
     */
    public static String NativeCallAppReturnJSON(String moduleName, String funcName, String dataJson) {
        HashMap<String, Integer> funAndFunIndex = MenuIndexLoader.funcIndexes.get(moduleName);
        if (null == funAndFunIndex) {
            return null;
        }

        Integer functionIndex = funAndFunIndex.get(funcName);
        if (functionIndex == null) {
            Logger.debug(TAG, moduleName + "----- not have method " + funcName);
            return null;
        }

        switch (functionIndex) {
            case FUNCTION_ID_INIT:
                return Init(dataJson);
            case FUNCTION_ID_UNINIT:
                return Uninit(dataJson);
            case FUNCTION_ID_SHOW:
                return Show(dataJson);
            case FUNCTION_ID_ADD_ROW:
                return AddRow(dataJson);
            case FUNCTION_ID_ModifyRow:
                return ModifyRow(dataJson);
            case FUNCTION_ID_EnableMenu:
                return EnableMenu(dataJson);
            case FUNCTION_ID_SetTitle:
                return SetTitle(dataJson);
            case FUNCTION_ID_SetVinCode:
                return SetVinCode(dataJson);
            case FUNCTION_ID_EnableEnhance:
                return EnableEnhance(dataJson);
            default:
                return null;
        }

    }

    public static String Init(String param) {
        Init();

        return null;
    }

    public static String Uninit(String param) {
        Uninit();

        return null;
    }

    /**
     * iData defaults to 0 when param is null, is not valid JSON or has no "iData" key, so these
     * cases still block; {"iData":-2} does not block.
     */
    public static String Show(String param) {
        int iData = 0;
        if (param == null) {
            Show(iData);
        } else {
            JSONObject paramJson = null;
            try {
                paramJson = new JSONObject(param);
                if (paramJson.has("iData")) {
                    iData = paramJson.getInt("iData");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Show(iData);
        }
        return null;
    }

    public static String EnableEnhance(String param) {
        return null;
    }

    public static String SetVinCode(String param) {
        return null;
    }

    /**
     * A null param returns at once; a missing "strTitle" key throws a JSONException, which is
     * printed.
     */
    public static String SetTitle(String param) {
        if (param != null) {
            JSONObject paramJson = null;
            try {
                paramJson = new JSONObject(param);
                String strTitle = paramJson.getString("strTitle");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reads all five flags in order; the first missing key throws, and the exception is printed.
     */
    public static String EnableMenu(String param) {
        if (param != null) {
            JSONObject paramJson = null;
            try {
                paramJson = new JSONObject(param);
                boolean bEnableMenu = paramJson.getBoolean("bEnableMenu");
                boolean bEnableMenuBtnOk = paramJson.getBoolean("bEnableMenuBtnOk");
                boolean bEnableMenuBtnClear = paramJson.getBoolean("bEnableMenuBtnClear");
                boolean bEnableMenuBtnSave = paramJson.getBoolean("bEnableMenuBtnSave");
                boolean bEnableMenuBtnPrint = paramJson.getBoolean("bEnableMenuBtnPrint");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Row indexes count only the entries of the flattened list, so the "--" placeholder at map key
     * 0 is not a row. Column 0 replaces the key, column 1 the value, and any other column or an
     * out-of-range row changes nothing.
     */
    public static String ModifyRow(String param) {
        if (param != null) {
            JSONObject paramJson = null;
            try {
                paramJson = new JSONObject(param);
                int nRow = paramJson.getInt("nRowIndex");
                int nColumn = paramJson.getInt("nColIndex");

                String strText = paramJson.getString("strText");

                //修改车辆信息
                VinDecodeResult vinDecodeResult;
                if (nRow >= 0 && nRow < listDecodeResult.size()) {
                    vinDecodeResult = listDecodeResult.get(nRow);
                    if (vinDecodeResult != null) {
                        if (nColumn == 0) {
                            vinDecodeResult.setKey(strText);
                        } else if (nColumn == 1) {
                            vinDecodeResult.setValue(strText);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds the two-level tree from rows in the order they arrive. After Init, a group "Engine"
     * goes to key 1 and the list becomes [Engine]; an item "1.8T" then joins the children of key 1
     * and is appended to the list after it.
     */
    public static String AddRow(String param) {
        if (param != null) {
            JSONObject paramJson = null;
            try {
                paramJson = new JSONObject(param);
                int nRow = paramJson.getInt("nRow");
                String str = paramJson.getString("strText");
                boolean bGroup = paramJson.getBoolean("bGroup");

                VinDecodeResult vinDecodeResult;
                // On first use, the map is created with the "--" placeholder at key 0, so the
                // size() key arithmetic below starts at 1.
                if (vinDecodeResultMap == null) { //创建车辆信息区域
                    vinDecodeResultMap = new SparseArray<VinDecodeResult>();
                    vinDecodeResult = new VinDecodeResult("--", null, null);//置无效车辆信息
                    vinDecodeResultMap.put(0, vinDecodeResult);
                }
                if (listDecodeResult == null) {
                    listDecodeResult = new ArrayList<VinDecodeResult>();
                }

                // Runs only on the first AddRow after Init; it puts the placeholder back so that
                // keys restart at 1.
                if (isInit) {
                    vinDecodeResultMap.clear();
                    listDecodeResult.clear();
                    vinDecodeResult = new VinDecodeResult("--", null, null);//置无效车辆信息
                    vinDecodeResultMap.put(0, vinDecodeResult);
                    isInit = false;
                }

                if (bGroup)//主分组
                {
                    vinDecodeResult = new VinDecodeResult(str, null, null);
                    vinDecodeResultMap.put(vinDecodeResultMap.size(), vinDecodeResult);
                    listDecodeResult.add(vinDecodeResult);
                } else //组值信息
                {
                    // A child row attaches to the group with the highest key; before any group
                    // exists, that is the placeholder at key 0.
                    vinDecodeResult = vinDecodeResultMap.get(vinDecodeResultMap.size() - 1);
                    if (vinDecodeResult != null) {
                        vinDecodeResult.addVinDecodeItemInf(str, "", null);
                        List listItem = vinDecodeResult.getChildInfMap();
                        // Only the child just added is appended to the flat list, keeping the list
                        // in the same order as the rows arrived.
                        if (listItem != null && listItem.size() > 0) {
                            ((List) listDecodeResult).add(listItem.get(listItem.size() - 1));
                        }
                    } else { //有下级树枝，没有上级,则整体分级显示
                        vinDecodeResult = new VinDecodeResult(str, null, null);
                        vinDecodeResultMap.put(vinDecodeResultMap.size(), vinDecodeResult);
                        listDecodeResult.add(vinDecodeResult);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static SparseArray<VinDecodeResult> getVinDecodeResult() {
        return vinDecodeResultMap;
    }

    /**
     * 跳转到选车车款界面
     */
    public static void jumpToSelectCarAndYear() {
        // Outside a valid session nothing is sent and nothing is released. Otherwise the event
        // JSON goes to native code first and the blocked Show thread is released afterwards.
        if (CheckSessionManager.getInstance()
               .isSessionValid()) {
            JSONObject eventJson = new JSONObject();
            try {
                eventJson.putOpt("Integer", 0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            VdtPublicJniInterface.AppCallNative(0, 4, eventJson.toString());
            CheckSessionManager.getInstance()
               .releaseBlocking();
        }

    }

    /** @category 通知h873车辆选型框显示 */
    public static void showSelectVehicleDialog() {
        // Same guard and order as jumpToSelectCarAndYear: the native request runs first, then the
        // blocked thread is released.
        if (CheckSessionManager.getInstance()
               .isSessionValid()) {
            JniShowSelectVehicleDialog();
            CheckSessionManager.getInstance()
               .releaseBlocking();
        }

    }

    /** @category 通知h873解析VIN失败提示框是否显示 */
    public static void ShowParseVINTipDialog() {
        if (CheckSessionManager.getInstance()
               .isSessionValid()) {
            JniShowParseVINTipDialog();
            CheckSessionManager.getInstance()
               .releaseBlocking();
        }

    }

    /**
     * Updates the stored mode, area, year and brand before passing them to native code;
     * getCarBrand and getCarYear read these values back from the vehicle info, not from these
     * fields.
     */
    public static void SetVehicleBrandAndYearAndArea(String vicleType, String brand, String year, String area) {
        CarsInfJniInterface.vehicleMode = vicleType;
        CarsInfJniInterface.vehicleArea = area;

        CarsInfJniInterface.carYear = year;
        CarsInfJniInterface.carBrand = brand;
        JniSetVehicleBrandAndYearAndArea(vicleType, brand, year, area);
    }

    /**
     * Implemented in the native library; names and signatures must match its JNI exports, or the
     * call fails at run time.
     */
    public native static void JniEscClick();

    public native static void JniSetVinCode(String vinCode);

    public native static void JniSetCarBrandAndYear(String brand, String year);

    public native static void JniShowSelectVehicleDialog();

    public native static void JniShowParseVINTipDialog();

    public native static void JniSetVehicleBrandAndYearAndArea(String vicleType, String brand, String year, String area);
}
