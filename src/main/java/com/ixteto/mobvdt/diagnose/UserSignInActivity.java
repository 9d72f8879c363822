/*
 * Runs the sign-in screen: it reads an e-mail username and a password, checks them, and sends a
 * login request through ServerApi. On start, initViews fills the two fields from CacheUtils, then
 * attaches the click handlers and text watchers. The watchers keep the clear icons and the enabled
 * state of the sign-in button in step with the field contents. signIn validates the input, checks
 * the network, shows the loading dialog, caches the credentials and submits the request with this
 * activity as the progress listener. hideLoading and onSignInSuccess then close the dialog and
 * record the login. The username and password fields are shared between the watchers, signIn and
 * onSignInSuccess.
 */
package com.ixteto.mobvdt.diagnose;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.ValidationUtils;
import com.ixteto.baselibrary.utils.cache.CacheUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.netstate.NetworkUtils;
import com.ixteto.baselibrary.widget.msgbox.LoadingDialog;
import com.ixteto.httpnet.core.request.HttpRequest;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.api.RequestProgressListener;
import com.ixteto.mobvdt.api.ServerApi;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UserSignInActivity extends AbBaseActivity implements View.OnClickListener,RequestProgressListener{

    private ImageView ivUsernameClear, ivPasswordClear,ivPasswordToggle;
    private EditText etUsername, etPassword;

    private TextView tvForgetPassword;
    private Button btnSignIn;
    private LoadingDialog loadingDialog;
    private String username = "";
    private String password = "";
    /**
     * Time in milliseconds of the last sign-in tap that got past the debounce check; it starts at
     * 0, so the first tap always passes.
     */
    long  lastClickTime;
    RelativeLayout rlSignInBackground;
    /**
     * Decides which way togglePasswordVisibility switches: while true the next toggle shows plain
     * text with the green eye, while false it masks the text again.
     */
    private boolean passwordVisible = true;

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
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
    protected void onDataUpdated(Map<String, Integer> modeProtocolMap) {

    }

    @Override
    protected void setToolbarVisibility(int visibility) {
        super.setToolbarVisibility(visibility);
    }

    @Override
    protected void setTitleText(CharSequence pTitle) {
        super.setTitleText(pTitle);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // Opens registration by intent action string and passes the int extra "from" as 9.
        Intent intent = new Intent("com.ixteto.mobvdt.diagnose.UserRegisterActivity");
        intent.putExtra("from", 9);
        startActivity(intent);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.fragment_user_center_sign_in;
    }

    @Override
    protected void initViews() {
        // initListeners reads the view fields that initViews5 assigns, so this order must stay or
        // the listener setup hits null fields.
        initViews5();
        initListeners();
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()) {
                case R.id.username_deleteall:
                    // Clearing the field fires the username watcher, which hides this icon and
                    // disables the sign-in button.
                    etUsername.setText("");
                    break;
                case R.id.password_deleteall:
                    etPassword.setText("");

                    break;

                case R.id.password_show:
                    togglePasswordVisibility();
                    break;

                case R.id.forget_password:
                    Intent intent = new Intent("com.ixteto.mobvdt.diagnose.ForgetPasswordActivity");
                    // Hands the trimmed username to the forget-password screen under the extra
                    // "username".
                    intent.putExtra("username", etUsername.getText().toString().trim());
                    startActivity(intent);
                    break;

                case R.id.sign_in:
                    signIn();
                    break;
            }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void updateClearIcon(String text, ImageView icLoginClear) {
        // The layout params are changed in place and set again; for the password field the eye
        // toggle gets a right margin while the clear icon shows, so the two don't overlap, and
        // when the field empties it moves back to the right edge with zero margins.
        RelativeLayout.LayoutParams parend = (RelativeLayout.LayoutParams) ivPasswordToggle.getLayoutParams();
        if (!text.isEmpty()) {
            icLoginClear.setVisibility(View.VISIBLE);
            if (icLoginClear.getId() == R.id.password_deleteall) {
                parend.setMargins(0, 0, (int) getResources().getDimension(R.dimen.tool_bar_margin_left_right), 0);
                ivPasswordToggle.setLayoutParams(parend);

            }
        } else {
            icLoginClear.setVisibility(View.GONE);
            if (icLoginClear.getId() == R.id.password_deleteall) {
                parend.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ivPasswordToggle.getId());
                parend.setMargins(0, 0, 0, 0);
                ivPasswordToggle.setLayoutParams(parend);
          }
        }
    }

    public void signIn() {
        // Debounce: if lastClickTime is 10000 and a tap comes at 10500, 500 < 900 and the tap is
        // ignored, while a tap at 11000 passes. The timestamp updates before validation, so a tap
        // that fails validation still starts a new 900 ms window.
        if (System.currentTimeMillis() - lastClickTime < 900) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        username = etUsername.getText().toString().trim();
        // The username is trimmed but the password is not, so leading or trailing spaces in a
        // password are sent as typed.
        password = etPassword.getText().toString();
        // Checks run in order (empty username, non-e-mail username, empty password); only the
        // first failure shows a toast, and no request is sent.
        if (StringUtils.isEmpty(username)) {
            Toast.makeText(this, getResources().getString(R.string.user_name_not_empty), Toast.LENGTH_SHORT).show();
        } else if (!ValidationUtils.isEmail(username)) {
            Toast.makeText(this, getResources().getString(R.string.username_error), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.password_cannot_empty), Toast.LENGTH_SHORT).show();
        } else {
            HttpRequest request = ServerApi.getInstance().buildLoginRequest(username, password);
            Log.i("UserSignInActivity", "beginSignIN");
            // The request is built before this check, so when the device is offline it is dropped
            // and only the toast shows.
            if (!NetworkUtils.isConnected(this)) {
                Logger.log("UserSignInActivity", "------isNetworkAvailable =false");
                Toast.makeText(this, getResources().getString(R.string.network_not_avaliable), Toast.LENGTH_SHORT).show();
                return;
            }
            loadingDialog.show();
            // This overrides the false set in initViews5, so from the first attempt onward a touch
            // outside can dismiss the dialog.
            loadingDialog.setCanceledOnTouchOutside(true);
            // The credentials are cached before the server answers, so they prefill the form next
            // time even if sign-in fails.
            CacheUtils.saveUserName(this, username);
            CacheUtils.savePassword(this, password);
            // This activity is passed both as the context and as the RequestProgressListener.
            ServerApi.getInstance().submitCustomerInfo(this, request, this);
            ValidationUtils.hideKeyboard(this);
        } 

    }


    public void togglePasswordVisibility() {
        if (passwordVisible) {
            ivPasswordToggle.setImageResource(R.mipmap.eye_green);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // After each switch the cursor goes to the end of the password.
            etPassword.setSelection(etPassword.getText().length());
            passwordVisible = false;
        } else {
            ivPasswordToggle.setImageResource(R.mipmap.eye_bray);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPassword.setSelection(etPassword.getText().length());
            passwordVisible = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void onSignInSuccess() {
        // Login state 1 marks the user as signed in. The cached values are saved again from the
        // fields last written by signIn or the watchers, and the username is reported to Umeng
        // analytics as the profile sign-in.
        CacheUtils.setLoginState(this, 1);
        CacheUtils.saveUserName(this, username);
        CacheUtils.savePassword(this, password);
        MobclickAgent.onProfileSignIn(username);
    }


    private void initViews5(){
        setToolbarVisibility(View.VISIBLE);
        setTitleText(getResources().getString(R.string.user_sign_in));
        setRightText(R.string.user_register);
        setRightContainerVisibility(View.VISIBLE);
        setLeftIcon(R.mipmap.tool_return);
        btnSignIn = (Button) findViewById(R.id.sign_in);

        // One dialog is built per activity and reused for every attempt; at first it does not
        // cancel on an outside touch.
        loadingDialog = new LoadingDialog(this, R.style.baselibrary_search_dialog_style);
        loadingDialog.setContentView(R.layout.base_progressdailog);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(getResources().getString(R.string.signing_in));
        loadingDialog.setRemindVisibility(View.VISIBLE);
        etUsername = (EditText) findViewById(R.id.name_input);

        etPassword = (EditText) findViewById(R.id.password_input);
        ivUsernameClear = (ImageView) findViewById(R.id.username_deleteall);
        ivPasswordClear = (ImageView) findViewById(R.id.password_deleteall);
        tvForgetPassword = (TextView) findViewById(R.id.forget_password);
        rlSignInBackground = (RelativeLayout) findViewById(R.id.sign_in_bacground);
        ivPasswordToggle = (ImageView) findViewById(R.id.password_show);
        String userName = CacheUtils.getUserName(this);
        String pasword = CacheUtils.getPassword(this);
        // The watchers are not attached yet, so the setText calls below don't trigger them; the
        // button state is therefore set here directly from the cached values.
        updateSignInButton(userName, pasword);
        etUsername.setText(userName);
        etPassword.setText(pasword);
    }
    private void updateSignInButton(String username, String password) {
        if (StringUtils.isEmpty(password) || StringUtils.isEmpty(username) || !ValidationUtils.isEmail(username)) {
            btnSignIn.setEnabled(false);
            btnSignIn.setBackgroundResource(R.drawable.signin_not_input);
        } else {
            btnSignIn.setEnabled(true);
            btnSignIn.setBackgroundResource(R.drawable.signin_input);
        }
    }
    private void initListeners() {
        btnSignIn.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        ivUsernameClear.setOnClickListener(this);
        ivPasswordClear.setOnClickListener(this);
        ivPasswordToggle.setOnClickListener(this);

        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed username in the shared field, then updates the clear icon and
                // the button, using the untrimmed password text.
                username = etUsername.getText().toString().trim();
                updateClearIcon(username, ivUsernameClear);
                updateSignInButton(username, etPassword.getText().toString());

            }
        });
        // The password watcher comes from UserRegisterActivity.limitLengthWatcher with the limit
        // 16. Its Runnable updates the clear icon from the trimmed password, but checks the button
        // against the untrimmed text.
        etPassword.addTextChangedListener(UserRegisterActivity.limitLengthWatcher(etPassword, 16, new Runnable() {
            @Override
            public void run() {
                password = etPassword.getText().toString().trim();
                updateClearIcon(password, ivPasswordClear);
                username = etUsername.getText().toString().trim();
                updateSignInButton(username, etPassword.getText().toString());
            }
        }));
    }


}
