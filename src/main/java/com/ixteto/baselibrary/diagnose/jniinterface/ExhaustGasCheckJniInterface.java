/*
 * Bridges native diagnostic code and the exhaust-gas check screen through static methods and
 * shared static state. Native calls enter at NativeCallAppReturnJSON, which maps the class and
 * function name through MenuIndexLoader.funcIndexes to a FUNCTION_ID and then to a handler that
 * parses the JSON parameter. AddRow appends rows to listRows, ModifyRow sorts them into groupNames
 * and the gasCheckDatas map of group row to item list, and row 0 is held in zeroRows. Show opens
 * or resets the presenter registered as CLIENT_NAME and then blocks in CheckSessionManager until
 * onStartCheck, onStopcheck or onEscClick call native code and release it. Live readings pass
 * through UpdateCheckingItemInfor, which finds the item by id and dispatches an update message,
 * while Init, clearData, DeleteAllRow and Uninit reset the shared state.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import android.content.Intent;
import android.os.Message;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.ExhaustGasCheckItem;
import com.ixteto.baselibrary.data.bean.MenuItem;
import com.ixteto.baselibrary.diagnose.datastream.DiagnoseMenu;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.perf.PerfTimer;
import com.ixteto.baselibrary.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhaustGasCheckJniInterface
{
    private static final String TAG = ExhaustGasCheckJniInterface.class.getSimpleName();

    /**
     * Key under which the presenter is looked up in MsgBusManager; Show, Uninit and every
     * dispatchToClient call use this same string, so the screen only receives these messages while
     * it is registered under exactly this name.
     */
    public static final String CLIENT_NAME = "com.ixteto.mobvdt.diagnose.presenter.ExhaustGasCheckPresenter";
    /********************************************
     * Function List
     *******************************************/
    private static final int FUNCTION_ID_INIT                        = 0;
    /**
     * The ids run from 0 to 19 and each is used as a switch case in NativeCallAppReturnJSON; two
     * constants with the same value would not compile as case labels, so a new function needs an
     * unused id.
     */
    private static final int FUNCTION_ID_UNINIT                    = 1;
    private static final int FUNCTION_ID_SHOW                        = 2;
    private static final int FUNCTION_ID_Add                            = 3;
    private static final int FUNCTION_ID_SetItem                        = 4;
    private static final int FUNCTION_ID_NotifyCheckingOver                = 5;
    private static final int FUNCTION_ID_AddRow                        = 6;
    private static final int FUNCTION_ID_ModifyRow                    = 7;
    private static final int FUNCTION_ID_EnableItemQuickEntrance    = 8;
    private static final int FUNCTION_ID_DeleteRow                = 9;
    private static final int FUNCTION_ID_DeleteAllRow                = 10;
    private static final int FUNCTION_ID_LockFirstRow                = 11;
    private static final int FUNCTION_ID_SetTitle                    = 12;
    private static final int FUNCTION_ID_SetFocusItem                    = 13;
    private static final int FUNCTION_ID_SetFirstVisibleItem            = 14;
    private static final int FUNCTION_ID_GetFocusItem                    = 15;
    private static final int FUNCTION_ID_GetFirstVisibleItem            = 16;
    private static final int FUNCTION_ID_EnableItemSelect                = 17;
    private static final int FUNCTION_ID_SetItemTextCenter                = 18;
    private static final int FUNCTION_ID_SetItemHeight                    = 19;
    /**
     * Copied once when this class is initialized; a later change to HmPgMenuJniInterface.isDebug
     * is not seen here.
     */
    private static boolean isDebug = HmPgMenuJniInterface.isDebug;
    private static int itemID = 0;
    /**
     * Set by SetTitle and nulled by clearData; while it is empty, getStrTitle fills it from the
     * menu items.
     */
    private static String strTitle;
    /**
     * Group rows in the order ModifyRow first recognised them as groups; the last entry is where a
     * row that stops being a group is attached. Stays null until the first ModifyRow on a row and
     * column both other than 0.
     */
    private static List<ExhaustGasCheckItem> groupNames;

    /**
     * Resets the row, group and title state but leaves the presenter registered, unlike Uninit.
     */
    public static void Init()
    {
        itemID = 0;
        Logger.debug(TAG, "----------Init--------");
        clearData();
    }

    /**
     * Clears the data first and then unregisters the presenter with true, whereas Show passes
     * false when it re-shows a client that is already registered.
     */
    public static void Uninit()
    {
        Logger.debug(TAG, "----------Uninit--------");
        clearData();
        MessageBoxPresenter client = MsgBusManager.getInstance().getClient(ExhaustGasCheckJniInterface
                .CLIENT_NAME);
        if (client != null)
        {
            MsgBusManager.getInstance().unregisterClient(true, client);
        }
    }

    /**
     * Collections are cleared in place rather than set to null. Lists and maps already handed out
     * by the getters become empty instead of going stale. curCheckIngItem is also reset here.
     */
    public static void clearData()
    {
        itemID = 0;
        if (gasCheckDatas != null)
        {
            gasCheckDatas.clear();
        }

        if (listRows != null)
        {
            listRows.clear();
        }

        if (groupNames != null)
        {
            groupNames.clear();
        }
        // These are plain references rather than collections, so they are nulled; with strTitle
        // null the next getStrTitle call scans the menu items again.
        strTitle = null;
        zeroRows = null;
        curCheckIngItem = null;
    }

    /**
     * ShowFrom only decides whether the call blocks; the screen is opened or reset the same way
     * for every value.
     */
    public static void Show(int ShowFrom)
    {
        PerfTimer.start();
        MessageBoxPresenter client = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        MessageBoxPresenter topClient = null;
        // No presenter is registered yet, so the top client is asked to start the screen through
        // an intent; with no top client either, nothing is shown and the method returns without
        // blocking.
        if (client == null)
        {
            topClient = MsgBusManager.getInstance().getTopClient();
            if (topClient == null)
            {
                PerfTimer.stop();
                Logger.debug(TAG, " Show Error: getCurUseCaseForJni() return NULL!!!");
                return;
            }
            Intent intent = new Intent("com.ixteto.mob_vdt.diagnose.EmissionCheckActivity");
            // The extra value 1 is passed to the started screen under this key.
            intent.putExtra("show_emission_or_exhaust_or_mil", 1);
            // The timer is stopped around the post and restarted afterwards, so the time spent
            // posting the intent is not counted.
            PerfTimer.stop();
            MsgBusManager.getInstance().postIntentMessage(intent, topClient
                    .getCallback());
            PerfTimer.start();
        }
        else
        {
            // An already registered presenter is unregistered with false before it receives the
            // reset message below.
            MsgBusManager.getInstance().unregisterClient(false, client);
        }

        if (client == null)
        {
            // The client is looked up again by name after the intent was posted and must be
            // non-null here, because its callback is used without a check.
            client = MsgBusManager.getInstance().getClient(CLIENT_NAME);
            MsgBusManager.getInstance().postCommandMessage(client
                    .getCallback());
        }
        else
        {
            // A presenter that was already on screen gets a reset message instead of the command
            // message a newly opened one gets.
            MsgBusManager.getInstance().postResetMessage(client.getCallback());
        }
        PerfTimer.stop();

        Logger.debug(TAG, "----------Show--------");

        // A ShowFrom of -2 returns at once. Every other value, including the 0 used when the JSON
        // is absent or malformed, waits in the check session until the screen releases it.
        if (ShowFrom != -2)
        {
            CheckSessionManager.getInstance().block();
        }
    }

    /**
     * Name and what code are passed together to dispatchToClient: 256 goes with the update name
     * and 257 with the check-over name.
     */
    public static final String MSG_EXHAUSTGAS_CHECKING_UPDATE_NAME = "MsgExhaustGasCheckingUpdate";
    public static final String MSG_EXHAUSTGAS_CHECK_OVER_NAME = "MsgExhaustGasCheckOver";
    public static final int MSG_EXHAUSTGAS_CHECKING_UPDATE = 256;
    public static final int MSG_EXHAUSTGAS_CHECK_OVER = 257;

    /**
     * Cache of the item most recently updated by UpdateCheckingItemInfor; it is the same object
     * held in a gasCheckDatas list, not a copy.
     */
    private static ExhaustGasCheckItem curCheckIngItem;
    /**
     * Keys are group row objects taken from listRows, and each value lists the rows attached to
     * that group; being a HashMap, its key order is not the order in which groups were added,
     * which groupNames keeps.
     */
    private static Map<ExhaustGasCheckItem, List<ExhaustGasCheckItem>> gasCheckDatas;

    /**
     * Returns the live map, or null if neither ModifyRow nor DeleteRow has created it yet.
     */
    public static Map<ExhaustGasCheckItem, List<ExhaustGasCheckItem>> getGasCheckDatas()
    {
        return gasCheckDatas;
    }

    /**
     * The row added or modified with nRow 0, or null after clearData or DeleteAllRow.
     */
    public static ExhaustGasCheckItem getZeroRows()
    {
        return zeroRows;
    }

    /**
     * When no title was set, the menu is scanned for the item with id 4 and its description is
     * stored in strTitle, so later calls skip the scan. The loop does not stop at a match, so if
     * two items have id 4 the later one wins. If none matches, strTitle keeps its empty value and
     * is returned as such.
     */
    public static String getStrTitle()
    {
        if (StringUtils.isEmpty(strTitle))
        {
            List<MenuItem> menuItems = HmPgMenuJniInterface.getMenuItems();
            if (menuItems != null)
            {
                for (MenuItem menuItem : menuItems)
                {
                    if (menuItem.getMenuId() == 4)
                    {
                        strTitle = menuItem.getStrDescription();
                    }
                }
            }
        }

        return strTitle;
    }

    /**
     * Returns the live list, which is null until ModifyRow first creates it.
     */
    public static List<ExhaustGasCheckItem> getGroupNames()
    {
        return groupNames;
    }

    public static void UpdateCheckingItemInfor(int checkItemId, int status, String strMinValue, String
            strCurValue, String strMaxValue)
    {
        // The found item is cached, so consecutive updates for the same checkItemId skip the
        // search. This cache is cleared by NotifyCheckingOver and by clearData.
        if (curCheckIngItem == null || curCheckIngItem.getCheckItemId() != checkItemId)
        {
            //从设置的checkItemList 中查找到对应checkItemId的对象
            curCheckIngItem = getGasCheckItemById(checkItemId);
        }

        // Only items placed in a group list by ModifyRow can be found; an id that matches none of
        // them leaves the cache null, and nothing is dispatched or logged.
        if (curCheckIngItem != null)
        {
            curCheckIngItem.setCheckItemId(checkItemId);
            curCheckIngItem.setCurValue(strCurValue);
            curCheckIngItem.setMinValue(strMinValue);
            curCheckIngItem.setMaxValue(strMaxValue);
            curCheckIngItem.setStatus(status);
            // msg.obj is the shared item instance, so the receiver sees later updates to it as
            // they are written.
            Message msg = new Message();
            msg.what = MSG_EXHAUSTGAS_CHECKING_UPDATE;
            msg.obj = curCheckIngItem;
            MsgBusManager.getInstance().dispatchToClient(msg, MSG_EXHAUSTGAS_CHECKING_UPDATE_NAME, ExhaustGasCheckJniInterface.CLIENT_NAME);
            Logger.debug(TAG, "----UpdateCheckingItemInfor--status= ,min=" + (strMinValue == null ? "null" : strMinValue)
                    + " ,cur=" + (strCurValue == null ? "null" : strCurValue) + " ,max=" + (strMaxValue == null ? "null" : strMaxValue));
        }
    }

    /**
     * The cache is cleared first, so the next UpdateCheckingItemInfor searches again, and the
     * dispatched message carries a null obj; receivers get only the what code 257.
     */
    public static void NotifyCheckingOver()
    {
        curCheckIngItem = null;
        Message msg = new Message();
        msg.what = MSG_EXHAUSTGAS_CHECK_OVER;
        msg.obj = curCheckIngItem;
        MsgBusManager.getInstance().dispatchToClient(msg, MSG_EXHAUSTGAS_CHECK_OVER_NAME, ExhaustGasCheckJniInterface.CLIENT_NAME);
        Logger.debug(TAG, "----------NotifyCheckingOver--------");
    }

    /**
     * Scans every group's item list and returns the first item with the id. Group rows themselves
     * are map keys and are matched only if they also appear in some list. Groups are visited in
     * HashMap key order, so when two items share an id the one returned depends on that order.
     */
    private static ExhaustGasCheckItem getGasCheckItemById(int checkItemId)
    {
        if (gasCheckDatas != null)
        {
            for (ExhaustGasCheckItem geoupItem : gasCheckDatas.keySet())
            {
                List<ExhaustGasCheckItem> list = gasCheckDatas.get(geoupItem);
                if (list != null)
                {
                    for (ExhaustGasCheckItem item : list)
                    {
                        if (item.getCheckItemId() == checkItemId)
                        {
                            return item;
                        }
                    }
                }
            }
            return null;
        }
        else
        {
            return null;
        }
    }

    /**
     * All rows in the order AddRow appended them; a position in this list is the row number that
     * ModifyRow and DeleteRow take.
     */
    private static List<ExhaustGasCheckItem> listRows;
    private static ExhaustGasCheckItem zeroRows;

    /**
     * Acts only while the check session is valid. The native escape runs first, then the debug
     * event -1 is set, then Uninit clears the state and unregisters the presenter, and only after
     * that is the call waiting in Show released, so it resumes with the state already cleared.
     */
    public static void onEscClick()
    {
        Logger.debug(TAG, "------onEscClick------");
        if (CheckSessionManager.getInstance().isSessionValid())
        {
            JniEscClick();
            if (isDebug)
            {
                DiagnoseMenu.setExhaustEvent(-1);
            }

            Uninit();
            CheckSessionManager.getInstance().releaseBlocking();
        }
    }

    /**
     * Runs the native start and then releases the call waiting in Show; unlike onEscClick it
     * clears no state, so the screen stays registered and can receive update messages.
     */
    public static void onStartCheck()
    {
        if (CheckSessionManager.getInstance().isSessionValid())
        {
            Logger.debug(TAG, "------onStartCheck------");
            JniStartCheck();
            CheckSessionManager.getInstance().releaseBlocking();
        }
    }

    /**
     * Same order as onStartCheck with the native stop call; nothing is cleared or unregistered.
     */
    public static void onStopcheck()
    {
        if (CheckSessionManager.getInstance().isSessionValid())
        {
            Logger.debug(TAG, "------onStopcheck------");
            JniStopCheck();
            CheckSessionManager.getInstance().releaseBlocking();
        }
    }

    /**
     * Dispatches a call from native code to the handler registered for the given class and function name.
     */
    public static String NativeCallAppReturnJSON(String baseClass, String function, String jsonParam)
    {
        String jsonReturn = null;
        // Returns null when baseClass or function has no index. The FUNCTION_ID values must match
        // the indexes MenuIndexLoader.funcIndexes holds for this class. Every handler here
        // returns null.
        HashMap<String, Integer> subFunctionToID = MenuIndexLoader.funcIndexes.get
                (baseClass);
        if (subFunctionToID == null)
        {
            return null;
        }
        // A class that is indexed but lacks this function name is logged and answered with null;
        // an unindexed class returns null without a log.
        Integer subFunctionID = subFunctionToID.get(function);
        if (subFunctionID == null)
        {
            Logger.debug(TAG, baseClass + "----- not have method " + function);
            return null;
        }
        switch (subFunctionID)
        {
            case FUNCTION_ID_INIT:
            {
                jsonReturn = Init(jsonParam);
                break;
            }
            case FUNCTION_ID_UNINIT:
            {
                jsonReturn = Uninit(jsonParam);
                break;
            }
            case FUNCTION_ID_SHOW:
            {
                jsonReturn = Show(jsonParam);
                break;
            }
            case FUNCTION_ID_Add:
            {

                break;
            }
            case FUNCTION_ID_SetItem:
            {
                jsonReturn = UpdateCheckingItemInfor(jsonParam);
                break;
            }
            case FUNCTION_ID_NotifyCheckingOver:
            {
                jsonReturn = NotifyCheckingOver(jsonParam);
                break;
            }
            case FUNCTION_ID_AddRow:
            {
                jsonReturn = AddRow(jsonParam);
                break;
            }
            case FUNCTION_ID_ModifyRow:
            {
                jsonReturn = ModifyRow(jsonParam);
                break;
            }
            case FUNCTION_ID_EnableItemQuickEntrance:
            {
                jsonReturn = EnableItemQuickEntrance(jsonParam);
                break;
            }
            case FUNCTION_ID_DeleteRow:
            {
                jsonReturn = DeleteRow(jsonParam);
                break;
            }
            case FUNCTION_ID_DeleteAllRow:
            {
                jsonReturn = DeleteAllRow(jsonParam);
                break;
            }
            case FUNCTION_ID_LockFirstRow:
            {
                jsonReturn = LockFirstRow(jsonParam);
                break;
            }
            case FUNCTION_ID_SetTitle:
            {
                jsonReturn = SetTitle(jsonParam);
                break;
            }
            case FUNCTION_ID_SetFocusItem:
            {
                jsonReturn = SetFocusItem(jsonParam);
                break;
            }
            case FUNCTION_ID_SetFirstVisibleItem:
            {
                jsonReturn = SetFirstVisibleItem(jsonParam);
                break;
            }
            case FUNCTION_ID_GetFocusItem:
            {
                jsonReturn = GetFocusItem(jsonParam);
                break;
            }
            case FUNCTION_ID_GetFirstVisibleItem:
            {
                jsonReturn = GetFirstVisibleItem(jsonParam);
                break;
            }
            case FUNCTION_ID_EnableItemSelect:
            {
                jsonReturn = EnableItemSelect(jsonParam);
                break;
            }

            case FUNCTION_ID_SetItemTextCenter:
            {
                jsonReturn = SetItemTextCenter(jsonParam);
                break;
            }
            case FUNCTION_ID_SetItemHeight:
            {
                jsonReturn = SetItemHeight(jsonParam);
                break;
            }
            // An index with no case here, such as one above 19, falls through and the call returns
            // null.
            default:
                break;
        }
        return jsonReturn;
    }

    /**
     * The JSON parameter is ignored; the result is always null.
     */
    public static String Init(String param)
    {
        Init();
        return null;
    }

    /**
     * The JSON parameter is ignored; the result is always null.
     */
    public static String Uninit(String param)
    {

        Uninit();
        return null;
    }

    /**
     * For example {"iData":-2} makes Show return without blocking, while {} keeps showFrom at 0.
     * If iData is present but not a number, getInt throws before the assignment, so showFrom also
     * stays 0.
     */
    public static String Show(String param)
    {
        int showFrom = 0;
        if (param == null)
        {
            Show(showFrom);
        }
        else
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                if (jsonObject.has("iData"))
                {
                    showFrom = jsonObject.getInt("iData");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            Show(showFrom);
        }

        return null;
    }

    public static String UpdateCheckingItemInfor(String param)
    {
        if (param != null)
        {
            try
            {
                // All five keys are required: the first one missing throws a JSONException before
                // the update call, so a partial reading is never applied. The exception is caught
                // and printed, and null is returned.
                JSONObject jsonObject = new JSONObject(param);
                int checkItemId = jsonObject.getInt("checkItemId");
                int status = jsonObject.getInt("status");
                String strMinValue = jsonObject.getString("min");
                String strCurValue = jsonObject.getString("cur");
                String strMaxValue = jsonObject.getString("max");
                UpdateCheckingItemInfor(checkItemId, status, strMinValue, strCurValue, strMaxValue);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String NotifyCheckingOver(String param)
    {
        NotifyCheckingOver();
        return null;
    }

    /**
     * Each row is appended at the end whatever nRow says; nRow only decides whether the row also
     * becomes zeroRows. The text goes into column 0.
     */
    public static String AddRow(String param)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                int nRow = jsonObject.getInt("nRow");
                String strText = jsonObject.getString("strText");

                if (listRows == null)
                {
                    listRows = new ArrayList<ExhaustGasCheckItem>();
                }
                ExhaustGasCheckItem current = new ExhaustGasCheckItem();
                current.setColumnString(0, strText);
                // The id is the row's position when it was added: on an empty list the first row
                // gets 0 and the next gets 1. DeleteRow shifts positions without renumbering, so
                // after rows 0, 1 and 2 are added and row 1 is deleted, the next AddRow again gets
                // id 2.
                current.setCheckItemId(listRows.size());
                listRows.add(current);
                if (nRow == 0)
                {
                    zeroRows = current;
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * nRow indexes listRows directly and must be within it: get throws IndexOutOfBoundsException,
     * which is not a JSONException and so is not caught here. A null list is created empty first,
     * so any nRow fails on a fresh state.
     */
    public static String ModifyRow(String param)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                int nRow = jsonObject.getInt("nRow");
                final int nColIndex = jsonObject.getInt("nColIndex");
                String text = jsonObject.getString("strText");
                if (listRows == null)
                {
                    listRows = new ArrayList<ExhaustGasCheckItem>();
                }
                ExhaustGasCheckItem current = listRows.get(nRow);
                if (current != null)
                {
                    current.setColumnString(nColIndex, text);
                    // Only a row and column both other than 0 can change grouping; for example
                    // nRow 3 with column 0 only updates the text and touches neither the groups
                    // nor zeroRows.
                    if (nRow != 0 && nColIndex != 0)
                    {
                        if (groupNames == null)
                        {
                            groupNames = new ArrayList<ExhaustGasCheckItem>();
                        }
                        if (gasCheckDatas == null)
                        {
                            gasCheckDatas = new HashMap<ExhaustGasCheckItem, List<ExhaustGasCheckItem>>();
                        }

                        //将group添加进集合
                        if (current.isGroupRow() && !gasCheckDatas.containsKey(current))
                        {
                            // A group stores its own item name as its group name; the branch below
                            // relies on that equality to recognise a row that used to be a group.
                            current.setCheckGroupName(current.getCheckItemName());
                            gasCheckDatas.put(current, new ArrayList<ExhaustGasCheckItem>());
                            groupNames.add(current);
                        }
                        else if (!current.isGroupRow() && current.getCheckGroupName().equals(current
                                .getCheckItemName()))
                        {
                            //说明之前是group 现在变成item
                            gasCheckDatas.remove(current);
                            groupNames.remove(current);
                            // A row that stops being a group joins the most recently recognised
                            // group; if none remains it is left out of every list, and
                            // UpdateCheckingItemInfor can no longer find it.
                            if (groupNames.size() > 0)
                            {
                                ExhaustGasCheckItem geoupItem = groupNames.get(groupNames.size() - 1);
                                current.setCheckGroupName(geoupItem.getCheckGroupName());
                                List<ExhaustGasCheckItem> itemList = gasCheckDatas.get(geoupItem);
                                if (itemList == null)
                                {
                                    itemList = new ArrayList<ExhaustGasCheckItem>();
                                    gasCheckDatas.put(geoupItem, itemList);
                                }
                                itemList.add(current);
                            }
                        }
                    }
                    else if (nRow == 0)
                    {
                        zeroRows = current;
                    }
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads nRow and bEnable; a missing key or malformed JSON is caught and printed, and null is
     * returned either way.
     */
    public static String EnableItemQuickEntrance(String param)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                int nRow = jsonObject.getInt("nRow");
                boolean bEnable = jsonObject.getBoolean("bEnable");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * An index outside listRows is ignored without error. Removing a row shifts every later row
     * down by one position, while the items keep their ids.
     */
    public static String DeleteRow(String param)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                int nRowIndex = jsonObject.getInt("nRowIndex");
                if (listRows == null)
                {
                    listRows = new ArrayList<ExhaustGasCheckItem>();
                }
                if (gasCheckDatas == null)
                {
                    gasCheckDatas = new HashMap<ExhaustGasCheckItem, List<ExhaustGasCheckItem>>();
                }

                if (nRowIndex >= 0 && nRowIndex < listRows.size())
                {
                    ExhaustGasCheckItem removeItem = listRows.remove(nRowIndex);
                    // Only a non-group row is taken out of a group list; a removed group row
                    // leaves listRows alone, and its map entry and groupNames entry stay as they
                    // are.
                    if (!removeItem.isGroupRow())
                    {
                        // the map is keyed by group item, so find the group by its name
                        List<ExhaustGasCheckItem> exhaustGasCheckItems = null;
                        // Groups are matched by equal group name rather than by object, and the
                        // loop stops at the first key that matches in HashMap order.
                        for (ExhaustGasCheckItem groupItem : gasCheckDatas.keySet())
                        {
                            if (groupItem.getCheckGroupName() != null
                                    && groupItem.getCheckGroupName().equals(removeItem.getCheckGroupName()))
                            {
                                exhaustGasCheckItems = gasCheckDatas.get(groupItem);
                                break;
                            }
                        }
                        if (exhaustGasCheckItems != null)
                        {
                            exhaustGasCheckItems.remove(removeItem);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Clears the same collections as clearData and nulls zeroRows, but leaves strTitle and
     * curCheckIngItem as they are; the parameter is ignored.
     */
    public static String DeleteAllRow(String param)
    {
        if (listRows != null)
        {
            listRows.clear();
        }
        zeroRows = null;
        if (gasCheckDatas != null)
        {
            gasCheckDatas.clear();
        }

        if (groupNames != null)
        {
            groupNames.clear();
        }

        return null;
    }

    /**
     * Reads bLocked; a missing key or malformed JSON is caught and printed, and null is returned
     * either way.
     */
    public static String LockFirstRow(String param)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                boolean bLocked = jsonObject.getBoolean("bLocked");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * An empty title stored here still makes getStrTitle fall back to the menu item with id 4.
     */
    public static String SetTitle(String param)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                // A JSON without strTitle throws here and the previous title is kept.
                strTitle = jsonObject.getString("strTitle");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reads nCurSelectItem; a missing key or malformed JSON is caught and printed, and null is
     * returned either way.
     */
    public static String SetFocusItem(String param)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                int nCurSelectItem = jsonObject.getInt("nCurSelectItem");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reads nFirstVisibleItem; a missing key or malformed JSON is caught and printed, and null is
     * returned either way.
     */
    public static String SetFirstVisibleItem(String param)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                int nFirstVisibleItem = jsonObject.getInt("nFirstVisibleItem");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Always returns null whatever the parameter.
     */
    public static String GetFocusItem(String param)
    {
        return null;
    }

    public static String GetFirstVisibleItem(String param)
    {
        return null;
    }

    /**
     * Reads nRow and bEnable; a missing key or malformed JSON is caught and printed, and null is
     * returned either way.
     */
    public static String EnableItemSelect(String param)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                int nRow = jsonObject.getInt("nRow");
                boolean bEnable = jsonObject.getBoolean("bEnable");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String AddEmissionCheckData(String param)
    {
        return null;
    }

    /**
     * Reads nRow and bCenter; a missing key or malformed JSON is caught and printed, and null is
     * returned either way.
     */
    public static String SetItemTextCenter(String param)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                int nRow = jsonObject.getInt("nRow");
                boolean bCenter = jsonObject.getBoolean("bCenter");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reads nRow and nHeight; a missing key or malformed JSON is caught and printed, and null is
     * returned either way.
     */
    public static String SetItemHeight(String param)
    {
        if (param != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(param);
                int nRow = jsonObject.getInt("nRow");
                int nHeight = jsonObject.getInt("nHeight");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Implemented in the native library; called only from onEscClick, and only while the check
     * session is valid.
     */
    public static native void JniEscClick();

    /**
     * Called only from onStartCheck, before the call waiting in Show is released.
     */
    public static native void JniStartCheck();

    /**
     * Called only from onStopcheck, before the call waiting in Show is released.
     */
    public static native void JniStopCheck();

}
