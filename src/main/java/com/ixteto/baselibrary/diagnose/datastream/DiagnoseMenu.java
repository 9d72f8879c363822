/*
 * Drives a diagnostic menu and its screens through native UI interfaces, all within one blocking
 * call of handleRequest. handleRequest registers seventeen menu items and then loops: it shows the
 * menu, reads the static menuChoice stored by setMenuChoice, and calls the matching show method.
 * Each show method initialises its native screen, sends fixed rows, items or dialog settings as
 * JSON strings, and repeats the screen's Show call until its own static event field reads -1.
 * Apart from the field initialisers, the public static setters at the end are the only code here
 * that store -1 or a menu pick in those fields, so every loop depends on them being called by the
 * time Show returns. All state is static and shared by every instance and run, which is why most
 * methods reset their event field before looping and why every method the menu calls writes -10 to
 * menuChoice on its way out.
 */
package com.ixteto.baselibrary.diagnose.datastream;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.diagnose.jniinterface.EmissionJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.ExhaustGasCheckJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.FreezeFrameJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.MILStatusCheckJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.MessageBoxJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnoseMenu extends Presenter<DiagnoseMenu.ScreenArgs, Presenter.Response> {

    /**
     * Log tag for the Logger calls in showDataStream, showCarInfo and showDtcScreen; it holds the
     * simple class name.
     */
    private static final String TAG = DiagnoseMenu.class.getSimpleName();

    /**
     * Carries no data; handleRequest does not read any field of it.
     */
    public static class ScreenArgs implements Presenter.Request {
    }

    /**
     * Static, so finish() acts on whichever run is active. handleRequest clears it on entry so a finish
     * from an earlier run does not end the new one.
     */
    private static volatile boolean finished = false;

    /**
     * Last menu pick. 0 to 16 open a screen and -1 ends the menu. -10 is the neutral value,
     * written before the first menu Show and by each screen on exit, so the switch falls to
     * default and the menu is shown again unless a new pick arrives.
     */
    private static int menuChoice = -1;
    /**
     * Polled by showFreezeFrame after each Show; it is set to 0 before that loop.
     */
    private static int freezeFrameEvent =-1;
    /**
     * Polled by showDtcScreen after each Show; the loop writes -2 after handling each value.
     */
    private static int dtcEvent =-1;
    /**
     * Polled by showCarInfo after each Show and reset to -2 at the end of every pass.
     */
    private static int carInfoEvent =-1;
    /**
     * Polled by showEmissionCheck; the running check also reads it between items to detect a stop.
     */
    private static int emissionEvent =-1;
    /**
     * Polled by showExhaustGasCheck; no value other than -1 causes any work.
     */
    private static int exhaustEvent =-1;
    /**
     * Polled by showMilStatus; every value other than -1 is treated the same.
     */
    private static int milEvent =-1;
    /**
     * Polled by showDataStream after each Show, before that pass's value updates.
     */
    private static int dataStreamEvent =-1;
    /**
     * Shared by every message box screen. -1 ends whichever dialog loop is running. 0 ends the car
     * choice dialog and starts the two progress sequences, and 0 to 5 pick a follow-up box in the
     * alert, warning and dynamic button dialogs.
     */
    private static int messageBoxEvent =-1;
    /**
     * Button pressed in showCarChoiceDialog (0 to 2) or showDynamicButtonDialog (0 or 1). Both
     * loops write -2 back, so each press is handled once.
     */
    private static int messageButtonEvent =-1;
    /**
     * Polled by showCarYearSelector; its loop ends only when this reads -1.
     */
    private static int selectCarEvent =-1;
    /**
     * Polled by showGroupList; its loop ends only when this reads -1.
     */
    private static int groupListEvent =-1;

    /* While set, a scan request only reports its scan item as finished. */
    private static boolean scanFinishing = false;


    /**
     * Ignores screenArgs and returns only when the menu loop ends, either through a -1 pick or
     * through finish(). Each pass runs the menu Show and then runs the picked screen to completion
     * on this same call. The menu is therefore not shown again until that screen has returned. The
     * Uninit after the loop pairs with the Init below and runs on both ways out.
     */
    @Override
    protected void handleRequest(ScreenArgs screenArgs) {
        finished = false;
        // Must run before the AddMenuItem calls. It pairs with the Uninit after the loop, so each
        // run registers its items between its own Init and Uninit.
        HmPgMenuJniInterface.Init();

        /* Construct the menu. */

        HmPgMenuJniInterface.AddMenuItem(0, "故障码", true);
        HmPgMenuJniInterface.AddMenuItem(1, "清除故障码", true);
        // Index 2 has no case in the switch. Picking it falls to default, and the menu is simply
        // shown again.
        HmPgMenuJniInterface.AddMenuItem(2, "维修报告", true);
        HmPgMenuJniInterface.AddMenuItem(3, "排放检测", true);
        HmPgMenuJniInterface.AddMenuItem(4, "Mode6", true);
        HmPgMenuJniInterface.AddMenuItem(5, "冻结帧", true);
        HmPgMenuJniInterface.AddMenuItem(6, "车辆信息", true);
        HmPgMenuJniInterface.AddMenuItem(7, "工况记录", true);
        HmPgMenuJniInterface.AddMenuItem(8, "数据流", true);
        // Indices 9 to 15 open the message box screens. All of them go through the
        // MessageBoxInterface bridge calls except 15, which uses MessageBoxJniInterface directly.
        HmPgMenuJniInterface.AddMenuItem(9, "提示对话框", true);
        HmPgMenuJniInterface.AddMenuItem(10, "进度条对话框", true);
        HmPgMenuJniInterface.AddMenuItem(11, "等待对话框", true);
        HmPgMenuJniInterface.AddMenuItem(12, "静态按钮对话框", true);
        HmPgMenuJniInterface.AddMenuItem(13, "动态按钮对话框", true);
        HmPgMenuJniInterface.AddMenuItem(14, "菜单对话框", true);
        HmPgMenuJniInterface.AddMenuItem(15, "键值对话框", true);
        HmPgMenuJniInterface.AddMenuItem(16, "选择车辆年款", true);

        // Overwrites whatever the static field kept from a previous run. Otherwise a leftover -1
        // would end the menu right after its first Show, if that Show stored no new pick.
        menuChoice = -10;

        /* Display the menu, and let the operator choose an item. */

        while (!finished) {
            // The only place the menu is shown, always with argument 0. The pick is read from
            // menuChoice afterwards, so it must have been stored through setMenuChoice by the time
            // this call returns.
            HmPgMenuJniInterface.Show(0);

            // Checked before the switch, so a -1 pick goes straight to Uninit. The finished flag,
            // by contrast, is only tested at the top of the next pass.
            if (menuChoice == -1) {
                break;
            }


            /* Process the menu item selected by the operator. */

            switch (menuChoice) {
                // Both trouble code items open the same screen. The argument becomes iData in
                // every DtcInterface Show call of that visit.
                case 0:
                    showDtcScreen(0);
                    break;

                case 1:
                    showDtcScreen(1);
                    break;

                // Item 3 opens the emission check. Its first pass can start the check without a
                // button press when the auto scan setting is on.
                case 3:
                    showEmissionCheck();
                    break;
                // Item 4 opens the exhaust gas test table.
                case 4:
                    showExhaustGasCheck();
                    break;

                case 5:
                    showFreezeFrame();
                    break;

                case 6:
                    showCarInfo();
                    break;

                // Item 7 opens the MIL status list.
                case 7:
                    showMilStatus();
                    break;

                // Item 8 opens the data stream, which keeps sending new values until its event
                // reads -1.
                case 8:
                    showDataStream();
                    break;
                case 9:
                    showAlertSequence();
                    break;
                case 10:
                    showPercentProgressDialog();
                    break;
                case 11:
                    showBusyProgressDialog();
                    break;
                case 12:
                    showWarningDialog();
                    break;
                case 13:
                    showDynamicButtonDialog();
                    break;
                case 14:
                    showCarChoiceDialog();
                    break;
                case 15:
                    showEcuInfoDialog();
                    break;
                // Item 16 opens the year selector, the one screen driven entirely through bridge
                // calls with null arguments.
                case 16:
                    showCarYearSelector();
                    break;
                // Catches 2, the neutral -10 and any value outside 0 to 16. After any of these the
                // loop shows the menu again.
                default:
                    break;
            }

        }

        // Runs on both exits, the -1 break and the finished check, just before handleRequest
        // returns.
        HmPgMenuJniInterface.Uninit();

    }

    /**
     * Any value other than -1 would do here. The do-while always runs Show once, and this value
     * only keeps a -1 left from the field's initial value, or from an earlier visit, from ending
     * the loop after that first Show.
     */
    private void showCarYearSelector() {
        selectCarEvent =255;
        {
            // Init, Show and Uninit go through the generic bridge with the interface name, the
            // method name and a null argument. The returned string is ignored in all three.
            VdtPublicJniInterface.NativeCallAppReturnJSON("SelectCarAndYearInterface", "Init", null);
            // Show repeats until setSelectCarEvent(-1) has been called; nothing in this method
            // changes the field after the 255 above.
            do {
                VdtPublicJniInterface.NativeCallAppReturnJSON("SelectCarAndYearInterface", "Show", null);
            }while (selectCarEvent != -1);
            VdtPublicJniInterface.NativeCallAppReturnJSON("SelectCarAndYearInterface", "Uninit", null);
        }
        // Written even though this screen never reads menuChoice. A pick stored while the selector
        // was open is therefore dropped, and the menu shows again.
        menuChoice = -10;

    }

    /**
     * Builds a key-value message box through MessageBoxJniInterface. The pairs go first, then
     * setMessageBoxData, then Show(1) repeats until messageBoxEvent reads -1.
     */
    private void showEcuInfoDialog() {
        {
            MessageBoxJniInterface.Init();

            // Six label and value pairs, added in this order before setMessageBoxData is called.
            MessageBoxJniInterface.addMessageKeyValueInf("VCI", "123456dlkj");
            MessageBoxJniInterface.addMessageKeyValueInf("区域","亚洲");
            MessageBoxJniInterface.addMessageKeyValueInf("品牌","奥迪");
            MessageBoxJniInterface.addMessageKeyValueInf("年款","2016");
            MessageBoxJniInterface.addMessageKeyValueInf("排量","2.0L");
            MessageBoxJniInterface.addMessageKeyValueInf("功率","200kw");

            // Type 1287 with the title EcuInf; the remaining arguments are passed as null, -1 and
            // 0 exactly as shown. The same method with type 1285 and all -1 values opens the short
            // notice box in showDataStream.
            MessageBoxJniInterface.setMessageBoxData(1287,
                    "EcuInf", null,
                    -1, -1,
                    0, -1,
                    null);

            // This loop only tests for -1 and does no work between Show calls.
            do {
                MessageBoxJniInterface.Show(1);
            } while (messageBoxEvent != -1);
        }
        // Leaves the shared field at -2 instead of the -1 that ended the loop.
        messageBoxEvent = -2;
        menuChoice = -10;
    }

    /**
     * A three-button choice box. The first Show carries the full setup JSON. A button press
     * rewrites the box text to name the pressed car, and a box event of 0 or -1 ends the dialog.
     * Both exits call Uninit and write -10 to menuChoice.
     */
    private void showCarChoiceDialog() {
        // Cleared first, so a 0 or -1 left by an earlier dialog does not end this one after its
        // first Show.
        messageBoxEvent = -2;
        {
            // Init comes before SendMsgData. The whole setup then goes out in one SendMsgData
            // message, unlike the separate SetMsgType, SetContext and SetTitle calls the other
            // dialogs use.
            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Init", null);
            JSONObject json = new JSONObject();

            try {
                // putOpt is the org.json variant that skips a null key or value. Every value here
                // is non-null, so it behaves like put.
                json.putOpt("type", 1286);
                json.putOpt("title","选择诊断的车");
                json.putOpt("content", "");
                json.putOpt("contentGravity",0);
                json.putOpt("contentColor", 0);
                json.putOpt("progress", 0);
                json.putOpt("waitMillSeconds", 0);

                // Positions 0 to 2 line up with the messageButtonEvent cases 0 to 2 below: case N
                // writes a text naming the car at position N.
                JSONArray carChoiceArray = new JSONArray();
                carChoiceArray.put(0, "奥迪");
                carChoiceArray.put(1, "大众");
                carChoiceArray.put(2, "东风");
                // put with a JSONArray nests the three captions as strBtnCaption inside the same
                // object that SendMsgData sends.
                json.put("strBtnCaption", carChoiceArray);

                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SendMsgData", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            do{
                try {
                    // The same json object is reused for every call. Each Show therefore carries
                    // every key added so far: the setup fields, iData and, after a press, nType,
                    // strText, strTitle and the rest.
                    json.putOpt("iData",1);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Show", json.toString());

                    // Tested before the button switch, so a -1 ends the dialog even if a button
                    // value is pending. The loop then exits to the Uninit that follows it.
                    if (messageBoxEvent == -1) break;

                    // Read before the box event is examined, so a button press still updates the
                    // text on the pass that then closes the dialog with event 0.
                    switch (messageButtonEvent){
                        case 0:
                            // Each case makes the same four calls: message type 131076, the
                            // context text, the title, and the caption of static button 0. Only
                            // strText differs between the cases.
                            json.putOpt("nType", 131076);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","点击了奥迪");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","提示");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

                            json.putOpt("nStBtnID",0);
                            json.putOpt("strCaption","提示");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetStaticButtonCaption", json.toString());

                            break;
                        case 1:
                            json.putOpt("nType", 131076);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","点击了大众");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","提示");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

                            json.putOpt("nStBtnID",0);
                            json.putOpt("strCaption","提示");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetStaticButtonCaption", json.toString());

                            break;

                        case 2:
                            json.putOpt("nType", 131076);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","点击了东风");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","提示");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

                            json.putOpt("nStBtnID",0);
                            json.putOpt("strCaption","提示");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetStaticButtonCaption", json.toString());
                            break;
                        default:
                            break;
                    }

                    // Event 0 closes the dialog from inside the loop with its own Uninit and
                    // return. The Uninit after the loop therefore only runs on the -1 path.
                    switch (messageBoxEvent) {
                        case 0:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Uninit", null);
                            menuChoice = -10;
                            return;

                        default:
                            // Any other box event, including the -2 set on entry, clears the
                            // button value so the same press is not applied again after the next
                            // Show.
                            messageButtonEvent = -2;
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while (true);

            // Reached only through the -1 break.
            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Uninit", null);
        }
        menuChoice = -10;
    }

    /**
     * A box with two added buttons. Each pass clears both event fields and shows the box. It then
     * may swap in one of six follow-up boxes (box events 0 to 5) and rename button 0 or 1 (button
     * events 0 and 1). Only a box event of -1 ends the dialog.
     */
    private void showDynamicButtonDialog() {
        messageBoxEvent = 0;
        {
            // The whole setup runs in one try. A JSONException stops the remaining setup calls,
            // and the Show loop still starts.
            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Init", null);
            JSONObject json = new JSONObject();

            try {
                // Type 131084 differs from the 131076 used by showWarningDialog; the first four
                // calls otherwise match that method.
                json.putOpt("nType", 131084);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                json.putOpt("strText","提示动态库获取失败！");
                json.putOpt("clrText", 0);
                json.putOpt("uFormat", 0);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                json.putOpt("strTitle","提示");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

                json.putOpt("nStBtnID",0);
                json.putOpt("strCaption","提示");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetStaticButtonCaption", json.toString());

                // Each button's text goes into strText, overwriting the context text held in json.
                // From here on, the object carries the second button's text until a follow-up case
                // replaces it.
                json.putOpt("strText","动态按钮1");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "AddButton", json.toString());

                json.putOpt("strText","动态按钮2");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "AddButton", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            do{
                try {
                    // Both fields are cleared before every Show, so only values stored during that
                    // Show are acted on. A pass that reports nothing never repeats an earlier box
                    // or button event.
                    messageBoxEvent = -2;
                    messageButtonEvent = -2;

                    json.putOpt("iData",1);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Show", json.toString());

                    // A -1 box event ends the loop before either switch, so a button event stored
                    // in the same Show is ignored.
                    if (messageBoxEvent == -1) break;

                    switch (messageBoxEvent){
                        // Each follow-up case dismisses the open box, waits 500 ms, then sends a
                        // new type, text and title. An interrupted sleep is printed, and the
                        // update still goes ahead.
                        case 0:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Box events map to types as follows: 0 to 65544, 1 to 262145, 2 to
                            // 196610, 3 to 196656, 4 to 196620 and 5 to 196611. showWarningDialog
                            // and showAlertSequence use the same table.
                            json.putOpt("nType", 65544);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","警告会引发不可恢复的后果！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","警告");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

                            break;
                        case 1:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 262145);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","发现空指针异常！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","错误");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

                            break;
                        case 2:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196610);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","出现疑问，不知道下步干嘛？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;
                        case 3:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196656);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","开始还是返回？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;
                        case 4:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196620);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","确定或取消？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;
                        case 5:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196611);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","Yes或NO？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;

                        default:
                            break;
                    }

                    // Runs after the box switch on the same pass, so one Show can both replace the
                    // box and rename a button. nBtnID is the button event number, and only 0 and 1
                    // are handled.
                    switch (messageButtonEvent){
                        case 0:
                            json.putOpt("nBtnID",0);
                            json.putOpt("strText","修改动态按钮0");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetBtnCaption", json.toString());

                            break;

                        case 1:
                            json.putOpt("nBtnID",1);
                            json.putOpt("strText","修改动态按钮1");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetBtnCaption", json.toString());

                            break;

                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while (true);

            // Reached only through the -1 break; this loop has no other exit.
            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Uninit", null);
        }
        menuChoice = -10;
    }

    /**
     * A single-button prompt that, like showAlertSequence, swaps in one of six follow-up boxes for
     * box events 0 to 5 and ends only on -1. No event field is cleared between passes, so an event
     * stays in force until a later Show stores another.
     */
    private void showWarningDialog() {
        // Starting at 0 means that if the first Show stores no event, case 0 runs at once and the
        // box is replaced by the type 65544 warning.
        messageBoxEvent = 0;

        {
            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Init", null);
            JSONObject json = new JSONObject();

            try {
                // 131076 is also the starting type of showAlertSequence and the type sent after a
                // press in showCarChoiceDialog.
                json.putOpt("nType", 131076);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                json.putOpt("strText","提示动态库获取失败！");
                json.putOpt("clrText", 0);
                json.putOpt("uFormat", 0);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                json.putOpt("strTitle","提示");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

                json.putOpt("nStBtnID",0);
                json.putOpt("strCaption","提示");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetStaticButtonCaption", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            do{
                try {
                    // iData is 1 on every Show of this dialog, against 0 in the two progress
                    // dialogs.
                    json.putOpt("iData",1);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Show", json.toString());

                    if (messageBoxEvent == -1) break;

                    // Because nothing resets the event, a box event of 3 that is never replaced
                    // rebuilds the same follow-up box after every Show. Each rebuild includes a
                    // dismiss and a 500 ms wait.
                    switch (messageBoxEvent){
                        case 0:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 65544);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","警告会引发不可恢复的后果！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","警告");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

                            break;
                        case 1:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 262145);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","发现空指针异常！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","错误");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

                            break;
                        case 2:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196610);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","出现疑问，不知道下步干嘛？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;
                        case 3:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196656);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","开始还是返回？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;
                        case 4:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196620);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","确定或取消？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;
                        case 5:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196611);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","Yes或NO？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while (true);

            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Uninit", null);
        }
        menuChoice = -10;
    }

    /**
     * An indeterminate progress box. On box event 0 it switches type and turns busy on. It then
     * steps the text through 0, 50, 70 and 100 with 500 ms pauses, turns busy off and closes
     * itself. Any event other than 0 and -1 just shows the box again.
     */
    private void showBusyProgressDialog() {
        // Starting at 0 means a first Show that stores no event starts the sequence straight away.
        messageBoxEvent = 0;

        {
            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Init", null);
            JSONObject json = new JSONObject();

            try {
                json.putOpt("nType", 65540);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                json.putOpt("strText","警告会引发不可恢复的后果！");
                json.putOpt("clrText", 0);
                json.putOpt("uFormat", 0);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                // Busy is sent as false during setup and is only turned on inside the sequence.
                json.putOpt("bBusy",false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetBusy", json.toString());

                json.putOpt("strText","进度值0！");
                json.putOpt("clrText", 0);
                json.putOpt("uFormat", 0);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            do{
                try {
                    // iData is 0 here, against 1 in the alert, warning and choice dialogs.
                    json.putOpt("iData", 0);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Show", json.toString());

                    if (messageBoxEvent == -1) break;

                    switch (messageBoxEvent){
                        // Unlike the alert dialogs, this case updates the open box without
                        // DismissMsgBox. Five 500 ms sleeps put the whole sequence at about 2.5 s;
                        // an interrupted sleep is printed and skipped over.
                        case 0:
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 65536);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","警告会引发不可恢复的后果！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","警告");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());


                            // Busy goes on only after the new type, text and title have been sent,
                            // and off again after the last text.
                            json.putOpt("bBusy",true);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetBusy", json.toString());

                            json.putOpt("strText","进度值0！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("strText","进度值50！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("strText","进度值70！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("strText","进度值100！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            json.putOpt("bBusy",false);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetBusy", json.toString());
                            // The sequence closes its own screen and returns. The Uninit after the
                            // loop therefore runs only when -1 ends the loop first.
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Uninit", null);
                            menuChoice = -10;
                            return;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while (true);

            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Uninit", null);
        }
        menuChoice = -10;
    }

    /**
     * A percentage progress box built like showBusyProgressDialog, except that each text step is
     * paired with SetPercent and no busy flag is sent. It steps through 0, 50, 70 and 100, 500 ms
     * apart, and then the box closes itself.
     */
    private void showPercentProgressDialog() {
        messageBoxEvent = 0;
        {
            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Init", null);
            JSONObject json = new JSONObject();

            try {
                json.putOpt("nType", 65540);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                json.putOpt("strText","警告会引发不可恢复的后果！");
                json.putOpt("clrText", 0);
                json.putOpt("uFormat", 0);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                json.putOpt("strTitle","警告");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

                // -1 is sent as the starting percent; the sequence later sends 0 to 100.
                json.putOpt("nPercent", -1);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetPercent", json.toString());

                json.putOpt("strText","进度值0！");
                json.putOpt("clrText", 0);
                json.putOpt("uFormat", 0);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            do{
                try {
                    json.putOpt("iData",0);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Show", json.toString());

                    if (messageBoxEvent == -1) break;

                    switch (messageBoxEvent){
                        case 0:
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 65536);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","警告会引发不可恢复的后果！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","警告");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

                            // Percent and text go out in matching pairs, percent first: 0 with the
                            // 0 text, then 50, 70 and 100. Each pair is followed by a 500 ms
                            // sleep, about 2.5 s in all counting the first sleep.
                            json.putOpt("nPercent", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetPercent", json.toString());

                            json.putOpt("strText","进度值0！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nPercent", 50);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetPercent", json.toString());

                            json.putOpt("strText","进度值50！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nPercent", 70);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetPercent", json.toString());

                            json.putOpt("strText","进度值70！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nPercent", 100);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetPercent", json.toString());

                            json.putOpt("strText","进度值100！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Closes the screen and returns from inside the loop; the Uninit after
                            // the loop is only reached through -1.
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Uninit", null);
                            menuChoice = -10;
                            return;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (true);

            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Uninit", null);
        }
        menuChoice = -10;
    }

    /**
     * A prompt with no static button caption. It swaps in one of six follow-up boxes for box
     * events 0 to 5, using the same table as showWarningDialog, and ends on -1.
     */
    private void showAlertSequence() {
        messageBoxEvent = 0;

        {
            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Init", null);
            JSONObject json = new JSONObject();

            try {
                // Setup sends type, context and title only; unlike showWarningDialog, it sets no
                // static button caption.
                json.putOpt("nType", 131076);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                json.putOpt("strText","提示动态库获取失败！");
                json.putOpt("clrText", 0);
                json.putOpt("uFormat", 0);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                json.putOpt("strTitle","提示");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            do{
                try {
                    json.putOpt("iData",1);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Show", json.toString());

                    // Events are not cleared between passes here. A box event stays in force, and
                    // its follow-up box is rebuilt after every Show until another value is stored.
                    if (messageBoxEvent == -1) break;

                    switch (messageBoxEvent){
                        case 0:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Case 0 switches to type 65544 with the warning title. The other
                            // cases use 262145 for the error box and 196610, 196656, 196620 and
                            // 196611 for the question boxes.
                            json.putOpt("nType", 65544);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","警告会引发不可恢复的后果！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","警告");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;

                        case 1:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 262145);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","发现空指针异常！");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","错误");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;

                        case 2:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196610);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","出现疑问，不知道下步干嘛？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;

                        case 3:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196656);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","开始还是返回？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;

                        case 4:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196620);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","确定或取消？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;

                        case 5:
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "DismissMsgBox", null);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            json.putOpt("nType", 196611);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetMsgType", json.toString());

                            json.putOpt("strText","Yes或NO？");
                            json.putOpt("clrText", 0);
                            json.putOpt("uFormat", 0);
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetContext", json.toString());

                            json.putOpt("strTitle","疑问");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "SetTitle", json.toString());
                            break;

                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }while (true);

            VdtPublicJniInterface.NativeCallAppReturnJSON("MessageBoxInterface", "Uninit", null);
        }

        menuChoice = -10;
    }

    /**
     * Shows a one-second notice box and registers ten rows in two identical sets of five, then
     * describes each row. It then loops: Show, push new values for all ten rows, resend unit,
     * range, title and two queries, and sleep between 100 and 900 ms. Only a -1 data stream event
     * ends it.
     */
    private void showDataStream() {
        // Cleared so that a -1 left by an earlier visit does not end the loop after its first
        // Show.
        dataStreamEvent = 0;

        // jsonObj carries the item definitions and, later, the per-pass unit, range, title and
        // query requests, so every key put during setup is still inside those later messages.
        // jsonValue carries only the per-pass values.
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonValue = new JSONObject();

        {
            // Uses MessageBoxJniInterface directly: type 1285 with every other argument null or
            // -1, shown with Show(-2), left up for about a second and dismissed before the data
            // stream screen starts. An interrupt only shortens the wait.
            MessageBoxJniInterface.Init();
            MessageBoxJniInterface.setMessageBoxData(1285,null, null,
                    -1,-1,-1,-1,null);

            MessageBoxJniInterface.Show(-2);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MessageBoxJniInterface.DismissMsgBox();

            // Init comes after the notice is dismissed and before any item is added.
            VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "Init", null);

            try {
                // Rows are added in this order, and the later calls address them as nItem 0 to 9:
                // 0 and 5 fuel system status, 1 and 6 calculated load, 2 and 7 coolant
                // temperature, 3 and 8 short-term fuel trim, 4 and 9 engine speed. The first two
                // rows of each set go through AddItem and the last three through Add.
                jsonObj.put("strName", "燃油系统状态");jsonObj.put("strEnValue", "2");jsonObj.put("strMeValue", "2");jsonObj.put("bEnUnit", false);jsonObj.put("nUnitType", 14);
                jsonObj.put("strEnUnit", "");jsonObj.put("strMeUnit", "");jsonObj.put("strEnRef", "0...127");jsonObj.put("strMeRef", "0...127");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "AddItem", jsonObj.toString());
                jsonObj.put("strName", "计算负荷值");jsonObj.put("strEnValue", "");jsonObj.put("strMeValue", "");jsonObj.put("bEnUnit", false);jsonObj.put("nUnitType", 14);
                jsonObj.put("strEnUnit", "%");jsonObj.put("strMeUnit", "%");jsonObj.put("strEnRef", "0...100");jsonObj.put("strMeRef", "0...100");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "AddItem", jsonObj.toString());
                // pid is built by string concatenation, so the five Add calls send PID+0 to PID+5.
                // These numbers do not follow nItem: PID+3, for example, is the coolant row at
                // nItem 7. Once set, pid stays in jsonObj, so the second set's AddItem calls also
                // carry PID+2.
                jsonObj.put("strName", "发动机冷却温度");jsonObj.put("pid", "PID+" + 0);jsonObj.put("strEnValue", "");jsonObj.put("strMeValue", "");jsonObj.put("nUnitType", 1);
                jsonObj.put("strEnUnit", "°F");jsonObj.put("strMeUnit", "°C");jsonObj.put("strEnRef", "32.00...266.00");jsonObj.put("strMeRef", "0...100");VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "Add", jsonObj.toString());
                jsonObj.put("strName", "短期燃油修正组1");jsonObj.put("pid", "PID+" + 1);jsonObj.put("strEnValue", "");jsonObj.put("strMeValue", "");jsonObj.put("nUnitType", 14);
                jsonObj.put("strEnUnit", "%");jsonObj.put("strMeUnit", "%");jsonObj.put("strEnRef", "-100...92.22");jsonObj.put("strMeRef", "-100...92.22");VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "Add", jsonObj.toString());
                jsonObj.put("strName", "发动机转速");jsonObj.put("pid", "PID+" + 2);jsonObj.put("strEnValue", "");jsonObj.put("strMeValue", "");jsonObj.put("nUnitType", 14);
                jsonObj.put("strEnUnit", "转/分");jsonObj.put("strMeUnit", "转/分");jsonObj.put("strEnRef", "0...7000");jsonObj.put("strMeRef", "0...7000");VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "Add", jsonObj.toString());

                // The second set repeats the first set's names, units and ranges, giving rows 5 to
                // 9 after rows 0 to 4.
                jsonObj.put("strName", "燃油系统状态");jsonObj.put("strEnValue", "2");jsonObj.put("strMeValue", "2");jsonObj.put("bEnUnit", false);jsonObj.put("nUnitType", 14);
                jsonObj.put("strEnUnit", "");jsonObj.put("strMeUnit", "");jsonObj.put("strEnRef", "0...127");jsonObj.put("strMeRef", "0...127");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "AddItem", jsonObj.toString());
                jsonObj.put("strName", "计算负荷值");jsonObj.put("strEnValue", "");jsonObj.put("strMeValue", "");jsonObj.put("bEnUnit", false);jsonObj.put("nUnitType", 14);
                jsonObj.put("strEnUnit", "%");jsonObj.put("strMeUnit", "%");jsonObj.put("strEnRef", "0...100");jsonObj.put("strMeRef", "0...100");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "AddItem", jsonObj.toString());
                jsonObj.put("strName", "发动机冷却温度");jsonObj.put("pid", "PID+" + 3);jsonObj.put("strEnValue", "");jsonObj.put("strMeValue", "");jsonObj.put("nUnitType", 1);
                jsonObj.put("strEnUnit", "°F");jsonObj.put("strMeUnit", "°C");jsonObj.put("strEnRef", "32.00...266.00");jsonObj.put("strMeRef", "0...100");VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "Add", jsonObj.toString());
                jsonObj.put("strName", "短期燃油修正组1");jsonObj.put("pid", "PID+" + 4);jsonObj.put("strEnValue", "");jsonObj.put("strMeValue", "");jsonObj.put("nUnitType", 14);
                jsonObj.put("strEnUnit", "%");jsonObj.put("strMeUnit", "%");jsonObj.put("strEnRef", "-100...92.22");jsonObj.put("strMeRef", "-100...92.22");VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "Add", jsonObj.toString());
                jsonObj.put("strName", "发动机转速");jsonObj.put("pid", "PID+" + 5);jsonObj.put("strEnValue", "");jsonObj.put("strMeValue", "");jsonObj.put("nUnitType", 14);
                jsonObj.put("strEnUnit", "转/分");jsonObj.put("strMeUnit", "转/分");jsonObj.put("strEnRef", "0...7000");jsonObj.put("strMeRef", "0...7000");VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "Add", jsonObj.toString());

                // This sleep sits inside the same try as the setup. An interrupt here skips every
                // SetItemInfo and SetItemSupport call below, and the loop then starts with
                // undescribed rows.
                Thread.sleep(1000);

                // Rows 0, 1, 5 and 6 are described through SetItemInfoEx and the others through
                // SetItemInfo. Text rows 0 and 5 send bDigit false with 1e16 for all four limits.
                // Numeric rows send their real limits; coolant rows 2 and 7, for example, send dEn
                // 32 to 266 and dMe 0 to 130.
                jsonObj.put("nItem",0);jsonObj.put("bDigit",false);jsonObj.put("dEnMin",1e16);jsonObj.put("dMeMin",1e16);jsonObj.put("dEnMax",1e16);jsonObj.put("dMeMax",1e16);
                jsonObj.put("nBase",10);jsonObj.put("bHelp",false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemInfoEx", jsonObj.toString());
                // Every row is then sent SetItemSupport with isSupport true, whatever isSupported
                // value its SetItemInfo call carried.
                jsonObj.put("isSupport", true);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemSupport", jsonObj.toString());

                jsonObj.put("nItem",1);jsonObj.put("bDigit",true);jsonObj.put("dEnMin",0.0);jsonObj.put("dMeMin",0.0);jsonObj.put("dEnMax",100.0);jsonObj.put("dMeMax",100.0);
                jsonObj.put("nBase",10);jsonObj.put("bHelp",false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemInfoEx", jsonObj.toString());
                jsonObj.put("isSupport", true);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemSupport", jsonObj.toString());

                // isSupported is only set for SetItemInfo rows, but it stays in jsonObj.
                // SetItemInfoEx for rows 5 and 6 therefore still carries the 1 from row 4, along
                // with its empty strEnValue and strMeValue.
                jsonObj.put("nItem",2);jsonObj.put("strEnValue","");jsonObj.put("strMeValue","");jsonObj.put("bDigit",true);jsonObj.put("dEnMin",32.0);jsonObj.put("dMeMin",0.0);jsonObj.put("dEnMax",266.0);jsonObj.put("dMeMax",130.0);
                jsonObj.put("nBase",10);jsonObj.put("bHelp",false);jsonObj.put("isSupported",1);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemInfo", jsonObj.toString());
                jsonObj.put("isSupport", true);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemSupport", jsonObj.toString());

                // isSupported is 0 for rows 3 and 8 and 1 for rows 2, 4, 7 and 9.
                jsonObj.put("nItem",3);jsonObj.put("strEnValue","");jsonObj.put("strMeValue","");jsonObj.put("bDigit",true);jsonObj.put("dEnMin",-100.0);jsonObj.put("dMeMin",-100.0);jsonObj.put("dEnMax",92.22);jsonObj.put("dMeMax",92.22);
                jsonObj.put("nBase",10);jsonObj.put("bHelp",false);jsonObj.put("isSupported",0);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemInfo", jsonObj.toString());
                jsonObj.put("isSupport", true);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemSupport", jsonObj.toString());

                jsonObj.put("nItem",4);jsonObj.put("strEnValue","");jsonObj.put("strMeValue","");jsonObj.put("bDigit",true);jsonObj.put("dEnMin",0.0);jsonObj.put("dMeMin",0.0);jsonObj.put("dEnMax",7000.0);jsonObj.put("dMeMax",7000.0);
                jsonObj.put("nBase",10);jsonObj.put("bHelp",false);jsonObj.put("isSupported",1);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemInfo", jsonObj.toString());
                jsonObj.put("isSupport", true);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemSupport", jsonObj.toString());

                jsonObj.put("nItem",5);jsonObj.put("bDigit",false);jsonObj.put("dEnMin",1e16);jsonObj.put("dMeMin",1e16);jsonObj.put("dEnMax",1e16);jsonObj.put("dMeMax",1e16);
                jsonObj.put("nBase",10);jsonObj.put("bHelp",false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemInfoEx", jsonObj.toString());
                jsonObj.put("isSupport", true);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemSupport", jsonObj.toString());

                jsonObj.put("nItem",6);jsonObj.put("bDigit",true);jsonObj.put("dEnMin",0.0);jsonObj.put("dMeMin",0.0);jsonObj.put("dEnMax",100.0);jsonObj.put("dMeMax",100.0);
                jsonObj.put("nBase",10);jsonObj.put("bHelp",false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemInfoEx", jsonObj.toString());
                jsonObj.put("isSupport", true);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemSupport", jsonObj.toString());

                jsonObj.put("nItem",7);jsonObj.put("strEnValue","");jsonObj.put("strMeValue","");jsonObj.put("bDigit",true);jsonObj.put("dEnMin",32.0);jsonObj.put("dMeMin",0.0);jsonObj.put("dEnMax",266.0);jsonObj.put("dMeMax",130.0);
                jsonObj.put("nBase",10);jsonObj.put("bHelp",false);jsonObj.put("isSupported",1);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemInfo", jsonObj.toString());
                jsonObj.put("isSupport", true);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemSupport", jsonObj.toString());

                jsonObj.put("nItem",8);jsonObj.put("strEnValue","");jsonObj.put("strMeValue","");jsonObj.put("bDigit",true);jsonObj.put("dEnMin",-100.0);jsonObj.put("dMeMin",-100.0);jsonObj.put("dEnMax",92.22);jsonObj.put("dMeMax",92.22);
                jsonObj.put("nBase",10);jsonObj.put("bHelp",false);jsonObj.put("isSupported",0);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemInfo", jsonObj.toString());
                jsonObj.put("isSupport", true);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemSupport", jsonObj.toString());

                jsonObj.put("nItem",9);jsonObj.put("strEnValue","");jsonObj.put("strMeValue","");jsonObj.put("bDigit",true);jsonObj.put("dEnMin",0.0);jsonObj.put("dMeMin",0.0);jsonObj.put("dEnMax",7000.0);jsonObj.put("dMeMax",7000.0);
                jsonObj.put("nBase",10);jsonObj.put("bHelp",false);jsonObj.put("isSupported",1);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemInfo", jsonObj.toString());
                jsonObj.put("isSupport", true);VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItemSupport", jsonObj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // setTims % 10 chooses the pause and, on some passes, a new coolant value; setTims
            // starts at 2 and grows by one per pass. Trace by residue: 2 or 3 keep the coolant
            // value and wait 100 ms, 4 sets 200 and 400 ms, 5 sets 178 and 500 ms, 6 sets 266 and
            // 800 ms, 7 keeps it with 100 ms, 8 sets 140 and 900 ms, 9 sets 236 and 400 ms, 0 sets
            // 20 and 200 ms, 1 sets 80 and 300 ms.
            int setTims = 2;

            // sdtv feeds rows 1 and 6, sctv rows 2 and 7, sltv rows 3 and 8, and shtv rows 4 and
            // 9. Each value is sent to its first row, incremented, sent to its second row and
            // incremented again, so it rises by 2 per pass. For example, sdtv sends 0.0 and 1.0 on
            // the first pass, then 2.0 and 3.0 on the second.
            float sdtv = 0;
            float sctv = -40.0f;
            float sltv = -46.0f;
            int shtv = 30;

            do {
                VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "Show", null);

                // The only exit. It is checked before new values are built, so the screen's last
                // Show is not followed by any updates.
                if (dataStreamEvent == -1) break;

                // Default pause in milliseconds, kept for residues 2, 3 and 7.
                int tempvalue = 100;

                // The residue tests are separate ifs, but each residue matches at most one of
                // them, so their order does not matter.
                if (setTims % 10 == 0) {
                    sctv = 20.0f;
                    tempvalue = 200;
                }
                if (setTims % 10 == 1) {
                    sctv = 80.0f;
                    tempvalue = 300;
                }
                if (setTims % 10 == 4) {
                    sctv = 200.0f;
                    tempvalue = 400;
                }
                if (setTims % 10 == 8) {
                    sctv = 140.0f;
                    tempvalue = 900;
                }
                if (setTims % 10 == 6) {
                    sctv = 266.0f;
                    tempvalue = 800;
                }

                if (setTims % 10 == 9) {
                    sctv = 236.0f;
                    tempvalue = 400;
                }

                if (setTims % 10 == 5) {
                    sctv = 178.0f;
                    tempvalue = 500;
                }

                // Incremented before the values are sent, which already fixes the residue for the
                // next pass.
                setTims++;

                // Values are sent as strings built with "" + number. Floats arrive as text such as
                // -46.0, and the int shtv as 30.
                try {
                    // Rows 0, 1, 5 and 6 take SetValue, and rows 2, 3, 4, 7, 8 and 9 take SetItem.
                    // Rows 0 and 5 always receive the same fixed text. All four keys are rewritten
                    // for every row, so nothing carries over between rows in jsonValue.
                    jsonValue.put("nItem",0);jsonValue.put("strEnValue","开环");jsonValue.put("strMeValue","开环");jsonValue.put("nUnitType", 14);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetValue", jsonValue.toString());

                    jsonValue.put("nItem",1);jsonValue.put("strEnValue","" + sdtv);jsonValue.put("strMeValue","" + sdtv);jsonValue.put("nUnitType", 14);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetValue", jsonValue.toString());
                    sdtv += 1.0f;
                    // Trace for a pass where residue 4 set sctv to 200: row 2 gets 200.0 and row 7
                    // gets 201.0, and sctv ends at 202.0 unless the next residue resets it.
                    jsonValue.put("nItem",2);jsonValue.put("strEnValue","" + sctv);jsonValue.put("strMeValue","" + sctv);jsonValue.put("nUnitType", 1);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItem", jsonValue.toString());
                    sctv += 1.0f;
                    // sltv has no reset, so rows 3 and 8 climb from -46.0 and -45.0 by 2 per pass
                    // without bound.
                    jsonValue.put("nItem",3);jsonValue.put("strEnValue","" + sltv);jsonValue.put("strMeValue","" + sltv);jsonValue.put("nUnitType", 14);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItem", jsonValue.toString());
                    sltv += 1.0f;
                    // shtv is an int, so rows 4 and 9 get whole numbers, starting at 30 and 31.
                    jsonValue.put("nItem",4);jsonValue.put("strEnValue","" + shtv);jsonValue.put("strMeValue","" + shtv);jsonValue.put("nUnitType", 1);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItem", jsonValue.toString());
                    shtv++;
                    jsonValue.put("nItem",5);jsonValue.put("strEnValue","开环");jsonValue.put("strMeValue","开环");jsonValue.put("nUnitType", 14);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetValue", jsonValue.toString());

                    jsonValue.put("nItem",6);jsonValue.put("strEnValue","" + sdtv);jsonValue.put("strMeValue","" + sdtv);jsonValue.put("nUnitType", 14);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetValue", jsonValue.toString());
                    sdtv += 1.0f;
                    jsonValue.put("nItem",7);jsonValue.put("strEnValue","" + sctv);jsonValue.put("strMeValue","" + sctv);jsonValue.put("nUnitType", 1);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItem", jsonValue.toString());
                    sctv += 1.0f;
                    jsonValue.put("nItem",8);jsonValue.put("strEnValue","" + sltv);jsonValue.put("strMeValue","" + sltv);jsonValue.put("nUnitType", 14);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItem", jsonValue.toString());
                    sltv += 1.0f;
                    jsonValue.put("nItem",9);jsonValue.put("strEnValue","" + shtv);jsonValue.put("strMeValue","" + shtv);jsonValue.put("nUnitType", 1);
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetItem", jsonValue.toString());
                    shtv++;

                    // Unit, range and title are resent on every pass using jsonObj, which still
                    // carries all the setup keys. nItem is switched to 0 for SetUnit and to 4 for
                    // SetRef.
                    jsonObj.put("nItem", 0);jsonObj.put("strEnUnit", "%");jsonObj.put("strMeUnit", "%");
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetUnit", jsonObj.toString());
                    jsonObj.put("nItem", 4);jsonObj.put("strEnRef", "0...7000");jsonObj.put("strMeRef","0...7000");
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetRef", jsonObj.toString());

                    jsonObj.put("strTitle",  "数据流");
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "SetTitle", jsonObj.toString());

                    jsonObj.put("nItem",0);
                    // Of all the bridge calls in this class, only these two queries use the
                    // returned string. The reply is parsed as a JSON object whose Boolean key
                    // holds the answer. A null reply is skipped. A reply without that key throws
                    // JSONException, which skips the rest of this try but not the sleep.
                    String valueStr = VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "QueryItemVisible", jsonObj.toString());
                    if (valueStr != null) {
                        JSONObject valueObj = new JSONObject(valueStr);
                        boolean isVisible = valueObj.getBoolean("Boolean");
                        Logger.info(TAG, "-----isVisible="+isVisible);
                    }
                    // Same pattern with the Integer key; both answers are only logged.
                    valueStr = VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "QueryVisibleItems", null);
                    if (valueStr != null) {
                        JSONObject valueObj = new JSONObject(valueStr);
                        int cnt = valueObj.getInt("Integer");
                        Logger.info(TAG, "-----cnt="+cnt);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Sleeps for the pause chosen above. An interrupt is printed, and the loop
                    // goes on to the next Show.
                    Thread.sleep(tempvalue);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }while (true);

            // The user left the stream: the program closes its data stream screen.
            VdtPublicJniInterface.NativeCallAppReturnJSON("DataStreamInterface", "Uninit", null);
        }

        // Every exception inside the loop is caught within the same pass, so the -1 break is the
        // only way to get here.
        menuChoice = -10;
    }

    /**
     * A two-column info list. Group header rows and value rows are added first, then column 1 of
     * each value row is filled. The Show loop opens the group list when the event reads 1 and ends
     * on -1. This screen is also reachable from showDtcScreen, where it runs nested inside that
     * screen.
     */
    private void showCarInfo() {
        // Cleared so that a -1 left by an earlier visit does not end the loop after its first
        // Show.
        carInfoEvent = 0;

        {
            VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "Init", null);

            JSONObject json = new JSONObject();

            try {
                // Rows 0, 2 and 5 are sent with bGroup true and the rest with bGroup false; every
                // row is numbered explicitly through nRow.
                json.put("nRow", 0);
                json.put("strText", "Vehicle ID Number");
                json.put("bGroup", true);
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "AddRow", json.toString());

                json.put("nRow", 1);
                json.put("strText", "VIN");
                json.put("bGroup", false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "AddRow", json.toString());


                json.put("nRow", 2);
                json.put("strText", "Calibration ID");
                json.put("bGroup", true);
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "AddRow", json.toString());

                json.put("nRow", 3);
                json.put("strText", "Calibration Identifications1");
                json.put("bGroup", false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "AddRow", json.toString());

                json.put("nRow", 4);
                json.put("strText", "Calibration Identifications2");
                json.put("bGroup", false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "AddRow", json.toString());

                json.put("nRow", 5);
                json.put("strText", "Cal.Verf.Number");
                json.put("bGroup", true);
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "AddRow", json.toString());

                json.put("nRow", 6);
                json.put("strText", "Calibration Verfication Number1");
                json.put("bGroup", false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "AddRow", json.toString());

                json.put("nRow", 7);
                json.put("strText", "Calibration Verfication Number2");
                json.put("bGroup", false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "AddRow", json.toString());

                // Only value rows 1, 3, 4, 6 and 7 get column 1 text. json still carries nRow 7
                // and bGroup from the last AddRow. nRowIndex and nColIndex pick the cell, and
                // strText is overwritten each time.
                json.put("nRowIndex",  1);
                json.put("nColIndex",  1);
                json.put("strText", "WDC2220571A123456");
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "ModifyRow", json.toString());

                json.put("nRowIndex",  3);
                json.put("nColIndex",  1);
                json.put("strText", "12626003");
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "ModifyRow", json.toString());

                json.put("nRowIndex",  4);
                json.put("nColIndex",  1);
                json.put("strText", "12605358");
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "ModifyRow", json.toString());

                json.put("nRowIndex",  6);
                json.put("nColIndex",  1);
                json.put("strText", "00005791");
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "ModifyRow", json.toString());

                json.put("nRowIndex",  7);
                json.put("nColIndex",  1);
                json.put("strText", "00008F7E");
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "ModifyRow", json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The debug log after each Show records every return from the native screen, whatever
            // the event.
            do {
                VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "Show", null);

                Logger.debug(TAG,"--goCarInfo 1-");

                // Tested before the check for 1, so a -1 leaves without opening the group list.
                if (carInfoEvent == -1) break;
                // 1: the "more" row, answered with what the program read from the car.
                if (carInfoEvent == 1) showGroupList();

                // Resets the event on every pass. A 1 therefore opens the group list once, and a
                // pass that stores nothing just shows the list again.
                carInfoEvent = -2;
            } while (true);
            Logger.debug(TAG,"--goCarInfo exit -");

            // Reached only through the -1 break.
            VdtPublicJniInterface.NativeCallAppReturnJSON("CarsInfInterface", "Uninit", null);
        }

        menuChoice = -10;
    }

    /**
     * The vehicle's control modules as a group list (groups, items, attribute columns), shown
     * until the user leaves it.
     */
    private void showGroupList() {
        // Runs inside showCarInfo, whose screen stays initialised in the meantime, and does not
        // touch menuChoice. Clearing the event first keeps a -1 from an earlier visit from ending
        // the loop after one Show.
        groupListEvent = 0;
        VdtPublicJniInterface.NativeCallAppReturnJSON("UIGroupListInterface", "Init", null);
        // All data goes in one SetAllDatas string: attribute columns 0 to 2, groups 0 to 2, four
        // items tied to groups by groupId, and twelve values, one per item and attribute, keyed by
        // keyId and itemId. For example, itemId 2 sits in group 1, and its keyId 1 value is 4.0.
        VdtPublicJniInterface.NativeCallAppReturnJSON("UIGroupListInterface", "SetAllDatas", "{\"TitleName\":\"Control modules\","
                + "\"AttributeName\":[{\"id\":0,\"name\":\"P/N\"},{\"id\":1,\"name\":\"SW\"},{\"id\":2,\"name\":\"HW\"}],"
                + "\"Group\":[{\"id\":0,\"name\":\"Powertrain\"},{\"id\":1,\"name\":\"Chassis\"},{\"id\":2,\"name\":\"Body\"}],"
                + "\"SubItem\":[{\"groupId\":0,\"itemId\":0,\"name\":\"Engine control module\"},{\"groupId\":0,\"itemId\":1,\"name\":\"Transmission control module\"},"
                + "{\"groupId\":1,\"itemId\":2,\"name\":\"ABS control module\"},{\"groupId\":2,\"itemId\":3,\"name\":\"Body control module\"}],"
                + "\"AttributeValue\":[{\"keyId\":0,\"itemId\":0,\"val\":\"2229001400\"},{\"keyId\":1,\"itemId\":0,\"val\":\"12.4\"},{\"keyId\":2,\"itemId\":0,\"val\":\"03\"},"
                + "{\"keyId\":0,\"itemId\":1,\"val\":\"7229007100\"},{\"keyId\":1,\"itemId\":1,\"val\":\"8.2\"},{\"keyId\":2,\"itemId\":1,\"val\":\"11\"},"
                + "{\"keyId\":0,\"itemId\":2,\"val\":\"2229015600\"},{\"keyId\":1,\"itemId\":2,\"val\":\"4.0\"},{\"keyId\":2,\"itemId\":2,\"val\":\"02\"},"
                + "{\"keyId\":0,\"itemId\":3,\"val\":\"2229007800\"},{\"keyId\":1,\"itemId\":3,\"val\":\"6.1\"},{\"keyId\":2,\"itemId\":3,\"val\":\"05\"}]}");
        // Show repeats until setGroupListEvent(-1) has been called. Uninit then hands control back
        // to the car info loop.
        do {
            VdtPublicJniInterface.NativeCallAppReturnJSON("UIGroupListInterface", "Show", null);
        } while (groupListEvent != -1);
        VdtPublicJniInterface.NativeCallAppReturnJSON("UIGroupListInterface", "Uninit", null);
    }

    /**
     * Freeze frame screen. Init, Show and Uninit go through FreezeFrameJniInterface, while the
     * data goes through the generic bridge under the FreezeFrame name. Show(0) repeats until the
     * event reads -1, with no work between calls.
     */
    private void showFreezeFrame() {
        {
            FreezeFrameJniInterface.Init();
            JSONObject json = new JSONObject();
            try {
                json.putOpt("strName", "燃油系统1状态");
                json.putOpt("strEnValue", "开环");
                json.putOpt("strMeValue", "开环");
                json.putOpt("strEnUnit", "°");
                json.putOpt("strMeUnit", "°");
                // json is reused, so the second AddItem overwrites all five keys.
                // AddFreezeFrameItem then still carries strName from that item alongside code and
                // describe.
                VdtPublicJniInterface.NativeCallAppReturnJSON("FreezeFrame", "AddItem", json.toString());

                json.putOpt("strName", "ECM has failed");
                json.putOpt("strEnValue", "20");
                json.putOpt("strMeValue", "-40");
                json.putOpt("strEnUnit", "C");
                json.putOpt("strMeUnit", "%");
                VdtPublicJniInterface.NativeCallAppReturnJSON("FreezeFrame", "AddItem", json.toString());

                json.putOpt("code", "P02");
                json.putOpt("describe", "燃油系统2状态");
                json.putOpt("strEnValue", "闭环");
                json.putOpt("strMeValue", "闭环");
                json.putOpt("strEnUnit", "C");
                json.putOpt("strMeUnit", "C");
                VdtPublicJniInterface.NativeCallAppReturnJSON("FreezeFrame", "AddFreezeFrameItem", json.toString());

                // A separate object holds the pid values, so these two calls carry only nItem and
                // pidValue.
                JSONObject json2 = new JSONObject();
                json2.putOpt("nItem", 0);
                json2.putOpt("pidValue", "P00");
                VdtPublicJniInterface.NativeCallAppReturnJSON("FreezeFrame", "SetPidValue", json2.toString());

                json2.putOpt("nItem", 1);
                json2.putOpt("pidValue", "P01");
                VdtPublicJniInterface.NativeCallAppReturnJSON("FreezeFrame", "SetPidValue", json2.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set after setup and before the loop, so a -1 left by an earlier visit does not end
            // the screen after its first Show.
            freezeFrameEvent = 0;
            do {
                FreezeFrameJniInterface.Show(0);
            } while (freezeFrameEvent != -1);

            FreezeFrameJniInterface.Uninit();
        }
        menuChoice = -10;

    }

    /**
     * Trouble code screen. It registers scan items 0 to 3, code types 0 to 3, clear types 4 to 6
     * and systems 0 to 9, then loops on Show with currentItem as iData. Scan events 0 to 3 add
     * codes through the add methods below, clear events 4 to 6 report the clear and set
     * scanFinishing, and 7 and 8 open nested screens. The loop ends on -1 or on any JSONException
     * or interrupt, and then Uninit runs.
     */
    private void showDtcScreen(int currentItem) {
        // Counts the codes added during this visit. Each add method takes the count and returns it
        // raised by the number of codes it added, so indexes and ids keep climbing across scans.
        // For example, an engine scan gives indexes 0 to 3 and ids P10001 to P10004, and a
        // following oil scan gives indexes 4 to 7 and ids P10005 to P10008.
        int troubleCodeIndex = 0;
        // Cleared so that a -1 from an earlier visit does not end the loop after its first Show.
        dtcEvent = 0;

        {
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "Init", null);

            JSONObject json = new JSONObject();
            try {
                // Scan item ids 0 to 3 equal the dtcEvent values that trigger them: 0 calls
                // addEngineTroubleCodes, 1 addOilTroubleCodes, 2 addKeylessTroubleCodes and 3
                // addAirbagTroubleCodes. Each of these methods sends the same id back with
                // FinishedScanItem.
                json.put("scanItemId", 0);
                json.put("scanItemName", "Check Engin Light");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddScanItem", json.toString());

                json.put("scanItemId", 1);
                json.put("scanItemName", "Common Dash Light");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddScanItem", json.toString());

                json.put("scanItemId", 2);
                json.put("scanItemName", "EOBD II Light");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddScanItem", json.toString());

                json.put("scanItemId", 3);
                json.put("scanItemName", "All System Modules");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddScanItem", json.toString());


                // Code type ids 0 to 3 are the values the add methods send as troubleCodeTypeId.
                json.put("troubleCodeTypeId", 0);
                json.put("troubleCodeTypeName", "Confirmed");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCodeType", json.toString());

                json.put("troubleCodeTypeId", 1);
                json.put("troubleCodeTypeName", "Pending");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCodeType", json.toString());

                json.put("troubleCodeTypeId", 2);
                json.put("troubleCodeTypeName", "Peranment");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCodeType", json.toString());

                json.put("troubleCodeTypeId", 3);
                json.put("troubleCodeTypeName", "Enhanced");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCodeType", json.toString());


                // Clear type ids 4 to 6 equal the dtcEvent values that report them. Type 4 lists
                // system 0 and type 5 lists systems 1 to 9.
                JSONArray systemNameIds = new JSONArray();
                systemNameIds.put(0);
                json.put("clearTypeId", 4);
                json.put("clearTypeName", "Clear Pending & Confirmed Codes Only");
                json.put("systemNameIds", systemNameIds);
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddClearCodeType", json.toString());


                JSONArray systemNameIds2 = new JSONArray();
                systemNameIds2.put(1);
                systemNameIds2.put(2);
                systemNameIds2.put(3);
                systemNameIds2.put(4);
                systemNameIds2.put(5);
                systemNameIds2.put(6);
                systemNameIds2.put(7);
                systemNameIds2.put(8);
                systemNameIds2.put(9);
                json.put("clearTypeId", 5);
                json.put("clearTypeName", "Clear Enhanced Codes Only");
                json.put("systemNameIds", systemNameIds2);
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddClearCodeType", json.toString());


                JSONArray systemNameGroups = new JSONArray();
                systemNameGroups.put("EOBD");
                systemNameGroups.put("发动机");
                systemNameGroups.put("ABS");
                systemNameGroups.put("安全气囊");
                systemNameGroups.put("变速箱");
                systemNameGroups.put("TPS");
                systemNameGroups.put("制动助力");
                systemNameGroups.put("仪表板");
                systemNameGroups.put("音响系统");
                systemNameGroups.put("发动机电力驱动");
                // json still holds systemNameIds 1 to 9 from type 5, so type 6 carries both that
                // list and the ten names in systemNameGroups.
                json.put("clearTypeId", 6);
                json.put("clearTypeName", "Clear All Codes");
                json.put("systemNameGroups", systemNameGroups);
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddClearCodeType", json.toString());

                // System ids 0 to 9 follow the order of the names in systemNameGroups and are the
                // values the add methods send as systemId.
                json.put("systemId", 0);
                json.put("systemName", "EOBD");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddSystemName", json.toString());

                json.put("systemId", 1);
                json.put("systemName", "发动机");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddSystemName", json.toString());

                json.put("systemId", 2);
                json.put("systemName", "ABS");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddSystemName", json.toString());

                json.put("systemId", 3);
                json.put("systemName", "安全气囊");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddSystemName", json.toString());

                json.put("systemId", 4);
                json.put("systemName", "变速箱");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddSystemName", json.toString());

                json.put("systemId", 5);
                json.put("systemName", "TPS");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddSystemName", json.toString());

                json.put("systemId", 6);
                json.put("systemName", "制动助力");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddSystemName", json.toString());

                json.put("systemId", 7);
                json.put("systemName", "仪表板");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddSystemName", json.toString());

                json.put("systemId", 8);
                json.put("systemName", "音响系统");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddSystemName", json.toString());

                json.put("systemId", 9);
                json.put("systemName", "发动机电力驱动");
                VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddSystemName", json.toString());

                // Built once, so every Show of this visit sends the same iData, 0 or 1 from the
                // menu.
                JSONObject jsonShow = new JSONObject();
                jsonShow.put("iData", currentItem);

                // Each code id is this prefix followed by the running count, so a count of 1 gives
                // P10001 and a count of 10 gives P100010.
                String value = "P1000";

                // These four objects are shared by every scan of the visit. The add methods
                // overwrite the keys they send, but scanItemJson keeps any clearType set by a
                // clear, so later FinishedScanItem messages carry it too.
                JSONObject scanItemJson = new JSONObject();
                JSONObject troubleCodeInitJson = new JSONObject();
                JSONObject helpInfoJson = new JSONObject();
                JSONObject freezeFrameJson = new JSONObject();

                // Cleared because the field is static. Otherwise a clear at the end of an earlier
                // visit would turn this visit's first scans into finish-only reports.
                scanFinishing = false;
                do {
                    // iData is passed on every Show, not just the first.
                    VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "Show", jsonShow.toString());
                    Logger.debug(TAG,"--gotoDtcCode show ---troubleCodeEventID="+ dtcEvent);
                    if (dtcEvent == -1) {
                        break;
                    }
                    // Scan cases wait one second before adding codes. Clear cases wait 1.5 s or 1
                    // s before reporting. The nested screens in cases 7 and 8 run with
                    // DtcInterface still initialised and write -10 to menuChoice themselves.
                    switch (dtcEvent) {
                        case 0:
                            Thread.sleep(1000);
                            troubleCodeIndex = addEngineTroubleCodes(scanItemJson, troubleCodeInitJson, helpInfoJson, freezeFrameJson, troubleCodeIndex, value);
                            break;
                        case 1:
                            Thread.sleep(1000);
                            troubleCodeIndex = addOilTroubleCodes(scanItemJson, troubleCodeInitJson, helpInfoJson, freezeFrameJson, troubleCodeIndex, value);
                            break;
                        case 2:
                            Thread.sleep(1000);
                            troubleCodeIndex = addKeylessTroubleCodes(scanItemJson, troubleCodeInitJson, helpInfoJson, freezeFrameJson, troubleCodeIndex, value);
                            break;
                        case 3:
                            Thread.sleep(1000);
                            troubleCodeIndex = addAirbagTroubleCodes(scanItemJson, troubleCodeInitJson, helpInfoJson, freezeFrameJson, troubleCodeIndex, value);
                            break;
                        case 4:
                            // Set before the wait here but after the report in cases 5 and 6;
                            // either way, once a clear has run, the next scans only report
                            // FinishedScanItem. Only addAirbagTroubleCodes clears the flag, so
                            // after a clear, scans 0, 1 and 2 stay finish-only until scan 3 has
                            // run once.
                            scanFinishing = true;
                            Thread.sleep(1500);

                            // The clear is only reported with its type. troubleCodeIndex is not
                            // lowered, so codes added later keep counting from where the visit
                            // left off.
                            scanItemJson.put("clearType", 4);
                            Logger.debug(TAG,"-------Clear Pending & Confirmed Codes Only------------");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "FinishedClearTroubleCode", scanItemJson.toString());
                            break;
                        case 5:
                            Thread.sleep(1000);
                            scanItemJson.put("clearType", 5);
                            Logger.debug(TAG,"-------Clear Enhanced Codes Only------------");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "FinishedClearTroubleCode", scanItemJson.toString());
                            scanFinishing = true;
                            break;
                        case 6:
                            Thread.sleep(1000);
                            scanItemJson.put("clearType", 6);
                            Logger.debug(TAG,"-------Clear All Codes------------");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "FinishedClearTroubleCode", scanItemJson.toString());
                            scanFinishing = true;
                            break;
                        case 7:
                            showCarInfo();
                            break;
                        case 8:
                            showFreezeFrame();
                            break;
                        default:
                            break;
                    }
                    // Written after every handled event so each value is acted on once; a Show
                    // that stores nothing then leads to default.
                    dtcEvent = -2;
                } while (true);



            } catch (JSONException e) {
                // The catches sit outside the loop, so any JSONException or interrupt ends the
                // visit, and the Uninit below still runs.
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "Uninit", null);
        }

        menuChoice = -10;
    }

    /**
     * Adds seven type 3 codes for systems 3 to 9, with help text and a freeze frame flag on the
     * first, third and fourth, then reports scan item 3 finished. In finish-only mode it only
     * reports, and it also clears scanFinishing, the only add method that does so. Returns the
     * count raised by 7, or unchanged in finish-only mode.
     */
    private int addAirbagTroubleCodes(JSONObject scanItemJson, JSONObject troubleCodeInitJson, JSONObject helpInfoJson, JSONObject freezeFrameJson, int troubleCodeIndex, String value) throws JSONException {
        int troubleCodeID;

        if (scanFinishing) {
            scanItemJson.put("scanItemId", 3);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "FinishedScanItem", scanItemJson.toString());

            scanFinishing = false;
        } else {

            // Every code follows the same steps: raise the count, use the new count as the id
            // suffix, and use count - 1 as the zero-based troubleCodeIndex. Tracing from a count
            // of 4, the first code here gets index 4 and id P10005.
            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "安全气囊出故障");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 3);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());

            // Help text and the freeze frame flag are addressed by the same index as the code just
            // added, so they must follow that code's AddTroubleCode call.
            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            JSONArray jayHelpInfos = new JSONArray();
            jayHelpInfos.put("安全气囊出故障是的饿是的饿");
            jayHelpInfos.put("安全气囊出故障是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());


            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            // This code gets no help text or freeze frame flag.
            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "变速箱出故障");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 4);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());


            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "TPS");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 5);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());



            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            jayHelpInfos = new JSONArray();
            jayHelpInfos.put("TPS出故障是的饿是的饿");
            jayHelpInfos.put("TPS出故障是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());


            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "制动助力出故障");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 6);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());


            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            jayHelpInfos = new JSONArray();
            jayHelpInfos.put("制动助力出故障是的饿是的饿");
            jayHelpInfos.put("制动助力出故障是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());


            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "仪表板出故障");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 7);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());


            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "音响系统出故障");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 8);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());


            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "发动机电力驱动出故障");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 9);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());



            // Reported only after all seven codes are added.
            scanItemJson.put("scanItemId", 3);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "FinishedScanItem", scanItemJson.toString());
        }
        return troubleCodeIndex;
    }

    /**
     * Adds four codes, then reports scan item 2 finished. The first is type 1 and the next two
     * type 2, all for system 0; the fourth is type 3 for system 2. The first, third and fourth get
     * help text and freeze frame flags. In finish-only mode it only reports, and scanFinishing
     * stays set.
     */
    private int addKeylessTroubleCodes(JSONObject scanItemJson, JSONObject troubleCodeInitJson, JSONObject helpInfoJson, JSONObject freezeFrameJson, int troubleCodeIndex, String value) throws JSONException {
        int troubleCodeID;

        if (scanFinishing) {
            scanItemJson.put("scanItemId", 2);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "FinishedScanItem", scanItemJson.toString());
        } else {

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "车载无钥匙启动出故障");
            troubleCodeInitJson.put("troubleCodeTypeId", 1);
            troubleCodeInitJson.put("systemId", 0);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());

            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            JSONArray jayHelpInfos = new JSONArray();
            jayHelpInfos.put("车载无钥匙启动出故障是的饿是的饿");
            jayHelpInfos.put("车载无钥匙启动出故障是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());

            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "车载雷达出故障");
            troubleCodeInitJson.put("troubleCodeTypeId", 2);
            troubleCodeInitJson.put("systemId", 0);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "车门撞毁");
            troubleCodeInitJson.put("troubleCodeTypeId", 2);
            troubleCodeInitJson.put("systemId", 0);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());



            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            jayHelpInfos = new JSONArray();
            jayHelpInfos.put("车门撞毁是的饿是的饿");
            jayHelpInfos.put("车门撞毁是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());


            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "ABS出故障");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 2);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());


            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            jayHelpInfos = new JSONArray();
            jayHelpInfos.put("ABS出故障是的饿是的饿");
            jayHelpInfos.put("ABS出故障是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());


            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            scanItemJson.put("scanItemId", 2);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "FinishedScanItem", scanItemJson.toString());
        }
        return troubleCodeIndex;
    }

    /**
     * Adds four codes for system 0, three of type 0 and one of type 1, then reports scan item 1
     * finished. Help text and freeze frame flags go on the first, third and fourth. In finish-only
     * mode it only reports, and scanFinishing stays set.
     */
    private int addOilTroubleCodes(JSONObject scanItemJson, JSONObject troubleCodeInitJson, JSONObject helpInfoJson, JSONObject freezeFrameJson, int troubleCodeIndex, String value) throws JSONException {
        int troubleCodeID;

        if (scanFinishing) {
            scanItemJson.put("scanItemId", 1);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "FinishedScanItem", scanItemJson.toString());
        } else {

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "机油偏离正常值");
            troubleCodeInitJson.put("troubleCodeTypeId", 0);
            troubleCodeInitJson.put("systemId", 0);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());


            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            JSONArray jayHelpInfos = new JSONArray();
            jayHelpInfos.put("机油偏离正常值是的饿是的饿");
            jayHelpInfos.put("机油偏离正常值是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());

            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "方向盘偏紧");
            troubleCodeInitJson.put("troubleCodeTypeId", 0);
            troubleCodeInitJson.put("systemId", 0);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "导航出故障");
            troubleCodeInitJson.put("troubleCodeTypeId", 0);
            troubleCodeInitJson.put("systemId", 0);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());


            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            jayHelpInfos = new JSONArray();
            jayHelpInfos.put("导航出故障是的饿是的饿");
            jayHelpInfos.put("导航出故障是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());

            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "指示盘出故障");
            troubleCodeInitJson.put("troubleCodeTypeId", 1);
            troubleCodeInitJson.put("systemId", 0);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());


            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            jayHelpInfos = new JSONArray();
            jayHelpInfos.put("指示盘出故障是的饿是的饿");
            jayHelpInfos.put("指示盘出故障是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());

            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            scanItemJson.put("scanItemId", 1);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "FinishedScanItem", scanItemJson.toString());
        }
        return troubleCodeIndex;
    }

    /**
     * Adds four type 3 codes for system 1, with help text and freeze frame flags on the first,
     * third and fourth, then reports scan item 0 finished. In finish-only mode it only reports,
     * and scanFinishing stays set.
     */
    private int addEngineTroubleCodes(JSONObject scanItemJson, JSONObject troubleCodeInitJson, JSONObject helpInfoJson, JSONObject freezeFrameJson, int troubleCodeIndex, String value) throws JSONException {
        int troubleCodeID;

        if (scanFinishing) {
            scanItemJson.put("scanItemId", 0);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "FinishedScanItem", scanItemJson.toString());
        } else {

            // Trace from a count of 0: the four codes get indexes 0 to 3 and ids P10001 to P10004,
            // and 4 is returned.
            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "发动机抛锚");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 1);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());


            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            JSONArray jayHelpInfos = new JSONArray();
            // Each help list is a new JSONArray of two lines and replaces the previous helpInfos
            // value in the shared object.
            jayHelpInfos.put("发动机抛锚是的饿是的饿");
            jayHelpInfos.put("是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());

            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "发动机漏油");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 1);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "发动机漏气");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 1);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());


            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            jayHelpInfos = new JSONArray();
            jayHelpInfos.put("发动机漏气是的饿是的饿");
            jayHelpInfos.put("发动机漏气是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());

            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            troubleCodeIndex++;
            troubleCodeID = troubleCodeIndex;
            troubleCodeInitJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            troubleCodeInitJson.put("troubleCodeId", value + troubleCodeID);
            troubleCodeInitJson.put("troubleCodeName", "发动机无故消失");
            troubleCodeInitJson.put("troubleCodeTypeId", 3);
            troubleCodeInitJson.put("systemId", 1);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "AddTroubleCode", troubleCodeInitJson.toString());

            helpInfoJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            jayHelpInfos = new JSONArray();
            jayHelpInfos.put("发动机无故消失是的饿是的饿");
            jayHelpInfos.put("发动机无故消失是对的是短发发送");
            helpInfoJson.put("helpInfos", jayHelpInfos);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHelpInf", helpInfoJson.toString());


            freezeFrameJson.put("troubleCodeIndex", troubleCodeIndex - 1);
            freezeFrameJson.put("isFreezeFrame", true);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "SetTroubleCodeHasFreezeFrame", freezeFrameJson.toString());

            scanItemJson.put("scanItemId", 0);
            VdtPublicJniInterface.NativeCallAppReturnJSON("DtcInterface", "FinishedScanItem", scanItemJson.toString());
        }
        return troubleCodeIndex;
    }

    /**
     * MIL status list. Six items are added in order and items 1 and 3 are given status 0. Show(0)
     * then runs in a loop that resends one item 1 update after every Show until the event reads
     * -1.
     */
    private void showMilStatus() {
        {
            MILStatusCheckJniInterface.Init();
            JSONObject json = new JSONObject();
            try {
                // The first item sends only strItemName. The next five add strItemValueDes, and
                // json keeps both keys for later calls.
                json.putOpt("strItemName", "Your Check Engine Light (MIL) is ON");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MILStatusCheckInterface", "AddItem", json.toString());

                json.putOpt("strItemName", "- Days, - Hours, - Minutes");
                json.putOpt("strItemValueDes", "Time with Check Engine Light On");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MILStatusCheckInterface", "AddItem", json.toString());

                json.putOpt("strItemName", "0 miles, 0 km");
                json.putOpt("strItemValueDes", "Distance with Check Engine Light On");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MILStatusCheckInterface", "AddItem", json.toString());

                json.putOpt("strItemName", "- Days, - Hours, - Minutes");
                json.putOpt("strItemValueDes", "Time Since Trouble Codes Cleared");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MILStatusCheckInterface", "AddItem", json.toString());

                json.putOpt("strItemName", "0 miles, 0 km");
                json.putOpt("strItemValueDes", "Distance Since Trouble Codes Cleared");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MILStatusCheckInterface", "AddItem", json.toString());

                json.putOpt("strItemName", "0 Hours, 0 Minutes, 0 Seconds");
                json.putOpt("strItemValueDes", "Run Time Since Engine Start");
                VdtPublicJniInterface.NativeCallAppReturnJSON("MILStatusCheckInterface", "AddItem", json.toString());


                // nItemID and statusId are added to an object that still holds the last item's
                // name and description, so these updates carry that text too.
                json.putOpt("nItemID", 1);
                json.putOpt("statusId", 0);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MILStatusCheckInterface", "SetItem", json.toString());

                json.putOpt("nItemID", 3);
                json.putOpt("statusId", 0);
                VdtPublicJniInterface.NativeCallAppReturnJSON("MILStatusCheckInterface", "SetItem", json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set after setup so that a -1 left by an earlier visit does not end the loop after
            // its first Show.
            milEvent = 0;
            do {
                MILStatusCheckJniInterface.Show(0);

                if (milEvent == -1) break;

                // The same update on every pass: item 1 gets status 1 and one fixed elapsed-time
                // text, with no counting.
                try {
                    json.putOpt("nItemID", 1);
                    json.putOpt("statusId", 1);
                    json.putOpt("strItemName", "1 Days, 1 Hours, 23 Minutes");
                    json.putOpt("strItemValueDes", "Time with Check Engine Light On");
                    VdtPublicJniInterface.NativeCallAppReturnJSON("MILStatusCheckInterface", "SetItem", json.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (true);

            MILStatusCheckJniInterface.Uninit();
        }

        menuChoice = -10;
    }

    /**
     * Test result table. Header row 0 and data rows 1 to 5 are built column by column, then the
     * title is set. Show(0) repeats until the event reads -1, with no work between calls.
     */
    private void showExhaustGasCheck() {
        {
            ExhaustGasCheckJniInterface.Init();
            JSONObject json = new JSONObject();

            try {
                // Row and column numbers go out as strings here, not as the ints used in
                // showCarInfo. Each row starts with an AddRow carrying the column 0 text, and
                // ModifyRow then fills columns 1 to 6.
                json.putOpt("nRow", "0");
                json.putOpt("strText", "描述");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "AddRow", json.toString());

                // Header columns 1 to 6 are MID, TID, minimum, current value, maximum and unit.
                json.putOpt("nRow", "0");
                json.putOpt("nColIndex", "1");
                json.putOpt("strText", "MID");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "0");
                json.putOpt("nColIndex", "2");
                json.putOpt("strText", "TID");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "0");
                json.putOpt("nColIndex", "3");
                json.putOpt("strText", "最小值");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "0");
                json.putOpt("nColIndex", "4");
                json.putOpt("strText", "当前值");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "0");
                json.putOpt("nColIndex", "5");
                json.putOpt("strText", "最大值");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "0");
                json.putOpt("nColIndex", "6");
                json.putOpt("strText", "单位");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());


                // json keeps nColIndex from the previous ModifyRow, so this AddRow still carries
                // nColIndex 6; the same holds for every later AddRow.
                json.putOpt("nRow", "1");
                json.putOpt("strText", "氧传感器1组1");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "AddRow", json.toString());

                json.putOpt("nRow", "1");
                json.putOpt("nColIndex", "1");
                json.putOpt("strText", "01");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                // Rows 1 and 4 leave columns 2 to 6 empty, while rows 2, 3 and 5 fill every
                // column.
                json.putOpt("nRow", "1");
                json.putOpt("nColIndex", "2");
                json.putOpt("strText", "");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "1");
                json.putOpt("nColIndex", "3");
                json.putOpt("strText", "");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "1");
                json.putOpt("nColIndex", "4");
                json.putOpt("strText", "");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "1");
                json.putOpt("nColIndex", "5");
                json.putOpt("strText", "");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "1");
                json.putOpt("nColIndex", "6");
                json.putOpt("strText", "");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "2");
                json.putOpt("strText", "混合气加浓到减稀传感器电压阀值");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "AddRow", json.toString());

                json.putOpt("nRow", "2");
                json.putOpt("nColIndex", "1");
                json.putOpt("strText", "01");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "2");
                json.putOpt("nColIndex", "2");
                json.putOpt("strText", "01");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "2");
                json.putOpt("nColIndex", "3");
                json.putOpt("strText", "0.0000");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "2");
                json.putOpt("nColIndex", "4");
                json.putOpt("strText", "0.0000");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "2");
                json.putOpt("nColIndex", "5");
                json.putOpt("strText", "0.0000");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "2");
                json.putOpt("nColIndex", "6");
                json.putOpt("strText", "伏");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());


                json.putOpt("nRow", "3");
                json.putOpt("strText", "混合气减稀到加浓稀传感器电压阀值");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "AddRow", json.toString());

                json.putOpt("nRow", "3");
                json.putOpt("nColIndex", "1");
                json.putOpt("strText", "01");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "3");
                json.putOpt("nColIndex", "2");
                json.putOpt("strText", "02");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "3");
                json.putOpt("nColIndex", "3");
                json.putOpt("strText", "0.0000");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "3");
                json.putOpt("nColIndex", "4");
                json.putOpt("strText", "0.0000");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "3");
                json.putOpt("nColIndex", "5");
                json.putOpt("strText", "0.0000");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "3");
                json.putOpt("nColIndex", "6");
                json.putOpt("strText", "伏");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());


                json.putOpt("nRow", "4");
                json.putOpt("strText", "第一列气缸氧传感器2的监视器");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "AddRow", json.toString());

                json.putOpt("nRow", "4");
                json.putOpt("nColIndex", "1");
                json.putOpt("strText", "02");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "4");
                json.putOpt("nColIndex", "2");
                json.putOpt("strText", "");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "4");
                json.putOpt("nColIndex", "3");
                json.putOpt("strText", "");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "4");
                json.putOpt("nColIndex", "4");
                json.putOpt("strText", "");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "4");
                json.putOpt("nColIndex", "5");
                json.putOpt("strText", "");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "4");
                json.putOpt("nColIndex", "6");
                json.putOpt("strText", "");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());


                json.putOpt("nRow", "5");
                json.putOpt("strText", "后催化寄感器的开启测试");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "AddRow", json.toString());

                json.putOpt("nRow", "5");
                json.putOpt("nColIndex", "1");
                json.putOpt("strText", "02");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "5");
                json.putOpt("nColIndex", "2");
                json.putOpt("strText", "8A");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "5");
                json.putOpt("nColIndex", "3");
                json.putOpt("strText", "0");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "5");
                json.putOpt("nColIndex", "4");
                json.putOpt("strText", "0");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "5");
                json.putOpt("nColIndex", "5");
                json.putOpt("strText", "0");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                json.putOpt("nRow", "5");
                json.putOpt("nColIndex", "6");
                json.putOpt("strText", "计数");
                json.putOpt("clrFore", "");
                json.putOpt("clrBack", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "ModifyRow", json.toString());

                // Set last, so the title message also carries row 5, column 6 and that cell's
                // text.
                json.putOpt("strTitle", "废气检测");
                VdtPublicJniInterface.NativeCallAppReturnJSON("ExhaustGasCheckInterface", "SetTitle", json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set after setup so that a -1 left by an earlier visit does not end the loop after
            // its first Show.
            exhaustEvent = 0;
            do {
                ExhaustGasCheckJniInterface.Show(0);

            } while (exhaustEvent != -1);

            ExhaustGasCheckJniInterface.Uninit();
        }
        menuChoice = -10;
    }

    /**
     * Emission check screen. It adds seven rows through AddItem (one of them a title row), three
     * grouped check items through Add, two cell edits and a title. A Show loop then follows, in
     * which event 1 steps items through a checking state and a result state one second apart. Only
     * -1 leaves the screen; event 2 stops a running check between items.
     */
    private void showEmissionCheck() {
        {
            EmissionJniInterface.Init();
            JSONObject json = new JSONObject();
            try {
                json.putOpt("strName", "Misfire1");
                json.putOpt("strEnValue", "Test is not applicable Test is not ");
                json.putOpt("strMeValue", "");
                json.putOpt("strEnUnit", "");
                json.putOpt("strMeUnit", "");
                // bTitle false marks an ordinary row; only the fourth AddItem sends true.
                json.putOpt("bTitle", false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "AddItem", json.toString());

                json.putOpt("strName", "Catalyst1");
                json.putOpt("strEnValue", "Test is not applicable Test is not ");
                json.putOpt("strMeValue", "");
                json.putOpt("strEnUnit", "");
                json.putOpt("strMeUnit", "");
                json.putOpt("bTitle", false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "AddItem", json.toString());

                json.putOpt("strName", "Fuel system1");
                json.putOpt("strEnValue", "Test is not applicable Test is not ");
                json.putOpt("strMeValue", "");
                json.putOpt("strEnUnit", "");
                json.putOpt("strMeUnit", "");
                json.putOpt("bTitle", false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "AddItem", json.toString());

                json.putOpt("strName", "SPARK ENGINE I/M MONITORS");
                json.putOpt("strEnValue", "");
                json.putOpt("strMeValue", "");
                json.putOpt("strEnUnit", "");
                json.putOpt("strMeUnit", "");
                json.putOpt("bTitle", true);
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "AddItem", json.toString());

                json.putOpt("strName", "Misfire");
                json.putOpt("strEnValue", "Test is not applicable Test is not ");
                json.putOpt("strMeValue", "");
                json.putOpt("strEnUnit", "");
                json.putOpt("strMeUnit", "");
                json.putOpt("bTitle", false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "AddItem", json.toString());

                json.putOpt("strName", "Catalyst");
                json.putOpt("strEnValue", "Test is not applicable Test is not ");
                json.putOpt("strMeValue", "");
                json.putOpt("strEnUnit", "");
                json.putOpt("strMeUnit", "");
                json.putOpt("bTitle", false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "AddItem", json.toString());

                json.putOpt("strName", "Fuel system");
                json.putOpt("strEnValue", "Test is not applicable Test is not ");
                json.putOpt("strMeValue", "");
                json.putOpt("strEnUnit", "");
                json.putOpt("strMeUnit", "");
                json.putOpt("bTitle", false);
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "AddItem", json.toString());

                // Add uses a different key set (state, groupName, checkItemName, describe) on the
                // same object, which still carries the AddItem keys.
                json.putOpt("state", 0);
                json.putOpt("groupName", "ELECTRAC ENGINE I/M MONITORS");
                json.putOpt("checkItemName", "Misfire2");
                json.putOpt("describe", "Test is not applicable Test is not");
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "Add", json.toString());

                json.putOpt("state", 0);
                json.putOpt("groupName", "ELECTRAC ENGINE I/M MONITORS");
                json.putOpt("checkItemName", "Catalyst2");
                json.putOpt("describe", "Test is not applicable Test is not");
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "Add", json.toString());

                json.putOpt("state", 0);
                json.putOpt("groupName", "ELECTRAC ENGINE I/M MONITORS");
                json.putOpt("checkItemName", "Fuel system2");
                json.putOpt("describe", "Test is not applicable Test is not");
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "Add", json.toString());

                // nRowIndex and nColIndex pick the cell; column 1 of rows 0 and 1 gets new
                // strEnValue text.
                json.putOpt("nRowIndex", 0);
                json.putOpt("nColIndex", 1);
                json.putOpt("strEnValue", "排气检测");
                json.putOpt("strMeValue", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "ModifyItem", json.toString());

                json.putOpt("nRowIndex", 1);
                json.putOpt("nColIndex", 1);
                json.putOpt("strEnValue", "排气检测1");
                json.putOpt("strMeValue", "");
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "ModifyItem", json.toString());

                // A separate object, so the title message carries strTitle alone.
                JSONObject sTitle = new JSONObject();
                sTitle.putOpt("strTitle", "排放检测");
                VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "SetTitle", sTitle.toString());

                json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Created once for the whole screen, so every update carries nItemID, nState, describe
            // and troubleCode, plus the nItem left by the visibility query.
            JSONObject json3 = new JSONObject();
            // Set before the loop so a -1 from an earlier visit does not end the screen. With auto
            // scan on, Show does not wait for the start button: the check runs by itself.
            emissionEvent = SettingsStore.getInstance().getBoolean(EmissionJniInterface.IS_AUTO_SCAN) ? 1 : 0;
            do {
                EmissionJniInterface.Show(0);

                // Tested before the switch, so -1 leaves even when a check was requested.
                if (emissionEvent == -1) break;

                switch (emissionEvent) {
                    // Items 0, 1, 2 and 4 to 9 are each sent state 1 with a checking text, then,
                    // after one second, a result state. The result is 2 for items 0, 1, 4 and 9, 3
                    // for items 2 and 8, 1 for item 5, 4 for item 6 and 5 for item 7. Nine
                    // one-second waits make a full run about 9 s.
                    case 1:
                        try {
                            json3.putOpt("nItem",0);
                            // The reply to this visibility query is ignored.
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "QueryItemVisible", json3.toString());
                            json3.putOpt("nItemID", 0);
                            json3.putOpt("nState", 1);
                            json3.putOpt("describe", "正在检测...");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());
                            Thread.sleep(1000);

                            json3.putOpt("nItemID", 0);
                            json3.putOpt("nState", 2);
                            json3.putOpt("describe", "检测通过");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());

                            // The event entered this case as 1, so it can only read 2 here if
                            // setEmissionEvent(2) ran during the calls or the wait above. The stop
                            // is rewritten to -2 and break leaves the switch. The remaining items
                            // are then not updated, NotifyCheckingOver is not sent, and the next
                            // Show decides what follows.
                            if (emissionEvent == 2) {
                                emissionEvent = -2;
                                break;
                            }

                            json3.putOpt("nItemID", 1);
                            json3.putOpt("nState", 1);
                            json3.putOpt("describe", "正在检测...");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());
                            Thread.sleep(1000);

                            json3.putOpt("nItemID", 1);
                            json3.putOpt("nState", 2);
                            json3.putOpt("describe", "检测通过");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());

                            if (emissionEvent == 2) {
                                emissionEvent = -2;
                                break;
                            }

                            json3.putOpt("nItemID", 2);
                            json3.putOpt("nState", 1);
                            json3.putOpt("describe", "正在检测...");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());
                            Thread.sleep(1000);

                            json3.putOpt("nItemID", 2);
                            json3.putOpt("nState", 3);
                            json3.putOpt("describe", "检测通过");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());

                            if (emissionEvent == 2) {
                                emissionEvent = -2;
                                break;
                            }

                            json3.putOpt("nItemID", 4);
                            json3.putOpt("nState", 1);
                            json3.putOpt("describe", "正在检测...");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());
                            Thread.sleep(1000);

                            json3.putOpt("nItemID", 4);
                            json3.putOpt("nState", 2);
                            json3.putOpt("describe", "检测通过");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());

                            if (emissionEvent == 2) {
                                emissionEvent = -2;
                                break;
                            }

                            json3.putOpt("nItemID", 5);
                            json3.putOpt("nState", 1);
                            json3.putOpt("describe", "正在检测...");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());
                            Thread.sleep(1000);

                            json3.putOpt("nItemID", 5);
                            json3.putOpt("nState", 1);
                            json3.putOpt("describe", "检测通过");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());

                            if (emissionEvent == 2) {
                                emissionEvent = -2;
                                break;
                            }

                            json3.putOpt("nItemID", 6);
                            json3.putOpt("nState", 1);
                            json3.putOpt("describe", "正在检测...");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());
                            Thread.sleep(1000);

                            json3.putOpt("nItemID", 6);
                            json3.putOpt("nState", 4);
                            json3.putOpt("describe", "检测通过");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());

                            if (emissionEvent == 2) {
                                emissionEvent = -2;
                                break;
                            }

                            json3.putOpt("nItemID", 7);
                            json3.putOpt("nState", 1);
                            json3.putOpt("describe", "正在检测...");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());
                            Thread.sleep(1000);

                            json3.putOpt("nItemID", 7);
                            json3.putOpt("nState", 5);
                            json3.putOpt("describe", "检测通过");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());

                            if (emissionEvent == 2) {
                                emissionEvent = -2;
                                break;
                            }

                            json3.putOpt("nItemID", 8);
                            json3.putOpt("nState", 1);
                            json3.putOpt("describe", "正在检测...");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());
                            Thread.sleep(1000);

                            json3.putOpt("nItemID", 8);
                            json3.putOpt("nState", 3);
                            json3.putOpt("describe", "检测通过");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());

                            if (emissionEvent == 2) {
                                emissionEvent = -2;
                                break;
                            }

                            json3.putOpt("nItemID", 9);
                            json3.putOpt("nState", 1);
                            json3.putOpt("describe", "正在检测...");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());
                            Thread.sleep(1000);

                            json3.putOpt("nItemID", 9);
                            json3.putOpt("nState", 2);
                            json3.putOpt("describe", "检测通过");
                            json3.putOpt("troubleCode", "");
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "UpdateCheckingItemInfor", json3.toString());

                            // Sent only when all nine items have run.
                            VdtPublicJniInterface.NativeCallAppReturnJSON("EmissionInterface", "NotifyCheckingOver", null);

                            // A stop that arrives after the last item is still rewritten to -2.
                            // Without a stop the event stays 1, so if the next Show stores
                            // nothing, the whole check runs again.
                            if (emissionEvent == 2) {
                                emissionEvent = -2;
                            }
                        } catch (JSONException e) {
                            // An exception ends the sequence early, without NotifyCheckingOver,
                            // and leaves the event as it was; the loop then shows the screen
                            // again.
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        break;

                    default:
                        break;
                }

            } while (true);

            // Reached only through the -1 break.
            EmissionJniInterface.Uninit();
        }

        menuChoice = -10;
    }


    /**
     * Read by handleRequest after each Show; -1 ends the menu and 0 to 16 open the matching screen.
     */
    public static void setMenuChoice(int choice){
        // Stores the value unchecked. Any value other than -1 outside 0 to 16 falls to the menu
        // switch's default.
        menuChoice = choice;
    }

    public static void setFreezeFrameEvent(int event){
        // Only -1 changes anything: it ends the freeze frame loop after the current Show.
        freezeFrameEvent = event;
    }

    public static void setDtcEvent(int event){
        // The value is acted on after the current DtcInterface Show returns and is then replaced
        // by -2, so storing the same value twice runs its case twice.
        dtcEvent = event;
    }

    public static void setCarInfoEvent(int event){
        // 1 opens the group list from the car info screen and -1 leaves that screen. Both are read
        // after the current Show returns.
        carInfoEvent = event;
    }

    public static void setExhaustEvent(int event){
        // Only -1 matters to the exhaust table loop.
        exhaustEvent = event;
    }

    public static void setMilEvent(int event){
        // -1 ends the MIL loop; any other value leads to one more item 1 update.
        milEvent = event;
    }

    public static void setEmissionEvent(int event){
        // 1 starts a check, 2 stops a running check between items, and -1 leaves. A 2 stored while
        // no check runs falls to the switch's default.
        emissionEvent = event;
    }

    public static void setMessageBoxEvent(int event){
        // Shared by every message box screen, so a value stored for one dialog can be seen by the
        // next dialog that does not reset it first.
        messageBoxEvent = event;
    }

    public static void setMessageButtonEvent(int event){
        // Read only by the car choice and dynamic button dialogs.
        messageButtonEvent = event;
    }

    public static void setDataStreamEvent(int dataStreamEvent) {
        // Only -1 matters; it ends the data stream after the current Show, before any further
        // updates.
        DiagnoseMenu.dataStreamEvent = dataStreamEvent;
    }

    public static void setSelectCarEvent(int selectCarEvent) {
        // -1 ends the year selector loop after its current Show.
        DiagnoseMenu.selectCarEvent = selectCarEvent;
    }

    public static void setGroupListEvent(int groupListEvent) {
        // -1 ends the group list loop and returns to the car info loop.
        DiagnoseMenu.groupListEvent = groupListEvent;
    }


    /**
     * Sets the volatile flag that the menu loop tests at the top of each pass. A screen that is
     * open keeps running until its own event ends it, and the menu then closes without another
     * Show. If this is called during the menu's Show, a pick stored in the same Show still opens
     * its screen first.
     */
    public static void finish() {
        finished = true;
    }


}
