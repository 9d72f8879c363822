/*
 * Reads connectivity state from ConnectivityManager: whether any network is up, and which kind the
 * active one is, mapped to a small enum. isMobileNetwork combines the two checks.
 */
package com.ixteto.baselibrary.utils.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/** 网络状态检查工具类 */
public class NetworkUtils {

  public enum NetworkType {
    WIFI, CMNET, CMWAP, NONE
  }

  /** 检查网络连接是否可用
   *
   *  @param context 上下文
   *  @return true 可用 false 不可用
   */
  public static boolean isConnected(Context context) {
    boolean isConnected = false;
    ConnectivityManager conMgr =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Checks every known network, not only the active one. It returns true as soon as one is both
    // CONNECTED and available, and false when the array is null or empty.
    NetworkInfo[] networkInfoS = conMgr.getAllNetworkInfo();
    if (null != networkInfoS) {
      for (int i = 0, networkInfoSLen = networkInfoS.length; i < networkInfoSLen; i++) {
        if (networkInfoS[i].getState() == NetworkInfo.State.CONNECTED
            && networkInfoS[i].isAvailable()) {
          isConnected = true;
          break;
        }
      }
    }

    return isConnected;
  }

  /** 检查是否使用移动网络
   *
   *  @param context 上下文
   *  @return true 移动网络 false 非移动网络
   */
  public static boolean isMobileNetwork(Context context) {
    boolean isMobileNetwork = false;
    if (context != null && isConnected(context)) {
      NetworkType networkType = getNetworkType(context);
      // Any connected result other than WIFI counts here, so an active network of another type,
      // which maps to NONE, also returns true.
      if (networkType != NetworkType.WIFI) {
        isMobileNetwork = true;
      }
    }
    return isMobileNetwork;
  }

  /** 检查网络类型
   *
   *  @param context 上下文
   *  @return 网络类型
   */
  public static NetworkType getNetworkType(Context context) {
    NetworkType netType = NetworkType.NONE;
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // No active network gives NONE.
    if (activeNetworkInfo == null) {
      return netType;
    }
    int nType = activeNetworkInfo.getType();
    if (nType == ConnectivityManager.TYPE_WIFI) {
      netType = NetworkType.WIFI;
    } else if (nType == ConnectivityManager.TYPE_MOBILE) {
      String extraInfo = activeNetworkInfo.getExtraInfo();
      // Only an extra info of "cmnet", in any letter case, gives CMNET; a null or any other value
      // gives CMWAP. Types other than WIFI and mobile fall through as NONE.
      netType = extraInfo != null && extraInfo.toLowerCase(Locale.getDefault()).equals("cmnet")
          ? NetworkType.CMNET : NetworkType.CMWAP;
    }
    return netType;
  }
}
