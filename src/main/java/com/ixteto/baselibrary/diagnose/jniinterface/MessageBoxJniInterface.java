/*
 * Connects native diagnostic code to an on-screen message box through static state. Native code
 * calls the typed setters directly, or calls NativeCallAppReturnJSON, which turns a class and
 * function name into a numeric index through MenuIndexLoader and decodes a JSON argument. The
 * setters write into one shared MessageBoxData. While isShow is set, some of them also dispatch a
 * numbered Message to the top presenter's callback through MsgBusManager. Four button maps let
 * OnBtnClick turn a clicked display position back into a static button or an added button for the
 * native callbacks. A blocking Show blocks CheckSessionManager until OnEscClick or OnTimerReturn
 * releases it.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.R;
import com.ixteto.baselibrary.data.bean.MessageBoxData;
import com.ixteto.baselibrary.diagnose.datastream.DiagnoseMenu;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.log.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JNI方法
 */
public class MessageBoxJniInterface {
    private static final String TAG = MessageBoxJniInterface.class.getSimpleName();

    /**
     * Button identities used as keys of staticBtIdMap and as DiagnoseMenu events. Each value is
     * also the index of that button's caption in staticButtonNames; for example BUTTON_ID_YES is
     * 2, and staticButtonNames[2] holds the yes caption.
     */
    private static final int BUTTON_ID_OK = 0; // 确定按钮
    private static final int BUTTON_ID_CANCLE = 1; // 取消按钮
    private static final int BUTTON_ID_YES = 2; // 是按钮
    private static final int BUTTON_ID_NO = 3; // 否按钮
    private static final int BUTTON_ID_START = 4; // 开始按钮
    private static final int BUTTON_ID_BACk = 5; // 退出按钮


    /**
     * Indexes that MenuIndexLoader.funcIndexes yields for a function name. NativeCallAppReturnJSON
     * switches on them, so each value must equal the index loaded for the matching function name.
     * They are not in numeric order, and indexes 17 and 27 both lead to SetStrStaticBtnCaption.
     */
    private static final int FUNCTION_ID_INIT = 0; // 函数号---初始化
    private static final int FUNCTION_ID_UNINIT = 1; // 函数号---去初始化
    private static final int FUNCTION_ID_SHOW = 2; // 显示
    private static final int FUNCTION_ID_SET_TITLE = 8; // 函数号---设置标题
    private static final int FUNCTION_ID_AddButton = 21; // 函数号---添加按钮
    private static final int FUNCTION_ID_SetMsgType = 4; // 函数号---触发消息名称设置消息框类型
    private static final int FUNCTION_ID_SetContext = 3; // 函数号---触发消息名称设置消息框显示内容
    private static final int FUNCTION_ID_SetIcon = 5; // 函数号---触发消息名称设置消息框图形
    private static final int FUNCTION_ID_SetPercent = 7;
    private static final int FUNCTION_ID_SetAutoClose = 6;

    private static final int FUNCTION_ID_ModifyWaitTime = 16;

    private static final int FUNCTION_ID_setMessageBoxData = 9;
    private static final int FUNCTION_ID_addMessageKeyValueInf = 10;
    private static final int FUNCTION_ID_ModifyTitle = 11;
    private static final int FUNCTION_ID_ModifyContent = 12;
    private static final int FUNCTION_ID_ModifyContentClr = 13;
    private static final int FUNCTION_ID_ModifyContentFormat = 14;
    private static final int FUNCTION_ID_ModifyProgressPercent = 15;
    private static final int FUNCTION_ID_ModifyBottonText = 17;
    private static final int FUNCTION_ID_ModifyType = 18; // 修改类型
    private static final int FUNCTION_ID_DismissMsgBox = 19;
    private static final int FUNCTION_ID_SetBusy = 20;

    private static final int FUNCTION_ID_SetBtnCaption = 22;
    private static final int FUNCTION_ID_SetBtnEnable = 23;
    private static final int FUNCTION_ID_SetBtnVisible = 24;
    private static final int FUNCTION_ID_SetBtnFocus = 25;
    private static final int FUNCTION_ID_ClearAllBtn = 26;
    private static final int FUNCTION_ID_SetStaticButtonCaption = 27;
    /**
     * Set by Show and cleared by DismissMsgBox and Uninit. Setters dispatch a refresh message only
     * while it is true; otherwise their changes stay in msgBoxData until the next Show.
     */
    private static boolean isShow = false;

    /**
     * Set by SetMsgType(String) when its button byte matches a listed layout. OnBtnClick looks for
     * static buttons only while this is true and staticBtStrMap is non-empty.
     */
    private static boolean hasStaticButton = false;
    /**
     * Localized captions in BUTTON_ID_* order, filled by initStaticButtonNames. Entries stay null
     * when no presenter or activity was available at Init, and SetMsgType(String) then stores null
     * captions.
     */
    private static String[] staticButtonNames = new String[6];
    /**
     * Maps display position to caption for buttons added by AddButton. Positions continue after
     * the static buttons, so with two static buttons the first added one sits at position 2.
     */
    private static HashMap<Integer, String> dynamyBtStrMap;
    /**
     * Maps add order (0, 1, 2, ...) to display position for added buttons. The add-order key is
     * the value JniOnFreeBtnClick receives.
     */
    private static HashMap<Integer, Integer> dynamyBtIdMap;
    /**
     * Maps a BUTTON_ID_* value to its display position for the static buttons of the current
     * layout.
     */
    private static HashMap<Integer, Integer> staticBtIdMap;
    /**
     * Maps display position (starting at 0) to caption for static buttons. Caption arrays are
     * rebuilt from it by reading positions 0 to size-1.
     */
    private static HashMap<Integer, String> staticBtStrMap;
    /**
     * Single data object shared with the UI through getMsgBoxData. Most setters create it lazily,
     * and Uninit resets it rather than replacing it.
     */
    private static MessageBoxData msgBoxData = null;


    /**
     * Runs Uninit first, so a box left from earlier is dismissed and all button state is cleared
     * before captions are loaded from the current top activity.
     */
    public static void Init() {
        Logger.log(TAG, "---Init---");
        Uninit();
        initStaticButtonNames();
    }

    private static void initStaticButtonNames() {
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
        if (presenter != null) {
            // The presenter's callback is cast to DialogCallback to reach its Activity. Without a
            // top presenter or activity, the captions are left as they were.
            Activity ctx = ((MessageBoxPresenter.DialogCallback) presenter.getCallback()).getActivity();
            if (ctx != null) {
                staticButtonNames[0] = ctx.getResources().getString(R.string.baselibrary_ok_button);
                staticButtonNames[1] = ctx.getResources().getString(R.string.baselibrary_cancel_button);
                staticButtonNames[2] = ctx.getResources().getString(R.string.baselibrary_yes_button);
                staticButtonNames[3] = ctx.getResources().getString(R.string.baselibrary_no_button);
                staticButtonNames[4] = ctx.getResources().getString(R.string.baselibrary_start_button);
                staticButtonNames[5] = ctx.getResources().getString(R.string.baselibrary_esc_button);
            }
        }
    }

    /**
     * DismissMsgBox runs first, and when a presenter is found it also calls setMsgType(1281), so
     * msgBoxData exists with type 1281 before reSet runs. The maps are cleared rather than set to
     * null, so later null checks still see them.
     */
    public static void Uninit() {
        Logger.log(TAG, "---UnInit---");
        DismissMsgBox();
        isShow = false;
        hasStaticButton = false;
        if (dynamyBtIdMap != null) {
            dynamyBtIdMap.clear();
        }
        if (dynamyBtStrMap != null) {
            dynamyBtStrMap.clear();
        }
        if (staticBtIdMap != null) {
            staticBtIdMap.clear();
        }

        if (staticBtStrMap != null) {
            staticBtStrMap.clear();
        }
        if (msgBoxData != null) {
            msgBoxData.reSet();
        }

    }

    /**
     * Any iData except -2 makes the box blocking and blocks CheckSessionManager after dispatching
     * what=10; -2 shows the box without blocking. For example, Show(String) with a null argument
     * calls Show(0) and blocks, while setMsgType(1284) calls Show(-2). Without a top presenter
     * nothing happens and isShow stays as it was.
     */
    public static void Show(int iData) {
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
        if (presenter == null) { // 判空处理(正常情况下不为空)
            Logger.log(TAG, "-Show--MsgBox 获取当前顶层界面任务JNI用例失败---");
            return;
        }
        if (msgBoxData == null) {
            msgBoxData = new MessageBoxData();
        }
        // Blocking is stored before the dispatch so the callback reads the current value.
        msgBoxData.setBlocking((iData != -2 ? true : false));
        Logger.log(TAG, "--msgBoxData.msgType= " + msgBoxData.getMsgBoxType());
        Message msg = new Message();
        msg.what = 10;
        MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());

        Logger.log(TAG, "---Show---iData=" + iData);
        // Set only after the dispatch; from here on, setters send their refresh messages.
        isShow = true;
        // This block is undone by OnEscClick or OnTimerReturn, both of which call releaseBlocking.
        if (iData != -2) {
            CheckSessionManager.getInstance().block();
        }
    }

    /**
     * Writes every field in one go and dispatches nothing. The values reach the UI when it next
     * reads msgBoxData, for example after Show.
     */
    public static void setMessageBoxData(int type, String title,
                                         String content, int contentGravity, int contentColor, int progress,
                                         int waitMillSeconds, String[] strBtnCaption) {
        if (msgBoxData == null) {
            msgBoxData = new MessageBoxData();
        }
        Logger.log("MessageBoxJniInterface", "type=" + type
                + " ,title=" + title + " ,content=" + content
                + " contentGravity=" + contentGravity
                + " ,progress=" + progress + " ,contentColor=" + contentColor
                + " ,waitMillSeconds=" + waitMillSeconds + " strBtnCaption="
                + (strBtnCaption == null ? "null" : strBtnCaption.toString()));
        // Both 0 and -1 are replaced by the gray 0xFF636363 that Color.parseColor returns for
        // #636363; any other int is stored as an ARGB color. SetContext and setMsgContentTxtColor
        // skip this substitution.
        if (contentColor == 0 || contentColor == -1) {
            contentColor = Color.parseColor("#636363");
        }
        msgBoxData.setMsgBoxType(type);
        msgBoxData.setMsgTitle(title);
        msgBoxData.setMsgContent(content);
        msgBoxData.setMsgContentTxtColor(contentColor);
        msgBoxData.setContentGravityType(contentGravity);
        msgBoxData.setProgress(progress);
        msgBoxData.setWaitingMillSeconds(waitMillSeconds);
        msgBoxData.setStrBtnCaption(strBtnCaption);
    }

    /**
     * Appends one key/value pair to msgBoxData; nothing is dispatched.
     */
    public static void addMessageKeyValueInf(String key, String value) {
        if (msgBoxData == null) {
            msgBoxData = new MessageBoxData();
        }
        msgBoxData.addMsgKeyValueInf(key, value);
    }

    /**
     * Types 1284 and 1285 copy the current content into the progress tip and call Show(-2), so
     * they make the box appear without blocking even when it was hidden. Any other type is stored,
     * and what=11 is dispatched only while a box is showing. Example: setProgress(50) on a hidden
     * 1281 box arrives here with 1284 and shows the box.
     */
    public static void setMsgType(int msgType) {
        if (msgBoxData == null) {
            msgBoxData = new MessageBoxData();
        }

        Logger.log(TAG, "--SetMsgType(int type)-SetMsgType  msgType = " + msgBoxData.getMsgBoxType() + "---type=" + msgType);
        if ((msgType == 1284) || (msgType == 1285)) {
            msgBoxData.setTvProgressTip(msgBoxData.getMsgContent());
            msgBoxData.setMsgBoxType(msgType);
            Show(-2);
        } else {
            msgBoxData.setMsgBoxType(msgType);
            if (isShow) {
                MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
                if (presenter == null) { // 判空处理(正常情况下不为空)
                    Logger.log(TAG, "-setMsgType--MsgBox 获取当前顶层界面任务JNI用例失败---");
                } else {
                    Message msg = new Message();
                    msg.what = 11;
                    MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());
                }
            }
        }
    }

    public static void setMsgTitle(String title) {
        if (msgBoxData == null) {
            msgBoxData = new MessageBoxData();
        }
        msgBoxData.setMsgTitle(title);
    }

    // 设置内容
    public static void setMsgContent(String msgContent) {

        // Stores the content; for type 1285 the progress tip is kept equal to it. While showing,
        // what=13 is dispatched.
        if (msgBoxData == null) {
            msgBoxData = new MessageBoxData();
        }
        msgBoxData.setMsgContent(msgContent);
        if (msgBoxData.getMsgBoxType() == 1285) {
            msgBoxData.setTvProgressTip(msgBoxData.getMsgContent());
        }


        if (isShow) {
            MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
            if (presenter == null) { // 判空处理(正常情况下不为空)
                Logger.log(TAG, "-setMsgContent--MsgBox 获取当前顶层界面任务JNI用例失败---");
            } else {
                Message msg = new Message();
                msg.what = 13;
                MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());

            }
        }


    }

    // 设置文本颜色
    public static void setMsgContentTxtColor(int msgContentTxtColor) {
        // Stores the color as given, without the 0/-1 substitution of setMessageBoxData; nothing
        // is dispatched.
        if (msgBoxData == null) {
            msgBoxData = new MessageBoxData();
        }
        msgBoxData.setMsgContentTxtColor(msgContentTxtColor);
    }

    // 设置文本对齐方式
    public static void setMsgContentGravityType(int contentGravityType) {
        // Stores the gravity value and dispatches nothing. SetMsgType(String) writes the same
        // field from bits 16 to 23 of nType.
        if (msgBoxData == null) {
            msgBoxData = new MessageBoxData();
        }
        msgBoxData.setContentGravityType(contentGravityType);
    }

    // 设置进度
    public static void setProgress(int progress) {
        // Values outside 0..100 are not stored; they only switch a 1284 box back to 1281 (for
        // example, -1 or 150 end a progress display). In range, the progress and tip are stored
        // and the type becomes 1284. That setMsgType call runs Show(-2), so isShow is already true
        // at the what=16 check even for a box that was hidden. Example: setProgress(40) on a
        // hidden 1281 box dispatches what=10, then what=16.
        if (msgBoxData == null) {
            msgBoxData = new MessageBoxData();
        }
        Logger.log(TAG, "setProgress--setMsgType--msgType = " + msgBoxData.getMsgBoxType());
        if (progress < 0 || progress > 100) {
            if (msgBoxData.getMsgBoxType() == 1284) {
                setMsgType(1281);
            }
            return;
        }
        msgBoxData.setProgress(progress);
        msgBoxData.setTvProgressTip(msgBoxData.getMsgContent());
        // Skipped when the type is already 1284, so repeated updates do not call Show again.
        if (msgBoxData.getMsgBoxType() != 1284) {
            setMsgType(1284);
        }
        if (isShow) {
            MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
            if (presenter == null) { // 判空处理(正常情况下不为空)
                Logger.log(TAG, "-setProgress--MsgBox 获取当前顶层界面任务JNI用例失败---");
            } else {
                Message msg = new Message();
                msg.what = 16;
                MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());
                Logger.log(TAG, "-----progress=" + progress);
            }
        }

    }


    // 等待时间
    public static void setWaitMillSeconds(int waitMillSeconds) {
        // Zero and negative values are ignored entirely and do not even create msgBoxData.
        // Positive values are stored, and what=17 is dispatched while showing.
        if (waitMillSeconds > 0) {
            if (msgBoxData == null) {
                msgBoxData = new MessageBoxData();
            }
            msgBoxData.setWaitingMillSeconds(waitMillSeconds);
            if (isShow) {
                MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
                if (presenter == null) { // 判空处理(正常情况下不为空)
                    Logger.log(TAG, "--setWaitMillSeconds-MsgBox 获取当前顶层界面任务JNI用例失败---");
                } else {
                    Message msg = new Message();
                    msg.what = 17;
                    MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());
                }
            }
        }
    }

    // 设置静态按钮文本
    public static void setStrStaticBtnCaption(int nBtnIndex, String strCaption) {
        // A newly created msgBoxData gets a 10-slot caption array; otherwise the caption is
        // written into the array returned by getStrBtnCaption. An index outside 0..length-1 is
        // ignored, and nothing is dispatched.
        if (msgBoxData == null) {
            msgBoxData = new MessageBoxData();
            String[] str = new String[10];
            msgBoxData.setStrBtnCaption(str);

        }
        if (nBtnIndex < msgBoxData.getStrBtnCaption().length && nBtnIndex >= 0) {
            msgBoxData.getStrBtnCaption()[nBtnIndex] = strCaption;
        }

    }

    // 隐藏消息弹框
    public static void DismissMsgBox() {
        // Without a top presenter nothing changes, isShow included. isShow is cleared before
        // setMsgType(1281), so that call stores the type without sending what=11 to a box that is
        // being closed.
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
        if (presenter == null) { // 判空处理(正常情况下不为空)
            Logger.log(TAG, "--setStrStaticBtnCaption-MsgBox 获取当前顶层界面任务JNI用例失败---");

        } else {
            isShow = false;
            Message msg = new Message();
            msg.what = 18;
            MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());
            setMsgType(1281);
            Logger.log(TAG, "--------DismissMsgBox---setMsgType---");
        }


    }

    /**
     * Returns null until a setter, Show or DismissMsgBox has created the data.
     */
    public static MessageBoxData getMsgBoxData() {
        return msgBoxData;
    }

    /**
     * Declared native; receives a clicked position that matched no static or added button.
     */
    public static native void JniMessageBoxOnBtnClick(int buttonId);

    public static native void JniMessageBoxOnTimerReturn();

    public static native void JniMessageBoxOnEscClick();

    public static void OnEscClick() {
        // With HmPgMenuJniInterface.isDebug set, the escape is recorded as event -1. The native
        // side is told first, and then the session block placed by a blocking Show is released.
        if (HmPgMenuJniInterface.isDebug) {
            DiagnoseMenu.setMessageBoxEvent(-1);
        }
        JniMessageBoxOnEscClick();
        CheckSessionManager.getInstance().releaseBlocking();
    }

    /**
     * 按钮点击分发
    0：确定按钮
    1：取消按钮
    2：是按钮
    3：否按钮
    4：开始按钮
    5：退出按钮
     */
    public static void OnBtnClick(int buttonId) {
        //静态按钮id比对 0：确定，1：取消  2：是 3：否 4：开始 5：退出
        if (hasStaticButton && staticBtStrMap != null && staticBtStrMap.size() > 0) {
            // Static buttons are tried in BUTTON_ID order (OK, Cancel, Yes, No, Start, Back). The
            // first one whose stored position equals buttonId wins, and its own native call runs.
            // Example: layout 0x0C puts Cancel at 0 and OK at 1, so a click at 1 calls
            // JniOnOkClick. Back goes through OnEscClick, which also releases the session block
            // and, in debug, records -1 after BUTTON_ID_BACk.
            if (staticBtIdMap.get(0) != null && staticBtIdMap.get(0) == buttonId) {
                if (HmPgMenuJniInterface.isDebug) {
                    DiagnoseMenu.setMessageBoxEvent(BUTTON_ID_OK);
                }
                JniOnOkClick();
                return;
            } else if (staticBtIdMap.get(1) != null && staticBtIdMap.get(1) == buttonId) {
                if (HmPgMenuJniInterface.isDebug) {
                    DiagnoseMenu.setMessageBoxEvent(BUTTON_ID_CANCLE);
                }
                JniOnCancelClick();
                return;
            } else if (staticBtIdMap.get(2) != null && staticBtIdMap.get(2) == buttonId) {
                if (HmPgMenuJniInterface.isDebug) {
                    DiagnoseMenu.setMessageBoxEvent(BUTTON_ID_YES);
                }
                JniOnYesClick();
                return;
            } else if (staticBtIdMap.get(3) != null && staticBtIdMap.get(3) == buttonId) {
                if (HmPgMenuJniInterface.isDebug) {
                    DiagnoseMenu.setMessageBoxEvent(BUTTON_ID_NO);
                }
                JniOnNoClick();
                return;
            } else if (staticBtIdMap.get(4) != null && staticBtIdMap.get(4) == buttonId) {
                if (HmPgMenuJniInterface.isDebug) {
                    DiagnoseMenu.setMessageBoxEvent(BUTTON_ID_START);
                }
                JniOnStartClick();
                return;
            } else if (staticBtIdMap.get(5) != null && staticBtIdMap.get(5) == buttonId) {
                if (HmPgMenuJniInterface.isDebug) {
                    DiagnoseMenu.setMessageBoxEvent(BUTTON_ID_BACk);
                }
                OnEscClick();
                return;
            }
        }
        //动态按钮id比对
        if (dynamyBtStrMap != null && dynamyBtStrMap.size() > 0) {
            // Added buttons are found by scanning the add-order keys for the clicked position, and
            // the native call gets the add-order key rather than the position. Example: one static
            // button and two added ones give {0→1, 1→2}, so a click at 2 calls
            // JniOnFreeBtnClick(1). Here the debug event is recorded after the native call.
            Iterator iterator = dynamyBtIdMap.keySet().iterator();
            int btnId = -1;
            while (iterator.hasNext()) {
                btnId = (int) iterator.next();
                if (dynamyBtIdMap.get(btnId) != null && dynamyBtIdMap.get(btnId) == buttonId) {
                    JniOnFreeBtnClick(btnId);
                    if (HmPgMenuJniInterface.isDebug) {
                        DiagnoseMenu.setMessageButtonEvent(btnId);
                    }
                    return;
                }
            }
        }

        // A position that matches neither map is recorded (in debug) and passed unchanged to
        // JniMessageBoxOnBtnClick.
        if (HmPgMenuJniInterface.isDebug) {
            DiagnoseMenu.setMessageButtonEvent(buttonId);
        }
        //其他按钮初始化界面没有添加的默认使用此方法  butovnId：对应按钮id
        JniMessageBoxOnBtnClick(buttonId);
    }
    public static void OnTimerReturn() {
        // The native side is told first, and then the session block from a blocking Show is
        // released, as in OnEscClick.
        JniMessageBoxOnTimerReturn();
        CheckSessionManager.getInstance().releaseBlocking();
    }


    public static native void JniOnYesClick();

    public static native void JniOnNoClick();

    public static native void JniOnOkClick();

    public static native void JniOnCancelClick();

    public static native void JniOnStartClick();

    public static native void JniOnFreeBtnClick(int iBtnIndex);

    public static String NativeCallAppReturnJSON(String classname, String funName, String pramJson){
        // Resolves the call in two steps: classname selects a function-name map in
        // MenuIndexLoader.funcIndexes, and funName selects an index that the switch runs. An
        // unknown class returns null without a log, while an unknown function is logged. Every
        // handler here returns null, and JSON errors are printed and swallowed, so the result is
        // always null.
        String result = null;
        HashMap<String, Integer> funMap = MenuIndexLoader.funcIndexes.get(classname);
        if(funMap == null){
            return result;
        }

        Integer index = funMap.get(funName);
        if(index == null){
            Logger.log(TAG, classname + "----- not have method " + funName);
            return result;
        }

        switch (index){
            case FUNCTION_ID_INIT:
                return Init(pramJson) ;
            case FUNCTION_ID_UNINIT:
                return Uninit(pramJson);
            case FUNCTION_ID_SHOW:
                return Show(pramJson);
            case FUNCTION_ID_SetContext:
                return SetContext(pramJson);
            case FUNCTION_ID_SetMsgType:
                return SetMsgType(pramJson);
            case FUNCTION_ID_SetIcon:
                return SetIcon(pramJson);
            case FUNCTION_ID_SetAutoClose:
                return SetAutoClose(pramJson);
            case FUNCTION_ID_SetPercent:
                return SetPercent(pramJson);
            case FUNCTION_ID_SET_TITLE:
                return SetTitle(pramJson);
            case FUNCTION_ID_setMessageBoxData:
                return setMessageBoxData(pramJson);
            case FUNCTION_ID_addMessageKeyValueInf:
                return addMessageKeyValueInf(pramJson);
            case FUNCTION_ID_ModifyTitle:
                return SetMsgTitleFromJson(pramJson);
            case FUNCTION_ID_ModifyContent:
                return SetMsgContentFromJson(pramJson);
            case FUNCTION_ID_ModifyContentClr:
                return SetMsgContentTxtColor(pramJson);
            case FUNCTION_ID_ModifyContentFormat:
                return SetMsgContentGravityType(pramJson);
            case FUNCTION_ID_ModifyProgressPercent:
                return SetProgress1(pramJson);
            case FUNCTION_ID_ModifyWaitTime:
                return SetWaitMillSeconds(pramJson);
            case FUNCTION_ID_ModifyBottonText:
                return SetStrStaticBtnCaption(pramJson);
            case FUNCTION_ID_ModifyType:
                return ModifyType(pramJson);
            case FUNCTION_ID_DismissMsgBox:
                // DismissMsgBox takes no JSON argument; the break leads to the null result.
                DismissMsgBox();
                break;
            case FUNCTION_ID_SetBusy:
               return SetBusy(pramJson);
            case FUNCTION_ID_AddButton:
               return AddButton(pramJson);
            case FUNCTION_ID_SetBtnCaption:
               return SetBtnCaption(pramJson);
            case FUNCTION_ID_SetBtnEnable:
               return SetBtnEnable(pramJson);
            case FUNCTION_ID_SetBtnFocus:
               return SetBtnFocus(pramJson);
            case FUNCTION_ID_ClearAllBtn:
               return  ClearAllBtn(pramJson);
            case FUNCTION_ID_SetStaticButtonCaption:
                return SetStrStaticBtnCaption(pramJson);
        }
        return result;
    }

    /**
     * 清除所有按钮
     *
     * @param pramJson
     * @return
     */
    private static String ClearAllBtn(String pramJson) {
        // Clears the static and added button maps and drops the caption array. hasStaticButton is
        // left as it is, but OnBtnClick also requires a non-empty staticBtStrMap, so no static
        // match happens afterwards. Nothing is dispatched.
        if (dynamyBtIdMap != null) {
            dynamyBtIdMap.clear();
        }
        if (dynamyBtStrMap != null) {
            dynamyBtStrMap.clear();
        }
        if (staticBtIdMap != null) {
            staticBtIdMap.clear();
        }

        if (staticBtStrMap != null) {
            staticBtStrMap.clear();
        }

        if (msgBoxData == null) {
            msgBoxData = new MessageBoxData();
        }

        msgBoxData.setStrBtnCaption(null);
        return null;
    }

    /**
     * 设置按钮焦点 未启用
     *
     * @param pramJson
     * @return
     */
    private static String SetBtnFocus(String pramJson) {
        return null;
    }

    /**
     * 设置按钮使能 未启用
     *
     * @param pramJson
     * @return
     */
    private static String SetBtnEnable(String pramJson) {
        return null;
    }

    /**
     * 设置按钮标题 动态按钮生效
     *
     * @param pramJson
     * @return
     */
    private static String SetBtnCaption(String pramJson) {
        // Takes {nBtnID, strText}, where nBtnID is an add-order key from AddButton; that button's
        // position is looked up and its caption replaced. The caption array is then rebuilt with
        // static captions at positions 0..s-1 followed by added ones, where s is the static count.
        // Nothing happens unless both added-button maps are non-empty, and nothing is dispatched.
        if (pramJson != null) {
            if (msgBoxData == null) {
                msgBoxData = new MessageBoxData();
            }

            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);

                int StBtnId = obj.getInt("nBtnID");
                String caption = obj.getString("strText");
                if (dynamyBtIdMap != null && dynamyBtStrMap != null && dynamyBtIdMap.size() > 0 && dynamyBtStrMap.size() > 0) {
                    int index = dynamyBtIdMap.get(StBtnId);
                    dynamyBtStrMap.put(index, caption);
                    String[] buttolStr = new String[staticBtStrMap.size() + dynamyBtStrMap.size()];
                    for (int i = 0; i < staticBtStrMap.size(); i++) {
                        buttolStr[i] = staticBtStrMap.get(i);
                    }
                    for (int i = staticBtStrMap.size(); i < buttolStr.length; i++) {
                        buttolStr[i] = dynamyBtStrMap.get(i);
                    }
                    msgBoxData.setStrBtnCaption(buttolStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /***
     * 添加自定义按钮
     * @param pramJson
     * @return
     */
    private static String AddButton(String pramJson) {

        // Appends one button captioned strText after all existing ones. Example: layout 0x03 (No
        // at 0, Yes at 1) followed by two AddButton calls gives keys 0→2 and 1→3 and captions [No,
        // Yes, first, second]. A missing strText throws before any put, so nothing is added.
        // Nothing is dispatched.
        if (pramJson != null) {
            if (dynamyBtIdMap == null) {
                dynamyBtIdMap = new HashMap<>();
            }
            if (dynamyBtStrMap == null) {
                dynamyBtStrMap = new HashMap<>();
            }
            if (msgBoxData == null) {
                msgBoxData = new MessageBoxData();
            }
            if (staticBtStrMap == null) {
                staticBtStrMap = new HashMap<>();
            }

            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);

                String caption = obj.getString("strText");

                // The position counts all existing buttons, so a new button lands after the last
                // one. The key is the added count taken before this put.
                int butLastIndex = staticBtStrMap.size() + dynamyBtStrMap.size();
                dynamyBtIdMap.put(dynamyBtStrMap.size(), butLastIndex);
                dynamyBtStrMap.put(butLastIndex, caption);
                String[] buttolStr = new String[staticBtStrMap.size() + dynamyBtStrMap.size()];
                for (int i = 0; i < staticBtStrMap.size(); i++) {
                    buttolStr[i] = staticBtStrMap.get(i);
                }
                for (int i = staticBtStrMap.size(); i < buttolStr.length; i++) {
                    buttolStr[i] = dynamyBtStrMap.get(i);
                }
                msgBoxData.setStrBtnCaption(buttolStr);

                if (isShow) {

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /***
     * 设置忙碌状态
     * @param pramJson
     * @return
     */
    private static String SetBusy(String pramJson) {

        // bBusy true switches to type 1285, which through setMsgType shows the box without
        // blocking. bBusy false dismisses the box only while it is showing. Without bBusy nothing
        // happens.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("bBusy")) {
                    boolean busy = obj.getBoolean("bBusy");
                    if (busy) {
                        setMsgType(1285);
                    } else {
                        if (isShow) {
                            DismissMsgBox();
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /***
     * 修改弹框样式
     * @param pramJson
     * @return
     */
    private static String ModifyType(String pramJson) {
        // Passes nType straight to setMsgType(int), so unlike SetMsgType(String) no button or
        // gravity bits are decoded. Types 1284 and 1285 still show the box.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("nType")) {
                    int msgType = obj.getInt("nType");
                    setMsgType(msgType);
                    Logger.log(TAG, "--------ModifyType---setMsgType---");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /***
     * 设置静态按钮标题
     * @param pramJson
     * @return
     */
    private static String SetStrStaticBtnCaption(String pramJson) {
        // nStBtnID uses the same bit values as the low byte in SetMsgType(String) (1 Yes, 2 No, 4
        // OK, 8 Cancel, 16 Start, 32 Back) and is turned into a BUTTON_ID; other values are used
        // as they are. The caption changes only for a button in the current layout, and only when
        // the caption is non-empty. Example: in layout 0x0C, nStBtnID 4 becomes BUTTON_ID_OK at
        // position 1, giving [Cancel, caption].
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                int StBtnId = obj.getInt("nStBtnID");
                String caption = obj.getString("strCaption");
                if (msgBoxData == null) {
                    msgBoxData = new MessageBoxData();
                }
                switch (StBtnId) {
                    case 4:
                        StBtnId = BUTTON_ID_OK;
                        break;
                    case 32:
                        StBtnId = BUTTON_ID_BACk;
                        break;
                    case 1:
                        StBtnId = BUTTON_ID_YES;
                        break;
                    case 2:
                        StBtnId = BUTTON_ID_NO;
                        break;
                    case 8:
                        StBtnId = BUTTON_ID_CANCLE;
                        break;
                    case 16:
                        StBtnId = BUTTON_ID_START;
                        break;
                }
                if (staticBtStrMap != null && staticBtIdMap != null && staticBtIdMap.containsKey(StBtnId) && !StringUtils.isEmpty(caption)) {
                    staticBtStrMap.put(staticBtIdMap.get(StBtnId), caption);
                    // With no added-button map the count is 0, so the array holds only static
                    // captions and the second loop does not run.
                    int dynamyCount = dynamyBtStrMap == null ? 0 : dynamyBtStrMap.size();
                    String[] buttolStr = new String[staticBtStrMap.size() + dynamyCount];
                    for (int i = 0; i < staticBtStrMap.size(); i++) {
                        buttolStr[i] = staticBtStrMap.get(i);
                    }
                    for (int i = staticBtStrMap.size(); i < buttolStr.length; i++) {
                        buttolStr[i] = dynamyBtStrMap.get(i);
                    }
                    msgBoxData.setStrBtnCaption(buttolStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /***
     * 设置等待时间
     * @param pramJson
     * @return
     */
    private static String SetWaitMillSeconds(String pramJson) {
        // The seconds value is passed on as it is; setWaitMillSeconds ignores values of 0 or
        // below.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("seconds")) {
                    int seconds = obj.getInt("seconds");
                    setWaitMillSeconds(seconds);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /***
     * 设置进度
     * @param pramJson
     * @return
     */
    private static String SetProgress1(String pramJson) {
        // Reads progress and applies setProgress's range rules, including the switch to type 1284.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("progress")) {
                    int progress = obj.getInt("progress");
                    setProgress(progress);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /***
     * 设置显示内容对齐方式
     * @param pramJson
     * @return
     */
    private static String SetMsgContentGravityType(String pramJson) {
        // Stores contentGravity without decoding it; nothing is dispatched.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("contentGravity")) {
                    int contentGravityType = obj.getInt("contentGravity");
                    setMsgContentGravityType(contentGravityType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /***
     * 设置显示内容颜色
     * @param pramJson
     * @return
     */
    private static String SetMsgContentTxtColor(String pramJson) {
        // Reads color; unlike setMessageBoxData, 0 and -1 are stored as they are.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("color")) {
                    int contentColor = obj.getInt("color");
                    setMsgContentTxtColor(contentColor);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /***
     *   设置显示内容
     * @param pramJson
     * @return
     */
    private static String SetMsgContentFromJson(String pramJson) {
        // Goes through setMsgContent, so a showing box gets what=13 and type 1285 updates the tip.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("content")) {
                    String content = obj.getString("content");
                    setMsgContent(content);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /***
     * 设置显示标题
     * @param pramJson
     * @return
     */
    private static String SetMsgTitleFromJson(String pramJson) {
        // Reads the key title; SetTitle does the same for strTitle. Nothing is dispatched.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("title")) {
                    String title = obj.getString("title");
                    setMsgTitle(title);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /***
     * 添加键值信息
     * @param pramJson
     * @return
     */
    private static String addMessageKeyValueInf(String pramJson) {
        // Both key and value must be present; if either is missing, the exception comes before
        // anything is added.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                addMessageKeyValueInf(obj.getString("key"), obj.getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * messagebox的初始化设置
     *
     * @param pramJson
     * @return
     */
    private static String setMessageBoxData(String pramJson) {
        // All eight keys are read before the setter runs, so a missing one leaves msgBoxData
        // untouched instead of half updated. strBtnCaption is copied element by element into a new
        // String array.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                int type = obj.getInt("type");
                String title = obj.getString("title");
                String content = obj.getString("content");
                int contentGravity = obj.getInt("contentGravity");
                int contentColor = obj.getInt("contentColor");
                int progress = obj.getInt("progress");
                int waitMillSeconds = obj.getInt("waitMillSeconds");
                JSONArray array = obj.getJSONArray("strBtnCaption");
                String[] strBtnCaption = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    strBtnCaption[i] = array.getString(i);
                }

                setMessageBoxData(type, title, content, contentGravity, contentColor, progress, waitMillSeconds, strBtnCaption);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 设置标题
     *
     * @param pramJson
     * @return
     */
    private static String SetTitle(String pramJson) {
        // Reads strTitle; a missing key changes nothing.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("strTitle")) {
                    String strTitle = obj.getString("strTitle");
                    setMsgTitle(strTitle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 设置进度
     *
     * @param pramJson
     * @return
     */
    private static String SetPercent(String pramJson) {
        // Reads nPercent and applies setProgress, so 0..100 shows a 1284 box and other values may
        // end it.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("nPercent")) {
                    int nPercent = obj.getInt("nPercent");
                    setProgress(nPercent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 设置自动关闭时间显示
     *
     * @param pramJson
     * @return
     */
    private static String SetAutoClose(String pramJson) {
        // Reads nWaitTime and passes it to setWaitMillSeconds, which ignores values of 0 or below.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("nWaitTime")) {
                    int nWaitTime = obj.getInt("nWaitTime");
                    setWaitMillSeconds(nWaitTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 设置图标 未启用
     *
     * @param pramJson
     * @return
     */
    private static String SetIcon(String pramJson) {
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("nIcon")) {
                    int nIcon = obj.getInt("nIcon");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 设置显示类型
     *
     * @param pramJson
     * @return
     */
    private static String SetMsgType(String pramJson) {
        // Decodes nType: the low byte picks the static button layout, and bits 16 to 23 pick the
        // content gravity. A non-zero button byte clears all four button maps, including added
        // buttons. Example: 1292 (0x50C) gives Cancel at 0 and OK at 1, but type 1281. Nothing is
        // dispatched, even while showing.
        if (pramJson != null) {
            Logger.log(TAG, "--SetMsgType(String pramJson)-SetMsgType  msgType = " + (msgBoxData == null ? null : msgBoxData.getMsgBoxType()));
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (!obj.has("nType")) {
                    return null;
                }

                int nGravity = 0;
                int nButtons = 0;
                int nType = obj.getInt("nType");
                // Example: 0x2000C gives the button byte 0x0C and the gravity bits 0x20000.
                nButtons = nType & 0x00ff; // 底部类型
                nGravity = nType & 0x00FF0000;   //内容位置
                if (msgBoxData == null) {
                    msgBoxData = new MessageBoxData();
                }

                if (nButtons != 0) {
                    if (nButtons > 0x200) {
                        nButtons -= 0x200;
                    }

                    if (staticBtIdMap == null) {
                        staticBtIdMap = new HashMap<>();
                    }
                    if (staticBtStrMap == null) {
                        staticBtStrMap = new HashMap<>();
                    }
                    staticBtIdMap.clear();
                    staticBtStrMap.clear();
                    if (dynamyBtIdMap != null) {
                        dynamyBtIdMap.clear();
                    }
                    if (dynamyBtStrMap != null) {
                        dynamyBtStrMap.clear();
                    }
                    // The full nType is compared, so any gravity bits push it outside 1280..1287
                    // and the type becomes 1281.
                    if (nType >= 1280 && nType < 1288) {
                        msgBoxData.setMsgBoxType(nType);
                    } else {
                        msgBoxData.setMsgBoxType(1281);
                    }

                    // Each case fills both maps with the same positions; in two-button layouts,
                    // No, Cancel and Back take position 0. A button byte not listed here leaves
                    // the maps empty.
                    switch (nButtons) {
                        case 0x0001:
                            staticBtIdMap.put(BUTTON_ID_YES, 0);
                            staticBtStrMap.put(0, staticButtonNames[2]);
                            hasStaticButton = true;
                            break;
                        case 0x0002:
                            staticBtIdMap.put(BUTTON_ID_NO, 0);
                            staticBtStrMap.put(0, staticButtonNames[3]);
                            hasStaticButton = true;
                            break;
                        case 0x0003:
                            hasStaticButton = true;
                            staticBtIdMap.put(BUTTON_ID_NO, 0);
                            staticBtStrMap.put(0, staticButtonNames[3]);
                            staticBtIdMap.put(BUTTON_ID_YES, 1);
                            staticBtStrMap.put(1, staticButtonNames[2]);
                            break;
                        case 0x0004:
                            hasStaticButton = true;
                            staticBtIdMap.put(BUTTON_ID_OK, 0);
                            staticBtStrMap.put(0, staticButtonNames[0]);
                            break;
                        case 0x0008:
                            staticBtIdMap.put(BUTTON_ID_CANCLE, 0);
                            staticBtStrMap.put(0, staticButtonNames[1]);
                            hasStaticButton = true;
                            break;
                        case 0x000C:
                            staticBtIdMap.put(BUTTON_ID_CANCLE, 0);
                            staticBtStrMap.put(0, staticButtonNames[1]);
                            staticBtIdMap.put(BUTTON_ID_OK, 1);
                            staticBtStrMap.put(1, staticButtonNames[0]);
                            hasStaticButton = true;
                            break;
                        case 0x0010:
                            staticBtIdMap.put(BUTTON_ID_START, 0);
                            staticBtStrMap.put(0, staticButtonNames[4]);
                            hasStaticButton = true;
                            break;
                        case 0x0020:
                            staticBtIdMap.put(BUTTON_ID_BACk, 0);
                            staticBtStrMap.put(0, staticButtonNames[5]);
                            hasStaticButton = true;
                            break;
                        case 0x0030:
                            hasStaticButton = true;
                            staticBtIdMap.put(BUTTON_ID_BACk, 0);
                            staticBtStrMap.put(0, staticButtonNames[5]);
                            staticBtIdMap.put(BUTTON_ID_START, 1);
                            staticBtStrMap.put(1, staticButtonNames[4]);
                            break;

                    }
                    // The caption array is rebuilt from staticBtStrMap alone, since the added
                    // buttons were just cleared.
                    String[] buttolStr = new String[staticBtStrMap.size()];
                    for (int i = 0; i < staticBtStrMap.size(); i++) {
                        buttolStr[i] = staticBtStrMap.get(i);
                    }
                    msgBoxData.setStrBtnCaption(buttolStr);
                } else {
                    // A zero button byte clears only the static maps; the type, the added buttons
                    // and the caption array are left as they were.
                    hasStaticButton = false;
                    if (staticBtIdMap != null) {
                        staticBtIdMap.clear();
                    }

                    if (staticBtStrMap != null) {
                        staticBtStrMap.clear();
                    }
                }
                // 内容位置
                switch (nGravity) {
                    // Only gravity bytes 1 to 4 are applied, shifted down by 16 (0x30000 becomes
                    // 3); any other value leaves the stored gravity as it was.
                    case 0x10000:
                        msgBoxData.setContentGravityType(nGravity >> 16);
                        break;
                    case 0x20000:
                        msgBoxData.setContentGravityType(nGravity >> 16);
                        break;
                    case 0x30000:
                        msgBoxData.setContentGravityType(nGravity >> 16);
                        break;
                    case 0x40000:
                        msgBoxData.setContentGravityType(nGravity >> 16);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.log(TAG, "--SetMsgType(String pramJson)-SetMsgType  msgType = " + (msgBoxData == null ? null : msgBoxData.getMsgBoxType()));
        }
        return null;
    }

    /**
     * 设置显示内容
     *
     * @param pramJson
     * @return
     */
    private static String SetContext(String pramJson) {

        // strText, clrText and uFormat must all be present; a missing one throws before either
        // setter runs. Content is set first, so a showing box gets what=13, and then the color is
        // stored without the 0/-1 substitution.
        if (pramJson != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                String strText = obj.getString("strText");
                int clrText = obj.getInt("clrText");
                int uFormat = obj.getInt("uFormat");
                setMsgContent(strText);
                setMsgContentTxtColor(clrText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 去初始化
     *
     * @param pramJson
     * @return
     */
    private static String Uninit(String pramJson) {
        // Ignores the argument and runs the full Uninit.
        Uninit();
        return null;
    }

    /**
     * 显示
     *
     * @param pramJson
     * @return
     */
    private static String Show(String pramJson) {

        // A null argument gives a blocking Show(0). bWait true gives Show(1) and bWait false gives
        // Show(-2); otherwise iData is passed as it is, where only -2 avoids blocking. With
        // neither key, nothing is shown.
        if (pramJson == null) {
            Show(0);
        } else {
            JSONObject obj;
            try {
                obj = new JSONObject(pramJson);
                if (obj.has("bWait")) {
                    boolean blocking = obj.getBoolean("bWait");
                    Show(blocking ? 1 : -2);
                } else if (obj.has("iData")) {
                    Show(obj.getInt("iData"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 初始化
     *
     * @param pramJson
     * @return
     */
    private static String Init(String pramJson) {
        // Ignores the argument and runs Init.
        Init();
        return null;
    }
}
