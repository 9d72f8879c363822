/*
 * Runs the settings screen: measurement units, adapter registration status, firmware update,
 * Bluetooth name, the about page, app update and sign-out. initViews binds the rows and reads the
 * cached login state, the unit flag and a stored app-version record. It then calls
 * refreshRegisterStatus, which asks the server for the adapter's registration when the VCI is
 * connected and the network is up. Each click goes through onClick to a helper. The app-update
 * path installs a downloaded APK whose signers match the installed package, or else queries the
 * server through requestAppVersion, which stores the returned version record and shows either the
 * update dialog or the no-update message.
 */
package com.ixteto.mobvdt.diagnose;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixteto.baselibrary.BaseActivity;
import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.AppVersionInf;
import com.ixteto.baselibrary.data.bean.UpdateDialogData;
import com.ixteto.baselibrary.data.datastream.DataStreamInfo;
import com.ixteto.baselibrary.data.datastream.DataStreamItemInfo;
import com.ixteto.baselibrary.data.source.IOperatorDatasInterface;
import com.ixteto.baselibrary.data.source.VdtRepositity;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.diagnose.jniinterface.DataStreamJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.cache.CacheUtils;
import com.ixteto.baselibrary.utils.netstate.NetworkUtils;
import com.ixteto.baselibrary.widget.msgbox.LoadingDialog;
import com.ixteto.baselibrary.widget.msgbox.MessageBoxDialog;
import com.ixteto.httpnet.core.HttpClient;
import com.ixteto.httpnet.core.callback.ResponseCallback;
import com.ixteto.httpnet.core.request.HttpRequest;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.api.ServerApi;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AbBaseActivity implements View.OnClickListener {
    private TextView registerTipView;
    /**
     * Confirmation shown before a firmware update while a data stream is on screen; it is kept in
     * a field so that its own button listeners can dismiss it.
     */
    private MessageBoxDialog exitDialog;
    private View exitView;
    private View softUpdateTipView;
    private ImageView enUnitCheckedView, meUnitCheckedView;
    private IOperatorDatasInterface operatorRepository;
    /**
     * Version record read from the repository in initViews, or null when none is stored; it drives
     * both the update dot and the install-from-file path.
     */
    private AppVersionInf appVersionInf = null;
    /**
     * Package info of the installed app; its versionName is compared against the stored version
     * record.
     */
    private PackageInfo packageInfo = null;
    private LoadingDialog loadingDialog;

    @Override
    protected boolean handleMessage2(Message msg) {
        // No message type is handled here: every what value falls to default and returns false.
        switch (msg.what) {
            default:
                return false;
        }
    }

    @Override
    protected String getPageTag() {
        return SettingsActivity.class.getName();
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> dataList) {
        // Adds the key "MsgVciFirmwareDownloadSucceed" with value 31 to the map the base class
        // supplies.
        dataList.put("MsgVciFirmwareDownloadSucceed", 31);
    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews() {
        // Hides both right-hand title containers and uses the return icon on the left.
        setRightContainerVisibility(View.INVISIBLE);
        setRightContainer2Visibility(View.INVISIBLE);
        setLeftIcon(R.mipmap.tool_return);
        setTitleText(getResources().getString(R.string.set_up));
        findViewById(R.id.rlyt_soft_update).setOnClickListener(this);
        findViewById(R.id.rlyt_obd_register).setOnClickListener(this);
        findViewById(R.id.rlyt_obd_update).setOnClickListener(this);
        findViewById(R.id.rlyt_modify_bluetooth_name).setOnClickListener(this);
        findViewById(R.id.rlyt_about).setOnClickListener(this);
        findViewById(R.id.rlyt_en_unit).setOnClickListener(this);
        findViewById(R.id.rlyt_me_unit).setOnClickListener(this);
        exitView = findViewById(R.id.iv_exit);
        softUpdateTipView = findViewById(R.id.iv_soft_update_tip);
        enUnitCheckedView = (ImageView) findViewById(R.id.iv_en_unit_checked);
        meUnitCheckedView = (ImageView) findViewById(R.id.iv_me_unit_checked);
        registerTipView = (TextView) findViewById(R.id.tv_obd_register_tip);
        exitView.setOnClickListener(this);
        // API 21 and later use the drawable check resource; older releases fall back to the mipmap
        // image.
        if (Build.VERSION.SDK_INT >= 21) {
            enUnitCheckedView.setBackgroundResource(R.drawable.ic_check_black_24dp);
            meUnitCheckedView.setBackgroundResource(R.drawable.ic_check_black_24dp);
        } else {
            enUnitCheckedView.setBackgroundResource(R.mipmap.unit_check);
            meUnitCheckedView.setBackgroundResource(R.mipmap.unit_check);
        }
        // Only one of the two check marks is visible, matching the stored unit flag: true shows
        // the English mark, false shows the metric mark.
        if (LibInfoTool.getInstance().isEnUnitType()) {
            enUnitCheckedView.setVisibility(View.VISIBLE);
            meUnitCheckedView.setVisibility(View.GONE);
        } else {
            enUnitCheckedView.setVisibility(View.GONE);
            meUnitCheckedView.setVisibility(View.VISIBLE);
        }

        // Needs registerTipView, which is bound above, because the server reply writes into it.
        refreshRegisterStatus();

        operatorRepository = new VdtRepositity(this);
        // requestAppVersion writes this record through upLoadAppVersionInf, so a version fetched
        // earlier is available here without a network call.
        appVersionInf = operatorRepository.loadAppVersionInf();
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The update dot shows only when a stored record exists and reports that the installed
        // versionName needs updating.
        if (appVersionInf != null && appVersionInf.isNeedUpdate(packageInfo.versionName)) {
            softUpdateTipView.setVisibility(View.VISIBLE);
        } else {
            softUpdateTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlyt_obd_register:
                // Login state 1 means signed in; the sign-out confirmation writes 0. The
                // activation screen is opened by its action string rather than by class.
                if (1 == CacheUtils.getLoginState(this)) {
                    startActivity(new Intent("com.ixteto.mobvdt.diagnose.ActivateOBDActivity"));
                } else {
                    BaseActivity.showToast(getApplicationContext(), getResources().getString(R.string.sign_in_first));
                }
                break;

            case R.id.rlyt_obd_update:
                openFirmwareUpdate();
                break;

            case R.id.rlyt_modify_bluetooth_name:
                // Nothing else opens the adapter name screen.
                startActivity(new Intent(this, ModifyBluetoothNameActivity.class));
                break;

            // Both unit rows update three things together: the check marks, the global unit flag,
            // and every user data-stream item, so values on other screens switch without
            // reloading.
            case R.id.rlyt_en_unit:
                enUnitCheckedView.setVisibility(View.VISIBLE);
                meUnitCheckedView.setVisibility(View.GONE);
                LibInfoTool.getInstance().setIsEnUnitType(true);
                setDataStreamUnit(true);
                break;

            case R.id.rlyt_me_unit:
                enUnitCheckedView.setVisibility(View.GONE);
                meUnitCheckedView.setVisibility(View.VISIBLE);
                LibInfoTool.getInstance().setIsEnUnitType(false);
                setDataStreamUnit(false);
                break;

            case R.id.rlyt_soft_update:
                downloadOrInstallUpdate();
                break;

            case R.id.rlyt_about:
                openAboutPage();
                break;

            case R.id.iv_exit:
                showExitDialog();
                break;
            default:
                break;
        }

    }


    /**
     * true selects English units and false selects metric units. Each item in the user's
     * data-stream list gets the flag; a null or empty list changes nothing.
     */
    private void setDataStreamUnit(boolean unit) {
        ArrayList<DataStreamItemInfo> dataStreamItemInfos = DataStreamInfo.getInstance().getUserItemsInfo();
        if (dataStreamItemInfos != null && dataStreamItemInfos.size() > 0) {
            for (DataStreamItemInfo dataStreamItemInfo : dataStreamItemInfos) {
                dataStreamItemInfo.setItemEnSystemType(unit);
            }
        }
    }

    /**
     * Asks the user to confirm signing out. Back dismisses the dialog, while the separate escape
     * handling is turned off.
     */
    private void showExitDialog() {
        final MessageBoxDialog dialog = new MessageBoxDialog(this);
        dialog.setTitle(getResources().getString(R.string.remind));
        dialog.setMessage(getResources().getString(R.string.ensure_exit), 20.0F);
        dialog.setCancelText(getResources().getString(R.string.cancel_button));
        dialog.setEnsureText(getResources().getString(R.string.done_button));
        dialog.setEscEnabled(false);
        dialog.setBackDismissible(true);
        dialog.setEnsureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.showToast(SettingsActivity.this, getResources().getString(R.string.have_exited));

                // Writing login state 0 makes refreshRegisterStatus hide the sign-out row and
                // makes the register row show its sign-in toast. The analytics profile is signed
                // off at the same time.
                CacheUtils.setLoginState(SettingsActivity.this, 0);
                MobclickAgent.onProfileSignOff();

                // The screen finishes once signed out, so the user does not stay on a page built
                // for a signed-in state.
                finish();
                dialog.dismiss();
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The dialog width is set to the screen width once the dialog has been shown.
        dialog.applyWindowLayout(DeviceUtils.getScreenWidth(this));
    }


    private void openAboutPage() {
        // The firmware version is read only for the debug log line; the About screen is opened by
        // its action string.
        String version = VdtPublicJniInterface.getVCIFirmwareVersion();
        startActivity(new Intent("com.ixteto.mobvdt.diagnose.AboutAppInfoActivity"));
        Logger.debug("BaseActivity", "---getVCIFirmwareVersion=" + version);
    }

    /**
     * There are three cases. With no data stream showing, the firmware screen opens at once. With
     * a data stream showing but the VCI disconnected, the data stream is left first and the screen
     * then opens. With a data stream showing and the VCI connected, the code falls through to a
     * dialog, and only its Continue button leaves the data stream and opens the screen.
     */
    private void openFirmwareUpdate() {
        if (!DataStreamJniInterface.isShowDataStream()) {
            startActivity(new Intent(this, FirmwareUpdateActivity.class));
            return;
        } else {
            if (!HmPgMenuJniInterface.isVCIConnected()) {
                exitDataStream();
                startActivity(new Intent(this, FirmwareUpdateActivity.class));
                return;
            }
        }
        String tip = activity.getString(R.string.datastream_exit_tip);
        exitDialog = new MessageBoxDialog(activity);
        exitDialog.setTitle(activity.getResources().getString(R.string.baselibrary_dialog_title_tip));
        exitDialog.setMessage((CharSequence) tip);
        // No list items are set, so the dialog shows only the message and its two buttons.
        exitDialog.setItems(null, null);
        exitDialog.setEnsureText(activity.getResources().getString(R.string.continue_txt));
        exitDialog.setEnsureVisibility(View.VISIBLE);
        exitDialog.setCancelVisibility(View.VISIBLE);
        exitDialog.setCancelText(activity.getResources().getString(R.string.cancel_button));

        exitDialog.setBottomVisibility(View.VISIBLE);
        exitDialog.setEnsureClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                // The data stream is left before the firmware screen starts, the same order used
                // in the disconnected case above.
                exitDataStream();
                Intent intent = new Intent(SettingsActivity.this, FirmwareUpdateActivity.class);
                startActivity(intent);
            }
        });
        exitDialog.setCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();

            }
        });
        exitDialog.showInActivity(activity);
        // Tapping outside the dialog also dismisses it, just as Cancel does.
        exitDialog.setCanceledOnTouchOutside(true);
    }

    private void exitDataStream() {
        // Leaves the data stream through the native escape call.
        DataStreamJniInterface.onEscClick();
    }


    private void downloadOrInstallUpdate() {
        if (appVersionInf != null && appVersionInf.isNeedUpdate(packageInfo.versionName)) {
            File file = new File(appVersionInf.getApkFilePath());
            if (file.exists() && hasSameSignature(file)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
                startActivity(intent);
                return;
            }
        }

        //check network first
        if (!NetworkUtils.isConnected(this)) {
            // When offline, the failure text goes as message what 29 to the top message-box
            // client's callback. A plain toast is shown only when no client is registered.
            Message message = new Message();
            message.what = 29;
            String content = getResources().getString(R.string.get_appinf_failed);
            message.obj = content;
            MessageBoxPresenter topClient = MsgBusManager.getInstance().getTopClient();
            if (topClient != null) {
                MsgBusManager.getInstance().dispatchMessage(message, topClient.getCallback());
            } else {
                Toast.makeText(this, content, Toast.LENGTH_LONG).show();
            }
        } else {
            // The loading dialog goes up before the request; both the failure path and the
            // response path of requestAppVersion hide it.
            showLoadingDialog();
            requestAppVersion(this, true);
        }
    }

    /**
     * Returns false when the archive cannot be parsed, carries no signatures, or names a different
     * package. Otherwise the installed and archived signers are compared as sets, so order does
     * not matter. Example: installed {A} against archive {A} is true, while archive {A, B} is
     * false because the sets differ.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Uses version "0.0" when the package info cannot be read. bDisplayTip controls only the "no
     * update" message; parse and network failures show the update-failed message either way.
     */
    public void requestAppVersion(final Context context, final boolean bDisplayTip) {
        String versionName = "0.0";
        PackageInfo info = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            info = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != info) {
            versionName = info.versionName;
        }
        HttpRequest httpRequest = ServerApi.getInstance().buildKeyedVersionQuery("zh", versionName);
        HttpClient.getInstance(context).execute(httpRequest, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onFailure(String error) {
                Logger.debug("BaseActivity", "---------error=" + error);
                hideLoadingDialog();
                ServerApi.getInstance().showUpdateFailed(context);
            }


            // er 0 means success. A missing memo, name, url or ver key throws JSONException and
            // shows the update-failed message.
            public void handleResponse(String jsonString) {
                hideLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int er = jsonObject.getInt("er");
                    if (er == 0) {
                        String memo = jsonObject.getString("memo");
                        String name = jsonObject.getString("name");
                        String url = jsonObject.getString("url");
                        String version = jsonObject.getString("ver");

                        AppVersionInf appVersionInf = new AppVersionInf(memo, name, url, version, "");
                        // DOWNLOAD_PATH is inherited and is also the save directory given to the
                        // update dialog below, so the record and the dialog agree on where the APK
                        // goes.
                        appVersionInf.setApkSavePath(DOWNLOAD_PATH);

                        VdtRepositity operatorRepository = new VdtRepositity(context);
                        // The record is persisted so that a later initViews and
                        // downloadOrInstallUpdate can read it without asking the server again.
                        operatorRepository.upLoadAppVersionInf(appVersionInf);

                        Logger.debug("BaseActivity", "-----appVersionInf=" + appVersionInf);
                        String currentVersionName;
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        currentVersionName = packageInfo.versionName;
                        // The comparison is against the installed versionName; type 0 is the only
                        // update-dialog type this screen sets.
                        if (appVersionInf.isNeedUpdate(currentVersionName)) {
                            UpdateDialogData updateDialogData = new UpdateDialogData();
                            updateDialogData.setType(0);
                            updateDialogData.setDownLoadUrl(appVersionInf.getAppDownloadUrl());
                            updateDialogData.setSvDir(DOWNLOAD_PATH);
                            updateDialogData.setUpdateInf(appVersionInf.getUpdateInf());
                            ServerApi.getInstance().showUpdateDialog(updateDialogData);

                        } else {
                            if (bDisplayTip) {
                                ServerApi.getInstance().showNoUpdateMessage(context);
                            }
                        }
                    } else {
                        // A non-zero er is logged and treated like "no update", not like a
                        // failure.
                        Logger.debug("BaseActivity", "-----doGetAppVerUpdateInfFromNet err=" + jsonString.toString());
                        if (bDisplayTip) {
                            ServerApi.getInstance().showNoUpdateMessage(context);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ServerApi.getInstance().showUpdateFailed(context);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * A new dialog is built on each call; back or a tap outside cancels it.
     */
    public void showLoadingDialog() {
        loadingDialog = new LoadingDialog(SettingsActivity.this, R.style.baselibrary_search_dialog_style);
        loadingDialog.setRemindVisibility(View.GONE);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }


    public void hideLoadingDialog() {
        // Safe to call when no dialog was ever created, and when the user has already cancelled
        // it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void refreshRegisterStatus() {
        // The server is asked only when the user is signed in, the VCI is connected and the
        // network is up; otherwise the tip keeps the text from the layout.
        if (1 == CacheUtils.getLoginState(this)) {
            // logged in: show the sign-out entry
            findViewById(R.id.llyt_exit).setVisibility(View.VISIBLE);

            if (HmPgMenuJniInterface.isVCIConnected() && NetworkUtils.isConnected(this)) {
                String serialStr = VdtPublicJniInterface.getBluetoothDeviceSerial();
                // The request carries the cached user id and token, the serial read from the
                // adapter, and the value 11000. A null request skips the call.
                HttpRequest request = ServerApi.getInstance().buildSerialLoginRequest(CacheUtils.getUserId(this), CacheUtils.getUserToken(this), serialStr, 11000);
                if (request != null) {
                    HttpClient.getInstance(this).execute(request, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        @Override
                        public void onFailure(String error) {
                        }

                        public void handleResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String code = obj.getString("code");
                                // The result value is not used, but a reply without that key
                                // throws before the tip text changes.
                                obj.getString("result");
                                // Code "0" shows not registered and "2" shows registered; any
                                // other code leaves the text unchanged.
                                if ("0".equals(code)) {
                                    registerTipView.setText(R.string.not_register);
                                }
                                if ("2".equals(code)) {
                                    registerTipView.setText(R.string.have_register);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

        } else {
            // not logged in
            findViewById(R.id.llyt_exit).setVisibility(View.GONE);
        }
    }


}
