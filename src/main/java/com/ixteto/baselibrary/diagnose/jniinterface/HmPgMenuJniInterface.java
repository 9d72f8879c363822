/*
 * Collects the home-page menu items that native code reports and coordinates the home-page screen
 * with the check session that holds the native caller. Native calls come through
 * NativeCallAppReturnJSON, which maps names to an index via MenuIndexLoader.funcIndexes. Show
 * opens or resets the screen and, depending on its parameter and bNotLock, waits in
 * CheckSessionManager. onMenuItemClick and HmPgMenuOnEscClick pass the user's choice to native
 * code and release that wait, choosing their path from the showParam the last Show stored. The
 * item list is shared with FreezeFrameJniInterface, and setVciConnected clears vehicle data and
 * releases any wait when the connection drops.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.MenuItem;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.diagnose.datastream.DataStreamRunner;
import com.ixteto.baselibrary.diagnose.datastream.DiagnoseMenu;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.perf.PerfTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class HomePageMenu
 * <p/>
 * this class is to adjust HomePageMenu
 */
public class HmPgMenuJniInterface {
    private static final String TAG = HmPgMenuJniInterface.class.getSimpleName();
    /**
     * When true, menu choices and escapes are also reported to DiagnoseMenu.
     */
    public static boolean isDebug = false;
    /**
     * Action string posted to the top client to open the home page; presenter lookups use the
     * different CLIENT_NAME below.
     */
    public static final String ACTION_HOME_PAGE_ACTIVITY ="com.ixteto.mob_vdt.diagnose.HomePageActivity";
    private static final String CLIENT_NAME = "com.ixteto.mobvdt.diagnose.HomePageActivity";
    private static boolean isVciConnected = false;

    /**
     * Created by the first AddMenuItem call; setMenuItems can replace it and Init clears it in
     * place. FreezeFrameJniInterface reads it for its title.
     */
    private static List<MenuItem> itemLists = null;

    private static final int FUNCTION_ID_INIT = 0;
    private static final int FUNCTION_ID_UNINIT = 1;
    private static final int FUNCTION_ID_SHOW = 2;
    private static final int FUNCTION_ID_AddItem = 3;
    private static final int FUNCTION_AD_isVciConnected = 4;

    public static final String TAB_ID_FLG = "tab_id";
    public static final int TAB_HOME_MENU_ID = 1;
    public static final int TAB_DATASTREAM_ID = 2;
    public static final int TAB_USER_CENTER_ID = 3;

    private static DataStreamRunner testTask =null;

    /**
     * Last flag passed to HmPgMenuOnEscClick, reset by Init and read through isbDelayEsc.
     */
    private static boolean bDelayEsc = false;

    /**
     * Parameter of the most recent Show. With -2 that Show did not wait, so clicks call native
     * code without releasing a session.
     */
    private static int showParam = 0;

    /**
     * Set when an item click did not release a session. The next Show skips its wait once and
     * then clears it.
     */
    private static boolean bNotLock = false;

    public static void Init() {
        bDelayEsc = false;
        if (itemLists != null) {
            itemLists.clear();
        }
        Logger.log(TAG, "---------init---------");
    }

    public static void Uninit() {

        Logger.log(TAG, "---------unInit---------");
        MessageBoxPresenter ma = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        if (ma != null) {
            MsgBusManager.getInstance().unregisterClient(true, ma);
        }
    }

    public static void setMenuItems(List<MenuItem> itemLists) {
        HmPgMenuJniInterface.itemLists = itemLists;
    }

    public static List<MenuItem> getMenuItems() {
        return itemLists;
    }

    public static boolean isbDelayEsc() {
        return bDelayEsc;
    }

    /**
     * An id of -1 or a null description is ignored; duplicate ids are kept, and bAvailable is
     * stored as the item's visibility.
     */
    public static void AddMenuItem(int nMenuId, String strMenuDesc, boolean bAvailable) {
        if (nMenuId == -1 || strMenuDesc == null) {
            return;
        }
        MenuItem menuItem = new MenuItem();
        menuItem.setMenuId(nMenuId);
        menuItem.setStrDescription(strMenuDesc);
        menuItem.setVisible(bAvailable);
        if (itemLists == null) {
            itemLists = new ArrayList<>();
        }
        itemLists.add(menuItem);
        Logger.log(TAG, "---------AddMenuItem--------" + "menuId=-" + nMenuId);
    }

    /**
     * this function is used to show the homepagemenu
     */
    public static void Show(int nShowParam) {
        Logger.log(TAG, "---------Show-----1----");
        PerfTimer.start();

        showParam = nShowParam;

        MessageBoxPresenter ma = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        if (ma == null) {
            MessageBoxPresenter topClient = MsgBusManager.getInstance().getTopClient();
            if (topClient == null) {
                PerfTimer.stop();
                Logger.log(TAG, " Show Error: getCurUseCaseForJni() return NULL!!!");
                return;
            }
            PerfTimer.stop();
            Logger.log(TAG, "---------Show-----2----");
            MsgBusManager.getInstance().postStringMessage(ACTION_HOME_PAGE_ACTIVITY, topClient.getCallback());
            PerfTimer.start();
        } else {
            // The existing presenter is unregistered only when it is on top and the show was not
            // triggered by a data-stream escape; otherwise that escape flag is consumed, so it
            // affects one Show only. With -2 the presenter stays registered and only gets a reset
            // message.
            if (nShowParam != -2) {
                MessageBoxPresenter topClient = MsgBusManager.getInstance().getTopClient();
                if (!DataStreamJniInterface.isIsEscCall() && ma.equals(topClient)) {
                    MsgBusManager.getInstance().unregisterClient(false, ma);
                } else {
                    DataStreamJniInterface.setEscCallFalse();
                }
            }
        }
        //reset client
        if (ma == null) {
            // ma is null on this path, so the presenter is looked up again to reach the one now
            // registered under CLIENT_NAME.
            MessageBoxPresenter client = MsgBusManager.getInstance().getClient(CLIENT_NAME); // 即将显示的client
            MsgBusManager.getInstance().postCommandMessage(client.getCallback());
        } else {
            MsgBusManager.getInstance().postResetMessage(ma.getCallback());
        }
        PerfTimer.stop();

        if (nShowParam != -2 && !bNotLock) {
            CheckSessionManager.getInstance().block();
        }
        // Cleared after the check, so each setting of the flag skips exactly one wait.
        bNotLock = false;
    }

    public static void DataStreamTabBtClick() {
        // Routes the data-stream tab through the normal item-click path using menu id 8.
        onMenuItemClick(8);
    }

    public static native void JniHmPgTabBtClick();

    /**
     * Home按钮事件
     */
    public static boolean HmPgMenuOnEscClick(boolean bDelayEsc) {
        // Returns true when the escape is delayed, leaving it to the caller. Otherwise, with
        // showParam -2 native code is told directly; in all other cases only an active session
        // leads to the native call, followed by its release.
        boolean bClientDelayEsc = false;

        if (isDebug && !bDelayEsc) {
            DiagnoseMenu.setMenuChoice(-1);
            DiagnoseMenu.finish();
        }

        HmPgMenuJniInterface.bDelayEsc = bDelayEsc;

        if (!bDelayEsc) {
            if (showParam == -2) {
                JniMenuOnEscClick();
            } else {
                if (CheckSessionManager.getInstance().isSessionValid()) {
                    JniMenuOnEscClick();
                    CheckSessionManager.getInstance().releaseBlocking();
                }
            }
        } else {
            bClientDelayEsc = true;
        }

        return bClientDelayEsc;
    }

    public static native void JniMenuOnEscClick();


    public static void HomePgTabBtClick() {
        // Leaving for the home tab is done as an escape from the data-stream screen.
        DataStreamJniInterface.onEscClick();
    }

    public static void onMenuItemClick(int nMenuItemId) {
        // With -2, or with no active session, the native call is made and bNotLock stops the next
        // Show from waiting. Otherwise the session is released after the native call.
        if (showParam == -2) {
            if (isDebug) {
                DiagnoseMenu.setMenuChoice(nMenuItemId);
            }
            bNotLock = true;
            JniMenuOnItemClick(nMenuItemId);
        } else {
            if (!CheckSessionManager.getInstance().isSessionValid()) {
                JniMenuOnItemClick(nMenuItemId);
                bNotLock = true;
            } else {
                JniMenuOnItemClick(nMenuItemId);
                if (isDebug) {
                    DiagnoseMenu.setMenuChoice(nMenuItemId);
                }
                CheckSessionManager.getInstance().releaseBlocking();

            }

        }
    }

    public static native void JniMenuOnItemClick(int nMenuItemId);


    public static void setVciConnected(boolean isVciConnected) {
           // Acts only on a change from connected to disconnected: vehicle info is cleared, an
           // empty VIN, brand and area are reported to the screen, and any waiting Show is
           // released. Repeated false calls or a change to true just store the flag.
           if (HmPgMenuJniInterface.isVciConnected && !isVciConnected) {
              CarsInfJniInterface.setVehicleMode(null);
              CarsInfJniInterface.setParseManyCars(false);
              CarsInfJniInterface.ReportVinCodeBrandAreaToUI("","","");
              CheckSessionManager.getInstance().releaseBlocking();
          }

        HmPgMenuJniInterface.isVciConnected = isVciConnected;
    }

    public static boolean isVCIConnected() {
        return isVciConnected;


    }

    /**
     * Indexes 0 to 4 run the matching handler; an unknown module or index returns null, and an
     * unknown name is also logged. Only index 4 produces a non-null result.
     */
    public static String NativeCallAppReturnJSON(String funcModule, String funcName, String param) {
        String result = null;
        HashMap<String, Integer> map = MenuIndexLoader.funcIndexes.get(funcModule);
        if (map == null) {
            return result;
        }
        Integer id = map.get(funcName);
        if (id == null) {
           Logger.log(TAG,funcModule+"----- not have method "+funcName) ;
            return result;
        }

        switch (id) {
            case 0:
                result = Init(param);
                break;
            case 1:
                result = Uninit(param);
                break;
            case 2:
                result = Show(param);
                break;
            case 3:
                result = AddMenuItem(param);
                break;
            case 4:
                result = isVciConnected(param);
                break;
        }

        return result;
    }

    private static String isVciConnected(String param) {
        JSONObject connectJson = new JSONObject();
        // Fallback returned if building the JSON fails; otherwise the result is {"Boolean":true}
        // or {"Boolean":false} from the stored connection state.
        String outParam = "{\"Boolean\":false}";
        try {
            connectJson.put("Boolean", isVciConnected);
            outParam = connectJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return outParam;
    }

    private static String AddMenuItem(String param) {
        return null;
    }

    private static String Uninit(String param) {
        Uninit();
        return null;
    }


    /**
     * iData defaults to 0 when the parameter is null, lacks the key or fails to parse; -2 makes
     * Show skip both the unregister step and the wait.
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
}
