/*
 * Bridges native diagnostic code and the app's data stream page. Native code calls
 * NativeCallAppReturnJSON with an interface name and a function name. These resolve through
 * MenuIndexLoader to an index, and the index selects a JSON handler that parses the parameters and
 * calls a typed method. The typed methods fill the DataStreamInfo singleton and the static
 * listDatas, kept in the order items are added. They reach the page registered under CLIENT_NAME
 * either by bus messages (8 show, 33 item added, 34 support) or by reflective queries. All state
 * is static and shared: Init begins a session, the first added item clears old data and starts
 * recording, and onEscClick exports once and stops recording.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import android.content.Intent;
import android.os.Message;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.data.datastream.DataStreamInfo;
import com.ixteto.baselibrary.data.datastream.DataStreamItemInfo;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.diagnose.datastream.DiagnoseMenu;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.perf.PerfTimer;
import com.ixteto.baselibrary.utils.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStreamJniInterface {
   private final static String TAG = DataStreamJniInterface.class.getSimpleName();
    /**
     * Key under which MsgBusManager holds the page client; every page message and reflective query
     * in this class looks the client up by this name.
     */
    private final static String CLIENT_NAME = "com.ixteto.mobvdt.diagnose.HomePageActivity";
    private static int dataItemId = 0;
    /**
     * Set true by Init and cleared only through setNewDataFalse; Show delays message 8 by 200 ms
     * while it is true and by 500 ms otherwise.
     */
    private static boolean isNewData = false;
    private static boolean isCheckedChange = false;
    /**
     * Only raised to true here, by UpdateDataStreamItemValue when a checked item's value changed;
     * lowered through setDataValueChanged or by Init.
     */
    private static boolean isDataValueChange = false;
    /**
     * Wall-clock milliseconds stamped when the first added item starts recording; Uninit resets it
     * to 0.
     */
    private static long startListenTime = 0;
    /**
     * Guards saveRecordToExcel so the export runs at most once per session; Show sets it when no
     * VCI is connected, which turns that session's export off.
     */
    private static boolean isSaveExcel = false;
    /**
     * Items in the order AddDataStreamItem created them since the last clear, so the nItem used by
     * the JSON setters is a position in this list; those setters ignore an nItem outside 0 to
     * size-1.
     */
    private static List<DataStreamItemInfo> listDatas = new ArrayList<>();
    private static boolean isDataStreamLiving = false;    // 数据流是否处于活动页面
    /**
     * Set by onEscClick and read through isIsEscCall; only setEscCallFalse clears it, and neither
     * Init nor Uninit touches it.
     */
    private static boolean isEscCall = false;
    /**
     * Init sets it back to 8 and each setItemSupport call lowers it by one.
     */
    private static int checkItems = 8;
    /**
     * True after Init or Uninit; the next AddDataStreamItem uses it to wipe the previous session's
     * items once before adding.
     */
    private static boolean isNeedClearData = true;
    /**
     * True from Show until Uninit; the foreground and screen setters release a blocked session
     * only while it holds.
     */
    private static boolean isShowDataStream = false;
    /**
     * Together with isAppForeground, decides whether Show blocks CheckSessionManager.
     */
    private static boolean isScreenOff = false;
    private static boolean isAppForeground = true;
    private static boolean bRefColEnable = true;

    /**
     * Only a change from background to foreground can release the block that Show takes while the
     * app is hidden. The flag is stored before the session check, so the early return on an
     * invalid session still records it. releaseBlocking is called only while the page is shown.
     */
    public static void setIsAppForeground(boolean var){
        if( !isAppForeground && var){
              isAppForeground = var;
              if(isShowDataStream()){
                  if(!CheckSessionManager.getInstance().isSessionValid()){
                      return;
                  }
                  CheckSessionManager.getInstance().releaseBlocking();
              }
        }
        isAppForeground = var;

    }

    /**
     * Mirrors setIsAppForeground for the screen coming back on: only a change from off to on,
     * while the page is shown and the session is valid, calls releaseBlocking, and the flag is
     * stored before any early return.
     */
    public static void setIsScreenOff(boolean var){
        if( isScreenOff && !var){
            isScreenOff = var;
            if(isShowDataStream()){
                if(!CheckSessionManager.getInstance().isSessionValid()){
                    return;
                }
                CheckSessionManager.getInstance().releaseBlocking();
            }
        }
        isScreenOff = var;
    }

    /**
     * NativeCallAppReturnJSON compares the index loaded from MenuIndexLoader against these values,
     * so each must equal the index that table assigns to the matching function name.
     */
    private static final int FUNCTION_ID_INIT = 0;
    private static final int FUNCTION_ID_UNINIT = 1;
    private static final int FUNCTION_ID_SHOW = 2;
    private static final int FUNCTION_ID_AddItem = 3;
    private static final int FUNCTION_ID_SetItemInfoEx = 4;
    private static final int FUNCTION_ID_EnableRefCol = 5;
    private static final int FUNCTION_ID_SetValue = 6;
    private static final int FUNCTION_ID_SetUnit = 7;
    private static final int FUNCTION_ID_SetRef = 8;
    private static final int FUNCTION_ID_SET_TITLE = 9;
    private static final int FUNCTION_ID_QueryItemVisible = 10;
    private static final int FUNCTION_ID_QueryVisibleItems = 11;
    private static final int FUNCTION_ID_EnableDtcEraseRecording = 12;
    private static final int FUNCTION_ID_SetDTC = 13;
    private static final int FUNCTION_ID_AddDataStreamItem = 14;
    private static final int FUNCTION_ID_SetDataStreamInfoEx = 15;
    private static final int UpdateDataStreamItemValue = 16;
    private static final int FUNCTION_ID_OnVisibleRangeChange = 17;
    private static final int FUNCTION_ID_EnableOkBtn = 18;
    private static final int FUNCTION_ID_SetOkBtnText = 19;
    private static final int FUNCTION_ID_EnableSave = 20;
    private static final int FUNCTION_ID_SetItemSupport = 21;
    private static final int FUNCTION_ID_SetItemGroupName = 22;
    private static final int FUNCTION_ID_SetItemPID = 23;
    private static final int FUNCTION_ID_SetItemDescription = 24;
    private static final int FUNCTION_ID_QueryAllVisibleItems = 25;

    public static native void JniStopGetDataStreamData();
    public static native void JniEscClick();
    /**
     * Starts a session. Uninit runs first to reset the shared flags; then the living flag follows
     * the VCI connection and the per-session flags return to their start values, so the next items
     * count as new data.
     */
    public static void Init() {
        Uninit();
        if(HmPgMenuJniInterface.isVCIConnected()){
            isDataStreamLiving=true;
        }else {
            isDataStreamLiving = false;
        }
        isNewData=true;
        isCheckedChange=false;
        isDataValueChange = false;
        isSaveExcel = false;
        checkItems = 8;
        isNeedClearData = true;
        Logger.debug(TAG, "---------Init----------");
    }

    /**
     * Ends the session without touching DataStreamInfo or listDatas; they are cleared lazily by
     * the next AddDataStreamItem, because isNeedClearData is set again here.
     */
    public static void Uninit() {
        isShowDataStream = false;
        dataItemId = 0;
        startListenTime = 0 ;
        bRefColEnable = false;
        isNeedClearData = true;
        isDataStreamLiving = false;
        Logger.debug(TAG, "---------Uninit----------");
    }

    /**
     * Sends message 8 to the page client after a delay. If no page client is registered, it asks
     * the top client to open the home page on tab 2 and retries the lookup once. If there is no
     * top client, or the retry still finds no page client, it returns without sending, with
     * isShowDataStream already set.
     */
    public static void Show(int nData) {
        PerfTimer.start();
        isShowDataStream = true;
        MessageBoxPresenter msgBusClient = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        if (msgBusClient == null) {
            MessageBoxPresenter topClient = MsgBusManager.getInstance().getTopClient();
            if (topClient == null) {
                PerfTimer.stop();
                Logger.debug(TAG, " Show Error: getCurUseCaseForJni() return NULL!!!");
                return;
            } else {
                Intent intent = new Intent("com.ixteto.mob_vdt.diagnose.HomePageActivity");
                intent.putExtra("tab_id", 2);
                // The timer is paused around the post so the wait for the home page is not counted
                // in the measured show time.
                PerfTimer.stop();
                MsgBusManager.getInstance().postIntentMessage(intent, topClient.getCallback());
                PerfTimer.start();
                // The post returns once the home page has registered; its client takes the show.
                msgBusClient = MsgBusManager.getInstance().getClient(CLIENT_NAME);
                if (msgBusClient == null) {
                    PerfTimer.stop();
                    return;
                }
            }
        }

        Message msg = new Message();
        msg.what = 8;

        // A fresh session gets the shorter delay: 200 ms while isNewData is true, 500 ms once
        // setNewDataFalse has run.
        if (isNewData) {
            MsgBusManager.getInstance().dispatchMessageDelayed(msg, msgBusClient.getCallback(), 200);
        } else {
            MsgBusManager.getInstance().dispatchMessageDelayed(msg, msgBusClient.getCallback(), 500);
        }
        PerfTimer.stop();
        // Without a VCI connection the record is marked as saved, so saveRecordToExcel will skip
        // the export for this session.
        if(! HmPgMenuJniInterface.isVCIConnected()){
            isSaveExcel = true;
        }

        // Runs after the message is queued: if the screen is off or the app is in the background,
        // the session is blocked until setIsScreenOff or setIsAppForeground releases it.
        if((isScreenOff || !isAppForeground)){
            CheckSessionManager.getInstance().block();
        }

    }

    /**
     * 获取数字字符串的小数位数
     * @param value 原数字
     * @return 精度（几位小数）
     */
    public static int getDigitPrecision(String value) {
        int index;
        int digit = 0;

        if (value != null) {
            // Counts the characters after the first dot. "12.50" gives index 2 and "50", so 2; "7"
            // has no dot and null skips the block, both giving 0; "1.2.3" gives "2.3", so 3.
            index = value.indexOf(".");
            if (index != -1) {
                digit = value.substring(index + 1).length();
            }
        }
        return digit;
    }

    /**
     * 添加数据流项目
     */
    public static void AddDataStreamItem(String StrName,String  pid, String strEnValue, String strMeValue,
                                  int nUnitType, String strEnUnit,
                                  String strMeUnit, String strEnRef, String strMeRef) {
		// Runs once per session: the first item after Init or Uninit wipes DataStreamInfo and
		// listDatas, then reinitializes it, so list positions restart at 0.
		if (isNeedClearData) {
            DataStreamInfo clearInfo = DataStreamInfo.getInstance();
            clearInfo.Uninit();
            if (listDatas != null)
                listDatas.clear();
            clearInfo.Init(null, false);
            isNeedClearData = false;
        }
        DataStreamInfo diInfo = DataStreamInfo.getInstance();
        // Precision comes from the English value only; "3.14" stores 2 whatever the metric string
        // holds.
        int itemDigit = getDigitPrecision(strEnValue);
        Logger.debug(TAG, "---------AddDataStreamItem----------StrName=" + StrName + " pid=" +pid+" strEnValue=" + strEnValue
                + " strMeValue=" + strMeValue
                + " nUnitType=" + nUnitType
                + " strEnUnit=" + strEnUnit
                + " strMeUnit=" + strMeUnit
                + " strEnRef=" + strEnRef
                + " strMeRef=" + strMeRef);
        // The first item also starts recording and stamps both the record start and
        // startListenTime; later items leave both unchanged while recording continues.
        if (!DataStreamInfo.getInstance().isRecording()) {
            DataStreamInfo.getInstance().setRecord(true, Util.getCurrentTime());
            setStartListenTime(System.currentTimeMillis());
        }
        // The returned item is also kept in listDatas, so the nItem-based JSON setters can reach
        // it directly by its position.
        DataStreamItemInfo itemInfo = diInfo.AddItem(StrName,pid, false, strEnValue, strMeValue, strEnUnit, strMeUnit,
                strEnRef, strMeRef, itemDigit, 0);
        // Each item copies the unit system that LibInfoTool reports at the moment it is added.
        itemInfo.setItemEnSystemType(LibInfoTool.getInstance().isEnUnitType());
        listDatas.add(itemInfo);
    }

    /**
     * 设置数据流信息
     * @param isSupport 支持数据流
     */
    public static void SetDataStreamInfoEx(int nItem, String streEnValue, String strMeValue,
                                           boolean bDigit, double dEnMin, double dMeMin,
                                           double dEnMax, double dMeMaxi, int nBase, boolean bHelp, int isSupport) {
        DataStreamInfo diInfo = DataStreamInfo.getInstance();
        Logger.debug(TAG,"------------isSupport="+isSupport);
        // A nonzero isSupport maps to true, so 1 and 2 both mean supported and only 0 means
        // unsupported.
        diInfo.SetItemInfoEx(nItem, streEnValue, strMeValue, bDigit, dEnMin, dMeMin,
                dEnMax, dMeMaxi, nBase, bHelp,"", isSupport==0?false:true);
        Logger.debug(TAG, "SetDataStreamInfoEx: nItem=" + nItem
                + " ,streEnValue=" + streEnValue
                + " ,streMeValue=" + strMeValue
                + " ,bDigit=" + bDigit
                + " ,dEnMin=" + dEnMin
                + " ,dMeMin=" + dMeMin
                + " ,dEnMax=" + dEnMax
                + " ,dMeMaxi=" + dMeMaxi
                + " ,nBase=" + nBase
                + " ,bHelp=" + bHelp
                + " ,isSupport=" + (isSupport==0?false:true));
    }

    /**
     * 设置指定数据项的值
     * @param nItem 数据项在列表中的顺序号
     * @param strEnValue 数值（英制单位）
     * @param strMeValue 数值（公制单位）
     * @param nUnitType 单位制式类型，1=英制，2=公制
     */
    public static void UpdateDataStreamItemValue(int nItem, String strEnValue, String strMeValue,
                                                 int nUnitType) {
        DataStreamInfo diInfo = DataStreamInfo.getInstance();
        if (diInfo != null) {
            int digit = 0;
            int enDigit = getDigitPrecision(strEnValue);
            int meDigit = getDigitPrecision(strMeValue);
            // The stored precision is the larger of the two: "12.5" and "3.125" give 1 and 3, so 3
            // is passed to SetValue.
            digit = Math.max(enDigit, meDigit);
            // The change test runs before SetValue so that it compares against the old values;
            // once true, isDataValueChange stays true even if later updates change nothing.
            boolean isDataChange = isDataChaned(nItem,strEnValue, strMeValue,nUnitType);
            Logger.debug(TAG, "------------isDataChange---=" + isDataChange);
            if(isDataChange){
                isDataValueChange = isDataChange;
            }
            diInfo.SetValue(nItem, strEnValue, strMeValue, nUnitType, digit);
            Logger.debug(TAG, "UpdateDataStreamItemValue: itemId=" + nItem
                    + " ,strEnValue=" + strEnValue
                    + " ,strMeValue=" + strMeValue
                    + " ,unitType" + nUnitType);

        }
    }

    /**
     * Reports a change only for checked items: any difference in English value, metric value or
     * unit type counts. A checked item going from "12.5" to "12.6" returns true, while an
     * unchecked item always returns false. The item is fetched by nItem from DataStreamInfo's user
     * items.
     */
    private static boolean isDataChaned(int nItem, String strEnValue, String strMeValue, int nUnitType) {
        boolean isChange = false;
        DataStreamItemInfo item = DataStreamInfo.getInstance().getUserItemsInfo().get(nItem);
        if(item.isChecked()){
            if(!item.getEnValue().equals(strEnValue)){
                isChange = true;
            }

            if(!item.getMeValue().equals(strMeValue)){
                isChange = true;
            }

            if(item.getUnitType() !=nUnitType){
                isChange = true;
            }

        }
        return isChange;
    }

    /**
     * 设置指定数据项的单位
     * @param nItem 数据项在列表中的顺序号
     * @param strEnUnit 单位（英制单位）
     * @param strMeUnit 单位（公制单位）
     */
    public static void SetUnit(int nItem, String strEnUnit, String strMeUnit) {
        DataStreamInfo diInfo = DataStreamInfo.getInstance();
        diInfo.SetUnit(nItem, strEnUnit, strMeUnit);
        Logger.debug(TAG, "SetUnit: nItem=" + nItem
                + " ,strEnUnit=" + strEnUnit
                + " ,strMeUnit=" + strMeUnit);
    }

    /**
     * 设置指定数据项的参考值
     * @param nItem 数据项在列表中的顺序号
     * @param strEnRef 参考值（英制单位）
     * @param strMeRef 参考值（公制单位）
     */
    public static void SetRef(int nItem, String strEnRef, String strMeRef) {
        DataStreamInfo diInfo = DataStreamInfo.getInstance();
        diInfo.SetRef(nItem, strEnRef, strMeRef);
        Logger.debug(TAG, "SetRef: nItem=" +nItem
                + " ,strEnRef=" + strEnRef
                +" ,strMeRef=" + strMeRef );
    }

    /**
     * 判断指定数据项是否可见
     */
    public static boolean QueryItemVisible(int nItem) {
        boolean isDataVisible = false;
        // The page is reached by reflection through a method isDataStreamItemVisible(int); a
        // missing client or any of the caught reflection failures gives false.
        MessageBoxPresenter msgBusClient = MsgBusManager.getInstance().getClient(CLIENT_NAME);

        if (msgBusClient != null) {
            try {
                Method visibleMethod = msgBusClient.getClass().getMethod("isDataStreamItemVisible", int.class);
                isDataVisible = (boolean) visibleMethod.invoke(msgBusClient, nItem);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return  false;

            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return false;

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return isDataVisible;
    }

    /**
     * 是否允许参考值列显示
     */
    public static boolean isRefColEnable() {
        return true;
    }

    /**
     * 是否允许参考值列显示
     * @param bEnable
     */
    public static void EnableRefCol(boolean bEnable) {
        bRefColEnable = bEnable;
    }

    public static boolean isNewData() {
        return isNewData;
    }
    public static boolean isShowDataStream() {
        return isShowDataStream;
    }

    public static boolean isEnterDataStream() {
        return isDataStreamLiving;
    }

    public static void setIsEnterDataStream(boolean var) {
        isDataStreamLiving = var;
    }

    /**
     * These setters synchronize on the class, the same lock saveRecordToExcel holds; the matching
     * getters read without it.
     */
    public static synchronized void setNewDataFalse() {
        isNewData = false;
    }

    public static synchronized void setCheckedChange(boolean isCheckedChange2) {
        isCheckedChange = isCheckedChange2;
    }

    public static boolean isCheckedChange() {
        return isCheckedChange;
    }

    public static boolean isDataValueChange() {
        return isDataValueChange;
    }

    public static synchronized void setDataValueChanged(boolean state) {
        isDataValueChange = state;
    }

    public static void setStartListenTime(long startListTime) {
        startListenTime = startListTime;
    }

    public static long getStartListenTime() {
        return startListenTime;
    }

    /**
     * Order matters: the record is exported before recording is stopped, then the native side is
     * told about the escape. In debug builds the menu event is also reset to -1. Always returns
     * true.
     */
    public static boolean onEscClick() {
        saveRecordToExcel();
        DataStreamInfo.getInstance().setRecord(false, null);
        JniEscClick();
        if (HmPgMenuJniInterface.isDebug) {
            DiagnoseMenu.setDataStreamEvent(-1);
        }
        Logger.debug(TAG, "-----DataStream----onEscClick---");
        isEscCall = true;
        return true;
    }

    public static boolean isIsEscCall() {
        return isEscCall;
    }

    public static void setEscCallFalse() {
        isEscCall = false;
    }

    /**
     * The flag test and the export sit under one lock so two callers cannot both export; after the
     * first call the flag stays set until Init.
     */
    public static synchronized void saveRecordToExcel() {
        if (!isSaveExcel) {
            DataStreamInfo.getInstance().saveDatasToExecl();
            isSaveExcel = true;
        }
    }
    /**
     * Entry point from native code. InterfaceName selects a name-to-index table from
     * MenuIndexLoader, and functionName selects an index within it; an unknown interface or
     * function returns null. Each handler returns a JSON string or null, and an index with no case
     * leaves ret null.
     */
    public static String NativeCallAppReturnJSON(String InterfaceName, String functionName, String paramjson) {
        String ret = null;
        HashMap<String, Integer>  funcIndexes = MenuIndexLoader.funcIndexes.get(InterfaceName);
        if (funcIndexes == null) {
            return  null;
        } else {
            Integer nIndex = funcIndexes.get(functionName);
            if (nIndex == null) {
                Logger.debug(TAG, InterfaceName + "----- not have method " + functionName );
                return null;
            }
            switch (nIndex) {
                case FUNCTION_ID_INIT:
                    ret = Init(paramjson);
                    break;
                case FUNCTION_ID_UNINIT:
                    ret = Uninit(paramjson);
                    break;
                case FUNCTION_ID_SHOW:
                    ret = Show(paramjson);
                    break;
                case FUNCTION_ID_AddItem:
                    ret = AddItem(paramjson);
                    // falls through to SetItemInfoEx
                case FUNCTION_ID_SetItemInfoEx:
                    // Reached both directly and after AddItem. When reached from AddItem, the same
                    // JSON must also carry nItem, bDigit, the four ranges, nBase and bHelp, or
                    // SetItemInfoEx logs a JSONException and leaves the new item as AddItem made
                    // it.
                    ret = SetItemInfoEx(paramjson);
                    break;
                case FUNCTION_ID_AddDataStreamItem:
                    ret = AddDataStreamItem(paramjson);
                    break;
                case FUNCTION_ID_EnableRefCol:
                    ret = EnableRefCol(paramjson);
                    break;
                case FUNCTION_ID_SetValue:
                    ret = SetValue(paramjson);
                    break;
                case FUNCTION_ID_SetUnit:
                    ret = SetUnit(paramjson);
                    break;
                case FUNCTION_ID_SetRef:
                    ret = SetRef(paramjson);
                    break;
                case FUNCTION_ID_SET_TITLE:
                    ret = SetTitle(paramjson);
                    break;
                case FUNCTION_ID_QueryItemVisible:
                    ret = QueryItemVisible(paramjson);
                    break;
                case FUNCTION_ID_QueryVisibleItems:
                    ret = QueryVisibleItems(paramjson);
                    break;
                case FUNCTION_ID_EnableDtcEraseRecording:
                    ret = EnableDtcEraseRecording(paramjson);
                    break;
                case FUNCTION_ID_SetDTC:
                    ret = SetDTC(paramjson);
                    break;
                case FUNCTION_ID_SetDataStreamInfoEx:
                    ret = SetDataStreamInfoEx(paramjson);
                    break;
                // The case label is the int constant 16, not the method of the same name.
                case UpdateDataStreamItemValue:
                    ret = UpdateDataStreamItemValue(paramjson);
                    break;
                case FUNCTION_ID_SetItemSupport:
                    ret = SetItemSupport(paramjson);
                    break;
                case FUNCTION_ID_SetItemGroupName:
                    ret = SetItemGroupName(paramjson);
                    break;
                case FUNCTION_ID_SetItemPID:
                    ret = SetItemPID(paramjson);
                    break;
                case FUNCTION_ID_SetItemDescription:
                    ret = SetItemDescription(paramjson);
                    break;
                case FUNCTION_ID_QueryAllVisibleItems:
                    ret = QueryAllVisibleItems(paramjson);
                    break;
            }
        }
        return ret;
    }

    /**
     * Stores the description key as the item's mode. A missing key or bad JSON is logged and
     * nothing changes; an out-of-range nItem is ignored.
     */
    private static String SetItemDescription(String paramjson) {
        if(paramjson != null) {
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                int nItem = jsonObj.getInt("nItem");
                String strDescription = jsonObj.getString("description");
                if (nItem >= 0 && nItem < listDatas.size())
                    listDatas.get(nItem).setMode(strDescription);
            } catch (JSONException e){
                Logger.debug(TAG,"-------------pramJson="+paramjson);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern as SetItemDescription, writing the pid key into the listDatas item at nItem.
     */
    private static String SetItemPID(String paramjson) {
        if(paramjson != null) {
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                int nItem = jsonObj.getInt("nItem");
                String pid = jsonObj.getString("pid");
                if (nItem >= 0 && nItem < listDatas.size())
                    listDatas.get(nItem).setPid(pid);
            } catch (JSONException e){
                Logger.debug(TAG,"-------------pramJson="+paramjson);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern as SetItemDescription, writing the groupName key into the listDatas item at
     * nItem.
     */
    private static String SetItemGroupName(String paramjson) {
        if(paramjson != null) {
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                int nItem = jsonObj.getInt("nItem");
                String groupName = jsonObj.getString("groupName");
                if (nItem >= 0 && nItem < listDatas.size())
                    listDatas.get(nItem).setGroupName(groupName);

            } catch (JSONException e){
                Logger.debug(TAG,"-------------pramJson="+paramjson);
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Asks the page, by reflection, for getAllVisibeItemIndex and wraps the result as an
     * IntegerArray: indexes 0, 3 and 5 give {"IntegerArray":[0,3,5]}. A missing client, a failed
     * call or an empty array returns null rather than an empty array.
     */
    private static String QueryAllVisibleItems(String paramjson) {
        String resultJson = null;
        Integer[] itemIndexArray = null;
        MessageBoxPresenter msgBusClient = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        if (msgBusClient != null) {
            try {
                Method visibleMethod = msgBusClient.getClass().getMethod("getAllVisibeItemIndex");
                itemIndexArray = (Integer[]) visibleMethod.invoke(msgBusClient);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (itemIndexArray != null && itemIndexArray.length > 0) {
            JSONObject jsonObj = new JSONObject();

            try {
                JSONArray collect = new JSONArray();
                for(int itemIndex:itemIndexArray){
                    collect.put(itemIndex);
                }
                jsonObj.put("IntegerArray", collect);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultJson = jsonObj.toString();
        }

        return resultJson;
    }

    /**
     * Leaves listDatas unchanged: the raw JSON goes to the page as message 34, and items are
     * marked through setItemSupport below.
     */
    private static String SetItemSupport(String paramjson) {
        if(paramjson != null) {
           MessageBoxPresenter msgBusClient = MsgBusManager.getInstance().getClient(CLIENT_NAME);
            if (msgBusClient != null) {
                Message msg = new Message();
                msg.what = 34;
                msg.obj = paramjson;
                MsgBusManager.getInstance().dispatchMessage(msg, msgBusClient.getCallback());

            }
        }
        return null;
    }

    /**
     * Marks the item supported or not and checks it, lowering checkItems once per call, even when
     * the same index repeats; an out-of-range index changes nothing.
     */
    public static void setItemSupport(int itemIndex, boolean bSupport) {
        if (itemIndex >= 0 && itemIndex < listDatas.size()){
            DataStreamItemInfo  item = listDatas.get(itemIndex);
            item.setSupported(bSupport);
            item.setChecked(true);
            checkItems--;

        }

    }

    public static String Init(String paramjson) {
        Init();
        return null;
    }

    public static String Uninit(String paramjson) {
        Uninit();
        return null;
    }

    /**
     * iData is optional: null input, a missing key or a parse failure all show with 0.
     */
    public static String Show(String paramjson) {
        if(paramjson == null) {
            Show(0);
        }else{
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                if (jsonObj.has("iData")) {
                    int iData = jsonObj.getInt("iData");
                    Show(iData);
                } else {
                    Show(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Show(0);
            }
        }
        return null;
    }

    /**
     * Makes the item, then forwards the raw JSON to the client as message 33. The message is
     * dropped when no client is registered under CLIENT_NAME.
     */
    public static String AddItem(String paramjson) {
        if(paramjson != null) {
            // The item is made here, on the program's thread, so that the item settings and values
            // it sends right after find it; the message only tells the page the list grew.
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                // strName is the only required key; missing optional keys default to empty strings
                // and unit type 0. A missing strName skips the creation, but the message below is
                // still sent.
                AddDataStreamItem(jsonObj.getString("strName"), jsonObj.optString("pid", ""),
                        jsonObj.optString("strEnValue", ""), jsonObj.optString("strMeValue", ""),
                        jsonObj.optInt("nUnitType", 0), jsonObj.optString("strEnUnit", ""),
                        jsonObj.optString("strMeUnit", ""), jsonObj.optString("strEnRef", ""),
                        jsonObj.optString("strMeRef", ""));
            } catch (JSONException e) {
                Logger.debug(TAG, "-------------AddItem pramJson=" + paramjson);
                e.printStackTrace();
            }
            MessageBoxPresenter msgBusClient = MsgBusManager.getInstance().getClient(CLIENT_NAME);
            if (msgBusClient != null) {
                Message msg = new Message();
                msg.what = 33;
                msg.obj = paramjson;
                MsgBusManager.getInstance().dispatchMessage(msg, msgBusClient.getCallback());

            }
        }
        return null;
    }

    /**
     * Keeps the item's current English and metric values and always passes support 1, so this path
     * only changes the digit flag, the ranges, the base and the help flag.
     */
    public static String SetItemInfoEx(String paramjson) {
        if(paramjson != null) {
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                int nItem = jsonObj.getInt("nItem");
                boolean bDigit = jsonObj.getBoolean("bDigit");
                double dEnMin = jsonObj.getDouble("dEnMin");
                double dMeMin = jsonObj.getDouble("dMeMin");
                double dEnMax = jsonObj.getDouble("dEnMax");
                double dMeMaxi = jsonObj.getDouble("dMeMax");
                int nBase = jsonObj.getInt("nBase");
                boolean bHelp = jsonObj.getBoolean("bHelp");
                if(nItem >= 0 && nItem < listDatas.size()){
                    DataStreamItemInfo  itemInfo = listDatas.get(nItem);
                    SetDataStreamInfoEx(nItem, itemInfo.getEnValue(),itemInfo.getMeValue(), bDigit,dEnMin,dMeMin,dEnMax,dMeMaxi,nBase,bHelp, 1);
                }


            } catch (JSONException e){
                Logger.debug(TAG,"-------------pramJson="+paramjson);
                e.printStackTrace();
            }

        }

        return null;
    }

    public static String EnableRefCol(String paramjson) {

        return null;
    }

    /**
     * All four keys are required; any missing one skips the whole update.
     */
    public static String SetValue(String paramjson) {
        if(paramjson != null) {
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                int nItem = jsonObj.getInt("nItem");
                String streEnValue = jsonObj.getString("strEnValue");
                String strMeValue = jsonObj.getString("strMeValue");
                int nUnitType = jsonObj.getInt("nUnitType");
                UpdateDataStreamItemValue(nItem,streEnValue,strMeValue,nUnitType);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    public static String SetUnit(String paramjson) {
        if(paramjson != null) {
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                int nItem = jsonObj.getInt("nItem");
                String strEnUnit = jsonObj.getString("strEnUnit");
                String strMeUnit = jsonObj.getString("strMeUnit");
                SetUnit(nItem,strEnUnit,strMeUnit);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    public static String SetRef(String paramjson) {
        if(paramjson != null) {
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                int nItem = jsonObj.getInt("nItem");
                String strEnRef = jsonObj.getString("strEnRef");
                String strMeRef = jsonObj.getString("strMeRef");
                SetRef(nItem,strEnRef,strMeRef);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    public static String SetTitle(String paramjson) {
        if(paramjson != null) {
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                String strTitle = jsonObj.getString("strTitle");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null only for null input; otherwise always {"Boolean":...}, which is false when
     * nItem is missing or the page cannot answer.
     */
    public static String QueryItemVisible(String paramjson) {
        String resultJson = null;
        boolean isVisible = false;
        if(paramjson == null) {
            return resultJson;
        }

        try {
            JSONObject jsonObj = new JSONObject(paramjson);
            int nItem = jsonObj.getInt("nItem");
            isVisible = QueryItemVisible(nItem);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Boolean", isVisible);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultJson = jsonObj.toString();
        return resultJson;
    }

    /**
     * Always returns {"Integer":n}, where n comes from the page's getVisibleItemCount; without a
     * client or on a caught reflection failure, n stays 0. Never returns null.
     */
    public static String QueryVisibleItems(String paramjson) {
        int visibleItemCount = 0;
        MessageBoxPresenter msgBusClient = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        if (msgBusClient != null) {
            try {
                Method visibleMethod = msgBusClient.getClass().getMethod("getVisibleItemCount");
                visibleItemCount = (int) visibleMethod.invoke(msgBusClient);
               Logger.info(TAG, "--QueryVisibleItems--=" + visibleItemCount);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Integer", visibleItemCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String resultJson = jsonObj.toString();
        return resultJson;
    }

    public static String EnableDtcEraseRecording(String paramjson) {
        return null;
    }
    public static String SetDTC(String paramjson) {
        return null;
    }

    /**
     * Unlike AddItem, every key, pid included, is required here; one missing key aborts the add,
     * and no message reaches the page in either case.
     */
    @Deprecated
    public static String AddDataStreamItem(String paramjson) {
        if(paramjson != null) {
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                String StrName = jsonObj.getString("strName");
                String strEnValue = jsonObj.getString("strEnValue");
                String strMeValue = jsonObj.getString("strMeValue");
                int nUnitType = jsonObj.getInt("nUnitType");
                String strEnUnit = jsonObj.getString("strEnUnit");
                String strMeUnit = jsonObj.getString("strMeUnit");
                String strEnRef = jsonObj.getString("strEnRef");
                String strMeRef = jsonObj.getString("strMeRef");
                String pid = jsonObj.getString("pid");
                AddDataStreamItem(StrName,pid,strEnValue, strMeValue, nUnitType,
                        strEnUnit, strMeUnit, strEnRef, strMeRef);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reads the maximum from the key dMeMax and support from isSupported; the value strings come
     * from the JSON, not from the existing item as in SetItemInfoEx.
     */
    @Deprecated
    public static String SetDataStreamInfoEx(String paramjson) {
        if(paramjson != null) {
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                int nItem = jsonObj.getInt("nItem");
                String streEnValue = jsonObj.getString("strEnValue");
                String strMeValue = jsonObj.getString("strMeValue");
                boolean bDigit = jsonObj.getBoolean("bDigit");
                double dEnMin = jsonObj.getDouble("dEnMin");
                double dMeMin = jsonObj.getDouble("dMeMin");
                double dEnMax = jsonObj.getDouble("dEnMax");
                double dMeMaxi = jsonObj.getDouble("dMeMax");
                int nBase = jsonObj.getInt("nBase");
                boolean bHelp = jsonObj.getBoolean("bHelp");
                int isSupport = jsonObj.getInt("isSupported");
                SetDataStreamInfoEx(nItem, streEnValue, strMeValue, bDigit, dEnMin,
                        dMeMin, dEnMax, dMeMaxi, nBase, bHelp, isSupport);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Parses the same four required keys as SetValue and ends in the same typed update.
     */
    @Deprecated
    public static String UpdateDataStreamItemValue(String paramjson) {
        if(paramjson != null) {
            try {
                JSONObject jsonObj = new JSONObject(paramjson);
                int nItem = jsonObj.getInt("nItem");
                String streEnValue = jsonObj.getString("strEnValue");
                String strMeValue = jsonObj.getString("strMeValue");
                int nUnitType = jsonObj.getInt("nUnitType");
                UpdateDataStreamItemValue(nItem,streEnValue,strMeValue,nUnitType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }
}
