/*
 * Starts the native diagnose library once its initializer reports ready, first pushing paths,
 * language, unit type and the log setting into it through VdtPublicJniInterface. handleRequest
 * polls VehicleLibInitializer every 500 ms, sending a StartState of stage 2 on each wait and stage
 * 3 once ready. It then calls configure unless the static started flag is already set, and finally
 * calls startDiagnoseLib(0). configure can also be called on its own beforehand; it sets started
 * so the next request skips it, and handleRequest clears the flag after each start.
 */
package com.ixteto.baselibrary.diagnose.usecase;

import android.content.Context;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.log.Logger;

/**
 * @desc  诊断系统初始化,启动
 *
 */
public class DiagnoseUseCase extends Presenter<DiagnoseUseCase.ContextParams, DiagnoseUseCase.StartState> {

    /**
     * The state of the start process.
     */
    public static class StartState implements Response {
        /**
         * Progress marker sent to the callback: 1 by default, 2 while the library is not yet
         * initialized, 3 once it is.
         */
        private int stage = 1;
    }

    /**
     * The parameters to start process.
     */
    public static class ContextParams implements Request {
        private Context context;

        public ContextParams(Context context) {
            this.context = context;
        }
    }

    private static boolean started = false;
    /**
     * Read only inside configure, so setLogEnabled must be called before configure runs to change
     * the native log switch.
     */
    private static boolean logEnabled = true;

    public static void setLogEnabled(boolean enable) {
        logEnabled = enable;
    }

    @Override
    protected void handleRequest(ContextParams model) {
        // Locking on the class makes requests from any instance run one at a time, since started
        // and logEnabled are static.
        synchronized (DiagnoseUseCase.class) {

            // 等待诊断so库初始化
            while (!VehicleLibInitializer.isInitialized()) {
                try {
                    if (getCallback() != null) {
                        StartState startState = new StartState();
                        startState.stage = 2;
                        getCallback().onEvent(startState);
                    }
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Raises the priority of the calling thread, which performs the rest of the start
            // itself.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            if (getCallback() != null) {
                StartState startState = new StartState();
                startState.stage = 3;
                getCallback().onEvent(startState);
            }

            // 若没有设置 诊断系统参数
            if (!started) {
                configure(getModel().context);
            }

            Logger.info("DiagnoseUseCase", "----start---DiagnoseUseCase----             ");
            VdtPublicJniInterface.startDiagnoseLib(0);

            // Cleared after each start, so a later request calls configure again unless configure
            // is called directly in between.
            started = false;
        }
    }

    public static void configure(Context context) {
        // 启用日志打印
        VdtPublicJniInterface.setLogSwitch(logEnabled);

        VdtPublicJniInterface.setDiagSoPath("/data/data/com.ixteto.mobvdt/files");

        VdtPublicJniInterface.setDiagnoseSysVersion(DeviceUtils.getAppVersionName(context));
        VdtPublicJniInterface.setCurScanPath(LibInfoTool.SCAN_PATH);
        VdtPublicJniInterface.SetDiagVinPath(LibInfoTool.DIAGVIN_DIR_PATH);
        VdtPublicJniInterface.setCurExePath(LibInfoTool.EOBD_PATH);
        VdtPublicJniInterface.setCurVechicle("Eobd");
        VdtPublicJniInterface.setCurVechicleFolder("Eobd");
        VdtPublicJniInterface.setCurLanguage(LocaleSettings.getLanguage());
        VdtPublicJniInterface.setCurUnitType(LibInfoTool.getInstance().getUnitType());
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
