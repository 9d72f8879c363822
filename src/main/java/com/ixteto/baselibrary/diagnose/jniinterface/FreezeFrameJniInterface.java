/*
 * Keeps the freeze-frame items that native diagnostic code reports and drives the freeze-frame
 * screen through the message bus. Native calls arrive through NativeCallAppReturnJSON, which maps
 * module and function names to an index via MenuIndexLoader.funcIndexes and hands the JSON
 * parameter to a private overload. Those overloads parse the JSON and add to or update the shared
 * static list, which the screen reads through getFreezeFrameDatas. Init and Uninit empty that list
 * and reset the id counter. Show opens or resets the screen and usually holds the calling thread
 * in CheckSessionManager until onEscClick releases it.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.FreezeFrameItem;
import com.ixteto.baselibrary.data.bean.MenuItem;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.diagnose.datastream.DiagnoseMenu;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.perf.PerfTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FreezeFrameJniInterface {

    private static final String TAG = FreezeFrameJniInterface.class.getSimpleName();
    /**
     * Name the freeze-frame presenter is looked up under on the message bus; Show and Uninit use
     * it to find an already open screen.
     */
    public static final String CLIENT_NAME = "com.ixteto.mobvdt.diagnose.presenter.FreezeFrameActivityPresenter";
    private static final int FUNCTION_ID_INIT = 0;
    private static final int FUNCTION_ID_UNINIT = 1;
    private static final int FUNCTION_ID_SHOW = 2;
    private static final int FUNCTION_ID_AddItem = 3;
    private static final int FUNCTION_ID_SetValue = 4;
    private static final int FUNCTION_ID_SetTitle = 5;
    private static final int FUNCTION_ID_AddFreezeFrameItem = 6;
    private static final int FUNCTION_ID_NotifyGetFreezeFrameDataFinished = 7;
    private static final int FUNCTION_ID_SetPidValue = 8;
    private static final int FUNCTION_ID_EnableSave = 9;

    /**
     * Next id that AddFreezeFrameItem hands out, reset to 0 by clearData; AddItem and SetPidValue
     * neither read nor advance it.
     */
    private static int itemID = 0;

    /**
     * Created by the first handler that adds or sets an item, so getFreezeFrameDatas returns null
     * before that; clearData empties the same instance rather than replacing it, so a reference
     * already handed to the screen sees the cleared contents.
     */
    private static List<FreezeFrameItem> freezeFrameList;

    /**
     * Copied from HmPgMenuJniInterface.isDebug once, when this class is initialised; later changes
     * to that flag are not seen through this field.
     */
    public static boolean isDebug = HmPgMenuJniInterface.isDebug;


    /**
     * Set to true at the end of a successful Show; nothing in this file sets it back to false.
     */
    public static boolean isShowFreezeFrame = false;

    public static void Init() {
        clearData();
        Logger.log(TAG, "------Init------");
    }

    public static void Uninit() {
        clearData();
        Logger.log(TAG, "------Uninit------");
        // The list is cleared before the screen's presenter is unregistered, so the screen never
        // reads items from the ended session.
        MessageBoxPresenter ma = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        if (ma != null) {
            MsgBusManager.getInstance().unregisterClient(true, ma);
        }
    }

    /**
     * Returns the description of the first home-menu item whose id is 5, e.g. items with ids 1, 5,
     * 5 give the first id-5 text; null when the menu list is null or holds no such id.
     */
    public static String getStrTitleName() {
        List<MenuItem> menuItems = HmPgMenuJniInterface.getMenuItems();
        if (menuItems == null) {
            return null;
        } else {
            for (MenuItem menuItem : menuItems) {
                if (menuItem.getMenuId() == 5) {
                    return menuItem.getStrDescription();
                }
            }
        }
        return null;
    }


    public static void clearData() {
        itemID = 0;
        if (freezeFrameList != null) {
            freezeFrameList.clear();
        }
    }

    /**
     * With no registered presenter, asks the top client to open the screen and then sends a
     * command message; with one, unregisters it with false and sends it a reset message. The timer
     * is paused around the post to the top client, so that post is not counted.
     */
    public static void Show(int showParam) {
        PerfTimer.start();
        MessageBoxPresenter ma = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        if (ma == null) {
            MessageBoxPresenter topClient = MsgBusManager.getInstance().getTopClient();
            // With no top client there is nothing to ask to open the screen, so the call ends
            // without setting isShowFreezeFrame and without waiting.
            if (topClient == null) {
                PerfTimer.stop();
                Logger.log(TAG, " Show Error: getCurUseCaseForJni() return NULL!!!");
                return;
            }
            PerfTimer.stop();
            MsgBusManager.getInstance().postStringMessage("com.ixteto.mob_vdt.diagnose.FreezeFrameActivity", topClient.getCallback());
            PerfTimer.start();
        } else {
            MsgBusManager.getInstance().unregisterClient(false, ma);
        }
        //reset client
        if (ma == null) {
            // ma is null on this path, so the presenter is looked up again here to reach whichever
            // one is now registered under CLIENT_NAME.
            MessageBoxPresenter client = MsgBusManager.getInstance().getClient(CLIENT_NAME); // 即将显示的client
            MsgBusManager.getInstance().postCommandMessage(client.getCallback());
        } else {
            MsgBusManager.getInstance().postResetMessage(ma.getCallback());
        }
        PerfTimer.stop();
        isShowFreezeFrame = true;
        Logger.log(TAG, "------Show------");
        // A value of -2 returns at once; any other value, including the default 0, waits in the
        // check session until the screen releases it.
        if (showParam != -2) {
            CheckSessionManager.getInstance().block();
        }
    }

    /**
     * Items missing a code or description are dropped without using up an id; the value and unit
     * strings may be null and are stored as given. After clearData, three accepted calls get ids
     * 0, 1 and 2.
     */
    public static void AddFreezeFrameItem(String code, String describe, String strEnValue,
                                          String strMeValue, String strEnUnit, String strMeUnit) {
        if (code == null || describe == null) {
            return;
        }
        if (freezeFrameList == null) {
            freezeFrameList = new ArrayList<>();
        }
        FreezeFrameItem freezeFrameItem = new FreezeFrameItem();
        freezeFrameItem.setCode(code);
        freezeFrameItem.setItemId(itemID++);
        freezeFrameItem.setStrEnUnit(strEnUnit);
        freezeFrameItem.setStrEnValue(strEnValue);
        freezeFrameItem.setStrMeUnit(strMeUnit);
        freezeFrameItem.setStrMeValue(strMeValue);
        freezeFrameItem.setDescription(describe);
        freezeFrameList.add(freezeFrameItem);
        // Null parts are printed as the text "null" so the log line always shows all six fields.
        Logger.log(TAG, "------AddFreezeFrameItem------" + "code=" + code + " ,describe=" + (describe == null ? "null" : describe) +
                " ,strEnValue=" + (strEnValue == null ? "null" : strEnValue) + " ,strMeValue=" + (strMeValue == null ? "null" : strMeValue)
                + " ,strEnUnit=" + (strEnUnit == null ? "null" : strEnUnit) + " ,strMeUnit=" + (strMeUnit == null ? "null" : strMeUnit));
    }


    public static void NotifyGetFreezeFrameDataFinished() {
        Logger.log(TAG, "------NotifyGetFreezeFrameDataFinished--------");
    }


    public static List<FreezeFrameItem> getFreezeFrameDatas() {
        return freezeFrameList;
    }


    public static native void JniEscClick();

    /**
     * Does nothing unless a check session is active. The native escape call is made before the
     * session is released, so the thread waiting in Show resumes only after native code has been
     * told.
     */
    public static void onEscClick() {
        if (CheckSessionManager.getInstance().isSessionValid()) {
            Logger.log(TAG, "------onEscClick------");
            JniEscClick();
            if (HmPgMenuJniInterface.isDebug) {
                DiagnoseMenu.setFreezeFrameEvent(-1);
            }
            CheckSessionManager.getInstance().releaseBlocking();
        }
    }

    /**
     * An unknown module returns null silently, while an unknown function name is logged. Indexes 0
     * to 9 run the matching handler and any other index falls through. All handlers here return
     * null, so this method always returns null.
     */
    public static String NativeCallAppReturnJSON(String funcModule, String funcName, String param) {
        String outParam = null;
        HashMap<String, Integer> map = MenuIndexLoader.funcIndexes.get(funcModule);
        if (map == null) {
            return outParam;
        }
        Integer id = map.get(funcName);
        if (id == null) {
           Logger.log(TAG,funcModule+"----- not have method "+funcName) ;
            return outParam;
        }

        switch (id) {
            case 0:
                outParam = Init(param);
                break;
            case 1:
                outParam = Uninit(param);
                break;
            case 2:
                outParam = Show(param);
                break;
            case 3:
                outParam = AddItem(param);
                break;
            case 4:
                outParam = SetValue(param);
                break;
            case 5:
                outParam = SetTittle(param);
                break;
            case 6:
                outParam = AddFreezeFrameItem(param);
                break;
            case 7:
                NotifyGetFreezeFrameDataFinished();
                break;
            case 8:
                outParam = SetPidValue(param);
                break;
            case 9:
                outParam = EnableSave(param);
                break;

        }

        return outParam;
    }


    private static String EnableSave(String param) {
        return null;
    }

    /**
     * nItem is a list position: below the list size it replaces that item's code, otherwise a new
     * item is appended with itemId set to nItem. With two items and nItem 5, the new item gets id
     * 5 but sits at position 2. Missing keys throw JSONException, which is printed and leaves the
     * list unchanged.
     */
    private static String SetPidValue(String param) {
        if (param == null) {
            return null;
        }
        if (freezeFrameList == null) {
            freezeFrameList = new ArrayList<>();
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            int itemOptionIndex = jsonObject.getInt("nItem");
            String strCode = jsonObject.getString("pidValue");
            FreezeFrameItem item;
            if (itemOptionIndex >= freezeFrameList.size()) {
                //不存在 pid,install
                item = new FreezeFrameItem();
                item.setItemId(itemOptionIndex);
                item.setCode(strCode);
                freezeFrameList.add(item);
            } else {
                item = freezeFrameList.get(itemOptionIndex);
                if (item != null) {
                    item.setCode(strCode);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String Uninit(String param) {
        Uninit();
        return null;
    }

    /**
     * iData defaults to 0 when the parameter is null, lacks the key or is not valid JSON, and 0
     * makes Show wait. For example {"iData":-2} shows the screen and returns at once.
     */
    private static String Show(String param) {
        int showParam = 0;
        if (param == null) {
            Show(showParam);
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.has("iData")) {
                showParam = jsonObject.getInt("iData");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Show(showParam);
        return null;
    }

    private static String Init(String param) {
        Init();
        return null;
    }

    /**
     * All six keys must be present; if getString throws for any of them, the exception is printed
     * and no item is added.
     */
    private static String AddFreezeFrameItem(String param) {
        if (param == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            AddFreezeFrameItem(jsonObject.getString("code"), jsonObject.getString("describe"), jsonObject.getString("strEnValue"),
                    jsonObject.getString("strMeValue"), jsonObject.getString("strEnUnit"), jsonObject.getString("strMeUnit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String SetTittle(String param) {

        if (param != null) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String strTile = jsonObject.getString("strTitle");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sets both value strings on the item at position nItem; a position at or past the list size
     * is ignored and units are left as they were.
     */
    private static String SetValue(String param) {
        if (param == null) {
            return null;
        }
        if (freezeFrameList == null) {
            freezeFrameList = new ArrayList<>();
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            int itemOptionIndex = jsonObject.getInt("nItem");
            String strEnValue = jsonObject.getString("strEnValue");
            String strMeValue = jsonObject.getString("strMeValue");
            if (itemOptionIndex < freezeFrameList.size()) {
                FreezeFrameItem item = freezeFrameList.get(itemOptionIndex);
                if (item != null) {
                    item.setStrEnValue(strEnValue);
                    item.setStrMeValue(strMeValue);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends a named item with an empty code; no item id is set and itemID does not advance. A
     * missing key stops the item from being added.
     */
    private static String AddItem(String param) {
        if (param == null) {
            return null;
        }
        if (freezeFrameList == null) {
            freezeFrameList = new ArrayList<>();
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            FreezeFrameItem item = new FreezeFrameItem();
            String strName = jsonObject.getString("strName");
            String strEnValue = jsonObject.getString("strEnValue");
            String strMeValue = jsonObject.getString("strMeValue");
            String strEnUnit = jsonObject.getString("strEnUnit");
            String strMeUnit = jsonObject.getString("strMeUnit");
            item.setCode("");
            item.setDescription(strName);
            item.setStrEnValue(strEnValue);
            item.setStrMeValue(strMeValue);
            item.setStrEnUnit(strEnUnit);
            item.setStrMeUnit(strMeUnit);
            freezeFrameList.add(item);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }
}
