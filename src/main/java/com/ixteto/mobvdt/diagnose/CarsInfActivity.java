/*
 * Shows the vehicle information screen, whose behaviour lives in a lazily created
 * CarsInfPresenter. The activity binds the VIN buttons, info panel, tip texts, progress bar and
 * car list. It then implements the ExpandableListContract.View2 setters that the presenter calls
 * to show, hide, fill or enable them. Lifecycle events, back presses, activity results, page
 * messages and data updates are forwarded to the presenter. Scanning a VIN first requires the
 * camera permission through EasyPermissions. The car list replaces the default group toggle with
 * animated expand and collapse.
 */
package com.ixteto.mobvdt.diagnose;

import android.Manifest;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.presenter.CarsInfPresenter;
import com.ixteto.mobvdt.diagnose.presenter.ExpandableListContract;
import com.ixteto.mobvdt.imageupload.AnimatedExpandableListView;
import com.ixteto.mobvdt.view.TouchChangeTxtClrBtView;

import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CarsInfActivity extends AbBaseActivity implements ExpandableListContract.View2, EasyPermissions.PermissionCallbacks {
    // 输入VIN
    private TouchChangeTxtClrBtView inputVinButton;
    // 扫描VIN
    private TouchChangeTxtClrBtView scanVinButton;
    // 选择车型
    private TouchChangeTxtClrBtView selectCarButton;

    /**
     * 车辆信息主面板
     */
    private LinearLayout carsInfLayout;

    private TextView enhancedTipView;
    /**
     * 车型列表
     */
    private AnimatedExpandableListView carsListView;

    /**
     * 提示文本
     */
    private TextView tipsView;

    /**
     * 正在加载
     */
    private ProgressBar loadingBar;

    // 顶部VIN 按钮栏
    private View topVinButtonsLayout;

    /**
     * Set by setPresenter or created on the first getPresenter call; lifecycle callbacks read the
     * field directly and skip it while it is null.
     */
    private ExpandableListContract.Presenter presenter;

    @Override
    protected String getPageTag() {
        // The page tag is the presenter's class name, so reading it creates the presenter when
        // none exists yet.
        return getPresenter().getPresenterClassName();
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> dataList) {
        // The incoming data map is handed to the presenter to register its messages.
        getPresenter().registerMessages(dataList);
    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cars_inf;
    }

    @Override
    protected void initViews() {
        // A missing enter_from_key extra reads as 0, which shows the back arrow and hides both
        // right containers. Any other value shows Cancel on the left and Finish on the right, and
        // both of them just go back.
        if (getIntent().getIntExtra("enter_from_key", 0) == 0) {
            setLeftIcon(R.mipmap.tool_return);
            setRightContainerVisibility(View.INVISIBLE);
            setRightContainer2Visibility(View.INVISIBLE);
        } else {
            setLeftText(R.string.cancel_button);
            setRightText(R.string.finish);
            setRightContainer2Visibility(View.INVISIBLE);
        }

        // Views are bound before execute so the presenter's first View2 calls find them; the group
        // listener is set afterwards because it uses carsListView directly.
        bindViews();

        getPresenter().execute();

        setupGroupClickListener();
    }

    @Override
    protected boolean handleMessage2(Message msg) {
        return getPresenter().handleMessage(msg);
    }

    @Override
    protected void onLeftClick() {
        onBackPressed();
    }

    @Override
    protected void onRightClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when there is no presenter or the presenter's onBackPressed
        // returns false.
        if (presenter == null || !presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
        // After the presenter sees the result, a result for request 16061 starts the scan directly
        // if the camera permission is now held.
        if (requestCode == 16061 && EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            presenter.onScanVinClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before super.onDestroy runs.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(ExpandableListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Every group from 0 to groupCount-1 is expanded, so the list opens fully open; with
     * groupCount 3, groups 0, 1 and 2 expand.
     */
    @Override
    public void showCarsList(ExpandableListAdapter adapter, int groupCount) {
        if (carsListView != null) {
            carsListView.setAdapter(adapter);
            for (int i = 0; i < groupCount; i++) {
                carsListView.expandGroup(i);
            }
        }
    }

    @Override
    public void setCarsInfVisibility(int visibility) {
        // Like every View2 setter here, the call is ignored when its view is not bound yet,
        // instead of throwing.
        if (carsInfLayout != null) {
            carsInfLayout.setVisibility(visibility);
        }
    }

    @Override
    public void setTipsVisibility(int visibility) {
        if (tipsView != null) {
            tipsView.setVisibility(visibility);
        }
    }

    @Override
    public void setEnhancedTipVisibility(int visibility) {
        if (enhancedTipView != null) {
            enhancedTipView.setVisibility(visibility);
        }
    }

    @Override
    public void setEnhancedTip(String tipStr) {
        if (enhancedTipView != null) {
            enhancedTipView.setText(tipStr);
        }
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        if (loadingBar != null) {
            loadingBar.setVisibility(visibility);
        }
    }

    @Override
    public void setTopVinButtonsVisibility(int visibility) {
        if (topVinButtonsLayout != null) {
            topVinButtonsLayout.setVisibility(visibility);
        }
    }

    @Override
    public void setInputVinEnabled(boolean enable) {
        if (inputVinButton != null) {
            inputVinButton.setEnabled(enable);
        }
    }

    @Override
    public void setScanVinEnabled(boolean enable) {
        if (scanVinButton != null) {
            scanVinButton.setEnabled(enable);
        }
    }

    @Override
    public void setSelectCarEnabled(boolean enable) {
        if (selectCarButton != null) {
            selectCarButton.setEnabled(enable);
        }
    }

    @Override
    public void showTitle(String titleStr) {
        // Writes to titleView, a field inherited from the base activity; nothing happens when it
        // is null.
        if (titleView != null) {
            titleView.setText(titleStr);
        }
    }

    private void bindViews() {

        // 输入VIN
        inputVinButton = (TouchChangeTxtClrBtView) findViewById(R.id.bt_input_vin);
        // setAllCaps(false) keeps the label strings in their own letter case.
        inputVinButton.setAllCaps(false);
        inputVinButton.setText(R.string.input_vin);
        inputVinButton.setOnClickListener(buttonClickListener);
        // 扫描VIN
        scanVinButton = (TouchChangeTxtClrBtView) findViewById(R.id.bt_scan_vin);
        scanVinButton.setAllCaps(false);
        scanVinButton.setText(R.string.scan_vin);
        scanVinButton.setOnClickListener(buttonClickListener);
        // 选择车型
        selectCarButton = (TouchChangeTxtClrBtView) findViewById(R.id.bt_select_car);
        selectCarButton.setAllCaps(false);
        selectCarButton.setText(R.string.select_cars);
        selectCarButton.setOnClickListener(buttonClickListener);
        // 车信息主面板
        carsInfLayout = (LinearLayout) findViewById(R.id.llyt_cars_inf);
        enhancedTipView = (TextView) findViewById(R.id.tv_is_enhanced);
        // 车型列表
        carsListView = (AnimatedExpandableListView) findViewById(R.id.elv_all_cars_inf);
        // 提示文本
        tipsView = (TextView) findViewById(R.id.tv_cars_tips);
        // 加载中
        loadingBar = (ProgressBar) findViewById(R.id.prob_waiting);
        topVinButtonsLayout = findViewById(R.id.rlyt_top_vin_bts);
    }

    /**
     * Clicks are ignored while no presenter exists. Scan goes through startVinScan for the
     * permission check, and the other two buttons go straight to the presenter.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                switch (v.getId()) {
                    case R.id.bt_input_vin:
                        presenter.onInputVinClick();
                        break;
                    case R.id.bt_scan_vin:
                        startVinScan();
                        break;
                    case R.id.bt_select_car:
                        presenter.onSelectCarClick();
                        break;
                }
            }
        }
    };

    /**
     * EasyPermissions calls this method again once request 2400 is granted, so the second call
     * takes the has-permission branch and starts the scan.
     */
    @AfterPermissionGranted(2400)
    public void startVinScan() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            presenter.onScanVinClick();
        } else {
            // The rationale text passed here is empty.
            EasyPermissions.requestPermissions(this, "",
                    2400, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the app settings dialog; a plain denial does nothing, and
        // the user can tap scan again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Builds CarsInfPresenter with this activity as both context and view on first use; later
     * calls return the same instance.
     */
    private ExpandableListContract.Presenter getPresenter() {
        if (presenter == null) {
            presenter = new CarsInfPresenter(this, this);
        }
        return presenter;
    }

    private void setupGroupClickListener() {
        carsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so ExpandableListView's own instant toggle
                // doesn't run and only the animated expand or collapse happens.
                if (carsListView.isGroupExpanded(groupPosition)) {
                    carsListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    carsListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });
    }
}
