/*
 * Turns messages that arrive as presenter responses into dialogs on the host Activity. Each
 * response's Message goes to dispatchResponse, which first acts on the activity-level codes 3 and
 * 4. It then lets the subclass consume the message, and otherwise passes it to dispatchCommand.
 * dispatchCommand maps codes 10 to 19 onto one JNI-driven message box, and codes 29 and 30 onto a
 * plain message dialog and an update prompt. The message-box methods read their content from
 * MessageBoxJniInterface.getMsgBoxData and share the msgBoxDialog and timer fields. Button clicks
 * and timer expiry report back through MessageBoxJniInterface and release the session's blocking
 * wait.
 */
package com.ixteto.baselibrary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixteto.baselibrary.auto_update.DownloadListener;
import com.ixteto.baselibrary.auto_update.DownloadTask;
import com.ixteto.baselibrary.data.bean.MessageBoxData;
import com.ixteto.baselibrary.data.bean.UpdateDialogData;
import com.ixteto.baselibrary.diagnose.jniinterface.MessageBoxJniInterface;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.netstate.NetworkUtils;
import com.ixteto.baselibrary.widget.msgbox.MessageBoxDialog;

import java.io.File;

/**
 * Presenter whose request carries no data; a subclass supplies the code map, and all dialog
 * behaviour lives in the nested DialogCallback.
 */
public abstract class MessageBoxPresenter extends Presenter<MessageBoxPresenter.MessageBoxRequest, MessageBoxPresenter.MessageBoxResponse> {
    public static final String TAG = MessageBoxPresenter.class.getSimpleName();

    /**
     * Subclasses return the MessageCodeMap that names this presenter's message codes, and the
     * result must not be null.
     */
    public abstract @NonNull MessageCodeMap createCodeMap();

    public static final class MessageBoxRequest implements Presenter.Request {

    }

    public static final class MessageBoxResponse implements Presenter.Response {
        /**
         * The what field selects the action in DialogCallback and obj carries its payload; when
         * the whole message is null, dispatchResponse does nothing.
         */
        private Message message = null;

        public MessageBoxResponse(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /**
     * Empty here, so start() on this class returns without ever calling its callback.
     */
    @Override
    protected void handleRequest(MessageBoxRequest request) {

    }

    /**
     * Creates and shows dialogs, so its hooks are expected on the main thread; when it is passed
     * through TaskDispatcher, ThreadScheduler posts every hook to the main looper.
     */
    public static abstract class DialogCallback implements Callback<MessageBoxResponse> {

        /**
         * Dialog for the JNI message box; showMsgBox builds it lazily and dismissMsgBox sets it
         * back to null, so the next show builds a new one.
         */
        private MessageBoxDialog msgBoxDialog = null;
        /**
         * Shared by showUpdateDialog and showMessageDialog, so whichever runs reconfigures the
         * same instance: a plain message hides the update prompt's buttons, and the update prompt
         * shows them again.
         */
        private MessageBoxDialog updateDialog = null;
        /**
         * Timeout of the current blocking message box; startMsgBoxTimer replaces it and
         * dismissMsgBox cancels and clears it.
         */
        private SleepTask timer = null;

        /**
         * Activity whose context builds every dialog here, and which codes 3 and 4 start an
         * Activity from or finish.
         */
        public abstract Activity getActivity();

        @Override
        public void onStart() {

        }

        @Override
        public void onNotify(Notification2 notification) {

        }

        /**
         * Responses take the full path: activity codes, then subclass consumption, then dialog
         * commands.
         */
        @Override
        public void onResponse(MessageBoxResponse response) {
            dispatchResponse(response);
        }

        /**
         * Events skip that path and reach only the handleResponse hook, which is empty here.
         */
        @Override
        public void onEvent(MessageBoxResponse response) {
            handleResponse(response);
        }

        public void handleResponse(MessageBoxResponse response) {

        }

        /**
         * Called for every non-null message after codes 3 and 4 are handled; returning true stops
         * dispatchCommand, so a subclass can take over any code, including the dialog codes.
         */
        public abstract boolean consumeMessage(Message message);

        /**
         * Example: what 4 with obj "some.ACTION" starts an Activity for a new Intent with that
         * action. The message still goes to consumeMessage and, if not consumed, to
         * dispatchCommand, which has no case for 4 and ignores it.
         */
        public void dispatchResponse(MessageBoxResponse response) {
            Message message = response.getMessage();

            if (message != null) {
                switch (message.what) {
                    case 4:
                        if(message.obj != null && getActivity() != null) {
                            // obj may be an action string, which is wrapped in a new Intent, or a
                            // ready Intent; any other type is ignored.
                            if(message.obj instanceof String) {
                                String action = (String)message.obj;
                                Intent intent = new Intent(action);
                                getActivity().startActivity(intent);
                            }
                            else if(message.obj instanceof Intent) {
                                Intent intent = (Intent)message.obj;
                                getActivity().startActivity(intent);
                            }
                        }

                        break;

                    case 3: {
                        // Finishing only when not already finishing makes a repeated code 3 a
                        // no-op.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                    }
                    break;
                    default:
                        break;
                }

                if(!consumeMessage(message)) {
                    dispatchCommand(message);
                }

            }
        }

        /**
         * Codes 11 and 19 both do a full refresh, and codes without a case, such as 3 and 4, end
         * here silently.
         */
        private void dispatchCommand(Message message) {
            if (message != null) {
                switch (message.what) {
                    case 10:
                        showMsgBox();
                        break;

                    case 11:
                        refreshMsgBox();
                        break;

                    case 12:
                        updateMsgBoxTitle();
                        break;

                    case 13:
                        updateMsgBoxContent();
                        break;

                    case 14:
                        updateMsgBoxColor();
                        break;

                    case 15:
                        updateMsgBoxGravity();
                        break;

                    case 16:
                        updateMsgBoxProgress();
                        break;

                    case 17:
                        startMsgBoxTimer();
                        break;

                    case 18:
                        dismissMsgBox();
                        break;

                    case 19:
                        refreshMsgBox();
                        break;

                    case 29:
                        showMessageDialog(message);
                        break;
                    case 30:
                        showUpdateDialog(message);
                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * Needs obj to be UpdateDialogData with a non-empty save directory, otherwise returns
         * silently. The listeners are replaced on each call, so the ensure button always starts
         * the update passed most recently.
         */
        private void showUpdateDialog(Message message) {
            if (message == null || !(message.obj instanceof UpdateDialogData)) {
                return;
            }

            final UpdateDialogData updateData = (UpdateDialogData) message.obj;

            if (updateData.getSvDir() == null || "".equals(updateData.getSvDir())) {
                return;
            }

            // An immediate update bypasses the prompt here, and in startUpdate it also bypasses
            // the mobile-data warning.
            if (updateData.isRightNow()) {
                startUpdate(updateData);
            } else {
                // First-time setup only; the visibilities are set again below because
                // showMessageDialog may have hidden them on the shared instance.
                if (updateDialog == null) {
                    updateDialog = new MessageBoxDialog(getActivity());
                    updateDialog.setCancelVisibility(View.VISIBLE);
                    updateDialog.setEnsureVisibility(View.VISIBLE);
                    updateDialog.setBottomVisibility(View.VISIBLE);
                    updateDialog.setItems(null, null);
                }

                updateDialog.setCancelVisibility(View.VISIBLE);
                updateDialog.setEnsureVisibility(View.VISIBLE);
                updateDialog.setBottomVisibility(View.VISIBLE);

                updateDialog.setEnsureText(getActivity().getResources().getString(R.string.baselibrary_update_right_now));
                updateDialog.setCancelText(getActivity().getResources().getString(R.string.baselibrary_update_later));

                updateDialog.setEnsureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startUpdate(updateData);
                    }
                });

                updateDialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        updateDialog.dismiss();
                    }
                });

                String updateTip = getActivity().getResources().getString(R.string.baselibrary_find_new_version);
                updateDialog.setTitle(updateTip);
                updateDialog.setMessage(updateData.getUpdateInf());
                updateDialog.show();
                // Set after show so that an outside tap cannot drop the prompt; it closes through
                // cancel's dismiss or through startUpdate from the ensure button.
                updateDialog.setCanceledOnTouchOutside(false);
                updateDialog.applyWindowLayout(DeviceUtils.getScreenWidth(getActivity()));
            }

        }

        /**
         * Type 0 goes to startUpdateService and any other type to downloadFirmware. Without a
         * download URL it closes the prompt and shows a failure toast worded by type instead.
         */
        private void startUpdate(UpdateDialogData updateData) {
            if (updateData == null || updateData.getDownLoadUrl() == null) {
                dismissUpdateDialog();
                String failedTip = updateData.getType() == 0
                        ? getActivity().getResources().getString(R.string.baselibrary_update_failed_tip)
                        : getActivity().getResources().getString(R.string.baselibrary_update_vci_farwmare_failed_tip);

                Toast.makeText(getActivity(), failedTip, Toast.LENGTH_LONG).show();
                return;
            }

            // on a mobile network, ask before downloading unless the update is immediate
            if (NetworkUtils.isMobileNetwork(getActivity())) {
                // A prompted update closes the update prompt and opens a separate confirmation
                // dialog, whose OK button runs the same type switch.
                if (!updateData.isRightNow()) {
                    showWifiWarning(updateData, getActivity());
                    dismissUpdateDialog();
                } else {
                    //do update
                    if (updateData.getType() == 0){
                        startUpdateService(updateData);
                    } else { //vci固件升级
                        downloadFirmware(updateData);
                    }

                    dismissUpdateDialog();
                }
            }
            else {
                //do update
                if (updateData.getType() == 0){
                    startUpdateService(updateData);
                } else { //vci固件升级
                    downloadFirmware(updateData);
                }

                dismissUpdateDialog();
            }
        }

        /**
         * Does nothing when the dialog was never built or is already hidden.
         */
        private void dismissUpdateDialog() {
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
        }

        /**
         * Resolves the action-only Intent to an explicit one through DeviceUtils before starting
         * the service; the URL and save directory travel only as the two extras.
         */
        private void startUpdateService(UpdateDialogData updateData) {
            Intent intent = new Intent("com.ixteto.baselibrary.AutoUpdateService");
            intent.putExtra("apk_update_url", updateData.getDownLoadUrl());
            intent.putExtra("APK_SAVE_DIR", updateData.getSvDir());

            Intent explicitIntent = DeviceUtils.createExplicitIntent(getActivity(), intent);
            getActivity().startService(explicitIntent);
        }

        /**
         * TaskDispatcher runs the task in the background with no request and no callback, so the
         * outcome arrives only through this listener. Each outcome sends a what-31 message to the
         * bus filters named "MsgVciFirmwareDownloadSucceed".
         */
        private void downloadFirmware(final UpdateDialogData updateData) {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.setListener(new DownloadListener() {
                @Override
                public void onStart(long totalSize) {

                }

                @Override
                public void onProgress(long downloadSize, long totalSize) {

                }

                @Override
                public void onSuccess(File apk) {
                    // A null file sends no message at all; otherwise obj holds the saved file's
                    // absolute path.
                    if (apk != null) {
                        Logger.log(TAG, "-----down vci--farmware-download succeed!");
                        Message message = new Message();
                        message.what = 31;
                        message.obj = apk.getAbsolutePath();
                        MsgBusManager.getInstance().dispatchToFilters(message, "MsgVciFirmwareDownloadSucceed");
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // Same what and filter as success but obj stays null, and the failure text is
                    // not passed on.
                    Message message = new Message();
                    message.what = 31;
                    MsgBusManager.getInstance().dispatchToFilters(message, "MsgVciFirmwareDownloadSucceed");
                }
            });

            downloadTask.setApkSuffix(".aut");
            downloadTask.setUrl(updateData.getDownLoadUrl());
            downloadTask.setSaveDir(updateData.getSvDir());
            downloadTask.setKeepZipName(false);
            TaskDispatcher.getInstance().execute(downloadTask, null, null);
        }

        /**
         * Builds a fresh dialog on each call instead of reusing updateDialog, so the caller's
         * dismissUpdateDialog right after does not close it. context must be an Activity because
         * it is cast for the screen width; the only caller passes getActivity().
         */
        private void showWifiWarning(final UpdateDialogData updateData, final Context context) {
            final MessageBoxDialog dialog = new MessageBoxDialog(context);
            dialog.setCancelVisibility(View.VISIBLE);
            dialog.setEnsureVisibility(View.VISIBLE);
            dialog.setBottomVisibility(View.VISIBLE);
            dialog.setItems(null, null);

            dialog.setCancelVisibility(View.VISIBLE);
            dialog.setEnsureVisibility(View.VISIBLE);
            dialog.setBottomVisibility(View.VISIBLE);

            dialog.setEnsureText(context.getResources().getString(R.string.baselibrary_ok_button));
            dialog.setCancelText(context.getResources().getString(R.string.baselibrary_cancel_button));

            dialog.setEnsureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //do update
                    if (updateData.getType() == 0){
                        startUpdateService(updateData);
                    } else { //vci固件升级
                        downloadFirmware(updateData);
                    }

                    dialog.dismiss();
                }
            });

            dialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.setTitle(null);
            dialog.setMessage(context.getResources().getString(R.string.baselibrary_download_file_not_wifi_tip));
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.applyWindowLayout(DeviceUtils.getScreenWidth((Activity)context));
        }

        /**
         * Shows obj as plain text in the shared updateDialog with every button hidden and outside
         * taps allowed to cancel. obj must be a String or null because of the cast.
         */
        private void showMessageDialog(Message message) {
            if (updateDialog == null) {
                dismissUpdateDialog();

                updateDialog = new MessageBoxDialog(getActivity());

                updateDialog.setCancelVisibility(View.GONE);
                updateDialog.setEnsureVisibility(View.GONE);
                updateDialog.setBottomVisibility(View.GONE);
                updateDialog.setItems(null, null);
                updateDialog.setProgressVisible(false);
            }

            updateDialog.setCancelVisibility(View.GONE);
            updateDialog.setEnsureVisibility(View.GONE);
            updateDialog.setBottomVisibility(View.GONE);

            updateDialog.setTitle(getActivity().getResources().getString(R.string.baselibrary_dialog_title_tip));
            updateDialog.setMessage((String) message.obj);

            updateDialog.show();
            updateDialog.setCanceledOnTouchOutside(true);
            updateDialog.applyWindowLayout(DeviceUtils.getScreenWidth(getActivity()));
        }

        /**
         * The dialog object is created even without data, but it is filled and shown only when
         * getMsgBoxData returns something. The per-field updates run first and refreshMsgBox last,
         * so refresh wins where both set a value. Example: for type 1284, updateMsgBoxContent
         * shows getProgress(), then refresh resets the bar to 0 with the tip text.
         */
        private void showMsgBox() {
            if (msgBoxDialog == null) {
                msgBoxDialog = new MessageBoxDialog(getActivity());
                // Starts with Uninit on dismiss and no cancel by Back or outside touch;
                // refreshMsgBox later sets both the dismiss listener and the outside-touch
                // behaviour again.
                msgBoxDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        MessageBoxJniInterface.Uninit();
                    }
                });
                msgBoxDialog.setCanceledOnTouchOutside(false);
                msgBoxDialog.setCancelable(false);
            }

            MessageBoxData data = MessageBoxJniInterface.getMsgBoxData();

            if (data != null) {
                msgBoxDialog.setTitle("");
                msgBoxDialog.setMessage("");

                msgBoxDialog.setTopIcon(13);

                updateMsgBoxTitle();
                updateMsgBoxContent();
                updateMsgBoxColor();
                updateMsgBoxGravity();
                startMsgBoxTimer();

                // show() and the animation restart run only for a hidden box, so repeated show
                // commands update an open box in place.
                if (!msgBoxDialog.isShowing()) {
                    msgBoxDialog.show();
                    msgBoxDialog.restartProgressAnimation();
                }

                refreshMsgBox();
                msgBoxDialog.applyWindowLayout(DeviceUtils.getScreenWidth(getActivity()));
            }
        }

        /**
         * Rebuilds the whole box from the current data. It does nothing until showMsgBox has built
         * the dialog, so a refresh command for an unshown box is dropped.
         */
        private void refreshMsgBox() {
            MessageBoxData data = MessageBoxJniInterface.getMsgBoxData();
            if (msgBoxDialog != null && data != null) {
                msgBoxDialog.setTitle(data.getMsgTitle());
                msgBoxDialog.setMessage(data.getMsgContent());
                msgBoxDialog.setMode(data.getMsgBoxType());

                String[] items = data.getStrBtnCaption();

                // Clears a list left by a previous box, so only the types that set items below
                // show one.
                msgBoxDialog.setItems(null, null);

                // With no captions the whole button bar is hidden. With captions the bar is shown
                // and outside taps never cancel, so the user must pick a button.
                if (items == null || items.length == 0) {
                    msgBoxDialog.setCancelVisibility(View.GONE);
                    msgBoxDialog.setEnsureVisibility(View.GONE);
                    msgBoxDialog.setBottomVisibility(View.GONE);

                    // 1284 is the progress box, 1285 the waiting box
                    if (data.getMsgBoxType() == 1284 || data.getMsgBoxType() == 1285) {
                        msgBoxDialog.setCanceledOnTouchOutside(false);
                        msgBoxDialog.setOnDismissListener(null);
                    } else {
                        msgBoxDialog.setCanceledOnTouchOutside(true);
                        msgBoxDialog.setOnDismissListener(null);
                    }
                } else {
                    msgBoxDialog.setCanceledOnTouchOutside(false);
                    msgBoxDialog.setOnDismissListener(null);
                    msgBoxDialog.setBottomVisibility(View.VISIBLE);
                }

                // Example for types 1280 to 1283: captions {"No", "Yes"} put "No" on cancel
                // reporting index 0 and "Yes" on ensure reporting 1. One caption uses only ensure
                // with index 0. Three or more become a list whose position is the reported index.
                // Type 1286 always uses the list, and types 1284, 1285 and 1287 hide the bar.
                switch (data.getMsgBoxType()) {
                    case 1286:
                        msgBoxDialog.setMessage("");
                        msgBoxDialog.setBottomVisibility(View.GONE);
                        msgBoxDialog.setMode(data.getMsgBoxType());

                        msgBoxDialog.setItems(items, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                onBtnClick(position);
                            }
                        });
                        break;

                    case 1280:
                    case 1281:
                    case 1282:
                    case 1283: {
                        updateMsgBoxGravity();
                        if (items != null && items.length != 0) {
                            if (items.length <= 1) {
                                msgBoxDialog.setCancelVisibility(View.GONE);
                                msgBoxDialog.setEnsureVisibility(View.VISIBLE);

                                msgBoxDialog.setEnsureText(items[0]);

                                msgBoxDialog.setEnsureClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onBtnClick(0);
                                    }
                                });
                            } else if (items.length <= 2) {
                                msgBoxDialog.setCancelVisibility(View.VISIBLE);
                                msgBoxDialog.setEnsureVisibility(View.VISIBLE);

                                msgBoxDialog.setCancelText(items[0]);
                                msgBoxDialog.setEnsureText(items[1]);

                                msgBoxDialog.setCancelClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onBtnClick(0);
                                    }
                                });

                                msgBoxDialog.setEnsureClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onBtnClick(1);
                                    }
                                });
                            } else {
                                msgBoxDialog.setItems(items, new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        onBtnClick(position);
                                    }
                                });
                            }
                        }


                    }

                    break;
                    case 1285:
                        // The waiting box shows no title or message, only the wait text taken from
                        // the stored tip.
                        msgBoxDialog.setTitle("");
                        msgBoxDialog.setMessage("");
                        msgBoxDialog.setBottomVisibility(View.GONE);
                        msgBoxDialog.setMode(data.getMsgBoxType());
                        msgBoxDialog.setWaitText(data.getTvProgressTip());

                        break;

                    case 1284: {
                        msgBoxDialog.setMessage("");
                        msgBoxDialog.setBottomVisibility(View.GONE);
                        msgBoxDialog.setMode(data.getMsgBoxType());

                        // Each refresh starts the bar at 0; updateMsgBoxProgress later sets the
                        // real value.
                        msgBoxDialog.setProgressWithText(0, data.getTvProgressTip());
                    }
                    break;

                    case 1287:
                    {
                        msgBoxDialog.setMessage("");
                        msgBoxDialog.setBottomVisibility(View.GONE);
                        msgBoxDialog.setMode(data.getMsgBoxType());

                        // The menu comes from the key-value map, so button captions play no part
                        // for this type.
                        msgBoxDialog.setMenuItems(data.getMsgKeyValueMap());
                    }
                    break;

                    default:
                        break;
                }

            }
        }

        /**
         * Like the other update methods, it fetches fresh data and does nothing when the box or
         * the data is missing.
         */
        private void updateMsgBoxTitle() {
            MessageBoxData data = MessageBoxJniInterface.getMsgBoxData();
            if (msgBoxDialog != null && data != null) {
                msgBoxDialog.setTitle(data.getMsgTitle());
            }
        }

        /**
         * For progress and waiting boxes, the content becomes the tip beside the bar or wait
         * indicator rather than the message; every other type shows it as the message.
         */
        private void updateMsgBoxContent() {
            MessageBoxData data = MessageBoxJniInterface.getMsgBoxData();
            if (msgBoxDialog != null && data != null) {
                if (data.getMsgBoxType() == 1284) {
                    // Stored on the data as the tip, which updateMsgBoxProgress and refreshMsgBox
                    // read instead of the content.
                    data.setTvProgressTip(data.getMsgContent());
                    msgBoxDialog.setProgressWithText(data.getProgress(), data.getMsgContent());
                } else {
                    if (data.getMsgBoxType() == 1285) {
                        data.setTvProgressTip(data.getMsgContent());
                        msgBoxDialog.setWaitText(data.getMsgContent());
                    } else {
                        msgBoxDialog.setMessage(data.getMsgContent());
                    }
                }
            }
        }

        private void updateMsgBoxColor() {
            MessageBoxData data = MessageBoxJniInterface.getMsgBoxData();
            if (msgBoxDialog != null && data != null) {
                msgBoxDialog.setBottomIcon(data.getMsgContentTxtColor());
            }
        }

        /**
         * Gravity types 0 and 2 give the same icon value; 1 and any unlisted type, including 3,
         * give 13, the value showMsgBox also starts with.
         */
        private void updateMsgBoxGravity() {
            MessageBoxData data = MessageBoxJniInterface.getMsgBoxData();
            if (msgBoxDialog != null && data != null) {
                switch (data.getContentGravityType()) {
                    case 0:
                        msgBoxDialog.setTopIcon(15);
                        break;

                    case 1:
                        msgBoxDialog.setTopIcon(13);
                        break;

                    case 2:
                        msgBoxDialog.setTopIcon(15);
                        break;

                    case 4:
                        msgBoxDialog.setTopIcon(12);
                        break;

                    case 5:
                        msgBoxDialog.setTopIcon(14);
                        break;

                    default:
                        msgBoxDialog.setTopIcon(13);
                        break;
                }
            }
        }

        private void updateMsgBoxProgress() {
            MessageBoxData data = MessageBoxJniInterface.getMsgBoxData();
            Logger.log(TAG, "----------handleMsgBoxChangeProgress----");
            if (msgBoxDialog != null && data != null) {
                // Shows the stored tip rather than the content, so the text is whatever
                // updateMsgBoxContent last stored.
                msgBoxDialog.setProgressWithText(data.getProgress(), data.getTvProgressTip());
            }
        }

        /**
         * Any earlier timer is cancelled first, so only the newest box can time out. Only a
         * blocking box with a positive wait runs one, and its result comes back through
         * TaskDispatcher on the main thread, where onTimerReturn closes the box. With a wait of 0
         * or less, a new SleepTask is kept but never run, so the box waits for a button.
         */
        private void startMsgBoxTimer() {
            if (timer != null) {
                timer.cancel();
            }
            MessageBoxData data = MessageBoxJniInterface.getMsgBoxData();
            if (data != null && data.isBlocking()) {
                timer = new SleepTask();
                long milliSeconds = data.getWaitingMillSeconds();
                if (milliSeconds > 0) {
                    SleepTask.SleepParams params = new SleepTask.SleepParams(milliSeconds);
                    TaskDispatcher.getInstance().execute(timer, params, new Presenter.Callback<SleepTask.SleepResult>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onNotify(Notification2 notification) {

                        }

                        @Override
                        public void onResponse(SleepTask.SleepResult response) {
                            onTimerReturn();
                        }

                        @Override
                        public void onEvent(SleepTask.SleepResult response) {

                        }
                    });
                }
            }
        }

        /**
         * Clearing both fields makes the next showMsgBox build a new dialog and leaves no timer
         * tied to the closed box.
         */
        private void dismissMsgBox() {
            if (msgBoxDialog != null) {
                msgBoxDialog.dismiss();
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                msgBoxDialog = null;
            }
        }

        /**
         * The box closes at once, but the click reaches the JNI side only while the session is
         * valid. Blocking is read after OnBtnClick, so it reflects the data once the click is
         * handled, and only a blocking box releases the session's wait.
         */
        private void onBtnClick(int num) {
            dismissMsgBox();
            if (CheckSessionManager.getInstance().isSessionValid()) {
                MessageBoxJniInterface.OnBtnClick(num);

                MessageBoxData data = MessageBoxJniInterface.getMsgBoxData();
                if (data != null && data.isBlocking()) {
                    CheckSessionManager.getInstance().releaseBlocking();
                }
            }
        }

        /**
         * Unlike onBtnClick, this checks the session first, so with an invalid session the box
         * stays open after the timeout.
         */
        private void onTimerReturn() {
            if (CheckSessionManager.getInstance().isSessionValid()) {
                dismissMsgBox();
                MessageBoxJniInterface.OnTimerReturn();
                MessageBoxData data = MessageBoxJniInterface.getMsgBoxData();
                if (data != null && data.isBlocking()) {
                    CheckSessionManager.getInstance().releaseBlocking();
                }
            }
        }
    }
}
