/*
 * Runs one screen in two modes chosen by the integer "from" extra: with 9 it registers a new
 * account from an email, an emailed verification code and a repeated password; with any other
 * value (8 when absent) it changes the cached user's password, using the two password fields as
 * original and new password. Every text change re-reads the four inputs into string fields through
 * readInputs, then updateButtonState enables or disables the code link and the submit button. A
 * successful code request starts a one-second Timer whose ticks are posted to countdownHandler,
 * which updates the label and ends the lock about 200 seconds later. Submitting passes a debounce
 * and validateInputs, then makes one HTTP call whose JSON reply decides whether to open the
 * sign-in screen and finish.
 */
package com.ixteto.mobvdt.diagnose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.ValidationUtils;
import com.ixteto.baselibrary.utils.cache.CacheUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.netstate.NetworkUtils;
import com.ixteto.baselibrary.widget.TextWatcherAdapter;
import com.ixteto.baselibrary.widget.msgbox.LoadingDialog;
import com.ixteto.baselibrary.widget.view.AgreementClickableSpan;
import com.ixteto.httpnet.core.HttpClient;
import com.ixteto.httpnet.core.callback.ResponseCallback;
import com.ixteto.httpnet.core.request.HttpRequest;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.WebViewActivity;
import com.ixteto.mobvdt.api.LoadingCallback;
import com.ixteto.mobvdt.api.ServerApi;
import com.ixteto.mobvdt.diagnose.dialog.ShowEmailDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于注册账户或者修改密码的界面
 *
 */
public class UserRegisterActivity extends AbBaseActivity implements View.OnClickListener,LoadingCallback {

    /**
     * Mode switch read from the intent: 9 means registration and every other value means password
     * change; it is compared in updateButtonState, validateInputs, initModeViews and
     * onRegisterClick.
     */
    int source;
    private EditText usernameEdit;
    private Button registerButton;
    private EditText registerPasswordEdit;
    private EditText ensurePasswordEdit;
    private EditText registerCodeEdit;
    private TextView countdownView;
    private TextView agreementView;
    /**
     * Seconds left in the code-request lock; set on the main thread when a countdown starts and
     * decremented on the Timer thread by each tick.
     */
    private int countdownSeconds=0;
    private Timer countdownTimer;
    /**
     * The four strings below are trimmed copies of the input fields, refreshed by readInputs
     * before each state update, so validation and requests never see leading or trailing spaces.
     */
    private String username = "";
    private String verifyCode = "";
    private String password = "";
    private String confirmPassword = "";
    private ImageView usernameDeleteIcon, passwordDeleteIcon, ensurePasswordDeleteIcon;
    private ImageView passwordShowIcon, ensurePasswordShowIcon;
    private RelativeLayout getValidCodeLayout;
    private LoadingDialog progressDialog;
    private LoadingDialog requestProgressDialog;
    private ShowEmailDialog tipDialog;
    /**
     * True from a successful code request until the countdown's end message; while it is set,
     * updateButtonState keeps the code link disabled even for a valid email.
     */
    private boolean countdownRunning = false;
    /**
     * Created with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the activity; the Timer thread posts here so that views are only touched from
     * that thread.
     */
    Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            Bundle b = msg.getData();
            String message = (String) b.get("message");
            switch (msg.what) {

                // Tick: arg1 holds the seconds value taken before the decrement, so the label
                // shows 200s, 199s and so on down to 1s.
                case 100: {

                    countdownView.setText(msg.arg1+"s");
                }
                break;
                // End of countdown: the label offers a new request, and clearing the flag lets
                // updateButtonState re-enable the link if the email is still valid.
                case 1: {

                    countdownView.setText(getResources().getString(R.string.reobtain));
                    countdownRunning = false;
                    updateButtonState();
                }
                break;


            }
        };
    };

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_center_register;
    }

    @Override
    protected void initViews() {
        // A missing extra falls back to 8, which selects password-change mode.
        source = getIntent().getIntExtra("from", 8);
        countdownView = (TextView) findViewById(R.id.timecoutdown);
        usernameEdit = (EditText) findViewById(R.id.register_email);
        registerCodeEdit = (EditText) findViewById(R.id.register_code);
        registerPasswordEdit = (EditText) findViewById(R.id.register_password);
        ensurePasswordEdit = (EditText) findViewById(R.id.ensure_password);
        agreementView = (TextView) findViewById(R.id.agreement);

        // Dialog for the register and change-password calls, driven through showLoading and
        // hideLoading; the code request uses the separate requestProgressDialog.
        progressDialog = new LoadingDialog(this, R.style.baselibrary_search_dialog_style);
        progressDialog.setContentView(R.layout.base_progressdailog);
        getValidCodeLayout = (RelativeLayout) findViewById(R.id.get_valid_code);
        registerButton = (Button) findViewById(R.id.register);
        tipDialog = new ShowEmailDialog(this);
        tipDialog.setOnClickListener(this);
        setLeftContainerVisibility(View.VISIBLE);
        setLeftIcon(R.mipmap.tool_return);
        this.setLeftContainerVisibility(View.VISIBLE);
        initEyeAndDeleteIcons();
        // Runs before the watchers below are attached, so the cached username it writes in change
        // mode does not trigger them.
        initModeViews();
        setupAgreementText();
        countdownView.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // Shows the clear icon whenever the trimmed username is non-empty.
        usernameEdit.addTextChangedListener(new TextWatcherAdapter() {
            public void afterTextChanged(Editable editable) {

                readInputs();
                if (!"".equals(username)) {
                    usernameDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    usernameDeleteIcon.setVisibility(View.GONE);
                }
                updateButtonState();
            }
        });

        // The verification code is capped at 6 characters and both passwords at 16; each callback
        // re-reads all inputs before recomputing the button state.
        registerCodeEdit.addTextChangedListener(limitLengthWatcher(registerCodeEdit, 6, new Runnable() {

                       @Override
                       public void run() {
                           readInputs();
                           updateButtonState();
                       }
                   }
        ));
        registerPasswordEdit.addTextChangedListener(limitLengthWatcher(registerPasswordEdit, 16,new Runnable() {

            @Override
            public void run() {
                readInputs();
                updateDeleteIcon(password, passwordDeleteIcon, passwordShowIcon);
                updateButtonState();
            }
        }));
        ensurePasswordEdit.addTextChangedListener(limitLengthWatcher(ensurePasswordEdit, 16, new Runnable() {

            @Override
            public void run() {
                readInputs();
                updateDeleteIcon(confirmPassword, ensurePasswordDeleteIcon, ensurePasswordShowIcon);
                updateButtonState();
            }
        }));
        // Sets the initial disabled look; at this point the string fields still hold their empty
        // initial values.
        updateButtonState();
    }
    /**
     * Copies all four fields together, so every watcher sees a consistent snapshot of the whole
     * form.
     */
    public  void  readInputs(){
        username = usernameEdit.getText().toString().trim();
        verifyCode = registerCodeEdit.getText().toString().trim();
        password = registerPasswordEdit.getText().toString().trim();
        confirmPassword = ensurePasswordEdit.getText().toString().trim();
    }
    /**
     * Two steps: the first sets the code link, enabled only for a well-formed email with no
     * countdown running, and may disable the submit button; the second always runs afterwards and
     * alone decides the submit button's final state. In register mode that needs every field
     * filled, equal passwords and a valid email; in change mode the code and equality checks are
     * skipped. Example: registering with a valid email, code "123456" and passwords
     * "abc123"/"abc124" leaves the link enabled but the button disabled.
     */
    public void updateButtonState(){
        if (!ValidationUtils.isEmail(username) || countdownRunning) {
            countdownView.setBackgroundColor(getResources().getColor(R.color.text_password_color));
            countdownView.setEnabled(false);
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.signin_not_input);
        } else {
            countdownView.setBackgroundColor(getResources().getColor(R.color.datastream_status_bar_color));
            countdownView.setEnabled(true);
        }
        if (StringUtils.isEmpty(username) || (StringUtils.isEmpty(verifyCode) && source == 9) ||
                StringUtils.isEmpty(password) || StringUtils.isEmpty(confirmPassword) || (!password.equals(confirmPassword) && source == 9)) {
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.signin_not_input);
        } else if (ValidationUtils.isEmail(username)) {
            registerButton.setBackgroundResource(R.drawable.signin_input);
            registerButton.setEnabled(true);
        } else {
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.signin_not_input);
        }
    }
    /**
     * Builds a watcher that trims an over-long edit by removing the single character just before
     * the cursor, which for ordinary typing is the one just added, then runs onChange after every
     * change whether or not it trimmed. Example with maxLength 6: typing a seventh digit at the
     * end gives selection 7..7, so delete(6, 7) removes it.
     */
    public static TextWatcher limitLengthWatcher(final EditText editText, final int maxLength, final Runnable onChange) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();


                boolean isOverSize = editable.length() > maxLength;

                if (isOverSize) {
                    // Editing the Editable and calling setTextKeepState both re-enter
                    // afterTextChanged; those nested calls find the length within range and only
                    // run onChange.
                    editable.delete(start - 1, end);
                    editText.setTextKeepState(editable);
                }
                // 额外执行传进来的 Runnable
                onChange.run();
            }
        };
    }



    /**
     * Stops the Timer, drops its queued task and clears the reference, so a new countdown can
     * start and a repeated call does nothing; the Timer's own task also calls it when the count
     * reaches zero.
     */
    private void cancelCountdown(){
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer and removing pending handler messages keeps ticks from reaching the
        // views after the activity is destroyed.
        cancelCountdown();
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * Register mode only sets the title; change mode relabels the button and hints, hides the code
     * row and agreement, and prefills the username from CacheUtils.
     */
    public void initModeViews() {
        if (source == 9) {
            setTitleText(getResources().getString(R.string.user_register));
        } else {
            setTitleText(getResources().getString(R.string.password_edit));
            registerButton.setText(getResources().getString(R.string.ensure_edit));
            registerPasswordEdit.setHint(getResources().getString(R.string.please_input_original_password));
            ensurePasswordEdit.setHint(getResources().getString(R.string.please_input_new_password));
            getValidCodeLayout.setVisibility(View.GONE);
            agreementView.setVisibility(View.GONE);
            usernameEdit.setText(CacheUtils.getUserName(this));
        }
    }

    @Override
    protected boolean handleMessage2(Message msg) {
        return false;
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> indexes) {

    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    /**
     * Routes clicks from the five icons, the countdown label, the submit button and the view with
     * id iknow that tipDialog reports through setOnClickListener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
           case R.id.login_username_delete:
                usernameEdit.setText("");
                break;
            case R.id.timecoutdown:
                requestVerifyCode();
                break;

            case R.id.first_password_delete:
                registerPasswordEdit.setText("");
                break;
            case R.id.first_password_show:
                togglePasswordVisibility(registerPasswordEdit, passwordShowIcon, password);
                break;
            case R.id.ensure_password_delete:
                ensurePasswordEdit.setText("");
                break;
            case R.id.ensure_password_show:
                togglePasswordVisibility(ensurePasswordEdit, ensurePasswordShowIcon, confirmPassword);
                break;
            case R.id.register:
                onRegisterClick();
                break;
            case R.id.iknow:
                tipDialog.dismiss();
                break;
        }
    }

    /**
     * Requests an emailed code: a bad email or no network ends with a toast and no request;
     * otherwise a cancelable dialog is shown and sendRequest handles the reply.
     */
    private void requestVerifyCode(){
        if (ValidationUtils.isEmail(username)) {
            if (!NetworkUtils.isConnected(this)) {
                Logger.log("BaseActivity", "------isNetworkAvailable =false");
                Toast.makeText(this, getResources().getString(R.string.network_not_avaliable), Toast.LENGTH_SHORT).show();
            } else {
                requestProgressDialog = new LoadingDialog(this, R.style.baselibrary_search_dialog_style);
                requestProgressDialog.setRemindVisibility(View.GONE);
                requestProgressDialog.setCancelable(true);
                requestProgressDialog.setCanceledOnTouchOutside(true);
                requestProgressDialog.show();
                sendRequest(this, ServerApi.getInstance().buildEmailRequest(username, 9000));
            }
        } else {

            Toast.makeText(this, getResources().getString(R.string.username_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog is dismissed first on both success and failure, and on success the server's
     * result text is toasted whatever the code.
     */
    public void sendRequest(final Context context, HttpRequest request) {
        HttpClient.getInstance(context).execute(request, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                handleResponse(response);
            }


            public void handleResponse(String response) {

                dismissRequestDialog();

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    String result = jsonObject.getString("result");
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                    Log.i("BaseActivity", "onResponse: " + result);
                    // Only code "0" starts the lock: the tip dialog shows the address, any earlier
                    // Timer is cancelled, and the link is disabled before the first tick.
                    if ("0".equals(code)) {
                        tipDialog.setEmail(username);
                        tipDialog.show();
                        // With the task scheduled at delay 0 and period 1000 ms, ticks show 200
                        // down to 1 and the 201st tick, about 200 s after the start, sends the end
                        // message.
                        countdownSeconds = 200;
                        cancelCountdown();
                        countdownTimer = new Timer();
                        countdownView.setEnabled(false);
                        countdownRunning= true;
                        countdownView.setBackgroundColor(getResources().getColor(R.color.text_password_color));
                        countdownTimer.schedule(new TimerTask() {
                            @Override

                            public void run() {
                                // Runs on the Timer thread, so it only posts messages; the view
                                // updates happen in countdownHandler.
                                if (countdownSeconds <= 0) {
                                    cancelCountdown();
                                    countdownHandler.obtainMessage(1).sendToTarget();
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = 100;
                                    msg.arg1 = countdownSeconds--;

                                    countdownHandler.sendMessage(msg);

                                }

                            }

                        }, 0, 1000);


                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks code or result only logs the stack trace;
                    // the dialog is already dismissed.
                    e.printStackTrace();
                }

            }



            @Override
            public void onFailure(String error) {

                dismissRequestDialog();


                Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();


            }
        });



    }

    /**
     * Leaves alone a dialog that was never created or that is already closed or was cancelled by
     * the user.
     */
    public void dismissRequestDialog() {
            if (requestProgressDialog != null && requestProgressDialog.isShowing()) {
                requestProgressDialog.dismiss();
            }

    }

    /**
     * Time of the last accepted submit click; it starts at 0, so the first click always passes.
     */
    long lastClickTime;
    public void onRegisterClick() {
       // Clicks under 900 ms after the last accepted one are dropped without updating
       // lastClickTime. Example: accepted at t, ignored at t+500, accepted again at t+950.
       if (System.currentTimeMillis() - lastClickTime < 900){
           return;
       }
       lastClickTime = System.currentTimeMillis();
        // Mode 9 registers; every other source value takes the change-password path.
        if (validateInputs()) {
            switch (source) {
                case 9:
                    requestRegister();
                    break;
                default:
                    requestChangePassword();
            }
        }
    }
    //register
    private void requestRegister() {
        HttpRequest request = ServerApi.getInstance().
                buildRegisterRequest(username, verifyCode, password,"","","","",3000);

        Log.i("BaseActivity", "beginRegister: " + request.getUrl());
        showLoading();
        HttpClient.getInstance(this).execute(request, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
              handleResponse(response);
            }

            public void handleResponse(String response) {
                hideLoading();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // Here the code is read as an int, unlike the string comparison in the other
                    // two handlers; a non-numeric code throws JSONException and shows the
                    // network-error toast.
                    int code = jsonObject.getInt("code");
                    String result = jsonObject.getString("result");
                    Log.i("BaseActivity", "onResponse: " + code + result);
                    //code=0,0 is success
                    if (code == 0) {
                        //is success

                        CacheUtils.saveUserName(UserRegisterActivity.this,username);
                        // With code 0 the email and password are cached, sign-in opens and this
                        // screen finishes; any other code shows the server's result text.
                        CacheUtils.savePassword(UserRegisterActivity.this, password);
                        Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();

                        Intent loginIntent = new Intent(UserRegisterActivity.this, UserSignInActivity.class);
                        startActivity(loginIntent);
                        hideLoading();
                        finish();

                    } else {
                        Toast.makeText(UserRegisterActivity.this, result, Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }





            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
        // Runs as soon as execute returns, without waiting for the reply.
        hideKeyboard();

    }
    /**
     * Checks in a fixed order and toasts only the first failure, returning true only when all pass
     * and the device is online. Passwords need 6 to 16 characters; in change mode the second
     * field, the new password, also needs 6 to 16 but need not match, while in register mode the
     * two must be equal. Example: registering with "abc12" fails the length check before the match
     * check is reached.
     */
    public boolean validateInputs() {
        boolean ret = false;
        if (StringUtils.isEmpty(username)) {
            Toast.makeText(this, getResources().getString(R.string.user_name_not_empty), Toast.LENGTH_SHORT).show();
        } else if (!ValidationUtils.isEmail(username)) {
            Toast.makeText(this, getResources().getString(R.string.username_error), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(verifyCode)&&source==9) {
            Toast.makeText(this, getResources().getString(R.string.please_input_varify_code), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.please_input_password), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(confirmPassword)) {
            // An empty second field reports the mismatch message in both modes.
            Toast.makeText(this, getResources().getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 16
                || (source != 9 && (confirmPassword.length() < 6 || confirmPassword.length() > 16))) {
            Toast.makeText(this, getResources().getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmPassword) && source == 9) {
            Toast.makeText(this, getResources().getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isConnected(this)) {
            Logger.log("BaseActivity", "------isNetworkAvailable =false");
            Toast.makeText(this, getResources().getString(R.string.network_not_avaliable), Toast.LENGTH_SHORT).show();
        } else {
           ret = true;
        }

        return ret;
    }
    /**
     * In change mode password holds the original and confirmPassword the new password, as the
     * hints in initModeViews say; verifyCode is sent as read, though its row is hidden in this
     * mode.
     */
    private void requestChangePassword() {
        HttpRequest request = ServerApi.getInstance().buildChangePasswordRequest(username,verifyCode,password,confirmPassword);
        showLoading();
        HttpClient.getInstance(this).execute(request, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                handleResponse(response);
            }


            public void handleResponse(String response) {
                try {
                    // Loading is hidden before parsing, so a JSON error still leaves the dialog
                    // closed.
                    hideLoading();
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    String result = jsonObject.getString("result");
                    Log.i("BaseActivity", "onResponse: " + code + result + jsonObject.toString());
                    //提示成功 ,跳转到登录界面
                    if ("0".equals(code)) {
                        Toast.makeText(UserRegisterActivity.this, result, Toast.LENGTH_SHORT).show();
                        // The login state is reset to 0 and the stored password cleared before
                        // leaving.
                        CacheUtils.setLoginState(UserRegisterActivity.this, 0);
                        CacheUtils.savePassword(UserRegisterActivity.this, "");
                        // if the home page is registered, let it open the sign-in screen
                        MessageBoxPresenter homePage = MsgBusManager.getInstance().getClient("com.ixteto.mobvdt.diagnose.HomePageActivity");
                        Intent loginIntent = new Intent(UserRegisterActivity.this, UserSignInActivity.class);
                        if (homePage != null) {
                            MsgBusManager.getInstance().unregisterClient(false, homePage);
                            Intent backToLogin = new Intent("com.ixteto.mobvdt.diagnose.UserSignInActivity");
                            Message msgCall = Message.obtain();
                            msgCall.what = 4;
                            msgCall.obj = backToLogin;
                            MsgBusManager.getInstance().dispatchMessage(msgCall, homePage.getCallback());

                        } else {
                            startActivity(loginIntent);
                        }
                        finish();

                    } else {
                        Toast.makeText(UserRegisterActivity.this, result, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }

            }



            @Override
            public void onFailure(String error) {
                hideLoading();
                Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
        hideKeyboard();
    }
    /**
     * Implements LoadingCallback with the shared progressDialog; showLoading also lets a touch
     * outside dismiss it.
     */
    @Override
    public void hideLoading() {
        progressDialog.dismiss();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(true);
    }

    public void hideKeyboard(){
        ValidationUtils.hideKeyboard(this);
    }
    /**
     * Makes the agreement text clickable from where the ixteto_agreement substring starts; the
     * span ends one character before the end, leaving the last character plain. That substring
     * must occur in the agreement string, since indexOf would otherwise return -1 and setSpan
     * rejects a negative start.
     */
    public void setupAgreementText(){
        String agreementString = getResources().getString(R.string.agreement);
        SpannableString spannableString = new SpannableString(agreementString);
        // 创建ClickableSpan
        ClickableSpan clickableSpan = new AgreementClickableSpan();
        ((AgreementClickableSpan)clickableSpan).setColor(getResources().getColor(R.color.baselibrary_text_blue_color));
        ((AgreementClickableSpan)clickableSpan).setUnderline(false);
        ((AgreementClickableSpan)clickableSpan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserRegisterActivity.this, WebViewActivity.class);
                intent.putExtra("title",getResources().getString(R.string.server_manual));
                // The asset page is picked by locale: the Chinese file when LocaleSettings reports
                // Chinese, the English file otherwise.
                if (LocaleSettings.isChinese()) {
                    intent.putExtra("data_path", "file:///android_asset/UserAgreement_zh.html");
                } else {
                    intent.putExtra("data_path", "file:///android_asset/UserAgreement_en.html");
                }
                intent.putExtra("has_share", false);
                startActivity(intent);
            }
        });

        // 将ClickableSpan设置到对应的文本区域
        int startIndex = agreementString.indexOf(getResources().getString(R.string.ixteto_agreement));
        int endIndex = agreementString.length()-1;
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置TextView的点击移动方法和文本内容
        agreementView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        agreementView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan gets no clicks; the transparent highlight
        // set above hides the press colour.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }



    /**
     * All five icons send clicks to onClick, which tells them apart by view id.
     */
    public void initEyeAndDeleteIcons() {
        usernameDeleteIcon = (ImageView) findViewById(R.id.login_username_delete);
        passwordDeleteIcon = (ImageView) findViewById(R.id.first_password_delete);
        ensurePasswordDeleteIcon = (ImageView) findViewById(R.id.ensure_password_delete);
        passwordShowIcon = (ImageView) findViewById(R.id.first_password_show);
        ensurePasswordShowIcon = (ImageView) findViewById(R.id.ensure_password_show);

        usernameDeleteIcon.setOnClickListener(this);
        passwordDeleteIcon.setOnClickListener(this);
        ensurePasswordDeleteIcon.setOnClickListener(this);
        passwordShowIcon.setOnClickListener(this);
        ensurePasswordShowIcon.setOnClickListener(this);

    }

    @Override
    public boolean isMsgBusEnabled() {
        return false;
    }

    /**
     * The icon's selected flag marks the masked state: selected switches to plain text with the
     * green eye, unselected switches to masking with the grey eye. A view starts unselected, so
     * the first tap applies masking. The cursor goes to the end using the length of the trimmed
     * field value.
     */
    public void togglePasswordVisibility(EditText editText, ImageView showIcon, String text) {
        if (showIcon.isSelected()) {
            showIcon.setImageResource(R.mipmap.eye_green);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editText.setSelection(text.length());
            showIcon.setSelected(false);
        } else {
            showIcon.setImageResource(R.mipmap.eye_bray);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setSelection(text.length());
            showIcon.setSelected(true);
        }

    }

    /**
     * Shows the delete icon while the given text is non-empty and moves the show icon to make
     * room. For the two password delete icons, non-empty text drops the show icon's
     * ALIGN_PARENT_RIGHT rule and gives it a right margin of tool_bar_margin_left_right; empty
     * text restores the rule with zero margin. The parameter named password shadows the field and
     * holds whichever value the caller passes.
     */
    private void updateDeleteIcon(String password, ImageView deleteIcon, ImageView targetView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
        if (!password.isEmpty()) {
            deleteIcon.setVisibility(View.VISIBLE);
            if (deleteIcon.getId() == R.id.ensure_password_delete||deleteIcon.getId() == R.id.first_password_delete) {
                // removeRule exists only from API 17, so below that only the margin changes.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.tool_bar_margin_left_right), 0);


            targetView.setLayoutParams(layoutParams);
            }
        } else {
            deleteIcon.setVisibility(View.GONE);
            if (deleteIcon.getId() == R.id.ensure_password_delete||deleteIcon.getId() == R.id.first_password_delete) {
            // The anchor argument is the view's id; for ALIGN_PARENT_RIGHT RelativeLayout treats
            // any non-zero value as true.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,targetView.getId());
            layoutParams.setMargins(0, 0, 0, 0);
            targetView.setLayoutParams(layoutParams);
            }
        }
    }
    }
