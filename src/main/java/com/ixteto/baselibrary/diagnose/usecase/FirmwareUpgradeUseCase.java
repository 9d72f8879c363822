/*
 * Upgrades the connected device's firmware from a file when the device reports an older version
 * than the requested one, reporting progress through the Presenter callback and messages to the
 * top client. handleRequest checks the path and file, opens the device, reads and reports its
 * version, and compares it with targetVersion. It runs startUpgrade only when needed, waits two
 * seconds, re-reads the version after a successful upgrade, then closes the device and turns VCI
 * auto-connect back on. Early failures post a message and call onNotify(null) without touching the
 * device state.
 */
package com.ixteto.baselibrary.diagnose.usecase;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.data.bean.AppVersionInf;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.utils.log.Logger;

import java.io.File;

/**
 * @desc  固件升级
 *
 */
public class FirmwareUpgradeUseCase extends Presenter<FirmwareUpgradeUseCase.UpgradeParams, FirmwareUpgradeUseCase.UpgradeResult> {
    public static class UpgradeResult implements Response {
        String version;
        /**
         * Set only on the second event of a request that needs no upgrade; the first event carries
         * only the version.
         */
        boolean upToDate = false;

        public String getVersion() {
            return version;
        }

        public boolean isUpToDate() {
            return upToDate;
        }

    }

    public static class UpgradeParams implements Request {
        String firmwarePath;
        String targetVersion;

        public UpgradeParams(String firmwarePath, String targetVersion) {
            this.firmwarePath = firmwarePath;
            this.targetVersion = targetVersion;
        }
    }

    public static final String TAG = FirmwareUpgradeUseCase.class.getSimpleName();

    @Override
    protected void handleRequest(UpgradeParams upgradeParams) {

        if (upgradeParams.firmwarePath == null) {
            //升级失败，固件文件路径不能为空！
            MsgBusManager.getInstance().postToTopClient("升级失败，固件路径不能为空！");

            getCallback().onNotify(null);

            return;
        }

        File firmwareFile = new File(upgradeParams.firmwarePath);
        if (!firmwareFile.exists()) {
            //升级失败，固件文件不存在！
            MsgBusManager.getInstance().postToTopClient("升级失败，固件文件不存在");

            getCallback().onNotify(null);

            return;
        }

        // 打开设备
        if (!VdtPublicJniInterface.JniOpenDevice()) {
            //升级失败，打开设备失败！
            MsgBusManager.getInstance().postToTopClient("升级失败，打开设备失败！");

            getCallback().onNotify(null);

            return;
        }

        // Marks the VCI as not connected while the device is held for the upgrade; auto-connect is
        // turned back on once the device is closed.
        VdtPublicJniInterface.setVciConnected(false);
        String version = VdtPublicJniInterface.getDeviceVersion();
        FirmwareUpgradeUseCase.UpgradeResult versionResult = new FirmwareUpgradeUseCase.UpgradeResult();
        versionResult.version = version;

        getCallback().onEvent(versionResult);

        Logger.info(TAG, "--version=" + version);
        // Three outcomes: 0 upgraded, -1 failed, -2 already current; they pick the final callback
        // below.
        int upgradeRet = -1;// 升级出错
        // Text before the first "V" is dropped, so "FW V1.02" is compared as "V1.02". A version
        // without a "V" is compared whole. Only a result of 1 triggers an upgrade; any other
        // result counts as up to date.
        if (AppVersionInf.compareVersion(version != null? version.substring(Math.max(0, version.indexOf("V")), version.length()):version,
                upgradeParams.targetVersion) == 1) {

            // onStart is sent only when an upgrade will actually run, after the first version
            // event.
            getCallback().onStart();

            // 开始升级
            Logger.info(TAG, "固件开始升级！");
            int ret = VdtPublicJniInterface.startUpgrade(upgradeParams.firmwarePath);

            // Only a return of 0 from the native upgrade counts as success; any other value, for
            // example 1 or -5, is a failure.
            if (ret == 0) {
                Logger.info(TAG, "固件升级成功！");
                upgradeRet = 0;
            } else {
                Logger.info(TAG, "固件升级失败！");
                upgradeRet = -1; // 升级失败
            }
        } else {
            versionResult.upToDate = true;
            getCallback().onEvent(versionResult);
            // 最新版本，无需升级！
            upgradeRet = -2; // 无需升级
        }

        try {
            // The pause runs in every outcome, before the version is re-read and the device
            // closed; an interrupt only cuts it short.
            Thread.sleep(2000);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }

        // 只有升级成功才更新一次版本号
        if (upgradeRet == 0) {
            version = VdtPublicJniInterface.getDeviceVersion();
            FirmwareUpgradeUseCase.UpgradeResult versionResult2 = new FirmwareUpgradeUseCase.UpgradeResult();
            versionResult2.version = version;
            getCallback().onEvent(versionResult2);
        }

        // 关闭设备
        boolean bClose = VdtPublicJniInterface.closeDevice();
        Logger.info(TAG, "关闭设备中...bClose=" + bClose);
        // A failed close is only logged; the auto-connect flag and final callback still follow.
        if (!bClose) {
            Logger.info(TAG, "关闭设备失败！");
        }

        VdtPublicJniInterface.setVciAutoConnected(true);

        // Success ends with onResponse(null), failure with onNotify(null). The up-to-date case
        // sends neither; its onEvent with upToDate set is the last callback.
        if (upgradeRet == 0) {
            getCallback().onResponse((FirmwareUpgradeUseCase.UpgradeResult) null);
        } else if (upgradeRet == -1) {
            getCallback().onNotify(null);
        }

    }

}
