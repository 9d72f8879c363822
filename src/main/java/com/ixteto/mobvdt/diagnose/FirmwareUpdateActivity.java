/*
 * Shows the connected VCI's firmware version next to the newest version the server reports, raises
 * the update dialog when a download is needed, and flashes the file on a background task. The two
 * versions live in curVersion and updateableVersion. They are mirrored in SettingsStore under
 * cur_firmware_version and updateable_firmware_version, and the file path is stored under
 * firmware_file_path. initViews binds the VCI connection service, shows the stored versions and
 * posts a server check; the reply either raises the update dialog or reports nothing new. Bus
 * codes 256, 257 and 31 carry flash progress, tip dismissal with a version refresh, and the
 * downloaded file's path. When autoUpdate is armed, the path message calls startUpdate. One shared
 * tipDialog serves every progress and result message, and the updating flag blocks repeats and
 * back presses while a flash runs.
 */
package com.ixteto.mobvdt.diagnose;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.data.bean.AppVersionInf;
import com.ixteto.baselibrary.data.bean.UpdateDialogData;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.diagnose.bluetool.BluetoothUtil;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.diagnose.service.VCIConnectCheckService;
import com.ixteto.baselibrary.diagnose.usecase.FirmwareUpgradeUseCase;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.netstate.NetworkUtils;
import com.ixteto.baselibrary.widget.msgbox.LoadingDialog;
import com.ixteto.baselibrary.widget.msgbox.MessageBoxDialog;
import com.ixteto.httpnet.core.HttpClient;
import com.ixteto.httpnet.core.callback.ResponseCallback;
import com.ixteto.httpnet.core.request.HttpRequest;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.api.ServerApi;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdateActivity extends AbBaseActivity {
    public static final String TAG = FirmwareUpdateActivity.class.getSimpleName();

    private TextView curVersionView;
    private TextView updateVersionView;

    private Button updateButton;

    private String updateableVersion; // 服务器版本号
    private String curVersion; // 硬件版本号
    private boolean autoUpdate = false; // 是否自动升级
    private LoadingDialog progressDialog = null;
    /**
     * Bound VCI connection service; null until onServiceConnected and again after
     * onServiceDisconnected.
     */
    private VCIConnectCheckService vciService;
    /**
     * Mirrors the VCI link; refreshed from JNI in initViews3 and refreshVersionUi, and by
     * vciCallback.
     */
    private boolean vciConnected = false;
    private boolean updating = false; // 是否正在更新
    /**
     * Single dialog reused for progress and result messages; a reference to a dialog no longer
     * showing is dropped by the next show call.
     */
    private MessageBoxDialog tipDialog = null;

    private VCIConnectCheckService.ConnectStateListener vciCallback = new VCIConnectCheckService.ConnectStateListener() {
        @Override
        public void onConnectStateChanged(boolean connected) {
            vciConnected = connected;
            // When the link returns while the button is disabled, the version UI is recomputed on
            // the button's UI thread via post.
            if (!updateButton.isEnabled() && vciConnected) {
                updateButton.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshVersionUi();
                    }
                });
            }
            // On a lost link the button is disabled and greyed immediately.
            if (!connected) {
                updateButton.setEnabled(false);
                updateButton.setBackgroundResource(R.drawable.signin_not_input);
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Exceptions anywhere in this setup, such as a failed binder cast, are printed and
                // swallowed.
                vciService = ((VCIConnectCheckService.LocalBinder) service).getService();
                if (vciService != null) {
                    vciService.addListener(vciCallback);
                }
                // Listening starts only when Bluetooth is scanning and at least one bonded device
                // exists.
                if (BluetoothUtil.getInstance().isScanning()
                        && BluetoothUtil.getInstance().getBondedDevices2().size() > 0) {
                    vciService.startListening();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is removed before the reference is dropped so the service no longer
            // calls back into this activity.
            vciService.removeListener(vciCallback);
            vciService = null;
        }
    };

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_firmware_update;
    }

    @Override
    protected void onLeftClick() {
        onBackPressed();
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.mipmap.tool_return);
        setTitleText(getResources().getString(R.string.firmware_update));

        initViews3();

        Intent serviceIntent = new Intent("com.ixteto.diagnose.service.vci_conect_check_service");
        // The action string is turned into an explicit intent before binding, as bindService
        // requires one on current Android.
        serviceIntent = DeviceUtils.createExplicitIntent(getApplicationContext(), serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored for the whole flash, from startUpdate setting updating until a success,
        // failure or up-to-date callback clears it.
        if (updating) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listener removal is skipped when the service never connected; unbinding happens
        // regardless.
        if (vciService != null) {
            vciService.removeListener(vciCallback);
        }
        unbindService(serviceConnection);
    }

    private void initViews3() {

        curVersionView = (TextView) findViewById(R.id.tv_cur_version);
        updateVersionView = (TextView) findViewById(R.id.tv_update_version);
        updateButton = (Button) findViewById(R.id.bt_update_now);
        updateButton.setAllCaps(false);

        // 获取硬件版本
        vciConnected = HmPgMenuJniInterface.isVCIConnected();
        // Without a VCI the button is only greyed here, and curVersion falls back to the stored
        // value below.
        if (!vciConnected) {
            updateButton.setBackgroundResource(R.drawable.signin_not_input);
        } else {
            curVersion = VdtPublicJniInterface.getVCIFirmwareVersion();
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startUpdate();
            }
        });

        if (StringUtils.isEmpty(curVersion)) {
            curVersion = SettingsStore.getInstance().getString("cur_firmware_version");
        } else {
            // Keeps text from the first 'V' on, e.g. "HW-V2.10" becomes "V2.10"; only such trimmed
            // values are persisted, and a value without 'V' is shown as read but not stored.
            if (curVersion.contains("V")) {
                curVersion = curVersion.substring(curVersion.indexOf("V"));
                SettingsStore.getInstance().putString("cur_firmware_version", curVersion);
            }
        }

        // The checking tip appears only when online; offline, checkUpdate posts an immediate
        // dismiss instead.
        if (NetworkUtils.isConnected(this)) {
            showProgressTip(getResources().getString(R.string.update_checking));
        }

        // tipDialog can only be non-null here if showProgressTip just created it, so this checking
        // tip, unlike later progress tips, may be closed with back or an outside touch.
        if (tipDialog != null) {
            tipDialog.setBackDismissible(true);
            tipDialog.setCanceledOnTouchOutside(true);
        }

        refreshVersionUi();
        // Last server version saved by checkFirmwareVersion, shown until the fresh query answers.
        updateableVersion = SettingsStore.getInstance().getString("updateable_firmware_version");
        if (StringUtils.isEmpty(updateableVersion)) {
            updateVersionView.setText(R.string.baselibrary_un_know);
        } else {
            updateVersionView.setText(updateableVersion);
        }
        // Posted so the server check runs after initViews returns; false means a file already
        // present is not installed automatically.
        curVersionView.post(new Runnable() {
            @Override
            public void run() {
                checkUpdate(false);
            }
        });
    }

    /**
     * Recomputes the button from curVersion, updateableVersion and the live VCI link; the enabled
     * flag is not reset first, so when neither condition below fires it keeps its last value.
     */
    private void refreshVersionUi() {
        if (StringUtils.isEmpty(curVersion)) {
            curVersionView.setText(R.string.baselibrary_un_know);
        } else {
            curVersionView.setText(curVersion);
        }

        updateButton.setBackgroundResource(R.drawable.signin_input);
        // Disables when the server version is empty or the "unknown" text, or when a real current
        // version compares as 0 or less against it. Example: with both versions empty this
        // disables, but the next check re-enables because curVersion is empty, leaving an enabled
        // button with the grey background.
        if (StringUtils.isEmpty(updateableVersion) || updateableVersion.equals(getResources().getString(R.string.baselibrary_un_know))
                || !StringUtils.isEmpty(curVersion) && !curVersion.equals(getResources().getString(R.string.baselibrary_un_know))
                && AppVersionInf.compareVersion(curVersion, updateableVersion) <= 0) {
            updateButton.setEnabled(false);
            updateButton.setBackgroundResource(R.drawable.signin_not_input);
        }
        // Re-enables when the current version is empty or "unknown", or when
        // compareVersion(curVersion, updateableVersion) is 1 or more; it runs after the disable
        // check, so it wins when both match.
        if (StringUtils.isEmpty(curVersion) || curVersion.equals(getResources().getString(R.string.baselibrary_un_know)) || AppVersionInf.compareVersion(curVersion, updateableVersion) >= 1) {
            updateButton.setEnabled(true);
        }

        // A missing VCI only greys the background; the enabled flag set above stays as it is.
        vciConnected = HmPgMenuJniInterface.isVCIConnected();
        if (!vciConnected) {
            updateButton.setBackgroundResource(R.drawable.signin_not_input);
        }
    }

    private void startUpdate() {
        // Cleared on every entry, so only the checkUpdate(true) fallback below re-arms it for the
        // coming download message.
        autoUpdate = false;

        if (updating) {
            return;
        }
        if (!vciConnected) {
            Toast.makeText(this, R.string.vci_is_not_connect_tip2, Toast.LENGTH_LONG).show();
            // The button stays disabled until vciCallback reports a new connection and refreshes
            // the UI.
            updateButton.setEnabled(false);
            return;
        }
        Logger.debug(TAG, "-------doML100Update-------1---");

        String version = updateableVersion;
        String filePath = SettingsStore.getInstance().getString("firmware_file_path");
        File file = null;
        if (!StringUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }

        if (StringUtils.isEmpty(updateableVersion) || file == null || !file.exists()) { // 是否已经下载
            // checkUpdate(true) arms autoUpdate when online, so a later code 31 download message
            // calls startUpdate again.
            checkUpdate(true);
            return;
        }

        // Set before any work so repeated clicks and back presses are ignored; every completion
        // path below clears it and resumes VCI listening.
        updating = true;
        if (vciService != null) {
            vciService.stopListening();
        }
        dismissTipDialog();
        showProgressTip(getResources().getString(R.string.firmware_updating_tip));
        // Widens the progress dialog to 1.5 times the screen width, e.g. 1080 px becomes 1620.
        tipDialog.applyWindowLayout(DeviceUtils.getScreenWidth(FirmwareUpdateActivity.this) + DeviceUtils.getScreenWidth(FirmwareUpdateActivity.this) / 2);
        FirmwareUpgradeUseCase useCase = new FirmwareUpgradeUseCase();
        FirmwareUpgradeUseCase.UpgradeParams params = new FirmwareUpgradeUseCase.UpgradeParams(filePath, version);
        // The use case runs through TaskDispatcher: onEvent carries interim results, onResponse
        // the final success and onNotify a failure.
        TaskDispatcher.getInstance().execute(useCase, params, new Presenter.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(Object rsp) {
                handleSuccess((FirmwareUpgradeUseCase.UpgradeResult) rsp);
            }

            @Override
            public void onEvent(Object event) {
                handleResult((FirmwareUpgradeUseCase.UpgradeResult) event);
            }

            private void handleResult(FirmwareUpgradeUseCase.UpgradeResult result) {
                if (result != null) {
                    // Each interim result carries the device's version, trimmed from the first 'V'
                    // and saved as in initViews3.
                    curVersion = result.getVersion();
                    if (curVersion.contains("V")) {
                        curVersion = curVersion.substring(curVersion.indexOf("V"), curVersion.length());
                    }
                    SettingsStore.getInstance().putString("cur_firmware_version", curVersion);
                    curVersionView.setText(curVersion);

                    // An up-to-date result ends the flash early, with the same cleanup as the
                    // other exits but a no-update message instead of a result dialog.
                    if (result.isUpToDate()) {
                        dismissTipDialog();
                        ServerApi.getInstance().showNoUpdateMessage(FirmwareUpdateActivity.this);
                        updating = false;
                        if (vciService != null) {
                            vciService.startListening();
                        }
                    }
                }
            }

            private void handleSuccess(FirmwareUpgradeUseCase.UpgradeResult result) {
                // Success resumes listening, swaps the progress tip for a success dialog with an
                // OK button, then clears updating.
                if (vciService != null) {
                    vciService.startListening();
                }
                dismissTipDialog();
                showResultDialog(getResources().getString(R.string.firmware_update_succeed), true, true);
                updating = false;
            }

            @Override
            public void onNotify(Presenter.Notification2 notification2) {
                // Failure replaces the progress tip with a failure dialog and releases the
                // updating lock.
                dismissTipDialog();
                showResultDialog(getResources().getString(R.string.firmware_update_failed), true, true);
                updating = false;
                if (vciService != null) {
                    vciService.startListening();
                }
            }
        });

        Logger.debug(TAG, "-------doML100Update----3------");
    }

    private void checkUpdate(boolean autoUpdate) {
        // Offline, the query is skipped and code 257 with obj 1 is posted at once, which closes
        // the tip and re-reads the device version.
        if (!NetworkUtils.isConnected(this)) {
            Message m = new Message();
            m.what = 257;
            m.obj = 1;
            MsgBusManager.getInstance().dispatchToFilters(m, "MsgIdDeviceDismissTipDialog");
            return;
        }
        checkFirmwareVersion(this);
        // The flag is set only after the request is issued, and a false argument never clears an
        // earlier true.
        if (autoUpdate) {
            this.autoUpdate = true;
        }
    }

    public void checkFirmwareVersion(final Context context) {
        if (!NetworkUtils.isConnected(context)) {
            Logger.error(TAG, "------isNetworkAvailable =false");
            return;
        }

        String filePath = SettingsStore.getInstance().getString("firmware_file_path");
        if (!StringUtils.isEmpty(filePath)) {
            new File(filePath);
        }

        // Request arguments are fixed; the reply arrives on the callback below, which also manages
        // the tip dialog.
        HttpRequest request = ServerApi.getInstance().buildVersionQuery("zh", "0.00");

        HttpClient.getInstance(context).execute(request, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                handleVersionResponse((String) response);
            }

            @Override
            public void onFailure(String err) {
                Logger.error(TAG, "---------error=" + err);
                dismissTipDialog();
                // No dialog is shown once the activity is finishing.
                if (!isFinishing()) {
                    showResultDialog(getApplicationContext().getResources().getString(R.string.update_check_error), false, true);

                    dismissTipDelayed();
                }
            }

            private void handleVersionResponse(String response) {
                JSONObject jo;
                try {
                    jo = new JSONObject(response);
                    // er equal to 0 means the reply carries version data; any other value is
                    // reported as no update available.
                    if (jo.getInt("er") == 0) {
                        String memo = jo.getString("memo");
                        jo.getString("name"); // 版本安装名称
                        String url = jo.getString("url");//url下载地址
                        String version = jo.getString("ver"); // 服务器版本名
                        String filePath = SettingsStore.getInstance().getString("firmware_file_path");
                        File file = null;
                        if (!StringUtils.isEmpty(filePath)) {
                            file = new File(filePath);
                        }

                        // The server version is saved and shown before the download decision.
                        SettingsStore.getInstance().putString("updateable_firmware_version", version);
                        updateVersionView.setText(version);

                        // Compares the previous updateableVersion, not yet overwritten, with the
                        // new one: the dialog is raised when none was known, when
                        // compareVersion(old, new) is 1, or when the stored file is missing.
                        if (StringUtils.isEmpty(updateableVersion) || AppVersionInf.compareVersion(updateableVersion, version) == 1 || file == null || !file.exists()) { // 判断是否已下载

                            // The dialog receives the URL, LibInfoTool's firmware folder as save
                            // directory and the memo text; type 1 and right-now are passed as
                            // fixed values.
                            UpdateDialogData data = new UpdateDialogData();
                            data.setType(1);
                            data.setDownLoadUrl(url);
                            data.setSvDir(LibInfoTool.FIRMWARE_UPDATE_PATH);
                            data.setUpdateInf(memo);
                            data.setRightNow(true);
                            ServerApi.getInstance().showUpdateDialog(data);
                            updateableVersion = version;
                        } else {
                            // autoUpdate is the activity field: a user-started check that finds
                            // the file already present reports no update and disarms it.
                            if (autoUpdate) {
                                ServerApi.getInstance().showNoUpdateMessage(context);
                                autoUpdate = false;
                            }

                            updateableVersion = version;
                            dismissTipDelayed();
                        }
                    } else {
                        dismissTipDialog();
                        showResultDialog(getApplicationContext().getResources().getString(R.string.app_version_no_update), false, true);

                        dismissTipDelayed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissTipDialog();
                    showResultDialog(getResources().getString(R.string.update_check_error), false, true);

                    dismissTipDelayed();
                }
            }
        });
    }

    private void dismissTipDelayed() {
        // Posts code 257 with obj 1 under MsgIdDeviceDismissTipDialog after 1000 ms, so a result
        // dialog stays about a second before case 257 closes it and re-reads the device version.
        Message m = new Message();
        m.what = 257;
        m.obj = 1;
        MsgBusManager.getInstance().dispatchToFiltersDelayed(m, "MsgIdDeviceDismissTipDialog", 1000L);
    }

    @Override
    protected boolean handleMessage2(Message msg) {

        // Handles the three codes registered in onDataUpdated and returns false for every message.
        switch (msg.what) {
            case 256: // 更新进度
                // Progress must be an Integer, and none is shown once the activity is finishing.
                if (msg.obj == null  || !(msg.obj instanceof Integer)) {
                    break;
                }
                if (isFinishing()){
                    break;
                }

                int progress = (int) msg.obj;
                // Shows the percentage, e.g. 42 as "42%", and narrows the dialog to three quarters
                // of the screen width, 1080 px giving 810.
                showProgressTip(progress + "%");
                tipDialog.applyWindowLayout(DeviceUtils.getScreenWidth(FirmwareUpdateActivity.this) - DeviceUtils.getScreenWidth(FirmwareUpdateActivity.this) / 4);
                break;
            case 257: // dismiss进度窗体
                dismissTipDialog();
                // Only obj 1, sent by dismissTipDelayed, checkUpdate and the download handler,
                // refreshes versions after closing.
                if (msg.obj != null && (msg.obj instanceof Integer)) {
                    int type = (int) msg.obj;
                    if (type == 1) { // 升級之後执行
                        if (HmPgMenuJniInterface.isVCIConnected()) {
                            // With the VCI connected the live version is re-read, trimmed from the
                            // first 'V' or replaced by the "unknown" text when it has none, then
                            // saved.
                            curVersion = VdtPublicJniInterface.getVCIFirmwareVersion();
                            if (curVersion.contains("V")) {
                                curVersion = curVersion.substring(curVersion.indexOf("V"));
                            } else {
                                curVersion = getResources().getString(R.string.baselibrary_un_know);
                            }
                            SettingsStore.getInstance().putString("cur_firmware_version", curVersion);
                            curVersion = curVersion;
                            refreshVersionUi();
                        } else {
                            // Without a VCI the stored curVersion is kept and only the UI is
                            // recomputed.
                            refreshVersionUi();
                        }
                    }
                }
                break;
            case 31: // 固件下载成功 MsgVciFirmwareDownloadSucceed
                if (msg.obj == null) { // a failed download is posted under the same name, without a path
                    autoUpdate = false;
                    dismissTipDialog();
                    showResultDialog(getResources().getString(R.string.update_check_error), true, true);
                    break;
                }
                if (msg.obj != null && msg.obj instanceof String) {
                    String filePath = (String) msg.obj;
                    // The old file is deleted only if it exists at a different path, so a download
                    // saved to the same path is kept.
                    String oldPath = SettingsStore.getInstance().getString("firmware_file_path");
                    File oldFile = new File(oldPath);
                    if (oldFile.exists()) {
                        if (!oldPath.equals(filePath)) {
                            oldFile.delete();
                        }
                    }
                    SettingsStore.getInstance().putString("firmware_file_path", filePath);
                }

                // Reloaded because checkFirmwareVersion saved the server version just before
                // raising the download dialog.
                updateableVersion = SettingsStore.getInstance().getString("updateable_firmware_version");
                if (autoUpdate) { // 下载完成开始升级
                    dismissTipDialog();
                    autoUpdate = false;
                    // The flash starts only when compareVersion(curVersion, updateableVersion)
                    // returns exactly 1; otherwise the user gets the no-update message.
                    if (AppVersionInf.compareVersion(curVersion, updateableVersion) == 1) {
                        startUpdate();
                    } else {
                        ServerApi.getInstance().showNoUpdateMessage(FirmwareUpdateActivity.this);
                    }
                } else {
                    dismissTipDialog();
                    showResultDialog(getResources().getString(R.string.update_check_succeed), false, true);

                    // The received message object is reused, rewritten to code 257 with obj 1 and
                    // sent again after a second to close the success tip.
                    msg.what = 257;
                    msg.obj = 1;
                    MsgBusManager.getInstance().dispatchToFiltersDelayed(msg, "MsgIdDeviceDismissTipDialog", 1000L);
                }
                break;
            default:
                break;
        }

        return false;
    }

    private void showProgressTip(String msg) {
        // A dialog that is no longer showing is dropped so a fresh one is built; one still showing
        // only gets its text replaced.
        if (tipDialog != null && !tipDialog.isShowing()){
            tipDialog = null;
        }

        if (tipDialog == null){
            tipDialog = new MessageBoxDialog(this);
            tipDialog.setMode(1285);
            tipDialog.setWaitText(msg);
            tipDialog.setItems(null, null);
            tipDialog.setBottomVisibility(View.GONE);
            // Escape, back and outside touches cannot close a new progress tip, so only code paths
            // dismiss it.
            tipDialog.setEscEnabled(false);
            tipDialog.setBackDismissible(false);
            tipDialog.show();
            tipDialog.applyWindowLayout(DeviceUtils.getScreenWidth(FirmwareUpdateActivity.this));
            tipDialog.restartProgressAnimation();
            tipDialog.setCanceledOnTouchOutside(false);
        }else {
            tipDialog.setWaitText(msg);
        }
    }

    private void showResultDialog(String message, boolean showEnsure, boolean showTitle) {
        // If a dialog is still showing only its message changes, so callers dismiss first to get
        // the title and buttons chosen here.
        if (tipDialog != null && !tipDialog.isShowing()){
            tipDialog = null;
        }

        if (tipDialog == null) {
            tipDialog = new MessageBoxDialog(this);
            if (showTitle) {
                tipDialog.setTitle(activity.getResources().getString(R.string.baselibrary_dialog_title_tip));
            }
            tipDialog.setMessage(message);
            tipDialog.setItems(null, null);
            // With showEnsure an OK button closes the dialog; without it there are no buttons, and
            // it closes by outside touch or a delayed 257.
            if (showEnsure) {
                tipDialog.setEnsureText(activity.getResources().getString(R.string.ok_button));
                tipDialog.setEnsureVisibility(View.VISIBLE);
                tipDialog.setBottomVisibility(View.VISIBLE);
                tipDialog.setEnsureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                    }
                });
            } else {
                tipDialog.setCancelVisibility(View.GONE);
                tipDialog.setEnsureVisibility(View.GONE);
                tipDialog.setBottomVisibility(View.GONE);
            }
            tipDialog.showInActivity(activity);
            tipDialog.applyWindowLayout(DeviceUtils.getScreenWidth(this));
            tipDialog.setCanceledOnTouchOutside(true);
        } else {
            tipDialog.setMessage(message);
        }
    }

    private void dismissTipDialog() {
        // The field is cleared only after dismissing a visible dialog; one closed by its own OK
        // button is dropped later by the next show call.
        if (tipDialog != null && tipDialog.isShowing()){
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    @Override
    protected String getPageTag() {
        return "com.ixteto.mobvdt.diagnose.FirmwareUpdateActivity";
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> supportedMsg) {
        // Each name must map to the code used in handleMessage2's cases; 257 is also the code that
        // checkUpdate and dismissTipDelayed post under MsgIdDeviceDismissTipDialog.
        supportedMsg.put("MsgVciFirmwareDownloadSucceed", 31);
        supportedMsg.put("MsgIdDeviceUpdateProgress", 256);
        supportedMsg.put("MsgIdDeviceDismissTipDialog", 257);
    }

}
