/*
 * Drives the password-reset screen: the user enters an email, asks the server to mail a
 * verification code, then submits that code with a new password. One TextWatcher covers all three
 * fields. It copies their trimmed text into username, verifyCode and password and recomputes which
 * buttons are enabled. A successful code request starts a java.util.Timer whose background ticks
 * are posted to the main-thread handler, which updates the countdown label and, at the end,
 * re-enables the request button. The isCounting flag links that timer to updateButtonState.
 * Submitting validates the fields locally before handing a reset request to ServerApi, with this
 * activity as the loading callback.
 */
package com.ixteto.mobvdt.diagnose;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.ValidationUtils;
import com.ixteto.baselibrary.utils.cache.CacheUtils;
import com.ixteto.baselibrary.widget.msgbox.LoadingDialog;
import com.ixteto.httpnet.core.HttpClient;
import com.ixteto.httpnet.core.callback.ResponseCallback;
import com.ixteto.httpnet.core.request.HttpRequest;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.api.LoadingCallback;
import com.ixteto.mobvdt.api.ServerApi;
import com.ixteto.mobvdt.diagnose.dialog.ShowEmailDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AbBaseActivity implements
        TextWatcher, View.OnClickListener, LoadingCallback {

    /**
     * Set only while a countdown runs; stopTimer cancels and clears it, and sendRequest replaces
     * it on each successful code request.
     */
    Timer timer;
    EditText usernameInput, passwordInput;
    EditText codeInput;
    Button identifyButton;

    TextView timeCountView;
    ImageView usernameDeleteIcon, passwordDeleteIcon, passwordShowIcon;
    /**
     * Trimmed copies of the three inputs, refreshed on every edit by afterTextChanged; submitReset
     * and updateButtonState read these instead of the views.
     */
    String username = "", verifyCode = "", password = "";
    /**
     * Time of the last accepted submit click, used by submitReset to drop clicks less than 900 ms
     * apart.
     */
    long lastClickTime;
    LoadingDialog progressDialog;
    /**
     * True from a successful code request until the handler receives MSG_COUNTDOWN_END; while
     * true, updateButtonState keeps the request button disabled even for a valid email.
     */
    private boolean isCounting = false;

    private final int MSG_COUNTDOWN_END = 1;
    private final int MSG_COUNTDOWN_TICK = 100;
    /**
     * Seconds left in the countdown; written by sendRequest on the main thread and decremented by
     * the TimerTask on the timer's own thread.
     */
    int countdown;

    private final String EXTRA_USERNAME = "username";
    ShowEmailDialog tipDialog;

    @Override
    protected boolean handleMessage2(Message msg) {
        return false;
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> messageMap) {

    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }


    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer before clearing the queue, so no tick posted afterwards can reach the
        // views of a destroyed activity.
        stopTimer();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setTitleText(getResources().getString(R.string.find_password));
        setLeftIcon(R.mipmap.tool_return);
        usernameInput = (EditText) findViewById(R.id.user_email);
        codeInput = (EditText) findViewById(R.id.forget_password_code);
        identifyButton = (Button) findViewById(R.id.identify);
        // Both actions start disabled; afterTextChanged enables them once the inputs qualify.
        identifyButton.setEnabled(false);

        timeCountView = (TextView) findViewById(R.id.time_count);
        timeCountView.setBackgroundColor(getResources().getColor(R.color.text_password_color));
        timeCountView.setEnabled(false);

        usernameDeleteIcon = (ImageView) findViewById(R.id.reset_username_delete);
        passwordDeleteIcon = (ImageView) findViewById(R.id.reset_password_delete);
        passwordShowIcon = (ImageView) findViewById(R.id.reset_password_show);
        passwordInput = (EditText) findViewById(R.id.password_reset);

        usernameDeleteIcon.setOnClickListener(this);
        passwordDeleteIcon.setOnClickListener(this);
        passwordShowIcon.setOnClickListener(this);
        // The watcher is registered before usernameInput.setText below, so filling in the
        // prefilled name already runs afterTextChanged and sets the initial button states.
        usernameInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        progressDialog = new LoadingDialog(this, R.style.baselibrary_search_dialog_style);

        progressDialog.setContentView(R.layout.base_progressdailog);
        progressDialog.setCanceledOnTouchOutside(false);

        tipDialog = new ShowEmailDialog(this);
        tipDialog.setOnClickListener(this);

        // Prefers a name passed in the intent and falls back to the cached user name when that
        // extra is null or empty.
        username = getIntent().getStringExtra(EXTRA_USERNAME);
        if (StringUtils.isEmpty(username)) {
            username = CacheUtils.getUserName(this);
        }

        usernameInput.setText(username);
        if (!"".equals(username) && username != null) {
            // Puts the cursor after the prefilled name; skipped when there is no name, since
            // length() cannot be taken on null.
            usernameInput.setSelection(username.length());
        }

        timeCountView.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
    }

    /**
     * Sends the code request only for an address ValidationUtils accepts as an email; otherwise
     * only a toast is shown and no countdown starts.
     */
    private void requestVerifyCode() {
        if (ValidationUtils.isEmail(username)) {
            int requestTag = 15000;
            HttpRequest request = ServerApi.getInstance()
                    .buildEmailRequest(username, requestTag);
            sendRequest(this, request);

        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.username_error), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Shows the loading dialog, runs the request, and on success expects a JSON body with string
     * fields code and result. The result text is always toasted; only code "0" shows the email tip
     * and starts the countdown. A body that is not JSON or lacks either field is only printed,
     * with the dialog already hidden.
     */
    public void sendRequest(final Context context, HttpRequest httpRequest) {

        showLoading();
        HttpClient.getInstance(context).execute(httpRequest, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {

                hideLoading();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String getCode = jsonObject.getString("code");
                    String strMsg = jsonObject.getString("result");
                    Toast.makeText(context, strMsg, Toast.LENGTH_SHORT)
                            .show();

                    if ("0".equals(getCode)) {
                        tipDialog.setEmail(username);
                        tipDialog.show();

                        // Cancels any earlier timer so a second successful request never leaves
                        // two timers decrementing the same countdown.
                        stopTimer();
                        timer = new Timer();

                        timeCountView.setEnabled(false);
                        countdown = 200;
                        isCounting = true;
                        timeCountView.setBackgroundColor(getResources().getColor(R.color.text_password_color));
                        // Runs every 1000 ms from time zero. With countdown 200, the first tick
                        // shows 200s and leaves 199. The tick that shows 1s leaves 0, and the next
                        // run stops the timer and posts MSG_COUNTDOWN_END. The label therefore
                        // counts 200s down to 1s, and the end arrives about 200 seconds after the
                        // first tick.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (countdown <= 0) {
                                    stopTimer();
                                    // The TimerTask runs on the timer's thread, so view changes
                                    // are posted to the main-thread handler instead of being made
                                    // here.
                                    handler.obtainMessage(MSG_COUNTDOWN_END).sendToTarget();
                                } else {
                                    Message message = Message.obtain();
                                    message.what = MSG_COUNTDOWN_TICK;
                                    message.arg1 = countdown--;
                                    handler.sendMessage(message);
                                }
                            }
                        }, 0, 1000);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // Hides the dialog and shows a generic network error; no countdown starts, so the
                // request button stays usable.
                hideLoading();

                Toast.makeText(context,
                        context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
                        .show();
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared by all three fields, so every edit re-reads all of them rather than only the one that
     * changed.
     */
    @Override
    public void afterTextChanged(Editable s) {

        username = usernameInput.getText().toString().trim();
        verifyCode = codeInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        setDeleteVisibility(usernameDeleteIcon, username);
        setDeleteVisibility(passwordDeleteIcon, password);
        updateButtonState();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // Clearing a field fires afterTextChanged, which hides the matching delete icon and
        // updates the buttons.
        case R.id.reset_username_delete: {
            usernameInput.setText("");
        }

        break;
        case R.id.time_count: {
            requestVerifyCode();
        }
        break;

        case R.id.reset_password_delete: {
            passwordInput.setText("");
        }
        break;

        case R.id.reset_password_show: {
            togglePasswordVisible(passwordInput, passwordShowIcon, password);
        }
        break;

        case R.id.identify: {
            submitReset();
        }
        break;
        // tipDialog was given this activity as its click listener; this case dismisses it.
        case R.id.iknow: {
            tipDialog.dismiss();
        }
        break;
        default:
            break;

        }

    }

    private void submitReset() {

        // Debounce: with a last accepted click at 1000 ms, a click at 1500 ms gives 500 < 900 and
        // is dropped without updating lastClickTime, while one at 1900 ms passes.
        if (System.currentTimeMillis() - lastClickTime >= 900) {
            lastClickTime = System.currentTimeMillis();
        } else {
            return;
        }

        // The checks stop at the first failure, so only one toast shows per attempt.
        if (StringUtils.isEmpty(username)) {
            Toast.makeText(
                    this,
                    getResources().getString(R.string.user_name_not_empty),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!ValidationUtils.isEmail(username)) {
            Toast.makeText(this,
                    getResources().getString(R.string.username_error), Toast.LENGTH_SHORT)
                    .show();

            return;
        }

        if (StringUtils.isEmpty(verifyCode)) {
            Toast.makeText(
                    this,
                    getResources().getString(R.string.please_input_varify_code),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(password)) {
            Toast.makeText(this,
                    getResources().getString(R.string.please_input_password),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Length is counted on the trimmed text and accepted from 6 to 16 inclusive: 5 characters
        // fail, 16 pass, 17 fail.
        if (password.length() < 6 || password.length() > 16) {
            Toast.makeText(this,
                    getResources().getString(R.string.invalid_password),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        HttpRequest request = ServerApi.getInstance()
                .buildResetPasswordRequest(username, verifyCode,
                        password);
        // The activity is passed as the LoadingCallback, so showLoading and hideLoading drive the
        // same dialog as the code request.
        ServerApi.getInstance().resetPassword(this, request, this);
        ValidationUtils.hideKeyboard(this);

    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled tasks from the timer's queue; nulling the field makes a
            // later stopTimer call do nothing.
            timer.purge();
            timer = null;
        }
    }

    /**
     * 更新完成按钮的状态
     */
    public void updateButtonState() {
        // The request button is active only for a valid email while no countdown runs; during a
        // countdown it stays greyed even if the email is valid.
        if (ValidationUtils.isEmail(username) && !isCounting) {
            timeCountView.setBackgroundColor(getResources().getColor(R.color.datastream_status_bar_color));
            timeCountView.setEnabled(true);
        } else {
            timeCountView.setBackgroundColor(getResources().getColor(R.color.text_password_color));
            timeCountView.setEnabled(false);
            identifyButton.setEnabled(false);
            identifyButton.setBackgroundResource(R.drawable.signin_not_input);
        }
        // The submit button needs all three trimmed fields non-empty and a valid email; password
        // length is left to submitReset.
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(verifyCode)
                && !StringUtils.isEmpty(password)) {

            if (ValidationUtils.isEmail(username)) {
                identifyButton.setBackgroundResource(R.drawable.signin_input);
                identifyButton.setEnabled(true);
            } else {
                identifyButton.setEnabled(false);
                identifyButton.setBackgroundResource(R.drawable.signin_not_input);
            }
        } else {
            identifyButton.setEnabled(false);
            identifyButton.setBackgroundResource(R.drawable.signin_not_input);
        }
    }

    @Override
    public void hideLoading() {
        progressDialog.dismiss();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
        // Once shown, the dialog can be dismissed by touching outside it, replacing the false set
        // in initViews.
        progressDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Created in a field initializer without a Looper, so it binds to the thread constructing the
     * activity (the main thread), which then receives the timer's messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String mess = (String) bundle.get("message");
            switch (msg.what) {
            case MSG_COUNTDOWN_END: {
                // The flag is cleared even when the button is not re-enabled here, so a later edit
                // lets updateButtonState enable it.
                isCounting = false;
                // Re-enabled only if the current text is still an email; otherwise the label keeps
                // its last tick text and the button stays disabled until the input becomes valid.
                if (ValidationUtils.isEmail(username)) {
                    timeCountView.setText(getResources().getString(
                            R.string.reobtain));
                    timeCountView.setEnabled(true);

                    timeCountView.setBackgroundColor(getResources().getColor(R.color.datastream_status_bar_color));
                }
            }
            break;
            case MSG_COUNTDOWN_TICK: {
                // arg1 carries the value before the decrement, so the label shows the seconds
                // still remaining, e.g. "200s" on the first tick.
                timeCountView.setText(msg.arg1 + "s");
            }
            break;
            default:
                break;
            }
        }

    };

    /**
     * The icon's selected state marks the field as masked: when selected it switches to plain text
     * with eye_green and deselects, otherwise it masks with eye_bray and selects. Either way the
     * cursor moves to the length of text, which the caller passes as the field's trimmed content.
     */
    public void togglePasswordVisible(EditText editText, ImageView imageView,
                                      String text) {

        if (imageView.isSelected()) {
            imageView.setImageResource(R.mipmap.eye_green);
            editText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            editText.setSelection(text.length());
            imageView.setSelected(false);
        } else {
            imageView.setImageResource(R.mipmap.eye_bray);
            editText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            editText.setSelection(text.length());
            imageView.setSelected(true);
        }

    }

    /**
     * 用户名、密碼可点击x清除输入框
     */
    public void setDeleteVisibility(ImageView imageView, String string) {

        // Hides the icon only for an exact empty string; since afterTextChanged passes trimmed
        // text, a field holding only spaces also hides it.
        if ("".equals(string)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

    }

}
