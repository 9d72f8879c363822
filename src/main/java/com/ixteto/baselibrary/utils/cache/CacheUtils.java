package com.ixteto.baselibrary.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's account data, kept in the private preferences file "user_cache". Each
 * value has one key. The account is the e-mail address the user signs in with (the server's
 * "email"); a missing string reads as "", a missing login state as 0 (signed out).
 */
public final class CacheUtils {

    private static final String PREFS_NAME = "user_cache";
    private static final String KEY_LOGIN_STATE = "login_state";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_MOBILE_PHONE = "mobile_phone";
    private static final String KEY_SERIAL_NUMBER = "serial_number";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_TOKEN = "user_token";

    private CacheUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** 1 while signed in, 0 when signed out. */
    public static int getLoginState(Context context) {
        return prefs(context).getInt(KEY_LOGIN_STATE, 0);
    }

    public static void setLoginState(Context context, int state) {
        prefs(context).edit().putInt(KEY_LOGIN_STATE, state).apply();
    }

    /** The account (sign-in e-mail address). */
    public static String getUserName(Context context) {
        return get(context, KEY_USER_NAME);
    }

    public static void saveUserName(Context context, String userName) {
        put(context, KEY_USER_NAME, userName);
    }

    public static String getPassword(Context context) {
        return get(context, KEY_PASSWORD);
    }

    public static void savePassword(Context context, String password) {
        put(context, KEY_PASSWORD, password);
    }

    public static String getFirstName(Context context) {
        return get(context, KEY_FIRST_NAME);
    }

    public static void setFirstName(Context context, String firstName) {
        put(context, KEY_FIRST_NAME, firstName);
    }

    public static String getLastName(Context context) {
        return get(context, KEY_LAST_NAME);
    }

    public static void setLastName(Context context, String lastName) {
        put(context, KEY_LAST_NAME, lastName);
    }

    public static String getNickName(Context context) {
        return get(context, KEY_NICK_NAME);
    }

    public static void setNickName(Context context, String nickName) {
        put(context, KEY_NICK_NAME, nickName);
    }

    public static String getPhoneNumber(Context context) {
        return get(context, KEY_MOBILE_PHONE);
    }

    public static void setMobilePhone(Context context, String phone) {
        put(context, KEY_MOBILE_PHONE, phone);
    }

    /** The user id the server's sign-in reply gave; the server's "email" on profile changes. */
    public static String getUserId(Context context) {
        return get(context, KEY_USER_ID);
    }

    public static void setUserId(Context context, String userId) {
        put(context, KEY_USER_ID, userId);
    }

    /** The session token the server's sign-in reply gave; it signs profile changes. */
    public static String getUserToken(Context context) {
        return get(context, KEY_USER_TOKEN);
    }

    public static void setUserToken(Context context, String token) {
        put(context, KEY_USER_TOKEN, token);
    }

    /** The VCI serial number the account was activated with. */
    public static void setSerialNumber(Context context, String serialNumber) {
        put(context, KEY_SERIAL_NUMBER, serialNumber);
    }
}
