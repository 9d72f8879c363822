package com.ixteto.mobvdt.vcimanage;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.widget.msgbox.MessageBoxDialog;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.vcimanage.adapter.DeviceListAdapter;

import java.util.Map;

/**
 * The VCI manager: lists the Bluetooth adapters named "AP-CAP...", pairs the one tapped, forgets
 * the paired one when it is tapped, and shows whether the VCI is connected. The work is
 * VciManagerPresenter's; this screen only shows what it is told.
 * <p>
 * Extra "enter_from_key": 2 (the launch screen, the default) closes the screen once the VCI
 * connects and goes on to the diagnosis session; 1 (the home page) and 3 just close it on back.
 */
public class VciManagerActivity extends AbBaseActivity implements VciContract.VciView {

    private static final int MSG_VCI_CONNECTED_AUTO_FINISH = 258;
    private static final int MSG_VCI_MANAGER_ACTIVITY_FINISH = 259;

    private VciContract.VciPresenter presenter;
    private ImageView stateIcon;
    private TextView stateText;
    private TextView tipText;
    private View progressLayout;
    private ProgressBar refreshProgressBar;
    private TextView refreshingText;
    private Button refreshButton;
    private ListView deviceListView;
    private TextView emptyText;
    private MessageBoxDialog messageDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vci_manager;
    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected void initViews() {
        setTitleText(getString(R.string.vci_manager_title));
        setLeftIcon(R.mipmap.tool_return);
        setRightContainerVisibility(View.INVISIBLE);
        setRightContainer2Visibility(View.INVISIBLE);

        stateIcon = (ImageView) findViewById(R.id.iv_vci_state);
        stateText = (TextView) findViewById(R.id.tv_vci_state);
        tipText = (TextView) findViewById(R.id.tv_vci_tip);
        progressLayout = findViewById(R.id.rlyt_progress);
        refreshProgressBar = (ProgressBar) findViewById(R.id.pb_refresh);
        refreshingText = (TextView) findViewById(R.id.tv_refreshing);
        refreshButton = (Button) findViewById(R.id.bt_refresh);
        deviceListView = (ListView) findViewById(R.id.lv_device);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRefreshClick();
            }
        });

        if (HmPgMenuJniInterface.isVCIConnected()) {
            showConnected();
        } else {
            showDisconnected();
        }

        // BaseActivity.activity is still null here, so the presenter is given this screen itself.
        // Its constructor calls setPresenter.
        new VciManagerPresenter(this, this);
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resumeDiscovery();
    }

    @Override
    public void onPause() {
        presenter.pauseDiscovery();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onLeftClick() {
        presenter.exit();
    }

    @Override
    public void onBackPressed() {
        presenter.exit();
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    /**
     * Kept off the bus's screen stack (its messages come by name): the home page opens above it
     * and closes it (259), and leaving the stack would take every screen above it along.
     */
    @Override
    public boolean isMsgBusEnabled() {
        return false;
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> integerMap) {
        integerMap.put("MSG_VCI_CONNECTED_AUTO_FINISH", MSG_VCI_CONNECTED_AUTO_FINISH);
        integerMap.put("MSG_VCI_MANAGER_ACTIVITY_FINISH_NAME", MSG_VCI_MANAGER_ACTIVITY_FINISH);
    }

    /**
     * 258: the VCI connected (entered from the launch screen): leave as back does, which starts
     * the diagnosis session. 259: the home page is up: close this screen.
     */
    @Override
    protected boolean handleMessage2(Message message) {
        switch (message.what) {
            case MSG_VCI_CONNECTED_AUTO_FINISH:
                if (!isFinishing()) {
                    presenter.exit();
                }
                return true;
            case MSG_VCI_MANAGER_ACTIVITY_FINISH:
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void setPresenter(VciContract.VciPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showTip(String tip) {
        tipText.setText(tip);
    }

    @Override
    public void showConnected() {
        stateIcon.setImageResource(R.drawable.ui_vci_state_connected);
        stateText.setText(R.string.vci_state_connected);
        stateText.setTextColor(getResources().getColor(R.color.ui_vci_connected_color));
    }

    @Override
    public void showDisconnected() {
        stateIcon.setImageResource(R.drawable.ui_vci_state_disconnected);
        stateText.setText(R.string.vci_state_disconnected);
        stateText.setTextColor(getResources().getColor(R.color.ui_vci_disconnected_color));
    }

    @Override
    public void setRefreshText(int resId) {
        refreshButton.setText(resId);
    }

    @Override
    public void setEmptyText(int resId) {
        emptyText.setText(resId);
    }

    @Override
    public void setRefreshVisibility(int visibility) {
        refreshingText.setVisibility(visibility);
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressLayout.setVisibility(visibility);
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        refreshProgressBar.setVisibility(visibility);
    }

    @Override
    public void setEmptyVisibility(int visibility) {
        emptyText.setVisibility(visibility);
    }

    @Override
    public void setAdapter(DeviceListAdapter adapter) {
        deviceListView.setAdapter(adapter);
    }

    /**
     * One dialog at a time: a new one replaces the one showing. Each button closes the dialog and
     * then runs its listener, if any. Back only closes it (no ESC to the diagnosis library).
     */
    @Override
    public void showDialog(String title, String message, int cancelVisibility, int ensureVisibility,
                           final View.OnClickListener cancelListener, final View.OnClickListener ensureListener) {
        if (isFinishing()) {
            return;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        final MessageBoxDialog dialog = new MessageBoxDialog(this);
        dialog.setEscEnabled(false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelVisibility(cancelVisibility);
        dialog.setEnsureVisibility(ensureVisibility);
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        dialog.setEnsureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ensureListener != null) {
                    ensureListener.onClick(v);
                }
            }
        });
        messageDialog = dialog;
        dialog.showInActivity(this);
    }
}
