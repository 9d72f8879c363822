package com.ixteto.mobvdt;

import android.support.multidex.MultiDexApplication;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.diagnose.bluetool.BluetoothListener;
import com.ixteto.baselibrary.diagnose.bluetool.BluetoothUtil;
import com.ixteto.baselibrary.diagnose.usecase.DiagnoseUseCase;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.utils.log.CrashHandler;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.api.ServerApi;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

/**
 * Starts crash reporting on the main thread and runs all other start-up work on a background
 * thread.
 */
public class MobVdtApplication extends MultiDexApplication {
  public static String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

  @Override
  public void onCreate() {
    super.onCreate();
    // The message bus, the library paths and the settings store are set up before any screen can
    // use them; the rest runs on this thread without being waited for.
    MsgBusManager.getInstance().reset();
    LibInfoTool.Create(getApplicationContext());
    SettingsStore.init(getApplicationContext());
    // Runs on the main thread, so crash reporting is in place before the background set-up starts
    // and wraps its handler.
    CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, true);
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Wraps the current default handler so it stays reachable. Installing it as the new
        // default happens a few lines below.
        CrashHandler crashHandlerm =
            new CrashHandler(getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler());

        crashHandlerm.setEnabled(false);
        Logger.setDebug(false);

        DiagnoseUseCase.setLogEnabled(false);
        Thread.setDefaultUncaughtExceptionHandler(crashHandlerm);

        BluetoothUtil.getInstance().open(getApplicationContext(), 0,
            new BluetoothListener.EmptyBluetoothListener());
        TaskDispatcher.getInstance();

        // init must run before updateLocale so the locale is applied with its settings loaded.
        LocaleSettings.getInstance().init(getApplicationContext());
        LocaleSettings.getInstance();
        LocaleSettings.updateLocale(getApplicationContext());
        MobclickAgent.setDebugMode(true);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setScenarioType(getApplicationContext(),
            MobclickAgent.EScenarioType.E_UM_NORMAL);
        ServerApi.getInstance().fetchServerAddresses(getApplicationContext());
      }
    }).start();
  }
}
