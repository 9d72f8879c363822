/*
 * Shows the about screen: a fixed version label, the OBD version taken from VehicleInitLoader's
 * "Eobd" entry, and rows that open the user manual PDF, the user agreement page, or a hidden
 * network choice. Every row click goes to onClick. Tapping the version row eight times reveals the
 * network settings panel. After that, the intranet or outer choice is stored under "is_net_debug"
 * in SettingsStore, and updateNetSelection mirrors isIntranetSelected onto the two check icons.
 */
package com.ixteto.mobvdt.diagnose;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.diagnose.usecase.VehicleInitLoader;
import com.ixteto.baselibrary.utils.FileUtils;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.WebViewActivity;

import java.io.File;
import java.util.Map;

public class AboutAppInfoActivity extends AbBaseActivity implements View.OnClickListener {
    /**
     * Check marks for the two network rows; after updateNetSelection exactly one of them is
     * visible.
     */
    private View intranetCheckedIcon;
    private View outNetCheckedIcon;
    /**
     * Panel holding the two network rows; it is shown only once debugUnlockCounter reaches zero.
     */
    private View netSettingsLayout;
    /**
     * Taps left on the version row before the panel appears: starting at 8, the eighth tap brings
     * it to 0.
     */
    private int debugUnlockCounter = 8;
    /**
     * Mirrors the stored "is_net_debug" flag; true means the intranet row is checked.
     */
    private boolean isIntranetSelected = false;

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_app_info;
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> dataList) {

    }

    @Override
    protected void onLeftClick() {
        onBackPressed();
    }

    @Override
    protected void initViews() {
        setTitleText(getResources().getString(R.string.str_about));
        setLeftIcon(R.mipmap.tool_return);

        TextView tvCurVersion = (TextView) findViewById(R.id.current_version);
        // The version text is a fixed literal, not read from the package info.
        tvCurVersion.setText("V" + "1.08");

        findViewById(R.id.rlyt_cur_version).setOnClickListener(this);
        findViewById(R.id.rlyt_user_manual).setOnClickListener(this);
        findViewById(R.id.rlyt_ixteto_agreements).setOnClickListener(this);

        View rlytNetIntranet = findViewById(R.id.rlyt_net_intranet);
        rlytNetIntranet.setOnClickListener(this);

        View rlytNetOut = findViewById(R.id.rlyt_net_out);
        rlytNetOut.setOnClickListener(this);

        // OBD 版本号
        TextView tvOBDVersion = (TextView) findViewById(R.id.tv_obd_version);
        // Placeholder that the Eobd version read at the end of initViews replaces.
        tvOBDVersion.setText("--");

        netSettingsLayout = findViewById(R.id.llyt_net_set);

        intranetCheckedIcon = findViewById(R.id.iv_net_intranet_checked);
        outNetCheckedIcon = findViewById(R.id.iv_net_out_checked);

        // API 21 and above get the vector check drawable, and older devices get the mipmap bitmap.
        if(android.os.Build.VERSION.SDK_INT >= 21) {
            intranetCheckedIcon.setBackgroundResource(R.drawable.ic_check_black_24dp);
            outNetCheckedIcon.setBackgroundResource(R.drawable.ic_check_black_24dp);
        } else {
        intranetCheckedIcon.setBackgroundResource(R.mipmap.unit_check);
        outNetCheckedIcon.setBackgroundResource(R.mipmap.unit_check);
        }

        initNetSettings();

        tvOBDVersion.setText(VehicleInitLoader.getVehicleInitInfo("Eobd").getVersion());
    }

    private void initNetSettings() {
    }

    @Override
    protected boolean handleMessage2(Message msg) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlyt_cur_version:

                // Each tap counts down. Taps after zero keep the counter clamped at 0 and re-read
                // the stored flag, refreshing the icons each time.
                debugUnlockCounter --;
                if(debugUnlockCounter <= 0) {
                    debugUnlockCounter = 0;
                    netSettingsLayout.setVisibility(View.VISIBLE);
                    // The panel's initial selection comes from the persisted flag, so a choice
                    // made earlier still shows after leaving and reopening the screen.
                    boolean isNetDebug = SettingsStore.getInstance().getBoolean("is_net_debug");
                    if(isNetDebug) {
                        isIntranetSelected = true;
                    } else {
                        isIntranetSelected = false;
                    }
                    updateNetSelection();
                }

                break;

            //用户手册
            case R.id.rlyt_user_manual:
                File file1 = new File(LibInfoTool.PRODUCT_DETAIL_PATH);
                // The manual is extracted only when PRODUCT_DETAIL_PATH is absent, so later taps
                // reuse the PDF already unpacked.
                if (!file1.exists()) {

                    // Copies the zip from assets into VEHICLE_PATH and unpacks it there. The viewer
                    // below relies on the archive yielding product.pdf.
                    FileUtils.copyAsset(this,"product.zip",LibInfoTool.VEHICLE_PATH);
                    FileUtils.unzip(LibInfoTool.PRODUCT_DETAIL_ZIP_FILE_PATH);

                    // Deletes the copied archive once it is unpacked; only the PDF stays in
                    // VEHICLE_PATH.
                    file1 = new File(LibInfoTool.PRODUCT_DETAIL_ZIP_FILE_PATH);
                    if (file1.exists()) {
                        file1.delete();
                    }

                }
                // The PDF path must match the file checked above, PRODUCT_DETAIL_PATH.
                Intent pdf = new Intent(this, PdfViewActivity.class);
                pdf.putExtra("activity_title", getResources().getString(R.string.user_manual));
                pdf.putExtra("filepath", LibInfoTool.PRODUCT_DETAIL_PATH);
                pdf.putExtra("has_share", false);

                startActivity(pdf);
                break;

            //用户协议
            case R.id.rlyt_ixteto_agreements:

                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", getResources().getString(R.string.server_manual));

                // The agreement page is picked by locale: Chinese locales load the _zh asset and
                // all others load the _en one.
                if (LocaleSettings.isChinese()) {
                    intent.putExtra("data_path", "file:///android_asset/UserAgreement_zh.html");
                } else {
                    intent.putExtra("data_path", "file:///android_asset/UserAgreement_en.html");
                }

                intent.putExtra("has_share", false);
                startActivity(intent);
                break;

            case R.id.rlyt_net_intranet:
                // Both network rows write the flag before refreshing the icons, so the stored
                // value and the display stay in step.
                isIntranetSelected = true;
                SettingsStore.getInstance().putBoolean("is_net_debug", true);
                updateNetSelection();
                break;

            case R.id.rlyt_net_out:
                isIntranetSelected = false;
                SettingsStore.getInstance().putBoolean("is_net_debug", false);
                updateNetSelection();
                break;

            default:
                break;
        }
    }

    /**
     * When isIntranetSelected is true the intranet check is shown and the outer one hidden, and
     * the reverse otherwise; the hidden icon uses GONE, so it takes no layout space.
     */
    public void updateNetSelection() {
        if(isIntranetSelected) {
            intranetCheckedIcon.setVisibility(View.VISIBLE);
            outNetCheckedIcon.setVisibility(View.GONE);
        } else {
            intranetCheckedIcon.setVisibility(View.GONE);
            outNetCheckedIcon.setVisibility(View.VISIBLE);
        }
    }
}
