/*
 * Handles UI calls from native code for the group-list page and turns them into message-bus
 * actions. NativeCallAppReturnJSON resolves the controller and method names to an id through
 * MenuIndexLoader.funcIndexes, then switches to one handler. setAllDatas builds the shared static
 * groupListData from a full JSON snapshot. The modify and set handlers patch that same object and
 * do nothing until it exists, so setAllDatas has to run first. The data handlers report changes
 * through notifyDataChanged to the presenter registered under CLIENT_NAME, and every handler
 * returns null, so native callers never receive JSON back.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import android.os.Message;
import android.util.SparseArray;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.data.bean.GroupListData;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.perf.PerfTimer;
import com.ixteto.baselibrary.utils.log.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so one page state is shared by every caller in the process.
 */
public class UIGroupListJniInterface {
    /**
     * Lookup key for the page presenter on the message bus and the target of every data-update
     * dispatch; show(), unInit() and notifyDataChanged only reach the presenter if it is
     * registered under exactly this string.
     */
    public static final String CLIENT_NAME = "com.ixteto.mobvdt.diagnose.presenter.GroupListPresenter";

    /**
     * Name sent together with MSG_GROUP_LIST_DATA_UPDATE in dispatchToClient.
     */
    public static final String MSG_GROUP_LIST_DATA_UPDATE_NAME= "MsgGroupListDataUpdate";
    //Message what
    public static final int MSG_GROUP_LIST_DATA_UPDATE = 0x100;

    private static final String TAG = UIGroupListJniInterface.class.getSimpleName();
    private static boolean isShow = false;

    /**
     * Lets the presenter read the shared page model; it stays null until the first setAllDatas
     * call with non-null JSON.
     */
    public static GroupListData getGroupListData() {
        return groupListData;
    }

    /**
     * Created once, then cleared with reSetData on each full update rather than replaced, so
     * references handed out by getGroupListData keep seeing current data.
     */
    private static GroupListData groupListData = null;

    /**
     * Two-level lookup: uiCtrl selects a map of method names to ids, uiMethod selects the id, and
     * the switch maps the id to a handler. An unknown controller returns null silently, while an
     * unknown method logs first. An id outside 0 to 8 matches no case and also yields null.
     */
    public static String NativeCallAppReturnJSON(String uiCtrl, String uiMethod, String paramJson) {
        // The uiCtrl string has to match a key loaded into MenuIndexLoader.funcIndexes exactly;
        // there is no case folding.
        HashMap<String, Integer> controller = MenuIndexLoader.funcIndexes.get(uiCtrl);
        if(controller == null){//没有该控制器
            return null;
        }

        Integer method = controller.get(uiMethod);
        if(method == null){//没有该方法
            Logger.log(TAG, uiCtrl + "----- not have method " + uiMethod);
            return null;
        }
        String retJson = null;

        switch (method) {
            case FUNCTION_ID_INIT:
                retJson = init(paramJson);
                break;
            case FUNCTION_ID_UNINIT:
                retJson = unInit(paramJson);
                break;
            case FUNCTION_ID_SHOW:
                retJson = show(paramJson);
                break;
            case FUNCTION_ID_SetAllDatas:
                retJson = setAllDatas(paramJson);
                break;
            case FUNCTION_ID_ModifyGroupName:
                retJson = modifyGroupName(paramJson);
                break;
            case FUNCTION_ID_ModifySubItemName:
                retJson = modifySubItemName(paramJson);
                break;
            case FUNCTION_ID_ModifyAttributeValue:
                retJson = modifyAttributeValue(paramJson);
                break;
            case FUNCTION_ID_SetViewDisType:
                retJson = setViewDisType(paramJson);
                break;
            case FUNCTION_ID_ModifyTitleName:
                retJson = modifyTitleName(paramJson);
                break;
        }
        return retJson;
    }

    /**
     * Nothing is set up on init; the method exists so FUNCTION_ID_INIT has a handler, and it
     * returns null.
     */
    private static String init(String paramJson) {
        return null;
    }

    /**
     * Shows the group list page.
     * @param paramJson
     * @return
     */
    private static String show(String paramJson) {
        Logger.log(TAG, "---------Show-----1----");
        isShow = true;
        // Stays 0 when paramJson is null, cannot be parsed, or has no "iData". Only the value -2
        // skips the wait in the check session below.
        int iData = 0;
        if(paramJson != null){
            try {
                JSONObject jsonRoot = new JSONObject(paramJson);
                if(jsonRoot.has("iData")){
                    // Android's getInt also accepts a numeric string, so both "iData":-2 and
                    // "iData":"-2" lead to skipping the block call.
                    iData = jsonRoot.getInt("iData");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //启动界面
        PerfTimer.start();
        // There are two paths. If no presenter is registered under CLIENT_NAME, the page is
        // launched by posting the activity name through the top client's callback, and a command
        // message then goes to the newly registered presenter. If a presenter is already
        // registered, it is unregistered and sent a reset message instead.
        MessageBoxPresenter client = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        if(client == null){
            MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
            if(presenter == null){
                // The timer is stopped on this early exit too, so the start above always has a
                // matching stop.
                PerfTimer.stop();
                Logger.log(TAG, " Show Error: getCurUseCaseForJni() return NULL!!!");
                return null;
            }
            // The timer is stopped before the activity name is posted and restarted afterwards, so
            // the post falls outside both measured spans.
            PerfTimer.stop();
            Logger.log(TAG, "---------Show-----2----");
            MsgBusManager.getInstance().postStringMessage("com.ixteto.mobvdt.diagnose.GroupListActivity", presenter.getCallback());
            PerfTimer.start();
        }else{
            // Already-registered path: the presenter is unregistered with the flag false, unlike
            // unInit, which passes true, and it is reset further down.
            MsgBusManager.getInstance().unregisterClient(false, client);
        }
        // On the launch path, getClient(CLIENT_NAME) must return a client by this point, or
        // presenter.getCallback() throws NullPointerException.
        if(client == null){
            MessageBoxPresenter presenter = MsgBusManager.getInstance().getClient(CLIENT_NAME);
            MsgBusManager.getInstance().postCommandMessage(presenter.getCallback());
        }else{
            MsgBusManager.getInstance().postResetMessage(client.getCallback());
        }
        PerfTimer.stop();


        if (iData != -2){// iData == -2 leaves the session state unchanged
            // For example, paramJson {"iData":-2} skips this call, while null, "{}" or {"iData":5}
            // all reach it. onEscClick later calls releaseBlocking on the same manager.
            CheckSessionManager.getInstance().block();
        }
        return null;
    }

    /**
     * Unregisters the page presenter with the flag true and does nothing if none is registered.
     * groupListData is left in place, so a later show displays the old model until setAllDatas
     * runs again.
     */
    private static String unInit(String paramJson) {
        MessageBoxPresenter client = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        if(client!=null){
            MsgBusManager.getInstance().unregisterClient(true, client);
        }
        return null;
    }

    /**
     * Replaces the whole page model. A null paramJson changes nothing and sends no update.
     * Otherwise the model is cleared before parsing, so any section missing from the JSON ends up
     * empty.
     */
    private static String setAllDatas(String paramJson){
        if(paramJson != null) {
            Logger.log(TAG, "--allDatas="+paramJson);
            if(groupListData == null){
                groupListData = new GroupListData();
            }
            // The reset happens before parsing, so even unparsable JSON leaves an empty model, and
            // the update below is still sent.
            groupListData.reSetData();
            try {
                // Expected shape:
                // {"TitleName":"T","ViewDisType":1,"AttributeName":[{"id":0,"name":"A"}],"Group":[{"id":0,"name":"G"}],"SubItem":[{"groupId":0,"itemId":0,"name":"S"}],"AttributeValue":[{"keyId":0,"itemId":0,"val":"v"}]}.
                // Keys are case-sensitive, and a JSONException stops parsing at the failing entry,
                // keeping whatever was added before it.
                JSONObject jsonRoot = new JSONObject(paramJson);
                if (jsonRoot.has("TitleName")) {
                    String titleName = jsonRoot.getString("TitleName");
                    groupListData.setTitleName(titleName);
                }
                if (jsonRoot.has("ViewDisType")) {
                    int viewDisType = jsonRoot.getInt("ViewDisType");
                    groupListData.setViewDisType(viewDisType);
                }
                if (jsonRoot.has("AttributeName")) {
                    JSONArray array = jsonRoot.getJSONArray("AttributeName");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = (JSONObject) array.get(i);
                        int id = item.getInt("id");
                        String name = item.getString("name");
                        groupListData.addAttributeName(id, name);
                    }
                }
                if (jsonRoot.has("Group")) {
                    JSONArray array = jsonRoot.getJSONArray("Group");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = (JSONObject) array.get(i);
                        int id = item.getInt("id");
                        String name = item.getString("name");
                        groupListData.addGoupName(id, name);
                    }
                }

                if (jsonRoot.has("SubItem")) {
                    JSONArray array = jsonRoot.getJSONArray("SubItem");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = (JSONObject) array.get(i);
                        int groupId = item.getInt("groupId");
                        int itemId = item.getInt("itemId");
                        String name = item.getString("name");
                        GroupListData.SubItem subItem = new GroupListData.SubItem();
                        subItem.setGroupId(groupId);
                        subItem.setItemId(itemId);
                        subItem.setName(name);
                        groupListData.addSubItem(subItem);
                    }
                }

                if (jsonRoot.has("AttributeValue")) {
                    JSONArray array = jsonRoot.getJSONArray("AttributeValue");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = (JSONObject) array.get(i);
                        int keyId = item.getInt("keyId");
                        int itemId = item.getInt("itemId");
                        String val = item.getString("val");
                        GroupListData.AttributeValue value = new GroupListData.AttributeValue();
                        value.setKeyId(keyId);
                        value.setItemId(itemId);
                        value.setValue(val);
                        groupListData.addAttributeValue(value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Passes true as the message object, marking this as a full rebuild; the partial
            // handlers below pass false.
            notifyDataChanged(true);
        }
        return null;
    }

    /**
     * Renames one group in the map from getGroupName, keyed by group id. A missing or negative
     * groupId skips the write, but the update is still sent. A present groupId with no groupName
     * stores null under that id.
     */
    private static String modifyGroupName(String paramJson){
        if(paramJson != null && groupListData != null && groupListData.getGroupName() != null) {
            try {
                JSONObject jsonRoot = new JSONObject(paramJson);
                int groupId = -1;
                if (jsonRoot.has("groupId")) {
                     groupId = jsonRoot.getInt("groupId");
                }
                String groupName = null;
                if (jsonRoot.has("groupName")) {
                    groupName = jsonRoot.getString("groupName");
                }
                if (groupId >= 0) {
                    groupListData.getGroupName().put(groupId, groupName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyDataChanged(false);
        }
        return null;
    }

    /**
     * Sets the name of one sub-item within a group. The group's sub-items are looked up by groupId
     * first, then the entry by itemId.
     */
    private static String modifySubItemName(String paramJson){
        if(paramJson != null && groupListData != null && groupListData.getSubItemArray() != null) {
            try {
                JSONObject jsonRoot = new JSONObject(paramJson);
                int groupId = -1;
                if (jsonRoot.has("groupId")) {
                    groupId = jsonRoot.getInt("groupId");
                }

                int itemId = -1;
                if (jsonRoot.has("itemId")) {
                    itemId = jsonRoot.getInt("itemId");
                }

                String itemName = null;
                if (jsonRoot.has("itemName")) {
                    itemName = jsonRoot.getString("itemName");
                }
                if (groupId >= 0 && itemId >= 0) {
                    SparseArray<GroupListData.SubItem> subItem = groupListData.getSubItemArray().get(groupId);
                    // This returns without sending an update. For example, in a group holding 2
                    // sub-items, itemId 2 or higher ends here, as does any groupId with no
                    // sub-items.
                    if(subItem == null || itemId >= subItem.size()){
                        return null;
                    }
                    subItem.get(itemId).setName(itemName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyDataChanged(false);
        }
        return null;
    }

    /**
     * Attribute values are stored by item first and key second: getAttributeValueArray() is
     * indexed by itemId, then by keyId. For example, {"keyId":1,"itemId":4,"val":"12"} sets key 1
     * of item 4 to "12". A missing or negative id skips the write but still sends the update.
     */
    private static String modifyAttributeValue(String paramJson){
        if(paramJson != null && groupListData != null && groupListData.getAttributeValueArray() != null) {
            try {
                JSONObject jsonRoot = new JSONObject(paramJson);
                int keyId = -1;
                if(jsonRoot.has("keyId")){
                    keyId = jsonRoot.getInt("keyId");
                }
                int itemId = -1;
                if(jsonRoot.has("itemId")) {
                    itemId = jsonRoot.getInt("itemId");
                }

                String val = null;
                if(jsonRoot.has("val")){
                    val = jsonRoot.getString("val");
                }
                if(keyId >= 0 && itemId >= 0){
                    SparseArray<GroupListData.AttributeValue> attributeValues = groupListData.getAttributeValueArray().get(itemId);
                    if(attributeValues == null){
                        return null;
                    }
                    GroupListData.AttributeValue attributeValue = attributeValues.get(keyId);
                    // The stored entry's own keyId must also equal the requested one. Any failed
                    // lookup returns here without notifying the presenter.
                    if(attributeValue == null || attributeValue.getKeyId() != keyId){
                        return null;
                    }
                    attributeValue.setValue(val);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyDataChanged(false);
        }
        return null;
    }

    /**
     * set display type
     * @param paramJson
     * @return
     */
    private static String setViewDisType(String paramJson){
        // Works only after setAllDatas has created the model. The key here is "disType", not
        // "ViewDisType" as in setAllDatas. When the key is absent the type is unchanged, but an
        // update is still sent.
        if(paramJson != null&&groupListData != null) {
            try {
                JSONObject jsonRoot = new JSONObject(paramJson);
                if(jsonRoot.has("disType")) {
                    int disType = jsonRoot.getInt("disType");
                    groupListData.setViewDisType(disType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyDataChanged(false);
        }
        return null;
    }

    /**
     * Uses the lower-case key "titleName", unlike "TitleName" in setAllDatas. When the key is
     * absent the title is unchanged, but the presenter is still notified.
     */
    private static String modifyTitleName(String paramJson){
        if(paramJson != null&&groupListData != null) {
            try {
                JSONObject jsonRoot = new JSONObject(paramJson);
                if(jsonRoot.has("titleName")) {
                    String titleName = jsonRoot.getString("titleName");
                    groupListData.setTitleName(titleName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyDataChanged(false);
        }
        return null;
    }

    /**
     * init travels autoboxed as a Boolean in message.obj: true after setAllDatas and false after
     * partial edits. The message is addressed only to CLIENT_NAME.
     */
    private static void notifyDataChanged(boolean init){
        Message message = new Message();
        message.what = MSG_GROUP_LIST_DATA_UPDATE;
        message.obj = init;
        MsgBusManager.getInstance().dispatchToClient(message, MSG_GROUP_LIST_DATA_UPDATE_NAME, CLIENT_NAME);
    }

    /**
     * These ids have to equal the values that MenuIndexLoader.funcIndexes maps method names to,
     * because the switch in NativeCallAppReturnJSON compares against them directly.
     */
    private static final int FUNCTION_ID_INIT = 0;//用户初始化页面控件
    private static final int FUNCTION_ID_UNINIT = 1;//用户退出页面
    private static final int FUNCTION_ID_SHOW = 2;//显示页面
    private static final int FUNCTION_ID_SetAllDatas = 3;//设置page所有的数据
    private static final int FUNCTION_ID_ModifyGroupName = 4;//改变用户组的名称
    private static final int FUNCTION_ID_ModifySubItemName = 5;//改变属性的名称
    private static final int FUNCTION_ID_ModifyAttributeValue = 6;//改变属性的值
    private static final int FUNCTION_ID_SetViewDisType = 7;//设置显示的形式
    private static final int FUNCTION_ID_ModifyTitleName = 8;//修改页面title name

    //函数接口声明
    public static native void JniEscClick();//点击界面的退出按钮时

    /**
     * Forwards the exit button to native code only while the check session is valid, then releases
     * the blocking started in show(). With an invalid session the click does nothing.
     */
    public static void onEscClick() {
        if(CheckSessionManager.getInstance().isSessionValid()){
            Logger.log(TAG, "------onEscClick------");
            JniEscClick();
            CheckSessionManager.getInstance().releaseBlocking();
        }
    }
}
