/*
 * Builds signed HTTP requests for one fixed app server URL, sends some of them, and turns the JSON
 * replies into cached user data, stored settings, toasts and messages to the message bus's top
 * client. Each builder fills a map with a numeric "cmd" and its fields, then adds a "ck" signature
 * computed over every value in key order plus a salt, and sets method code 0 or 1. Each password
 * field passes through encryptPassword, which hashes it with the email. Send methods check
 * connectivity first and do nothing but log or toast when offline. The class is a lazily created
 * singleton whose two language maps are filled once in the constructor.
 */
package com.ixteto.mobvdt.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.AppVersionInf;
import com.ixteto.baselibrary.data.bean.UpdateDialogData;
import com.ixteto.baselibrary.data.source.VdtRepositity;
import com.ixteto.baselibrary.utils.Md5Utils;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.BaseActivity;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.cache.CacheUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.netstate.NetworkUtils;
import com.ixteto.httpnet.core.HttpClient;
import com.ixteto.httpnet.core.callback.ResponseCallback;
import com.ixteto.httpnet.core.request.HttpRequest;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器进行信息交互.
 */
public class ServerApi {
    public static final String TAG = ServerApi.class.getSimpleName();

    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly built object.
     */
    private static volatile ServerApi instance;

    private boolean isInitialized = false;
    /**
     * Maps a language code to the "soft" field for buildVersionQuery; only "en" and "zh" are
     * present, so any other language puts a null value in the request.
     */
    private HashMap<String, String> softIdByLang = new HashMap<>();
    /**
     * Same idea as softIdByLang, but read by buildKeyedVersionQuery, which checkAppUpdate calls
     * with "zh".
     */
    private HashMap<String, String> softKeyByLang = new HashMap<>();

    private ServerApi() {
        initSoftMaps();
    }

    /**
     * Runs only from the private constructor, so both maps are filled before getInstance can hand
     * out the instance.
     */
    private void initSoftMaps() {
        softIdByLang.put("en", "swt201706080225330939356e25");
        softIdByLang.put("zh", "swt201706080225330939356e25");
        softKeyByLang.put("en", "swt201706080226000251a0f180");
        softKeyByLang.put("zh", "swt201706080226000251a0f180");
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads from each creating an instance.
     */
    public static ServerApi getInstance() {
        if (instance == null) {
            synchronized (ServerApi.class) {
                if (instance == null) {
                    instance = new ServerApi();
                }
            }
        }
        return instance;
    }

    /**
     * Product query with cmd 1000 and method code 0; the token goes in the "code" field. Signing
     * example: the keys area, cmd, code, lag and prod sort to that order, so ck is the MD5 of
     * area+"1000"+token+lang+prod+salt.
     */
    public HttpRequest buildProductQuery(String lang, String area, String prod, String token) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setUrl(getServerUrl());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", String.valueOf(1000));
        params.put("lag", lang);
        params.put("area", area);
        params.put("prod", prod);
        params.put("code", token);
        // "ck" must be added after all other fields, because signParams reads the whole map; a
        // field put in afterwards would not be covered by the signature.
        params.put("ck", signParams(params));

        builder.setParams(params).setMethod(0);
        return builder.build();
    }

    /**
     * Version query with cmd 2000. A null version is replaced with "" so the signed text and the
     * sent value agree.
     */
    public HttpRequest buildVersionQuery(String lang, String version) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setUrl(getServerUrl());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", String.valueOf(2000));
        params.put("lag", lang);
        params.put("soft", softIdByLang.get(lang));
        params.put("ver", version != null ? version : "");
        params.put("ck", signParams(params));

        builder.setParams(params).setMethod(0);
        return builder.build();
    }

    /**
     * Same cmd 2000 query, but "soft" comes from softKeyByLang and version is not null-guarded. A
     * null version is signed as the text "null", because StringBuffer.append writes null that way.
     */
    public HttpRequest buildKeyedVersionQuery(String lang, String version) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setUrl(getServerUrl());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", String.valueOf(2000));
        params.put("lag", lang);
        params.put("soft", softKeyByLang.get(lang));
        params.put("ver", version);
        params.put("ck", signParams(params));

        builder.setParams(params).setMethod(0);
        return builder.build();
    }

    /**
     * Only cmd is sent, so the signature is the MD5 of "8000" followed by the salt.
     */
    public HttpRequest buildServerAddressQuery() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setUrl(getServerUrl());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", String.valueOf(8000));
        params.put("ck", signParams(params));

        builder.setParams(params).setMethod(0);
        return builder.build();
    }
    
    /**
     * Asks the server for its address settings and stores them. Offline, it does nothing. A
     * failure or a parse error leaves the stored settings unchanged.
     */
    public void fetchServerAddresses(Context context){
    	if (NetworkUtils.isConnected(context)) {
	        HttpClient.getInstance(context).execute(buildServerAddressQuery(), new ResponseCallback<String>() {
	
	            @Override
	            public void handleResponse(String response) {
	            	try {
	            		JSONObject json = new JSONObject(response);
	            		Logger.log(TAG, "----doGetQueryServerAddresInf  response="+response);
	            		// getInt throws if "er" is missing, which lands in the catch below. Only
	            		// er 0 stores anything.
	            		if (json.getInt("er") == 0) {
	            			String strserveraddress = json.optString("RpcSvr");
	            			SettingsStore prefs = SettingsStore.getInstance();
		            		// Each key is written only if the reply has it, so a key missing from
		            		// the reply keeps its previously stored value.
		            		if(json.has("RpcSvr")){
		            			prefs.putString("RpcSvr",strserveraddress);
		            		}
		            		if (json.has("update")) {
		            			prefs.putString("update", json.getString("update"));
		            		}
		            		if (json.has("RpcSvr_test")) {
		            			prefs.putString("RpcSvr_test", json.getString("RpcSvr_test"));
		            		}
		            		if(json.has("AP100_Purchase")){
		            			prefs.putString("AP100_Purchase",json.getString("AP100_Purchase"));
		            		}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
	            }
	
	            @Override
	            public void handleFailure(String errInf) {
	            }
	        });
    	}
    }

    /**
     * The caller supplies the command number; the request uses method code 1 and signs only cmd
     * and email.
     */
    public HttpRequest buildEmailRequest(String email, int Cmd) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setUrl(getServerUrl());


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", String.valueOf(Cmd));
        params.put("email", email);
        params.put("ck", signParams(params));

        builder.setParams(params).setMethod(1);
        return builder.build();
    }

    /**
     * Registration request with a caller-chosen cmd. If the email or password is empty,
     * encryptPassword returns null, and the password field is sent and signed as null.
     */
    public HttpRequest buildRegisterRequest(String email, String validCode, String password,
                                            String first_name, String last_name, String nick_name, String phone, int cmd) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setUrl(getServerUrl());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", String.valueOf(cmd));
        params.put("email", email);
        params.put("validCode", validCode);
        params.put("password", encryptPassword(email, password));
        params.put("firstName", first_name);
        params.put("lastName", last_name);
        params.put("nickName", nick_name);
        params.put("mobilePhone", phone);
        params.put("ck", signParams(params));

        builder.setParams(params).setMethod(1);
        return builder.build();
    }

    /**
     * Login request with cmd 4000. The password is hashed together with the email, so the
     * server-side value depends on both.
     */
    public HttpRequest buildLoginRequest(String email, String password) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setUrl(getServerUrl());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", String.valueOf(4000));
        params.put("email", email);
        params.put("password", encryptPassword(email, password));
        params.put("ck", signParams(params));

        builder.setParams(params).setMethod(1);
        return builder.build();
    }

    /**
     * Sends a sign-in style request. Offline, it only toasts, and the listener is never called.
     * When a reply arrives, the loading indicator is hidden first, so every reply path clears it.
     */
    public void submitCustomerInfo(final Context context, HttpRequest request, final RequestProgressListener listener) {
        if (!NetworkUtils.isConnected(context)) {
            Logger.log(TAG, "------isNetworkAvailable =false");
            Toast.makeText(context, context.getResources().getString(R.string.network_not_avaliable)
                    , Toast.LENGTH_SHORT).show();
        } else {
            HttpClient.getInstance(context).execute(request, new ResponseCallback<String>() {
                @Override
                public void handleResponse(String response) {
                    listener.hideLoading();
                    try {
                        JSONObject json = new JSONObject(response);
                        String code = json.getString("code");
                        // org.json's getString turns a non-string value into text, so this works
                        // whether "result" is an object (success) or a message (failure).
                        String result = json.getString("result");
                        if ("0".equals(code)) {
                            JSONObject jsonObject = json.getJSONObject("result");
                            Log.i(TAG, "onResponse: " + code + jsonObject);
                            String firstName = jsonObject.getString("firstName");
                            String lastName = jsonObject.getString("lastName");
                            String nickName = jsonObject.getString("nickname");
                            String mobilePhone = jsonObject.getString("mobilePhone");
                            String userId = jsonObject.getString("userId");
                            String token = jsonObject.getString("token");
                            ((Activity) context).finish();
                            listener.onSignInSuccess();

                            CacheUtils.setFirstName(context, firstName);
                            CacheUtils.setLastName(context, lastName);
                            CacheUtils.setNickName(context, nickName);
                            CacheUtils.setMobilePhone(context, mobilePhone);
                            CacheUtils.setUserId(context, userId);
                            CacheUtils.setUserToken(context, token);
                        } else {
                            if ("1".equals(code)) {

                            } else if ("2".equals(code)) {

                            } else if ("9".equals(code)) {

                            }
                            // For every non-zero code, including 1, 2 and 9, the server's result
                            // text is shown as the toast.
                            Toast.makeText(context, result.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparseable JSON or a missing field (for example no "token" in a code-0
                        // result) ends here with the network-error toast; nothing is cached.
                        Toast.makeText(context, context.getResources().getString(R.string.network_error)
                                , Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void handleFailure(String errInf) {
                    listener.hideLoading();
                    Toast.makeText(context, context.getResources().getString(R.string.network_error)
                            , Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Password change with cmd 14000. The old and new passwords are each hashed with the same
     * email, so the email must match the one used at registration.
     */
    public HttpRequest buildChangePasswordRequest(String email, String token, String oldPassword, String newPassword) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setUrl(getServerUrl());

        HashMap<String, String> params = new HashMap<>();
        params.put("cmd", String.valueOf(14000));
        params.put("email", email);
        params.put("oldPassword", encryptPassword(email, oldPassword));
        params.put("newPassword", encryptPassword(email, newPassword));
        params.put("ck", signParams(params));

        builder.setParams(params).setMethod(1);
        return builder.build();
    }

    /**
     * Sends a profile update. On code 0, the cache is refreshed from the request's own parameters,
     * not from the reply, so the request must carry the firstName, lastName, nickName and
     * mobilePhone keys, or null is cached for any that are missing.
     */
    public void changeCustomerInfo(final Context context, final HttpRequest request) {
        if (!NetworkUtils.isConnected(context)) {
            Logger.log(TAG, "------isNetworkAvailable =false");
            Toast.makeText(context, context.getResources().getString(R.string.network_not_avaliable), Toast.LENGTH_SHORT).show();
        } else {
            HttpClient.getInstance(context).execute(request, new ResponseCallback<String>() {
                @Override
                public void handleResponse(String response) {

                    try {
                        JSONObject json = new JSONObject(response);
                        String code = json.getString("code");
                        String result = json.getString("result");
                        Log.i(TAG, "onResponse: doChangeCustomerInfo" + code + result + json.toString() + request.getParams());
                        if ("0".equals(code)) {
                            CacheUtils.setFirstName(context, request.getParams().get("firstName"));
                            CacheUtils.setLastName(context, request.getParams().get("lastName"));
                            CacheUtils.setNickName(context, request.getParams().get("nickName"));
                            CacheUtils.setMobilePhone(context, request.getParams().get("mobilePhone"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleFailure(String errInf) {
                    Toast.makeText(context, context.getResources().getString(R.string.network_error)
                            , Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns null when any of email, password or serial number is empty, so the caller must check
     * the result before passing it to submitSerialNumber.
     */
    public HttpRequest buildSerialLoginRequest(String email, String password, String serialNumber, int cmd) {

        if (!StringUtils.isEmpty(email)
                && !StringUtils.isEmpty(password)
                && !StringUtils.isEmpty(serialNumber)) {
            HttpRequest.Builder builder = new HttpRequest.Builder();
            builder.setUrl(getServerUrl());

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cmd", String.valueOf(cmd));
            params.put("email", email);
            params.put("password", encryptPassword(email, password));
            params.put("serialNo", serialNumber);
            params.put("ck", signParams(params));

            builder.setParams(params).setMethod(1);
            return builder.build();
        }
        return null;
    }

    /**
     * Toasts the server's result text for any parsed reply. Only on code 0 with a non-null handler
     * is the serial number, taken from the request, cached and message what=1 sent; with a null
     * handler nothing is cached.
     */
    public void submitSerialNumber(final Context context, final HttpRequest request, final Handler handler) {
        if (!NetworkUtils.isConnected(context)) {
            Logger.log(TAG, "------isNetworkAvailable =false");
            Toast.makeText(context, context.getResources().getString(R.string.network_not_avaliable)
                    , Toast.LENGTH_SHORT).show();
        } else {
            HttpClient.getInstance(context).execute(request, new ResponseCallback<String>() {
                @Override
                public void handleResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String code = json.getString("code");
                        String result = json.getString("result");
                        BaseActivity.showToast(context, result);
                        if ("0".equals(code) && handler != null) {
                            CacheUtils.setSerialNumber(context, request.getParams().get("serialNo"));
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleFailure(String errInf) {
                }
            });
        }
    }

    /**
     * Password reset with cmd 16000. The new password is hashed with the email, in the same way as
     * at login.
     */
    public HttpRequest buildResetPasswordRequest(String email, String validCode, String password) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setUrl(getServerUrl());


        HashMap<String, String> params = new HashMap<>();
        params.put("cmd", String.valueOf(16000));
        params.put("email", email);
        params.put("validCode", validCode);
        params.put("password", encryptPassword(email, password));
        params.put("ck", signParams(params));

        builder.setParams(params).setMethod(1);
        return builder.build();
    }

    /**
     * showLoading runs only once the device is online, and both the reply and failure paths call
     * hideLoading, so each show is paired with a hide. A parse error hides the indicator but shows
     * no toast.
     */
    public void resetPassword(final Context context, final HttpRequest request, final LoadingCallback callback) {
        if (!NetworkUtils.isConnected(context)) {
            Logger.log(TAG, "------isNetworkAvailable =false");
            Toast.makeText(context, context.getResources().getString(R.string.network_not_avaliable)
                    , Toast.LENGTH_SHORT).show();
        } else {
            callback.showLoading();
            HttpClient.getInstance(context).execute(request, new ResponseCallback<String>() {
                @Override
                public void handleResponse(String response) {
                    callback.hideLoading();
                    try {
                        JSONObject json = new JSONObject(response);
                        String code = json.getString("code");
                        final String result = json.getString("result");
                        if ("0".equals(code)) {
                            Toast.makeText(context, context.getResources().getString(R.string.reset_password_success)
                                    , Toast.LENGTH_SHORT).show();
                            // The sign-in screen's client is looked up by its class-name string.
                            // When it is registered, it is removed from the message bus after a
                            // successful reset.
                            MessageBoxPresenter mMessageBoxPresenter = MsgBusManager.getInstance().getClient("com.ixteto.mobvdt.diagnose.UserSignInActivity");
                            if (mMessageBoxPresenter != null) {
                                MsgBusManager.getInstance().unregisterClient(false, mMessageBoxPresenter);
                            } else {
                                new Intent();
                            }
                        } else {
                            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleFailure(String errInf) {
                    callback.hideLoading();
                    Toast.makeText(context, context.getResources().getString(R.string.network_error)
                            , Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Compares the installed version with the server's latest version. Offline, it returns without
     * any message. When showMsg is false, the check is silent apart from an update dialog, which
     * appears at most once per day.
     */
    public void checkAppUpdate(final Context context, final boolean showMsg) {
        if(!NetworkUtils.isConnected(context)) {
            Logger.log(TAG, "------isNetworkAvailable =false");
            return;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, "0.0" is sent as the current version.
        final String version = packageInfo != null ? packageInfo.versionName : "0.0";
        final HttpRequest request = ServerApi.getInstance().buildKeyedVersionQuery("zh", version);
        HttpClient.getInstance(context).execute(request, new ResponseCallback<String>() {

            @Override
            public void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // When er is 0, the reply's memo, name, url and ver become an AppVersionInf,
                    // which is saved through VdtRepositity before any dialog decision.
                    if (json.getInt("er") == 0) {
                        String memo = json.getString("memo");
                        String name = json.getString("name");
                        String url = json.getString("url");
                        String ver = json.getString("ver");
                        AppVersionInf appVersionInf = new AppVersionInf(memo, name, url, ver, "");
                        appVersionInf.setApkSavePath(AbBaseActivity.DOWNLOAD_PATH);
                        new VdtRepositity(context).upLoadAppVersionInf(appVersionInf);
                        Logger.log(TAG, "-----appVersionInf=" + appVersionInf);
                        PackageManager pm = context.getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                        long lastupdateTime = SettingsStore.getInstance().getLong("update_app_tip");
                        // 86400000 ms is 24 × 60 × 60 × 1000, one day. Example: a tip at 10:00 and
                        // a silent check at 20:00 the same day gives 36,000,000 < 86,400,000, so
                        // no dialog; with showMsg true the dialog shows anyway.
                        if (appVersionInf.isNeedUpdate(packageInfo.versionName) && (showMsg || (System.currentTimeMillis() - lastupdateTime) > 86400000L)) {
                            // Stores the time of this tip, so later silent checks are throttled
                            // from now.
                            SettingsStore.getInstance().putLong("update_app_tip", System.currentTimeMillis());
                            UpdateDialogData d = new UpdateDialogData();
                            d.setType(0);
                            d.setDownLoadUrl(appVersionInf.getAppDownloadUrl());
                            d.setSvDir(AbBaseActivity.DOWNLOAD_PATH);
                            d.setUpdateInf(appVersionInf.getUpdateInf());
                            showUpdateDialog(d);
                        } else {
                            if (showMsg) {
                                // Resetting the tip time to 0 makes the elapsed time larger than a
                                // day on the next check, so a silent check shows a new update
                                // right away.
                                SettingsStore.getInstance().putLong("update_app_tip", 0);
                                showNoUpdateMessage(context);
                            }
                        }
                    } else {
                        Logger.log(TAG, "-----doGetAppVerUpdateInfFromNet err=" + response.toString());
                        if (showMsg) {
                            showNoUpdateMessage(context);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void handleFailure(String errInf) {
                Logger.log(TAG, "---------error=" + errInf);
                if (showMsg) {
                    showUpdateFailed(context);
                }
            }

        });

    }

    /**
     * Posts message 29 carrying text to the topmost registered bus client. If no client is
     * registered, the message is dropped.
     */
    public void showNoUpdateMessage(Context context) {
        Message msg = new Message();
        msg.what = 29;
        msg.obj = context.getResources().getString(R.string.app_version_no_update);
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
        if (presenter != null) {
            MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());
        }
    }

    /**
     * Uses the same message 29 as showNoUpdateMessage, with the failed-to-access-server text
     * instead.
     */
    public void showUpdateFailed(Context context) {
        Message msg = new Message();
        msg.what = 29;
        msg.obj = context.getResources().getString(R.string.failed_to_access_server);
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
        if (presenter != null) {
            MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());
        }
    }

    /**
     * Message 30 carries the UpdateDialogData object to the top client, which builds the dialog
     * from it. Without a client, nothing is shown.
     */
    public void showUpdateDialog(UpdateDialogData o) {
        Message msg = new Message();
        msg.what = 30;
        msg.obj = o;
        MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
        if (presenter != null) {
            MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());
        }
    }

    /**
     * Product query with fixed language, area and product values and an empty token.
     */
    public HttpRequest buildDefaultRequest() {
        return buildProductQuery("zh", "acf_China", "pts2017041116064709546c2081", "");
    }


    /**
     * Every builder uses this single URL, so changing it moves all requests at once.
     */
    private String getServerUrl() {
        return "http://app-server.example:9900/AppServer.fcgi";
    }


    /**
     * Returns "" for a null map. Otherwise, it sorts the keys, joins their values with no
     * separator, appends the salt, and returns the MD5. Example: {cmd=8000, lag=zh} gives MD5 of
     * "8000" + "zh" + salt.
     */
    private String signParams(HashMap<String, String> params) {
        String parm = "";
        String MD5 = "";
        if (params == null) {
            return "";
        } else {
            Object[] key_arr = params.keySet().toArray();
            // The keys are Strings, so Arrays.sort orders them naturally. This makes the signature
            // independent of HashMap iteration order, so equal maps always give the same ck.
            Arrays.sort(key_arr);
            StringBuffer strBuffer = new StringBuffer();
            for (Object key : key_arr) {
                // A null value is appended as the text "null", so null fields still change the
                // signature.
                strBuffer.append(params.get(key));
            }

            strBuffer.append(getSecretSalt());
            parm = strBuffer.toString();
            // The signed text holds the salt and password hashes, so only its length is logged
            Logger.log(TAG, "----------parm length=" + parm.length());
            MD5 = Md5Utils.md5(parm);
            Logger.log(TAG, "----------MD5=" + MD5);

            return MD5;
        }
    }

    /**
     * Returns null if the email or password is empty. Otherwise, it returns MD5 applied twice to
     * salt + "_" + password + "_" + email. Example: password "pw" and email "a@b" give
     * md5(md5(salt + "_pw_a@b")).
     */
    private String encryptPassword(String email, String password) {
        if (StringUtils.isEmpty(email)
                || StringUtils.isEmpty(password)) {
            return null;
        }
        String MD5 = Md5Utils.md5(Md5Utils.md5(getSecretSalt() + "_" + password + "_" + email));
        return MD5;
    }

    /**
     * The same salt is used for request signing and password hashing. Changing it changes every ck
     * and every stored password hash.
     */
    private String getSecretSalt() {
        return "SECRET_SALT_PLACEHOLDER";
    }


}
