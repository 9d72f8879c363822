/*
 * Links a native diagnostic program to the trouble-code screen, using only static state. The
 * native side calls NativeCallAppReturnJSON with a call name, a function code and JSON.
 * MenuIndexLoader.funcIndexes turns these into an id, and the matching handler fills the shared
 * lists of scan items, code types, clear types, system names and trouble codes. The screen starts
 * scans and clears through the Jni native methods. The native side reports each finished item or
 * clear type back, which moves the progress indexes and posts messages to the client registered
 * under CLIENT_NAME. Show blocks the native caller until an action calls releaseBlocking.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.ClearCodeType;
import com.ixteto.baselibrary.data.bean.DTCItemDetail;
import com.ixteto.baselibrary.data.bean.MenuItem;
import com.ixteto.baselibrary.data.bean.ScanItem;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.baselibrary.data.bean.TroubleCodeType;
import com.ixteto.baselibrary.data.bean.VehicleInfo;
import com.ixteto.baselibrary.diagnose.datastream.DiagnoseMenu;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.perf.PerfTimer;
import com.ixteto.baselibrary.utils.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is static, so only one trouble-code session exists per process, and every method
 * reads and writes the same lists and indexes.
 */
public class DTCJniInterface {

    /**
     * Name that Show and every send helper pass to MsgBusManager to find the screen's client;
     * helpers that look it up themselves skip the dispatch when no client is registered under it.
     */
    public static final String CLIENT_NAME = "com.ixteto.mobvdt.diagnose.presenter.DtcActivityPresenter";

    /**
     * Each public code is paired with a name string: the dispatchToClient calls pass both, while
     * helpers calling dispatchMessage directly send only the code. The clear-all code is also what
     * sendClearTroulbeCodSucceedMsg sends when a clear and its rescan are over.
     */
    public static final int MSG_DTC_CLEAR_ALL_CODE_SUCCEED = 0x101;
    public static final String MSG_DTC_CLEAR_ALL_CODE_SUCCEED_NAME = "MsgDtcClearAllCodeSucceed";
    public static final int MSG_DTC_CLEAR_TYPE_CODE_SUCCEED = 0x100;
    public static final String MSG_DTC_CLEAR_TYPE_CODE_SUCCEED_NAME = "MsgDtcClearTypeCodeSucceed";
    public static final int MSG_DTC_SCANING_STOP = 0x102;
    public static final int MSG_DTC_SCANING_NEXT = 0x103;
    public static final String MSG_DTC_SCANNING_STOP_NAME = "MsgDtcScaningStop";
    public static final String MSG_DTC_SCANNING_NEXT_NAME = "MsgDtcScanningNext";
    public static final int MSG_DTC_CLEAR_NEXT_TROUBLE_CODE_TYPE = 0x104;
    public static final String MSG_DTC_CLEAR_NEXT_TROUBLE_CODE_TYPE_NAME = "MsgDtcClearNextTroubleCodeType";

    public static final int MSG_DTC_RE_SCAN_TROUBLE_CODE = 0x105;
    public static final String MSG_DTC_RE_SCAN_TROUBLE_CODE_NAME = "MsgDtcReScanTroubleCode";

    /**
     * Show treats iData values -2 and -3 as calls that must not block the session; this constant
     * names the -3 case.
     */
    private static final int SHOW_IDATA_ENTER_CLEAR_CODE_NOT_LOCKED = -3;
    /**
     * Show records its iData here only when it has to launch the screen through the top client;
     * clearData puts back -100.
     */
    private static int iShowData = -100;

    /**
     * Ids that MenuIndexLoader.funcIndexes maps native function codes to; NativeCallAppReturnJSON
     * switches on them, so each value must match what that loader stores.
     */
    private static final int FUNCTION_ID_INIT = 0;
    private static final int FUNCTION_ID_UNINIT = 0x01;
    private static final int FUNCTION_ID_SHOW = 0x02;
    private static final int FUNCTION_ID_ADD_ROW = 0x03;
    private static final int FUNCTION_ID_SET_ITEM_HELP = 0x04;
    private static final int FUNCTION_ID_SET_ITEM_FREEZE_FREAM = 0x05;
    private static final int FUNCTION_ID_SET_ONLY_CODE_COLUM = 0x06;
    private static final int FUNCTION_ID_SET_ITEM_SELECT = 0x07;
    private static final int FUNCTION_ID_SET_COLWIDTH = 0x08;
    private static final int FUNCTION_ID_SET_TITLE = 0x09;
    private static final int FUNCTION_ID_ADD_DTC_SUBSYSTEM = 0x0a;
    private static final int FUNCTION_ID_UPDATE_SUB_SYSTEM_SCAN_STATE = 0x0b;
    private static final int FUNCTION_ID_NODIFY_SCAN_FINISHED = 0x0c;
    private static final int FUNCTION_ID_ADD_DTC_DATA_ITEM = 0x0d;
    private static final int FUNCTION_ID_CLEAR_CODE_SUCCEED = 0x0e;
    private static final int FUNCTION_ID_CLEAR_ALL_CODE_SUCCEED = 0x0f;
    private static final int FUNCTION_ID_ADD_SCAN_ITEM = 0x10;
    private static final int FUNCTION_FINISHED_SCAN_ITEM = 0x11;
    private static final int ADD_TROUBLE_CODE_TYPE = 0x12;
    private static final int ADD_CLEAR_CODE_TYPE = 0x13;
    private static final int ADD_TROUBLE_CODE = 0x14;
    private static final int SET_TROUBLE_CODE_HELP_INFO = 0x15;
    private static final int SET_TROUBLE_CODE_HAS_FREEZE_FRAME = 0x16;

    private final static int FUNCTION_ID_FinishedClearTroubleCode = 0x17;
    private final static int FUNCTION_ID_AddSystemName = 0x18;

    /**
     * Starts scanning one scan item; FinishedScanItem later compares the reported scanItemId with
     * curScanItem's id.
     */
    public static native void JniStartScanItem(int scanItemID);

    public static native void JniCancelScanning();

    /**
     * Receives the getTroubleCodeTypeId value of a clear type, the same value
     * FinishedClearTroubleCode compares its reported clearType against.
     */
    public static native void JniClearCode(int clearId);

    public static native void JniClearAllCode();

    public static native void JniJumpToCarsInf();

    public static native void JniJumpToShowFreezeFrame();

    public static native void JniStartScanning();

    public static native void JniEscClick();

    public static native void JniSetScanSubSystem(int[] systems);

    private final static String TAG = DTCJniInterface.class.getSimpleName();

    //  当前车辆信息
    private static VehicleInfo vehicleInfo;
    //  故障诊断扫描的数据项
    private static List<ScanItem> scanItemList;
    //  故障诊断的清除码类型
    private static List<ClearCodeType> clearCodeTypeList;
    //   故障码类型：确认的、待定的、永久的
    private static List<TroubleCodeType> trCodeTypeList;
    //   故障诊断扫描到的故障码列表
    private static List<TroubleCode> trCodeList;
    //   故障诊断扫描到的包含故障码的系统名称列表
    private static List<String> systemNames;
    //   已添加故障码的去重键列表
    private static List<String> trCodeExists;
    //  故障码索引对应的故障码
    private static HashMap<Integer, TroubleCode> trCodeIndexMaps;
    //   一个扫描项对应的的扫描到的系统名称
    private static HashMap<String, List<String>> scanSystemNameMap;
    //  选中的扫描项
    private static List<ScanItem> selectedScanItemList;
    //   系统ID对应的系统名称
    private static HashMap<Integer, String> systemMap;
    //  系统ID 对应的故障码列表
    private static HashMap<Integer, List<TroubleCode>> systemIdTrCode;
    //  当前扫描到的第几项
    private static int curScanItemIndex = 0;
    //  当前扫描项
    private static ScanItem curScanItem;
    //  是否停止扫描
    private static boolean isStopScanning = true;
    //  当前清除码的清除index
    private static int curClearCodeIndex = -1;
    //   是否在清除故障码
    private static boolean isClearTroubleCode = false;

    /**
     * Created lazily in SetTroubleCodeHelpInf; the details built there are attached to each
     * TroubleCode.
     */
    private static List<DTCItemDetail> dtcItemDetailList;
    //   需要后续扫描的扫描项
    private static List<ScanItem> needScanItemList;
    
    /**
     * Show blocks the session only while this is true. sendScaningNextMsg and the invalid-session
     * path of startScanningNextItem set it false, so the next Show returns without blocking.
     */
    private static boolean isNeedBlock = true;

    /**
     * Resets only scan and clear progress through clearData. Trouble codes, system names and the
     * selected scan items are kept until clearDatas runs or a new selection arrives.
     */
    public static void Init() {
        Logger.debug(TAG, "-----------Init---------");
        clearData();
    }

    public static void Uninit() {
        Logger.debug(TAG, "-----------Uninit---------");
        clearData();
        // After the reset, the screen client is removed from the bus if it is still registered.
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        if (presenter != null) {
            MsgBusManager.getInstance().unregisterClient(true, presenter);
        }
    }

    /**
     * Lists are cleared in place rather than replaced, so lists already handed out by the getters
     * become empty instead of keeping old entries. isStopScanning true lets the next startScanning
     * run, and curClearCodeIndex -1 means no clear type is in progress.
     */
    public static void clearData() {
        iShowData = -100;
        if (scanItemList != null) {
            scanItemList.clear();
        }

        if (clearCodeTypeList != null) {
            clearCodeTypeList.clear();
        }

        if (trCodeTypeList != null) {
            trCodeTypeList.clear();
        }

        if(needScanItemList != null){
            needScanItemList.clear();
        }

        curScanItem = null;
        curScanItemIndex = 0;
        isStopScanning = true;
        curClearCodeIndex = -1;
        isClearTroubleCode = false;
    }

    public static void Show(int iData) {
        Logger.debug(TAG, "-----------Show---------iData=" + iData);

        // PerfTimer is stopped before the intent is posted and restarted afterwards, so the launch
        // of the screen is left out of the timing.
        PerfTimer.start();
        MessageBoxPresenter dtcPresenter = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        // No client under CLIENT_NAME: the screen is opened by posting an intent through the
        // topmost client.
        if (dtcPresenter == null) {
            final MessageBoxPresenter topPresenter = MsgBusManager.getInstance().getTopClient();
            // With no client at all, Show returns before blocking and before resetting isNeedBlock
            // or the freeze-frame flag.
            if (topPresenter == null) {
                PerfTimer.stop();
                Logger.debug(TAG, " Show Error: getCurUseCaseForJni() return NULL!!!");
                return;
            }
            PerfTimer.stop();

            Intent intent = new Intent();
            iShowData = iData;
            // Both branches use the same action and differ only in intent_from_flag: iData 0 or -2
            // gives 1 and anything else gives 3, so Show(5) sends 3.
            if (iData == 0 || iData == -2) {
                intent.setAction("com.ixteto.mob_vdt.diagnose.DTCActivity");
                intent.putExtra("intent_from_flag", 1);
            } else {
                intent.setAction("com.ixteto.mob_vdt.diagnose.DTCActivity");
                intent.putExtra("intent_from_flag", 3);
            }
            MsgBusManager.getInstance().postIntentMessage(intent, topPresenter.getCallback());
            PerfTimer.start();
        } else {

            // When the screen is already present, a freeze-frame screen on top of it is
            // unregistered with the true flag; otherwise the screen's own client is unregistered
            // with the false flag.
            if (FreezeFrameJniInterface.isShowFreezeFrame) {
                final MessageBoxPresenter freezePresenter = MsgBusManager.getInstance().getClient("com.ixteto.mobvdt.diagnose.presenter.FreezeFrameActivityPresenter");
                if (freezePresenter != null) {
                    MsgBusManager.getInstance().unregisterClient(true, freezePresenter);
                }
            } else {
                MsgBusManager.getInstance().unregisterClient(false, dtcPresenter);
            }

        }

        // Cleared on every path that gets this far, so the next Show decides from a fresh flag.
        FreezeFrameJniInterface.isShowFreezeFrame = false;

        // A newly launched screen is looked up again by name and sent a command message; an
        // existing screen gets a reset message instead.
        if (dtcPresenter == null) {
            final MessageBoxPresenter topPresenter = MsgBusManager.getInstance().getClient(CLIENT_NAME);
            MsgBusManager.getInstance().postCommandMessage(topPresenter.getCallback());
        } else {
            MsgBusManager.getInstance().postResetMessage(dtcPresenter.getCallback());
        }

        PerfTimer.stop();

        Logger.debug(TAG, "-----Show=----isNeedBlock="+isNeedBlock);
        // Blocks the native caller; the action methods call releaseBlocking after their native
        // call. Show(0) blocks, Show(-2) and Show(-3) never block, and any iData skips the block
        // once after isNeedBlock was set false.
        if (iData != -2 && iData != -3) {
            if(isNeedBlock)
                CheckSessionManager.getInstance().block();
        }
        // Restored after every Show that reaches this point, so a false value suppresses exactly
        // one block.
        isNeedBlock = true;

    }

    /**
     * Returns the description of the home menu item with menuId 0, or null when the menu list is
     * null or has no such item.
     */
    public static String getStrTitleName() {
        List<MenuItem> menuItemList = HmPgMenuJniInterface.getMenuItems();
        if (menuItemList != null) {
            for (MenuItem menuItem : menuItemList) {
                if (menuItem.getMenuId() == 0) {
                    return menuItem.getStrDescription();
                }
            }
        }

        return null;
    }

    /**
     * Same search as getStrTitleName, but for menuId 1.
     */
    public static String getClearDtcTitleName() {
        List<MenuItem> menuItemList = HmPgMenuJniInterface.getMenuItems();
        if (menuItemList != null) {
            for (MenuItem menuItem : menuItemList) {
                if (menuItem.getMenuId() == 1) {
                    return menuItem.getStrDescription();
                }
            }
        }

        return null;
    }

    /**
     * Name given to systemId 0 when AddSystemName supplied none; sendReScanTroubleCodeMsg uses it
     * the same way when matching scanned system names.
     */
    public static final String SYSTEM_NAME_OBD = "OBD";
    /**
     * Trouble code type ids; FinishedClearTroubleCode keeps codes whose type id is the literal 2,
     * which equals TROUBLE_CODE_TYPE_ID_PERMANENT.
     */
    public static final int TROUBLE_CODE_TYPE_ID_CONFIRM = 0;
    public static final int TROUBLE_CODE_TYPE_ID_PENDING = 1;
    public static final int TROUBLE_CODE_TYPE_ID_PERMANENT = 2;
    /**
     * 2.动态加载子系统 与之相关的函数有：AddDTCSubSystem 、UpdateSubSystemScanState、
     * NotifyScanFinished、AddDTCDataItem。
     */
    @Deprecated
    public static void AddDTCSubSystem(String pszSubSystemName) {
        // Only logs; the JSON route for this function id goes to AddDTCSubSystem2 instead.
        Logger.debug(TAG, "-----------AddDTCSubSystem---------systemName=" + pszSubSystemName);
    }

    /**
     * 2.动态加载子系统 与之相关的函数有：AddDTCSubSystem 、UpdateSubSystemScanState、
     * NotifyScanFinished、AddDTCDataItem。
     */
    @Deprecated
    public static void UpdateSubSystemScanState(int iSubSystemScanState, int iSubSystemID) {
        // Only logs; scan progress is tracked through FinishedScanItem.
        Logger.debug(TAG, "-----UpdateSubSystemScanState---------status=" + iSubSystemScanState + " ,subSystemID=" + iSubSystemID);
    }

    /**
     * 2.动态加载子系统 与之相关的函数有：AddDTCSubSystem 、UpdateSubSystemScanState、
     * NotifyScanFinished、AddDTCDataItem。
     */
    @Deprecated
    public static void NotifyScanFinished() {
        Logger.debug(TAG, "-----NotifyScanFinished---------");
        // Unlike the other deprecated entry points, this one still acts: the finish message also
        // resets curScanItem and curScanItemIndex.
        sendScanFinishedMsg();
    }

    /**
     * 2.动态加载子系统 与之相关的函数有：AddDTCSubSystem 、UpdateSubSystemScanState、
     * NotifyScanFinished、AddDTCDataItem。
     */
    @Deprecated
    public static void AddDTCDataItem(int iItemType, int iSubSystemID, boolean bHasHelpInfo, boolean bHasffData
            , String pszTroubleCode, String pszValue, String pszDescribe, String pszSubSystemName, String pszCauseDescribe[]) {
        // Null strings are logged as null. For the cause array, the first entry is logged, or the
        // array's toString when the array is empty.
        Logger.debug(TAG, "-----AddDTCDataItem---------type=" + iItemType + " ,subSystemId=" + iSubSystemID
                + " ,isHelpInf=" + bHasHelpInfo + " ,isFreezeFrame=" + bHasffData + " ,code="
                + (pszTroubleCode == null ? "null" : pszTroubleCode) + " ,pid=" + (pszValue == null ? "null" : pszValue)
                + " ,describe=" + (pszDescribe == null ? "null" : pszDescribe) + " ,subSystemName="
                + (pszSubSystemName == null ? "null" : pszSubSystemName) + " ,causeDescribel="
                + (pszCauseDescribe == null ? "null" : (pszCauseDescribe.length >= 1 ? pszCauseDescribe[0] : pszCauseDescribe.toString())));

    }

    /**
     * Clears the results of a scan: codes, their dedupe keys, the index map, scan-to-system names
     * and system-to-code lists. systemNames and systemMap are kept, so names from AddSystemName
     * outlive a rescan.
     */
    public static void clearDatas() {
        Logger.debug(TAG, "------clearDtcDataItem------");
        if (trCodeList != null) {
            trCodeList.clear();
        }
        if (trCodeExists != null) {
            trCodeExists.clear();
        }
        if (trCodeIndexMaps != null) {
            trCodeIndexMaps.clear();
        }

        if(scanSystemNameMap != null){
            scanSystemNameMap.clear();
        }

        if(systemIdTrCode != null){
            systemIdTrCode.clear();
        }
    }

    /**
     * Creates the list lazily; AddScanItem adds to this same object, so a caller holding it sees
     * items added later.
     */
    public static List<ScanItem> getScanItems() {
        if (scanItemList == null) {
            scanItemList = new ArrayList<>();
        }

        return scanItemList;
    }

    /**
     * Null until setScaningItem receives a non-empty list.
     */
    public static List<ScanItem> getSelectedScanItemList() {
        return selectedScanItemList;
    }

    /**
     * trCodeList and trCodeExists are created together here and in AddTroubleCode, so a null check
     * on trCodeList covers both.
     */
    public static List<TroubleCode> getTroubleCodeList() {
        if (trCodeList == null) {
            trCodeList = new ArrayList<>();
            trCodeExists = new ArrayList<>();
        }
        return trCodeList;
    }

    public static List<TroubleCodeType> getTrCodeTypeList() {
        if (trCodeTypeList == null) {
            trCodeTypeList = new ArrayList<>();
        }
        return trCodeTypeList;
    }

    public static List<String> getSystemNames() {
        if (systemNames == null) {
            systemNames = new ArrayList<>();
        }
        return systemNames;
    }

    public static List<ClearCodeType> getClearCodeTypeList() {
        if (clearCodeTypeList == null) {
            clearCodeTypeList = new ArrayList<>();
        }

        return clearCodeTypeList;
    }

    public static void startScanning() {
        // Refuses to start when there is nothing to scan or a scan is already running, and sends a
        // stop message instead. For example, a second call before the last item finishes only
        // sends MSG_DTC_SCANING_STOP.
        if (needScanItemList == null || needScanItemList.size() <= 0 || !isStopScanning) {
            sendScanStopMsg();
            return;
        }
        // During a clear, the codes of untouched systems must survive the rescan, so results are
        // wiped only for a fresh scan.
        if(!isClearTroubleCode) {
            clearDatas();
        }
        curScanItemIndex = 0;
        Logger.debug(TAG, "------startScanning---1---isStopScanning=" + isStopScanning);
        // Cleared before the first native call, so FinishedScanItem advances instead of reporting
        // a stop.
        isStopScanning = false;
        Logger.debug(TAG, "------startScanning---2---isStopScanning=" + isStopScanning
                + "---needScanItemList.size=" + needScanItemList.size() + "---curScanItemIndex=" + curScanItemIndex);
        ScanItem scanItem = needScanItemList.get(curScanItemIndex);
        scanItem.setStatus(1); //  更新状态为正在扫描
        curScanItem = scanItem;
        int scanItemId = scanItem.getScanItemId();
        if (HmPgMenuJniInterface.isDebug)
            DiagnoseMenu.setDtcEvent(scanItemId); //  统计DTC扫描事件
        // A fresh scan broadcasts the item's name with code 6; a rescan after clearing sends the
        // ScanItem itself with code 32.
        if(!isClearTroubleCode) {
            sendScanItemStateChangedMsg(scanItem);
        }else{
            sendReScanItemStateMsg(scanItem);
        }
        // Starts the first item; later items are handed on through FinishedScanItem and
        // MSG_DTC_SCANING_NEXT.
        startScanningNextItem(scanItem);
    }

    public static void startScanningNextItem(ScanItem scanItem) {
        Logger.debug(TAG, "------startScanningNextItem--1----scanItem==null?" + (scanItem == null));
        // With a valid session, the native scan starts and the native caller blocked in Show is
        // released.
        if (CheckSessionManager.getInstance().isSessionValid() && scanItem != null) {
            Logger.debug(TAG, "------startScanningNextItem---3---=" + scanItem.getScanItemId());
            JniStartScanItem(scanItem.getScanItemId());
            if (HmPgMenuJniInterface.isDebug)
                DiagnoseMenu.setDtcEvent(scanItem.getScanItemId()); //  统计DTC扫描事件
            CheckSessionManager.getInstance().releaseBlocking();
        } else {
            Logger.debug(TAG, "------startScanningNextItem--2----scanItem==null?" + (scanItem == null));
            // With an invalid session nothing is released; instead the next Show skips its block,
            // and the native call is still made.
            isNeedBlock = false;
            JniStartScanItem(scanItem.getScanItemId());
        }
    }

    public static void cancelScanning() {
        // Makes no native call. The next FinishedScanItem sees the flag and sends a stop message
        // instead of advancing, and startScanning is allowed to run again.
        isStopScanning = true;
        Logger.debug(TAG, "------cancelScanning------isStopScanning=" + isStopScanning);
    }

    public static void setScaningItem(List<ScanItem> scanItemList) {
        // A null or empty list is ignored, and the previous selection stays.
        if (scanItemList != null && scanItemList.size() > 0) {
            // The caller's list is kept as the selection, while needScanItemList gets a copy,
            // because sendReScanTroubleCodeMsg empties and refills it from the selection.
            selectedScanItemList = scanItemList;
            if(needScanItemList == null){
                needScanItemList = new ArrayList<>();
            }
            needScanItemList.clear();
            for (ScanItem curScanItem : selectedScanItemList) {
                needScanItemList.add(curScanItem);
            }
        }
    }

    public static ClearCodeType clearTroubleCodeByType() {
        Logger.debug(TAG, "------clearTroubleCodeByType------");
        // Index -1 makes getNextClearTroubleCodeType start at position 0; only types the caller
        // has already checked are cleared.
        curClearCodeIndex = -1;
        ClearCodeType clearCodeType = getNextClearTroubleCodeType();
        clearNextTroubleCodeType(clearCodeType);
        // Clear mode is entered only when a checked type exists; with none, the method returns
        // null and nothing is sent.
        if (clearCodeType != null) isClearTroubleCode = true;
        return clearCodeType;
    }

    public static ClearCodeType clearAllTroubleCode() {
        // A null list returns null without touching any state.
        if (clearCodeTypeList != null) {
            Logger.debug(TAG, "------clearAllCode------");
            for (ClearCodeType curClearCodeType : clearCodeTypeList) {
                // Checks every type, then runs the same first step as clearTroubleCodeByType.
                curClearCodeType.setChecked(true);
            }

            curClearCodeIndex = -1;
            ClearCodeType clearCodeType = getNextClearTroubleCodeType();
            clearNextTroubleCodeType(clearCodeType);

            if (clearCodeType != null) isClearTroubleCode = true;
            return clearCodeType;
        }

        return null;
    }

    /**
     * The program takes a step only while it waits in Show. Right after it reports the last step
     * it may not be back there yet, so the step is tried again shortly while the trouble code
     * screen is up. A null type is skipped.
     */
    public static void clearNextTroubleCodeType(final ClearCodeType clearCodeType) {
        // Steps only when the session is valid, and the native clear is followed by
        // releaseBlocking.
        if (CheckSessionManager.getInstance().isSessionValid() && clearCodeType != null) {
            Logger.debug(TAG, "------clearCodeType=name=" + clearCodeType.getClearTypeName());
            if (HmPgMenuJniInterface.isDebug)
                DiagnoseMenu.setDtcEvent(clearCodeType.getTroubleCodeTypeId()); //  统计DTC清码事件
            JniClearCode(clearCodeType.getTroubleCodeTypeId());
            CheckSessionManager.getInstance().releaseBlocking();
        } else if (clearCodeType != null && MsgBusManager.getInstance().getClient(CLIENT_NAME) != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearNextTroubleCodeType(clearCodeType);
                }
            }, 100);
        }
    }

    /*
     * 清码成功
     */
    @Deprecated
    public static void clearCodeSucceed(int[] clearCode) {
        // Wraps the native array as the message object and sends it by name to the screen client.
        Message msg = new Message();
        msg.what = MSG_DTC_CLEAR_TYPE_CODE_SUCCEED;
        msg.obj = clearCode;
        MsgBusManager.getInstance().dispatchToClient(msg, MSG_DTC_CLEAR_TYPE_CODE_SUCCEED_NAME, CLIENT_NAME);
        Logger.debug(TAG, "----------clearCodeSucceed--------");
    }

    @Deprecated
    public static void clearCodeAllSucceed() {
        // Sends the clear-all code by name, with no payload.
        Message msg = new Message();
        msg.what = MSG_DTC_CLEAR_ALL_CODE_SUCCEED;
        MsgBusManager.getInstance().dispatchToClient(msg, MSG_DTC_CLEAR_ALL_CODE_SUCCEED_NAME, CLIENT_NAME);
        Logger.debug(TAG, "----------clearCodeAllSucceed--------");
    }

    public static void onEscClick() {
        // Without a valid session nothing is sent and nothing is released.
        if (CheckSessionManager.getInstance().isSessionValid()) {
            Logger.debug(TAG, "------onEscClick------");
            JniEscClick();
            if (HmPgMenuJniInterface.isDebug)
                DiagnoseMenu.setDtcEvent(-1); //  ESC点击时统计数据为-1
            CheckSessionManager.getInstance().releaseBlocking();
        }
    }

    public static void jumpToShowFreezeFrame() {
        // Same pattern as onEscClick: native call, debug event, then releaseBlocking, all only
        // with a valid session.
        if (CheckSessionManager.getInstance().isSessionValid()) {
            Logger.debug(TAG, "------jumpToShowFreezeFrame------");
            JniJumpToShowFreezeFrame();
            if (HmPgMenuJniInterface.isDebug)
                DiagnoseMenu.setDtcEvent(8); //  点击冻结帧图标时统计数据为8
            CheckSessionManager.getInstance().releaseBlocking();
        }
    }

    public static void jumpToShowCarsInf() {
        if (CheckSessionManager.getInstance().isSessionValid()) {
            JniJumpToCarsInf();
            if (HmPgMenuJniInterface.isDebug)
                DiagnoseMenu.setDtcEvent(7); //  点击车辆信息图标时统计数据为7
            CheckSessionManager.getInstance().releaseBlocking();
        }
    }


    public static String NativeCallAppReturnJSON(String lpszCall, String pFuncCode, String lpszJSON) {
        // Two lookups: the call name selects a code-to-id table, and the function code selects the
        // id. An unknown call name returns null silently; an unknown code is logged first.
        HashMap<String, Integer> childMenuMap = MenuIndexLoader.funcIndexes.get(lpszCall);
        if (childMenuMap == null)
            return null;

        Integer childFuncId = childMenuMap.get(pFuncCode);
        if (childFuncId == null) {
            Logger.debug(TAG, lpszCall + "----- not have method " + pFuncCode);
            return null;
        }

        // Every handler returns null, and the two cases that break reach the final null, so the
        // native side always receives null.
        switch (childFuncId) {
            case FUNCTION_ID_INIT:
                return Init(lpszJSON);
            case FUNCTION_ID_UNINIT:
                return Uninit(lpszJSON);
            case FUNCTION_ID_SHOW:
                return Show(lpszJSON);
            case FUNCTION_ID_ADD_ROW:
                return AddRow(lpszJSON);
            case FUNCTION_ID_SET_ITEM_HELP:
                return SetItemHelp(lpszJSON);
            case FUNCTION_ID_SET_ITEM_FREEZE_FREAM:
                return SetItemFreezeFrame(lpszJSON);
            case FUNCTION_ID_SET_ONLY_CODE_COLUM:
                return SetOnlyCodeColum(lpszJSON);
            case FUNCTION_ID_SET_ITEM_SELECT:
                return SetItemSelected(lpszJSON);
            case FUNCTION_ID_SET_COLWIDTH:
                return SetColWidth(lpszJSON);
            case FUNCTION_ID_SET_TITLE:
                return SetTitle(lpszJSON);
            case FUNCTION_ID_ADD_DTC_SUBSYSTEM:
                return AddDTCSubSystem2(lpszJSON);
            case FUNCTION_ID_UPDATE_SUB_SYSTEM_SCAN_STATE:
                return UpdateSubSystemScanState(lpszJSON);
            case FUNCTION_ID_NODIFY_SCAN_FINISHED:
                return NotifyScanFinished(lpszJSON);
            case FUNCTION_ID_ADD_DTC_DATA_ITEM:
                return AddDTCDataItem(lpszJSON);
            case FUNCTION_ID_CLEAR_CODE_SUCCEED:
                return clearCodeSucceed(lpszJSON);
            case FUNCTION_ID_CLEAR_ALL_CODE_SUCCEED:
                return clearCodeAllSucceed(lpszJSON);
            case FUNCTION_ID_ADD_SCAN_ITEM://  AddScanItem
                return AddScanItem(lpszJSON);
            case FUNCTION_FINISHED_SCAN_ITEM://  FinishedScanItem
                return FinishedScanItem(lpszJSON);
            case FUNCTION_ID_FinishedClearTroubleCode: {// FinishedClearTroubleCode
                FinishedClearTroubleCode(lpszJSON);
                break;
            }
            case ADD_TROUBLE_CODE_TYPE:
                return AddTroubleCodeType(lpszJSON);
            case ADD_CLEAR_CODE_TYPE: //  AddClearCodeType
                return AddClearCodeType(lpszJSON);
            case ADD_TROUBLE_CODE:
                return AddTroubleCode(lpszJSON);
            case SET_TROUBLE_CODE_HELP_INFO:
                return SetTroubleCodeHelpInf(lpszJSON);
            case SET_TROUBLE_CODE_HAS_FREEZE_FRAME:
                return SetTroubleCodeHasFreezeFrame(lpszJSON);
            case FUNCTION_ID_AddSystemName: {
                AddSystemName(lpszJSON);
                break;
            }

        }
        return null;
    }

    public static String Init(String lpszJSON) {
        Init();
        return null;
    }

    public static String Uninit(String lpszJSON) {
        Uninit();
        return null;
    }

    public static String Show(String lpszJSON) {
        int iData = 0;
        // Missing JSON, a missing iData key or unparsable JSON all fall back to Show(0), which
        // blocks; JSON with iData -2 gives Show(-2), which does not block.
        if (lpszJSON != null) {
            try {
                JSONObject jsonObject = new JSONObject(lpszJSON);
                if (jsonObject.has("iData")) {
                    iData = jsonObject.getInt("iData");
                    Show(iData);
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Show(iData);
        return null;
    }

    /**
     * This handler and the ones below it, up to clearCodeAllSucceed, accept their function id and
     * return null without reading the JSON.
     */
    public static String SetItemHelp(String lpszJSON) {
        return null;
    }

    public static String SetItemFreezeFrame(String lpszJSON) {
        return null;
    }

    public static String SetOnlyCodeColum(String lpszJSON) {
        return null;
    }

    public static String SetItemSelected(String lpszJSON) {
        return null;
    }

    public static String SetColWidth(String lpszJSON) {
        return null;
    }

    public static String SetTitle(String lpszJSON) {
        return null;
    }

    public static String AddDTCSubSystem2(String lpszJSON) {
        return null;
    }

    public static String UpdateSubSystemScanState(String lpszJSON) {
        return null;
    }

    public static String NotifyScanFinished(String lpszJSON) {
        return null;
    }

    public static String AddDTCDataItem(String lpszJSON) {
        return null;
    }

    public static String clearCodeSucceed(String lpszJSON) {
        return null;
    }

    public static String clearCodeAllSucceed(String lpszJSON) {
        return null;
    }



    public static String AddScanItem(String lpszJSON) {
        //{scanItemId,scanItemName}
        if (lpszJSON != null) {
            try {
                JSONObject jsonObject = new JSONObject(lpszJSON);
                // Both keys are required: a missing one throws before the add, so nothing is
                // stored. Items are appended without a duplicate check.
                int scanItemId = jsonObject.getInt("scanItemId");
                String scanItemName = jsonObject.getString("scanItemName");
                if (scanItemList == null) {
                    scanItemList = new ArrayList<>();
                }
                ScanItem scanItem = new ScanItem(scanItemId, scanItemName);
                scanItemList.add(scanItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    //   当前扫描项完成扫描
    public static String FinishedScanItem(String lpszJSON) {
        //{scanItemId}
        if (lpszJSON != null) {
            // Expects scanItemId; startScanning must have set curScanItem and needScanItemList
            // before this arrives.
            Logger.debug(TAG, "--FinishedScanItem="+lpszJSON);
            try {
                JSONObject jsonObject = new JSONObject(lpszJSON);
                int curItemId = jsonObject.getInt("scanItemId");
                Logger.debug(TAG, "--FinishedScanItem"
                        +"  isClearTroubleCode="+isClearTroubleCode
                        +"--isStopScanning="+isStopScanning);
                // After cancelScanning, the finished item only produces a stop message; the index
                // and statuses stay as they were.
                if(isStopScanning){
                    sendScanStopMsg();
                    return null;
                }
                Logger.debug(TAG,"--FinishedScanItem"
                        +"  isClearTroubleCode="+isClearTroubleCode);
                // Resynchronises when the reported id differs from curScanItem. With items 10, 20,
                // 30 and curScanItem 10, a report of 20 moves the index to 1. If no item matches,
                // the index is kept and curScanItem is read again at that index.
                if(curScanItem.getScanItemId() != curItemId){
                    for(int i = 0;i<needScanItemList.size();i++){
                        ScanItem scanItem = needScanItemList.get(i);
                        if(scanItem.getScanItemId() == curItemId){
                            curScanItemIndex = i;
                            break;
                        }
                    }
                    curScanItem = needScanItemList.get(curScanItemIndex);
                }
                // Statuses are updated and broadcast only in a fresh scan; a rescan during
                // clearing leaves them alone.
                if(!isClearTroubleCode) {
                    curScanItem.setStatus(2); //  扫描完成状态
                    sendScanItemStateChangedMsg(curScanItem);
                }
                curScanItemIndex += 1;
                Logger.debug(TAG,"--FinishedScanItem"
                        +"  curScanItemIndex="+curScanItemIndex
                        +" needScanItemList.size()--="+needScanItemList.size()
                        +"-isClearTroubleCode="+isClearTroubleCode);
                // Past the last item (index 3 with three items), the run ends. Clear mode reports
                // clear success, which also leaves clear mode; otherwise the scan-finished message
                // resets curScanItem. isStopScanning then lets startScanning run again.
                if(curScanItemIndex >= needScanItemList.size()){
                    Logger.debug(TAG,"-1-FinishedScanItem"
                            +"  curScanItemIndex>= needScanItemList.size()"
                            +"---isClearTroubleCode="+isClearTroubleCode);
                    if(isClearTroubleCode){
                        sendClearTroulbeCodSucceedMsg();
                    }else {
                        sendScanFinishedMsg();
                    }
                    isStopScanning = true;
                    Logger.debug(TAG,"-2-FinishedScanItem"
                            +"  curScanItemIndex>= needScanItemList.size()"
                            +"---isStopScanning="+isStopScanning);
                }else{
                    // The next item is marked and announced, then handed to the client in
                    // MSG_DTC_SCANING_NEXT rather than started here; that send also sets
                    // isNeedBlock false.
                    curScanItem = needScanItemList.get(curScanItemIndex);
                    if(!isClearTroubleCode){
                        curScanItem.setStatus(1);
                        sendScanItemStateChangedMsg(curScanItem);
                    }else{
                        sendReScanItemStateMsg(curScanItem);
                    }
                    sendScaningNextMsg(curScanItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    //   完成清除
    public static String FinishedClearTroubleCode(String lpszJSON) {
        //{clearType}
        if (lpszJSON != null) {
            // Expects clearType; curClearCodeIndex must point at the type sent last, as
            // getNextClearTroubleCodeType left it.
            Logger.debug(TAG,"--FinishedClearTroubleCode--="+lpszJSON);
            try {
                JSONObject jsonObject = new JSONObject(lpszJSON);
                int clearType = jsonObject.getInt("clearType");
                ClearCodeType clearCodeType = clearCodeTypeList.get(curClearCodeIndex);
                Logger.debug(TAG,"--FinishedClearTroubleCode"+"-name-="+clearCodeType.getClearTypeName());
                // When the reported type differs, the list is searched by type id. A match becomes
                // the new position, so the next step continues after it. No match abandons the
                // remaining types and goes straight to the rescan decision.
                if(clearCodeType.getTroubleCodeTypeId() != clearType){
                    int index = -1;
                    for(int i = 0;i<clearCodeTypeList.size();i++){
                        ClearCodeType curClearCodeType = clearCodeTypeList.get(i);
                        if(curClearCodeType.getTroubleCodeTypeId() == clearType){
                            index = i;
                            break;
                        }
                    }
                    if(index == -1){
                        curClearCodeIndex = -1;
                        sendReScanTroubleCodeMsg();
                        return null;
                    }else{
                        curClearCodeIndex = index;
                        clearCodeType = clearCodeTypeList.get(curClearCodeIndex);
                    }
                }

                // Each system in the type's groups loses its entry in systemIdTrCode. Its codes
                // leave trCodeList and trCodeExists unless their type id is 2. The key is rebuilt
                // exactly as in AddTroubleCode: P0300, Misfire, 0 and 5 give P0300Misfire05.
                if(clearCodeType != null){
                    if(clearCodeType.getSystemNameGroups() != null) {
                        int[] systemNameGroups = clearCodeType.getSystemNameGroups();
                        for(int systemId : systemNameGroups){
                            List<TroubleCode> curSysTroubleCodes = systemIdTrCode.remove(systemId);
                            if(curSysTroubleCodes != null){
                                for(TroubleCode curSysTroubleCode : curSysTroubleCodes){
                                    if(curSysTroubleCode.getTroubleCodeTypeId() != 2) {
                                        trCodeList.remove(curSysTroubleCode);
                                        String key = curSysTroubleCode.getTroubleCodeId() + curSysTroubleCode.getTroubleCodeName() + curSysTroubleCode.getTroubleCodeTypeId() + curSysTroubleCode.getSystemId();
                                        trCodeExists.remove(key);
                                    }
                                }
                            }
                        }
                    }
                }

                // Another checked type is handed to the client with
                // MSG_DTC_CLEAR_NEXT_TROUBLE_CODE_TYPE; when none is left, the index returns to -1
                // and the rescan list is built.
                ClearCodeType nextClearCodeType = getNextClearTroubleCodeType();
                if(nextClearCodeType == null){
                    curClearCodeIndex = -1;
                    sendReScanTroubleCodeMsg();
                }else{
                    Logger.debug(TAG,"--FinishedClearTroubleCode"+"-next clear name-="+nextClearCodeType.getClearTypeName());
                    sendClearNextTroubleCodeTypeMsg(nextClearCodeType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Pre-increments, then walks forward, keeping curClearCodeIndex equal to the position tested,
     * so it ends on the returned type. With types unchecked, checked, checked and index -1,
     * successive calls return positions 1, then 2, then null with the index at 3.
     */
    private static ClearCodeType getNextClearTroubleCodeType(){
        ++curClearCodeIndex;
        for(int i = curClearCodeIndex;i< clearCodeTypeList.size();i++){
            ClearCodeType curClearCodeType = clearCodeTypeList.get(i);
            if(curClearCodeType.isChecked()){
                return curClearCodeType;
            }
            ++curClearCodeIndex;
        }
        return null;
    }

    /**
     * Expects troubleCodeTypeId and troubleCodeTypeName; the current locale language is stamped on
     * the type, and a repeated type is appended again.
     */
    public static String AddTroubleCodeType(String lpszJSON) {
        //{troubleCodeTypeId,troubleCodeTypeName}
        if (lpszJSON != null) {
            try {
                JSONObject jsonObject = new JSONObject(lpszJSON);
                int troubleCodeTypeId = jsonObject.getInt("troubleCodeTypeId");
                String troubleCodeTypeName = jsonObject.getString("troubleCodeTypeName");
                if (trCodeTypeList == null) {
                    trCodeTypeList = new ArrayList<>();
                }
                TroubleCodeType troubleCodeType = new TroubleCodeType();
                troubleCodeType.setLanguage(LocaleSettings.getLanguage());
                troubleCodeType.setTroubleCodeTypeId(troubleCodeTypeId);
                troubleCodeType.setTroubleCodeTypeName(troubleCodeTypeName);
                trCodeTypeList.add(troubleCodeType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * systemNameIds is required, and a missing array throws before the add. For example,
     * systemNameIds 0 and 5 give groups {0, 5}, which FinishedClearTroubleCode and
     * sendReScanTroubleCodeMsg walk.
     */
    public static String AddClearCodeType(String lpszJSON) {
        //{clearTypeId,clearTypeName,int[] systemNameIds}
        if (lpszJSON != null) {
            try {
                JSONObject jsonObject = new JSONObject(lpszJSON);
                int clearTypeId = jsonObject.getInt("clearTypeId");
                String clearTypeName = jsonObject.getString("clearTypeName");
                JSONArray jsonArray = jsonObject.getJSONArray("systemNameIds");
                int[] systemNameIds = new int[jsonArray.length()];
                for(int i = 0;i<systemNameIds.length;i++){
                    systemNameIds[i] = jsonArray.getInt(i);
                }
                ClearCodeType clearCodeType = new ClearCodeType(clearTypeId,clearTypeName,systemNameIds);
                if (clearCodeTypeList == null) {
                    clearCodeTypeList = new ArrayList<>();
                }
                clearCodeTypeList.add(clearCodeType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * The first name sent for a systemId wins, and later ones are ignored. systemNames gets names
     * in arrival order, so the same name under two ids appears twice.
     */
    public static String AddSystemName(String lpszJSON){
        //{systemId，systemName}
        if(lpszJSON != null){
            try{
                JSONObject jsonObject = new JSONObject(lpszJSON);
                int systemId = jsonObject.getInt("systemId");
                String systemName = jsonObject.getString("systemName");
                // systemNames is fetched here so that it exists whenever systemMap is first
                // created.
                if(systemMap == null){
                    systemMap = new HashMap<>();
                    systemNames = getSystemNames();
                }
                if(!systemMap.containsKey(systemId)){
                    systemMap.put(systemId,systemName);
                    systemNames.add(systemName);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Codes are dropped silently until vehicleInfo and curScanItem are set; this includes any code
     * arriving after the scan-finished message cleared curScanItem.
     */
    public static String AddTroubleCode(String lpszJSON){
        //{troubleCodeIndex，troubleCodeId,troubleCodeName,troubleCodeTypeId,systemId }
        if(lpszJSON != null && vehicleInfo != null && curScanItem != null){
            try{
                JSONObject jsonObject = new JSONObject(lpszJSON);
                int troubleCodeIndex = jsonObject.getInt("troubleCodeIndex");
                String troubleCodeId = jsonObject.getString("troubleCodeId");
                String troubleCodeName = jsonObject.getString("troubleCodeName");
                int troubleCodeTypeId = jsonObject.getInt("troubleCodeTypeId");
                int systemId = jsonObject.getInt("systemId");
                if (trCodeList == null) {
                    trCodeList = new ArrayList<>();
                    trCodeExists = new ArrayList<>();
                }

                if(systemIdTrCode == null){
                    systemIdTrCode = new HashMap<>();
                }

                if(systemMap == null){
                    systemMap = new HashMap<>();
                    systemNames = getSystemNames();
                }

                //   设置系统名称
                String systemName = null;
                // Named systems use systemMap, and systemId 0 without a name becomes OBD. Any
                // other unnamed id leaves the name null, for example systemId 7 before
                // AddSystemName supplies 7.
                if(systemMap.containsKey(systemId)){
                    systemName = systemMap.get(systemId);
                }else if(systemId == 0){
                    systemName = SYSTEM_NAME_OBD;
                }
                String key = troubleCodeId+troubleCodeName+troubleCodeTypeId+systemId;
                // A repeated key skips the whole record, including the index map, so a second
                // troubleCodeIndex for the same code finds nothing in the help and freeze-frame
                // handlers.
                if(!trCodeExists.contains(key)){ //  故障码ID + 故障码名称 + 故障码类型 + 系统ID
                    TroubleCode troubleCode = new TroubleCode();
                    troubleCode.setTroubleCodeIndex(troubleCodeIndex);
                    troubleCode.setTroubleCodeId(troubleCodeId);
                    troubleCode.setTroubleCodeName(troubleCodeName);
                    troubleCode.setSystemId(systemId);
                    troubleCode.setSystemName(systemName);
                    troubleCode.setScanName(curScanItem.getScanName());
                    troubleCode.setVehicleInfoIndex(vehicleInfo.getId());
                    troubleCode.setTroubleCodeTypeId(troubleCodeTypeId);
                    troubleCode.setScanTime(new Date());
                    trCodeList.add(troubleCode);
                    trCodeExists.add(key);
                    if(trCodeIndexMaps == null){
                        trCodeIndexMaps = new HashMap<>();
                    }
                    // A later code with the same troubleCodeIndex replaces the earlier one in this
                    // map only.
                    trCodeIndexMaps.put(troubleCodeIndex,troubleCode);

                    //   更新扫描项名称匹配的系统名称
                    if(scanSystemNameMap == null){
                        // Records which system names each scan item found;
                        // sendReScanTroubleCodeMsg reads it to pick the items to rescan. A null
                        // system name is stored once, like any other name.
                        scanSystemNameMap = new HashMap<>();
                    }
                    List<String> scanSystemNames = scanSystemNameMap.get(curScanItem.getScanName());
                    if(scanSystemNames == null){
                        scanSystemNames = new ArrayList<>();
                        scanSystemNameMap.put(curScanItem.getScanName(),scanSystemNames);
                    }
                    if(!scanSystemNames.contains(troubleCode.getSystemName())) {
                        scanSystemNames.add(troubleCode.getSystemName());
                    }

                    // Groups codes by systemId so that FinishedClearTroubleCode can remove a whole
                    // system at once.
                    List<TroubleCode> curSystemTroubleCodes = systemIdTrCode.get(systemId);
                    if(curSystemTroubleCodes == null){
                        curSystemTroubleCodes = new ArrayList<>();
                        systemIdTrCode.put(systemId,curSystemTroubleCodes);
                    }
                    curSystemTroubleCodes.add(troubleCode);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
        return null;
    }

    //      故障码帮助信息
    public static String SetTroubleCodeHelpInf(String lpszJSON){
        // Works only on codes still in trCodeIndexMaps; an unknown index or an empty helpInfos
        // array changes nothing.
        Logger.info(TAG, "--SetTroubleCodeHelpInf=--pramJson=" + lpszJSON + " trCodeIndexMaps==null?" + (trCodeIndexMaps == null));
        //{troubleCodeIndex,helpInfos}
        if(lpszJSON != null && trCodeIndexMaps != null){
            try {
                JSONObject jsonObject = new JSONObject(lpszJSON);
                int troubleCodeIndex = jsonObject.getInt("troubleCodeIndex");
                JSONArray jsonArray = jsonObject.getJSONArray("helpInfos");
                if(dtcItemDetailList == null){
                    dtcItemDetailList = new ArrayList<>();
                }
                TroubleCode troubleCode = trCodeIndexMaps.get(troubleCodeIndex);
                if(troubleCode != null && jsonArray != null && jsonArray.length()>0){
                    List<DTCItemDetail> curDTCInfos = new ArrayList<>();
                    for(int  i = 0;i<jsonArray.length();i++){
                        DTCItemDetail dtcItemDetail = new DTCItemDetail();
                        // Each help string becomes one detail, and the new list replaces any
                        // earlier one on the code. trbCde joins code id and name, so P0300 and
                        // Misfire give P0300Misfire.
                        dtcItemDetail.setCauseDescribe(jsonArray.getString(i));
                        dtcItemDetail.setTrbCde(troubleCode.getTroubleCodeId()+troubleCode.getTroubleCodeName());
                        dtcItemDetail.setTrbCdeDes(troubleCode.getTroubleCodeName());
                        // vehicleInfo is read again here; it was non-null when AddTroubleCode
                        // added this code.
                        dtcItemDetail.setVehicleInfoIndex(vehicleInfo.getId());
                        curDTCInfos.add(dtcItemDetail);
                    }
                    troubleCode.setDTCItemDetail(curDTCInfos);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    //      故障码是否有冻结帧
    public static String SetTroubleCodeHasFreezeFrame(String lpszJSON){
        //{troubleCodeIndex,isFreezeFrame}
        if(lpszJSON != null && trCodeIndexMaps != null){
            // A missing troubleCodeIndex or isFreezeFrame throws before any change; an index not
            // in the map is ignored.
            try {
                JSONObject jsonObject = new JSONObject(lpszJSON);
                int troubleCodeIndex = jsonObject.getInt("troubleCodeIndex");
                boolean isFreezeFrame = jsonObject.getBoolean("isFreezeFrame");
                TroubleCode troubleCode = trCodeIndexMaps.get(troubleCodeIndex);
                if(troubleCode != null){
                    troubleCode.setIsFreezeFrame(isFreezeFrame);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }
    //      增加菜单行
    public static String AddRow(String lpszJSON) {
        if (lpszJSON != null) {
            try {
                // All five keys are required; any missing one raises a JSONException, which is
                // printed.
                JSONObject jsonObject = new JSONObject(lpszJSON);
                int row = jsonObject.getInt("nRow");
                String strText = jsonObject.getString("strText");
                String strContent = jsonObject.getString("strContent");
                String strStatus = jsonObject.getString("strStatus");
                boolean bTitle = jsonObject.getBoolean("bTitle");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Progress is reset before dispatch, even without a client, so AddTroubleCode drops codes from
     * then on until startScanning sets curScanItem again. The literal code 7 goes straight to the
     * client callback.
     */
    private static void sendScanFinishedMsg(){
        curScanItem = null;
        curScanItemIndex = 0;
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        Message message = new Message();
        message.what = 7;
        if (presenter != null) {
            MsgBusManager.getInstance().dispatchMessage(message, presenter.getCallback());
        }
    }

    private static void sendScanItemStateChangedMsg(ScanItem scanItem){
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        Message message = new Message();
        // Code 6 carries only the item's scan name.
        message.what = 6;
        message.obj = scanItem.getScanName();
        if (presenter != null) {
            MsgBusManager.getInstance().dispatchMessage(message, presenter.getCallback());
        }
    }

    private static void sendReScanItemStateMsg(ScanItem scanItem){
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        Message message = new Message();
        // Code 32 carries the ScanItem object itself.
        message.what = 32;
        message.obj = scanItem;
        if (presenter != null) {
            MsgBusManager.getInstance().dispatchMessage(message, presenter.getCallback());
        }
    }


    private static void sendScanStopMsg(){
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        Message message = new Message();
        message.what = MSG_DTC_SCANING_STOP;
        if (presenter != null) {
            MsgBusManager.getInstance().dispatchMessage(message, presenter.getCallback());
        }
    }

    private static void sendScaningNextMsg(ScanItem scanItem){
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        Message message = new Message();
        message.what = MSG_DTC_SCANING_NEXT;
        message.obj = scanItem;
        // Set before the client check, so the next Show skips its block whether or not the message
        // goes out.
        isNeedBlock = false;
        if (presenter != null) {
            MsgBusManager.getInstance().dispatchMessageDelayed(message, presenter.getCallback(),0);
        }
    }

    private static void sendClearNextTroubleCodeTypeMsg(ClearCodeType clearCodeType){
        // The name is logged before anything else, so the argument must not be null.
        Logger.debug(TAG,"--sendClearNextTroubleCodeTypeMsg"
                +"--clearCodeType.getClearTypeName()="+clearCodeType.getClearTypeName());
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        Message message = new Message();
        message.what = MSG_DTC_CLEAR_NEXT_TROUBLE_CODE_TYPE;
        message.obj = clearCodeType;
        if (presenter != null) {
            MsgBusManager.getInstance().dispatchMessageDelayed(message, presenter.getCallback(),0);
        }
    }


    public static void sendClearTroulbeCodSucceedMsg() {
        PerfTimer.start();
        // Leaves clear mode before dispatching, so a following startScanning wipes results again,
        // as for a fresh scan.
        isClearTroubleCode = false;
        Message msg = new Message();
        msg.what = MSG_DTC_CLEAR_ALL_CODE_SUCCEED;
        MsgBusManager.getInstance().dispatchToClient(msg, MSG_DTC_CLEAR_ALL_CODE_SUCCEED_NAME, CLIENT_NAME);
        Logger.debug(TAG, "----------clearCodeAllSucceed--------");
        PerfTimer.stop();
    }

    public static void sendReScanTroubleCodeMsg(){
        // Returns without sending either message if any of these lists was never created.
        if(clearCodeTypeList == null ||
                selectedScanItemList == null ||
                needScanItemList == null ||
                trCodeList == null) {
            return;
        }
        // Rebuilds the scan list from the selection, keeping only items that found a system
        // covered by a checked clear type.
        needScanItemList.clear();
        for(ScanItem scanItem : selectedScanItemList){
            List<String> systemNames = scanSystemNameMap.get(scanItem.getScanName());
            if(systemNames != null) {  //   当前扫描项下已扫描到系统
                //   循环扫描过程中，当前清除码项目
                needClearTroubleCodeLoop:
                for (ClearCodeType clearCodeType : clearCodeTypeList) {
                    // For each checked type and each of its systems, every code of that system
                    // with a non-null name leaves trCodeList, trCodeIndexMaps and trCodeExists,
                    // whatever its type id.
                    if (clearCodeType.isChecked()) {
                        //  当前清除码项目所包含的系统ID
                        int[] systemNameIds = clearCodeType.getSystemNameGroups();
                        for (int systemNameId : systemNameIds) { //  清除码对应"系统ID" 是否包含该扫描项中的系统名称
                            String systemName = systemMap.get(systemNameId);
                            List<TroubleCode> clearCodes = new ArrayList<>();
                            for (TroubleCode troubleCode : trCodeList) {
                                if(troubleCode.getSystemName() != null && troubleCode.getSystemId() == systemNameId){
                                    trCodeIndexMaps.remove(troubleCode.getTroubleCodeIndex());
                                    clearCodes.add(troubleCode);
                                    String key = troubleCode.getTroubleCodeId() + troubleCode.getTroubleCodeName()
                                            + troubleCode.getTroubleCodeTypeId() + troubleCode.getSystemId();
                                    trCodeExists.remove(key);
                                }
                            }
                            trCodeList.removeAll(clearCodes);
                            // systemId 0 is matched as OBD, the name AddTroubleCode gives it.
                            if (systemNameId == 0) {
                                systemName = SYSTEM_NAME_OBD;
                            }
                            // The labelled break stops at the first match, so each scan item is
                            // queued at most once. With selection Engine and Body, only Engine
                            // having found OBD, and a checked type with groups {0},
                            // needScanItemList becomes Engine alone.
                            if (systemNames.contains(systemName)) {
                                needScanItemList.add(scanItem);
                                break needClearTroubleCodeLoop;
                            }
                        }
                    }
                }
            }
        }
        PerfTimer.start();
        // Nothing to rescan ends the clear at once. Otherwise the rescan request goes out by name
        // after 150 ms, with isClearTroubleCode still set, so a following startScanning keeps the
        // remaining codes.
        if(needScanItemList.size() == 0){
            sendClearTroulbeCodSucceedMsg();
        }else{
            Message msg = new Message();
            msg.what = MSG_DTC_RE_SCAN_TROUBLE_CODE;
            MsgBusManager.getInstance().dispatchToClientDelayed(msg, MSG_DTC_RE_SCAN_TROUBLE_CODE_NAME, CLIENT_NAME,150);
        }

        Logger.debug(TAG, "----------clearCodeAllSucceed--------");
        PerfTimer.stop();
    }

    public static VehicleInfo getVehicleInfo() {
        // On first use, creates a placeholder with -- for VCI and brand and empty model and year.
        if (vehicleInfo == null) {
            vehicleInfo = new VehicleInfo();
            vehicleInfo.setVciCode("--");
            vehicleInfo.setCarMode("");
            vehicleInfo.setCarBrand("--");
            vehicleInfo.setCarYear("");
            vehicleInfo.setLanguage(LocaleSettings.getLanguage());
        }
        // In debug mode, fixed sample values overwrite the fields on every call, including on an
        // object set through setVehicleInfo.
        if(HmPgMenuJniInterface.isDebug) {
            vehicleInfo.setVciCode("WDBNG75J26A475792");
            vehicleInfo.setCarMode("大众");
            vehicleInfo.setCarBrand("奥迪");
            vehicleInfo.setCarYear("2016(G)");
            vehicleInfo.setLanguage(LocaleSettings.getLanguage());
        }
        return vehicleInfo;
    }

    /**
     * -1 when no clear type is in progress; otherwise the position of the type handled last.
     */
    public static int getCurClearCodeIndex(){
        return curClearCodeIndex;
    }
    
    public static void setVehicleInfo(VehicleInfo vehicleInfo) {
        // AddTroubleCode drops codes while this is null; the object is used as given, and
        // getVehicleInfo may overwrite its fields in debug mode.
        DTCJniInterface.vehicleInfo = vehicleInfo;
    }
}
