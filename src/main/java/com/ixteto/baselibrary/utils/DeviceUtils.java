/*
 * Static Android helpers for screen size, dp and px conversion, resolving an implicit service
 * Intent to an explicit one, the external storage path and the app version name. Every method is
 * independent and holds no state. Screen sizes come from the default display's metrics, and the
 * conversions use the resource density.
 */
package com.ixteto.baselibrary.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;


import java.util.List;

public class DeviceUtils {

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Fills outMetrics from the default display of this context's WindowManager.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }


    /**
     * 获取屏幕宽度DP
     */
    public static int getScreenWidthDp(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The cast truncates: 1080 px at density 3.0 gives 360, and 1081 px at 2.75 gives 393.09,
        // which becomes 393.
        int widthDp = (int) (outMetrics.widthPixels / outMetrics.density);
        return widthDp;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results: 7 dp at density 1.5 is 10.5 + 0.5 =
        // 11. For negative input the cast truncates toward zero, so -7 dp gives -10.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding: 100 px at density 2.75 is 36.36 + 0.5 = 36.86, which becomes 36.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 将隐式Intent转换为显式Intent，仅当恰好匹配到一个服务时返回，否则返回null
     */
    public static Intent createExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        Intent explicitIntent=null;
        // Zero or several matching services leave the result null, so callers must check for null.
        if (resolveInfo != null && resolveInfo.size() == 1) {
            ResolveInfo serviceInfo = resolveInfo.get(0);
            // Get component info and create ComponentName
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            // Create a new Explicit Intent
            explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
        }
        return explicitIntent;
    }

    /**
     * 外部存储是否已挂载
     */
    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getExternalStoragePath() {
        String externalStoragePath;

        // The fixed path is used both when storage is not mounted and when the mounted directory
        // path is empty.
        if (!isExternalStorageMounted()) {
            externalStoragePath = "/mnt/sdcard";
        } else {
            externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (StringUtils.isEmpty(externalStoragePath)) {
                externalStoragePath = "/mnt/sdcard";
            }
        }
        return externalStoragePath;
    }

    /**
     * 获取当前应用版本名称
     */
    public static String getAppVersionName(Context context) {
        // Stays empty when the context is null or the package lookup throws NameNotFoundException.
        String versionName = "";
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }
}
