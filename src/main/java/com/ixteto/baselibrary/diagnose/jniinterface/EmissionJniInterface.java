/*
 * Connects native diagnostic code to the app's emission-check screen. Native code calls
 * NativeCallAppReturnJSON with a class name, a function name and a JSON payload. The function name
 * is turned into an index through MenuIndexLoader, and that index picks a handler that parses the
 * JSON and calls one of the typed static methods. Those methods share static state: a map from
 * group name to items, the group names in order, a flat row list and a running item id. They push
 * updates to the presenter registered on MsgBusManager under CLIENT_NAME, and Show may block the
 * native caller through CheckSessionManager until a UI action releases it.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import android.content.Intent;
import android.os.Message;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.EmissionCheckItem;
import com.ixteto.baselibrary.data.bean.MenuItem;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.diagnose.datastream.DiagnoseMenu;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.perf.PerfTimer;
import com.ixteto.baselibrary.utils.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so one check session's state is shared by the whole process, and the
 * public constructor creates no per-instance state.
 */
public class EmissionJniInterface {

    /**
     * Key under which the emission-check presenter is registered with MsgBusManager; each lookup,
     * dispatch and unregister in this class uses it.
     */
    public final static String CLIENT_NAME = "com.ixteto.mobvdt.diagnose.presenter.EmissionCheckActvityPresenter";
    private static final String TAG = EmissionJniInterface.class.getSimpleName();
    /**
     * The values 0 to 14 are compared with the indexes MenuIndexLoader.funcIndexes stores for each
     * function name, so they must match that table's numbering for the dispatch to reach the right
     * handler.
     */
    private final static int FUNCTION_ID_INIT = 0;
    private final static int FUNCTION_ID_UNINIT = 1;
    private final static int FUNCTION_ID_SHOW = 2;
    private final static int FUNCTION_ID_Add = 3;
    private final static int FUNCTION_ID_UpdateCheckingItemInfor = 4;
    private final static int FUNCTION_ID_NotifyCheckingOver = 5;


    private static final int FUNCTION_ID_AddItem = 6;
    private static final int FUNCTION_ID_ModifyItem = 7;
    private static final int FUNCTION_ID_DelItem = 8;
    private static final int FUNCTION_ID_SetLockFirstItem = 9;
    private static final int FUNCTION_ID_ShowEnd = 10;
    private static final int FUNCTION_ID_SetTitle = 11;
    private static final int FUNCTION_ID_QueryItemVisible = 12;
    private static final int FUNCTION_ID_SetColWidth = 13;
    private static final int FUNCTION_ID_EnableItemClick = 14;


    /**
     * Created on the first add and null until then, so readers must check for null; the keys are
     * group names exactly as passed in, including "".
     */
    private static Map<String, List<EmissionCheckItem>> checkDatas = null;
    /**
     * Group names in the order they were first seen, because the HashMap keeps no order; AddItem
     * treats the last entry as the current group.
     */
    private static List<String> groupNameList = null;
    /**
     * Cache of the item updated last, so repeated updates for the same id skip the search through
     * every group.
     */
    private static EmissionCheckItem curCheckingItem = null;
    /**
     * Next row id. After Uninit clears listRows and resets this to 0, every row added through
     * AddEmissionCheckData or AddItem gets an id equal to its index in listRows, which ModifyItem
     * relies on when it compares ids with a row index.
     */
    private static int itemID = 0;
    /**
     * Copied once when the class loads; onEscClick and onStopcheck read
     * HmPgMenuJniInterface.isDebug directly instead.
     */
    private static boolean isDebug = HmPgMenuJniInterface.isDebug;
    /**
     * Read again from SettingsStore on each Show; when true, Show does not block the caller.
     */
    private static boolean isAutoScan = false;
    /**
     * Set from outside through setIsScaning. It decides whether onStopcheck reaches native code
     * and whether each update pauses for 100 ms.
     */
    private static boolean isScaning = false;


    /**
     * The what codes of the messages sent to the presenter; each is dispatched together with the
     * matching name constant below.
     */
    public static final int MSG_CHECKING_UPDATE = 0x100;
    public static final int MSG_CHECK_OVER = 0x101;

    public static final String MSG_CHECKING_UPDATE_NAME = "MsgCheckingUpdate";
    public static final String MSG_CHECK_OVER_NAME = "MsgCheckOver";
    public static final String IS_AUTO_SCAN = "is_auto_scan";

    public static boolean isScaning() {
        return isScaning;
    }

    public static void setIsScaning(boolean isScaning) {
        EmissionJniInterface.isScaning = isScaning;
    }

    /**
     * Set by the native SetTitle call and reset to null by Uninit.
     */
    private static String strTitleName = null;

    /**
     * When no title has been set, scans the home menu items for menu id 3 and caches that item's
     * description. If nothing matches, the title stays empty and the scan runs again on the next
     * call.
     */
    public static String getStrTitleName() {
        if (StringUtils.isEmpty(strTitleName)) {
            List<MenuItem> items = HmPgMenuJniInterface.getMenuItems();
            if (items != null) {
                for (MenuItem i : items) {
                    if (i.getMenuId() == 3) {
                        strTitleName = i.getStrDescription();
                        break;
                    }
                }
            }
        }

        return strTitleName;
    }

    public EmissionJniInterface() {

    }


    /**
     * Native entry points, called from the UI handlers onStartCheck, onEscClick and onStopcheck
     * below.
     */
    public static native void JniStartCheck();

    public static native void JniOnEscClick();

    public static native void JniStopCheck();

    /**
     * Resets only the id counter; collections left by an earlier session stay until Uninit clears
     * them.
     */
    public static void Init() {
        itemID = 0;
        Logger.debug(TAG, "-----------Init---------");
    }

    /**
     * Empties the collections instead of setting them to null, so references already returned by
     * getEmissionCheckDatas or getGroupNameList stay valid but become empty.
     */
    public static void Uninit() {
        itemID = 0;

        strTitleName = null;

        if (checkDatas != null) {
            checkDatas.clear();
        }
        if (listRows != null) {
            listRows.clear();
        }
        if (groupNameList != null) {
            groupNameList.clear();
        }
        curCheckingItem = null;

        Logger.debug(TAG, "-----------UnInit---------");
        // Removing the presenter means the next Show takes the path that posts the intent to open
        // the screen, instead of sending a reset.
        MessageBoxPresenter client = MsgBusManager.getInstance().getClient(EmissionJniInterface.CLIENT_NAME);
        if (client != null) {
            //如果队列里已经存在该client,先释放
            MsgBusManager.getInstance().unregisterClient(true, client);
        }
    }

    /**
     * Takes one of two paths. With no registered presenter, it posts an intent through the top
     * client's callback to open the check screen, looks the presenter up again and sends it a
     * command message. With a registered presenter, it unregisters it with false and sends it a
     * reset message.
     */
    public static void Show(int iData) {
        // Timing is paused around postIntentMessage, so the measured span leaves that call out.
        PerfTimer.start();
        Intent intent;
        MessageBoxPresenter client = MsgBusManager.getInstance().getClient(EmissionJniInterface.CLIENT_NAME);

        if (client == null) {
            MessageBoxPresenter curUseCase = MsgBusManager.getInstance().getTopClient();
            // With no top client there is no callback to post the intent through, so Show returns
            // without opening the screen or blocking.
            if (curUseCase == null) {
                PerfTimer.stop();
                Logger.debug(TAG, " Show Error: getCurUseCaseForJni() return NULL!!!");
                return;
            }

            intent = new Intent("com.ixteto.mob_vdt.diagnose.EmissionCheckActivity");
            intent.putExtra("show_emission_or_exhaust_or_mil", 0);

            PerfTimer.stop();
            MsgBusManager.getInstance().postIntentMessage(intent, curUseCase.getCallback());
            PerfTimer.start();

        } else {
            MsgBusManager.getInstance().unregisterClient(false, client);
        }

        //如果User-case已经创建了，给这个client发一个Reset消息；否则给新创建的client发一个Command消息。
        if (client == null) {
            // Second lookup after the intent has been posted; if the presenter is still not
            // registered, Show returns early without blocking native code.
            client = MsgBusManager.getInstance().getClient(EmissionJniInterface.CLIENT_NAME);
            if (client == null) {
                Logger.debug(TAG, "-----------client==null");
                PerfTimer.stop();
                return;
            }
            MsgBusManager.getInstance().postCommandMessage(client.getCallback());
        } else {
            MsgBusManager.getInstance().postResetMessage(client.getCallback());
        }

        PerfTimer.stop();

        Logger.debug(TAG, "----------Show--------");


        // Each Show starts in the not-scanning state.
        isScaning = false;
        isAutoScan = SettingsStore.getInstance().getBoolean(IS_AUTO_SCAN);

        // Blocks the calling thread until onStartCheck, onEscClick or onStopcheck calls
        // releaseBlocking. For example, iData 0 with auto-scan off blocks, while iData -2, or
        // auto-scan on, returns at once.
        if (!isAutoScan && iData != -2) {
            CheckSessionManager.getInstance().block();
        }
    }

    /**
     * Every row in the order it was added. This includes the title rows from AddItem, which sit in
     * no group's list; ModifyItem indexes this list by row number.
     */
    public static List<EmissionCheckItem> listRows;

    /**
     * A null item name is dropped. A state outside 0 to 5 is stored as 0, so 7 becomes 0 and 3
     * stays 3. Each item goes both into its group's list and into listRows, and a group name joins
     * groupNameList only the first time it is seen.
     */
    public static void AddEmissionCheckData(int state, String groupName, String checkItemName, String describe) {
        if (checkItemName == null) {
            return;
        }

        EmissionCheckItem emCheckItem = new EmissionCheckItem();
        // isStateError is true inside the accepted range, so the negation catches values outside
        // it.
        if (!isStateError(state)) {
            state = 0;
        }

        emCheckItem.setState(state);
        emCheckItem.setCheckItemName(checkItemName);
        emCheckItem.setGroupName(groupName);
        emCheckItem.setDescribe(describe);
        // Post-increment, so the first item after Init gets id 0.
        emCheckItem.setItemId(itemID++);
        if (checkDatas == null) {
            checkDatas = new HashMap<String, List<EmissionCheckItem>>();
        }
        if (groupNameList == null) {
            groupNameList = new ArrayList<String>();
        }
        if (listRows == null) {
            listRows = new ArrayList<EmissionCheckItem>();
        }
        List<EmissionCheckItem> checkItems = checkDatas.get(groupName);
        if (checkItems == null) {
            checkItems = new ArrayList<EmissionCheckItem>();
            checkDatas.put(groupName, checkItems);
            groupNameList.add(groupName);
        }

        checkItems.add(emCheckItem);
        listRows.add(emCheckItem);
        Logger.debug(TAG, "----AddEmissionCheckData-----State=" + state + " ,groupName=" + (groupName == null ? "null" : groupName)
                + " ,checkItemName=" + (checkItemName == null ? "null" : checkItemName) + " ,describe=" + (describe == null ? "null" : describe));

    }


    /**
     * The state is always overwritten, while the description and trouble code change only when
     * non-empty. hasTroubleCode follows this call's troubleCode alone, so an update without a code
     * clears the flag but keeps the earlier code text.
     */
    public static void UpdateCheckingItemInfor(int iItemID, int state, String describe, String troubleCode) {
        if (checkDatas == null) {
            return;
        }
        // Searches again only when the cached item is missing or has a different id.
        if (curCheckingItem == null || curCheckingItem.getItemId() != iItemID) {
            // Returns null when no grouped item has that id; in that case nothing is changed or
            // sent.
            curCheckingItem = getCurDischargeCheckingItem(iItemID);
        }
        if (curCheckingItem != null) {
            curCheckingItem.setState(state);
            if (!StringUtils.isEmpty(describe)) {
                curCheckingItem.setDescribe(describe);
            }
            if (!StringUtils.isEmpty(troubleCode)) {
                curCheckingItem.setTroubleCode(troubleCode);
            }

            if (StringUtils.isEmpty(troubleCode)) {
                curCheckingItem.setHasTroubleCode(false);
            } else {
                curCheckingItem.setHasTroubleCode(true);
            }
            // While scanning, each update holds the calling thread for 100 ms before it is
            // dispatched.
            if (isScaning()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Message msg = new Message();
            msg.what = MSG_CHECKING_UPDATE;
            // The item object itself is sent, so the presenter shares it with this class and sees
            // any later changes.
            msg.obj = curCheckingItem;
            MsgBusManager.getInstance().dispatchToClient(msg, MSG_CHECKING_UPDATE_NAME, CLIENT_NAME);


            Logger.debug(TAG, "----UpdateCheckingItemInfor-----State=" + state + " ,itemId=" + iItemID + " ,describe=" + (describe == null ? "null" : describe) + " ,troubleCode=" + (troubleCode == null ? "null" : troubleCode));
        }
    }

    /**
     * Clearing the cache makes the next session's first update search afresh.
     */
    public static void NotifyCheckingOver() {
        curCheckingItem = null;
        Message msg = new Message();
        msg.what = MSG_CHECK_OVER;
        MsgBusManager.getInstance().dispatchToClient(msg, MSG_CHECK_OVER_NAME, CLIENT_NAME);

        Logger.debug(TAG, "----------NotifyCheckingOver--------");
    }

    /**
     * In debug mode, guarantees a non-null map and, when the map is empty, a non-null group list.
     * Otherwise the result is null until the first add.
     */
    public static Map<String, List<EmissionCheckItem>> getEmissionCheckDatas() {
        if (isDebug) {
            if (checkDatas == null) {
                checkDatas = new HashMap<String, List<EmissionCheckItem>>();
            }
            if (checkDatas.size() == 0) {
                if (groupNameList == null) {
                    groupNameList = new ArrayList<String>();
                }
            }
        }
        return checkDatas;
    }

    public static List<String> getGroupNameList() {
        return groupNameList;
    }

    /**
     * Linear search over every group's items. Title rows created by AddItem live only in listRows,
     * so their ids are never found here.
     */
    private static EmissionCheckItem getCurDischargeCheckingItem(int iItemID) {
        if (checkDatas != null) {
            Set<String> strKeys = checkDatas.keySet();
            for (String groupName : strKeys) {
                List<EmissionCheckItem> checkItems = checkDatas.get(groupName);
                if (checkItems != null) {
                    for (EmissionCheckItem temp : checkItems) {
                        if (temp.getItemId() == iItemID) {
                            return temp;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * JniOnEscClick runs in both branches. Only with a valid session does it also release the wait
     * started in Show and, in debug mode, record event -1.
     */
    public static void onEscClick() {
        if(!CheckSessionManager.getInstance().isSessionValid()){
            JniOnEscClick();
        }else{
            Logger.debug(TAG, "------onEscClick------");

            JniOnEscClick();
            if (HmPgMenuJniInterface.isDebug) {
                DiagnoseMenu.setEmissionEvent(-1);
            }


            CheckSessionManager.getInstance().releaseBlocking();
        }
    }


    /**
     * Only while the program waits in Show: tells it to start the check, then ends the wait.
     */
    public static void onStartCheck() {
        if(CheckSessionManager.getInstance().isSessionValid()){
            JniStartCheck();
            CheckSessionManager.getInstance().releaseBlocking();
        }
    }

    /**
     * The stop reaches native code only while a check is running. Otherwise this does nothing.
     */
    public static void onStopcheck() {
        if(isScaning){
            Logger.debug(TAG, "------onStopcheck------");
            JniStopCheck();
            if (HmPgMenuJniInterface.isDebug) {
                DiagnoseMenu.setEmissionEvent(2);
            }

            CheckSessionManager.getInstance().releaseBlocking();
        }
    }

    /**
     * True for 0 to 5 inclusive; AddEmissionCheckData keeps only such states.
     */
    private static boolean isStateError(int state) {
        return state >= 0 && state <= 5;
    }


    /**
     * Finds the index table by class name, then the index by function name. An unknown class
     * returns null without logging, an unknown function is logged, and an index with no case also
     * gives null. QueryItemVisible is the only handler that returns a non-null string.
     */
    public static String NativeCallAppReturnJSON(String sClassName, String sFuncName, String sParam) {
        String sRet = null;
        HashMap<String, Integer> funcIndexMap = MenuIndexLoader.funcIndexes.get(sClassName);
        if (funcIndexMap != null) {
            Integer findex = funcIndexMap.get(sFuncName);
            if (findex != null) {
                switch (findex.intValue()) {
                    case FUNCTION_ID_INIT:
                        sRet = Init(sParam);
                        break;
                    case FUNCTION_ID_UNINIT:
                        sRet = Uninit(sParam);
                        break;
                    case FUNCTION_ID_SHOW:
                        sRet = Show(sParam);
                        break;
                    case FUNCTION_ID_Add:
                        sRet = AddEmissionCheckData(sParam);
                        break;
                    case FUNCTION_ID_UpdateCheckingItemInfor:
                        sRet = UpdateCheckingItemInfor(sParam);
                        break;
                    case FUNCTION_ID_NotifyCheckingOver:
                        sRet = NotifyCheckingOver(sParam);
                        break;
                    case FUNCTION_ID_AddItem:
                        sRet = AddItem(sParam);
                        break;
                    case FUNCTION_ID_ModifyItem:
                        sRet = ModifyItem(sParam);
                        break;
                    case FUNCTION_ID_DelItem:
                        sRet = DelItem(sParam);
                        break;
                    case FUNCTION_ID_SetLockFirstItem:
                        sRet = SetLockFirstItem(sParam);
                        break;
                    case FUNCTION_ID_ShowEnd:
                        sRet = ShowEnd(sParam);
                        break;
                    case FUNCTION_ID_SetTitle:
                        sRet = SetTitle(sParam);
                        break;
                    case FUNCTION_ID_QueryItemVisible:
                        sRet = QueryItemVisible(sParam);
                        break;
                    case FUNCTION_ID_SetColWidth:
                        sRet = SetColWidth(sParam);
                        break;
                    case FUNCTION_ID_EnableItemClick:
                        sRet = EnableItemClick(sParam);
                        break;


                }
            } else {
                Logger.debug(TAG, sClassName + "----- not have method " + sFuncName);
            }
        }
        return sRet;
    }

    /**
     * Returns null for every input; bad JSON or a missing key is printed and swallowed.
     */
    private static String EnableItemClick(String sParam) {
        if (sParam != null) {
            try {
                JSONObject jsonobject = new JSONObject(sParam);
                boolean bEnable = jsonobject.getBoolean("bEnable");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return null;
    }

    private static String SetColWidth(String sParam) {
        if (sParam != null) {
            try {
                JSONObject jsonobject = new JSONObject(sParam);
                JSONArray vctColPercent = jsonobject.getJSONArray("vctColPercent");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return null;
    }


    /**
     * Calls the presenter's isItemVisible(int) through reflection, so the presenter needs no
     * shared interface here. No presenter, a missing method or a failed call all give false.
     */
    public static boolean QueryItemVisible(int nItem) {

        MessageBoxPresenter client = MsgBusManager.getInstance().getClient(EmissionJniInterface.CLIENT_NAME);
        if (client != null) {

            try {
                Method m = client.getClass().getMethod("isItemVisible", int.class);
                boolean isVisible = (Boolean) m.invoke(client, nItem);
                return isVisible;

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same reflective pattern with getVisibleItemCount; it returns 0 when there is no presenter or
     * the call fails.
     */
    public static int QueryVisibleItemCount() {
        int nCnt = 0;
        MessageBoxPresenter client = MsgBusManager.getInstance().getClient(EmissionJniInterface.CLIENT_NAME);
        if (client != null) {
            try {
                Method m = client.getClass().getMethod("getVisibleItemCount");
                nCnt = (Integer) m.invoke(client);
                Logger.info(TAG, "--QueryVisibleItems--=" + nCnt);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return nCnt;
    }

    /**
     * Wraps the answer as {"Boolean": value}. For example, nItem 4 with no presenter gives
     * {"Boolean":false}, and bad JSON gives null.
     */
    private static String QueryItemVisible(String sParam) {

        if (sParam != null) {
            try {
                JSONObject jsonobject = new JSONObject(sParam);
                int nItem = jsonobject.getInt("nItem");

                boolean isVisible = QueryItemVisible(nItem);
                JSONObject jret = new JSONObject();
                jret.put("Boolean", isVisible);
                return jret.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Once set, getStrTitleName returns this value without looking at the menu. Bad JSON leaves
     * the previous title in place.
     */
    private static String SetTitle(String sParam) {
        if (sParam != null) {
            try {
                JSONObject jsonobject = new JSONObject(sParam);
                strTitleName = jsonobject.getString("strTitle");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for every input.
     */
    private static String ShowEnd(String sParam) {


        return null;
    }

    private static String SetLockFirstItem(String sParam) {

        if (sParam != null) {
            try {
                JSONObject jsonobject = new JSONObject(sParam);
                boolean bLock = jsonobject.getBoolean("bLock");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return null;
    }

    private static String DelItem(String sParam) {

        if (sParam != null) {
            try {
                JSONObject jsonobject = new JSONObject(sParam);
                int nItem = jsonobject.getInt("nItem");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * rowIndex is a position in listRows. A missing key leaves rowIndex or columnIndex at -1, so
     * an absent row index changes nothing and an absent column index changes no cell.
     */
    private static String ModifyItem(String sParam) {
        if (sParam != null) {
            try {
                JSONObject jsonobject = new JSONObject(sParam);
                int rowIndex = -1;
                int columnIndex = -1;
                String strEnValue = null;
                String strMeValue = null;
                boolean bTitle = false;

                if (jsonobject.has("nRowIndex")) {
                    rowIndex = jsonobject.getInt("nRowIndex");
                }
                if (jsonobject.has("nColIndex")) {
                    columnIndex = jsonobject.getInt("nColIndex");

                }
                if (jsonobject.has("strEnValue")) {
                    strEnValue = jsonobject.getString("strEnValue");
                }
                if (jsonobject.has("strMeValue")) {
                    strMeValue = jsonobject.getString("strMeValue");
                }
                if (jsonobject.has("bTitle")) {
                    bTitle = jsonobject.getBoolean("bTitle");
                }

                if (rowIndex >= 0 && rowIndex < listRows.size()) {
                    EmissionCheckItem row = listRows.get(rowIndex);
                    // The row becomes the head of a new group named after its item name. It leaves
                    // its old group, and old-group items with a larger id, which means later rows,
                    // move under it. For example, if group A holds ids 1, 2 and 3 and row 2
                    // becomes a title, A keeps 1, the new group gets 3, and row 2 is in neither
                    // list.
                    if (bTitle) {
                        //从链表中删除
                        String oldGroupName = row.getGroupName();
                        List<EmissionCheckItem> tempList = checkDatas.get(oldGroupName);
                        if (tempList != null) {
                            tempList.remove(row);
                        }
                        if (!groupNameList.contains(row.getCheckItemName())) {
                            groupNameList.add(row.getCheckItemName());
                        }

                        row.setGroupName(row.getCheckItemName());

                        checkDatas.put(row.getCheckItemName(), new ArrayList<EmissionCheckItem>());
                        //部分移动
                        if (tempList.size() <= 0) {
                            groupNameList.remove(oldGroupName);
                            checkDatas.remove(oldGroupName);
                        } else {
                            List<EmissionCheckItem> tempMoveList = checkDatas.get(row.getCheckItemName());
                            for (int i = 0; i < tempList.size(); i++) {
                                EmissionCheckItem item = tempList.get(i);
                                if (item.getItemId() > rowIndex) {
                                    tempMoveList.add(item);
                                }
                            }
                            tempList.removeAll(tempMoveList);
                        }
                    }
                    // A row with an item name, or with group name "", gets strEnValue as its item
                    // name. Only a row with no item name and a non-empty group name, such as an
                    // AddItem title row, has its group name changed.
                    if (columnIndex == 0) {
                        if ("".equals(row.getGroupName()) || row.getCheckItemName() != null) {
                            row.setCheckItemName(strEnValue);
                        } else {
                            row.setGroupName(strEnValue);
                        }
                    } else if (columnIndex == 1) {
                        String unitType = LibInfoTool.getInstance().getUnitType();
                        if (unitType.equals("English")) {
                            row.setDescribe(strEnValue);
                        } else {
                            row.setDescribe(strMeValue);
                        }
                    } else if (columnIndex == 2) {
                        row.setStrEnUnit(strEnValue);
                        row.setStrMeUnit(strMeValue);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * These string wrappers ignore sParam and always return null to native code.
     */
    public static String Init(String sParam) {
        Init();
        return null;
    }

    public static String Uninit(String sParam) {
        Uninit();
        return null;
    }

    /**
     * All four keys are required; if one is missing, getInt or getString throws and no item is
     * added.
     */
    public static String AddEmissionCheckData(String sParam) {
        if (sParam != null) {
            try {
                JSONObject jsonobject = new JSONObject(sParam);
                int state = jsonobject.getInt("state");
                String groupName = jsonobject.getString("groupName");
                String checkItemName = jsonobject.getString("checkItemName");
                String describe = jsonobject.getString("describe");
                AddEmissionCheckData(state, groupName, checkItemName, describe);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * iData defaults to 0, so a null or malformed payload still calls Show(0), which opens the
     * screen and may block.
     */
    public static String Show(String sParam) {
        int iData = 0;
        if (sParam == null) {
            Show(iData);
        } else {
            try {
                JSONObject jsonobject = new JSONObject(sParam);
                if (jsonobject.has("iData")) {
                    iData = jsonobject.getInt("iData");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Show(iData);
        }
        return null;
    }

    /**
     * A missing nItemID skips the update. A missing nState sends -1, which this path does not
     * clamp: {"nItemID":4} sets item 4's state to -1 and clears its trouble-code flag.
     */
    public static String UpdateCheckingItemInfor(String sParam) {
        if (sParam != null) {
            try {
                JSONObject jsonobject = new JSONObject(sParam);
                int nItemID = -1;
                int state = -1;
                String describe = null;
                String troubleCode = null;
                if (jsonobject.has("nItemID")) {
                    nItemID = jsonobject.getInt("nItemID");
                }
                if (jsonobject.has("nState")) {
                    state = jsonobject.getInt("nState");
                }
                if (jsonobject.has("describe")) {
                    describe = jsonobject.getString("describe");
                }
                if (jsonobject.has("troubleCode")) {
                    troubleCode = jsonobject.getString("troubleCode");
                }
                if (nItemID != -1) {
                    UpdateCheckingItemInfor(nItemID, state, describe, troubleCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String NotifyCheckingOver(String sParam) {
        NotifyCheckingOver();
        return null;
    }


    /**
     * All six keys are required, or nothing is added. A title row registers its name as a group
     * once, appends a header row to listRows only, and maps the name to a fresh empty list. Any
     * other row picks its value by unit type and is added with state 0 under the most recent
     * group. For example, title "Engine" followed by item "RPM" puts RPM in Engine with an id one
     * above the header's.
     */
    public static String AddItem(String sParam) {

        if (sParam != null) {
            EmissionCheckItem row = new EmissionCheckItem();
            try {
                JSONObject jsonobject = new JSONObject(sParam);
                String strName = jsonobject.getString("strName");
                String strEnValue = jsonobject.getString("strEnValue");
                String strEnUnit = jsonobject.getString("strEnUnit");
                String strMeValue = jsonobject.getString("strMeValue");
                String strMeUnit = jsonobject.getString("strMeUnit");
                boolean bTitle = jsonobject.getBoolean("bTitle");
                if (groupNameList == null) {
                    groupNameList = new ArrayList<String>();
                }
                if (checkDatas == null) {
                    checkDatas = new HashMap<String, List<EmissionCheckItem>>();
                }
                if (listRows == null) {
                    listRows = new ArrayList<EmissionCheckItem>();
                }
                if (bTitle) {
                    if (!groupNameList.contains(strName)) {
                        groupNameList.add(strName);
                    }
                    EmissionCheckItem groupItem = new EmissionCheckItem();
                    groupItem.setGroupName(strName);
                    groupItem.setItemId(itemID);
                    listRows.add(groupItem);
                    // The id is incremented after use, like the post-increment in
                    // AddEmissionCheckData, so header ids stay aligned with listRows positions.
                    itemID++;
                    checkDatas.put(strName, new ArrayList<EmissionCheckItem>());
                } else {
                    String describe = strMeValue;

                    String UnitType = LibInfoTool.getInstance().getUnitType();
                    if (UnitType.equals("English")) {
                        describe = strEnValue;
                    }


                    if (groupNameList.size() <= 0) {
                        // Items added before any title share the "" group key.
                        AddEmissionCheckData(0, "", strName, describe);
                    } else {
                        String groupName = groupNameList.get(groupNameList.size() - 1);
                        AddEmissionCheckData(0, groupName, strName, describe);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return null;
    }

}
