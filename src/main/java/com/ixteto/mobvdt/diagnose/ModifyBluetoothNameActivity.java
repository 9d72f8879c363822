/*
 * Reads and rewrites the serial number of a connected VCI through PlaceholderTask. On opening, if
 * a VCI is connected, a read request (null serial, flag true) fetches the device name. The name is
 * split into a product-name label and the serial field. The button sends a write request (the
 * typed serial, flag false). Both requests share one wait dialog, which is shown before the task
 * starts and dismissed in onEvent or onNotify. During the write, onNotify is reported to the user
 * as failure.
 */
package com.ixteto.mobvdt.diagnose;

import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.widget.msgbox.MessageBoxDialog;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.report.PlaceholderTask;

import java.util.Map;

public class ModifyBluetoothNameActivity extends AbBaseActivity implements View.OnClickListener {
    EditText serialInput;
    Button activateButton;
    /**
     * A single dialog with its buttons and title hidden, used only as a wait indicator.
     * showLoading and dismissLoading reuse it.
     */
    private MessageBoxDialog loadingDialog;
    @Override
    protected boolean handleMessage2(Message message) {
        return false;
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> handlers) {

    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activate_obd;
    }

    @Override
    protected void onLeftClick() {
        onBackPressed();
    }

    private TextView productNameText;
    @Override
    protected void initViews() {
        setTitleText(getResources().getString(R.string.modify_bluetooth_name));
        setLeftIcon(R.mipmap.tool_return);
        serialInput = (EditText) findViewById(R.id.serial_number);
        activateButton = (Button) findViewById(R.id.bt_activate_now);
        productNameText = (TextView) findViewById(R.id.product_name);
        activateButton.setOnClickListener(this);
        serialInput.setEnabled(true);
        serialInput.setHint("请输入序列号");
        serialInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Rejects any edit that would make the field longer than 7 characters: it returns "" so
        // nothing is inserted, and warns with a toast. For example, 6 digits in the field plus 2
        // typed gives 8 and is refused, while 6 plus 1 is accepted.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(source.toString().length() + dest.toString().length() > 7 ) {
                    Toast.makeText(ModifyBluetoothNameActivity.this,"不能超过7位数",Toast.LENGTH_SHORT).show();
                    return "";
                }
                return source;
            }
        };
        serialInput.setFilters(new InputFilter[]{inputFilter});
        activateButton.setText("立即烧录");
        loadingDialog = new MessageBoxDialog(this);
        loadingDialog = new MessageBoxDialog(this);
        loadingDialog.setCancelVisibility(View.GONE);
        loadingDialog.setEnsureVisibility(View.GONE);
        loadingDialog.setBottomVisibility(View.GONE);
        loadingDialog.setTitle(null);
        // The name is read only at start-up and only when a VCI is already connected. Otherwise
        // the fields keep their layout defaults.
        if(HmPgMenuJniInterface.isVCIConnected()) {
            showLoading("获取蓝牙名称和序列号...");
            PlaceholderTask task = new PlaceholderTask();
            PlaceholderTask.PlaceholderParams params = new PlaceholderTask.PlaceholderParams(null, true);
            TaskDispatcher.getInstance().execute(task, params, new Presenter.Callback<PlaceholderTask.PlaceholderResult>() {
                @Override
                public void onNotify(Presenter.Notification2 notification) {
                    // Any notification from the read task simply ends the wait. The fields are
                    // left as they were.
                    dismissLoading();
                }

                @Override
                public void onEvent(PlaceholderTask.PlaceholderResult result) {
                    dismissLoading();
                    String temp = result.getName();
                    if(temp != null) {
                        // Expects "product-serial"; for example "AP-CAP-1234567" gives "AP-CAP" and
                        // "1234567" (split at the last "-"). A name without "-" leaves both fields
                        // unchanged.
                        String[] names = temp.split("-(?=[^-]*$)");
                        // Both fields are filled only when the split gives at least two parts.
                        if(names != null && names.length >= 2) {
                            productNameText.setText(names[0]);
                            serialInput.setText(names[1]);
                        }
                    }
                }

                @Override
                public void onResponse(PlaceholderTask.PlaceholderResult result) {
                }

                @Override
                public void onStart() {
                }
            });
        }
    }

    private void showLoading(String text) {
        // A dialog that is already showing is dismissed first, so a second request restarts it
        // with new text instead of stacking. The width is set to the screen width after the dialog
        // is shown.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.showInActivity(this);
        loadingDialog.setMode(1285);
        loadingDialog.setWaitText(text);
        loadingDialog.restartProgressAnimation();
        loadingDialog.applyWindowLayout(DeviceUtils.getScreenWidth(this));
    }

    /**
     * Safe to call when nothing is showing. Both callbacks of each task call it before reporting.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_activate_now:
                // A write needs a connected VCI. Without one, a toast is shown and nothing is
                // sent.
                if(!HmPgMenuJniInterface.isVCIConnected()) {
                    Toast.makeText(this,"请链接VCI",Toast.LENGTH_SHORT).show();
                    break;
                }
                // An empty serial does nothing and shows no message. Any non-empty text is sent,
                // up to the 7 digits the filter allows.
                if(!"".equals(serialInput.getText().toString())){
                    showLoading("正在烧录序列号...");
                    PlaceholderTask task = new PlaceholderTask();
                    PlaceholderTask.PlaceholderParams params = new PlaceholderTask.PlaceholderParams(serialInput.getText().toString(),false);
                    TaskDispatcher.getInstance().execute(task, params, new Presenter.Callback<PlaceholderTask.PlaceholderResult>() {
                        @Override
                        public void onNotify(Presenter.Notification2 notification) {
                            dismissLoading();
                            Toast.makeText(ModifyBluetoothNameActivity.this,"烧录失败！",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onEvent(PlaceholderTask.PlaceholderResult result) {
                            dismissLoading();
                            Toast.makeText(ModifyBluetoothNameActivity.this,"烧录成功！",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(PlaceholderTask.PlaceholderResult result) {
                        }

                        @Override
                        public void onStart() {
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
