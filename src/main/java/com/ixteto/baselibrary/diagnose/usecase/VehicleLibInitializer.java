/*
 * Prepares the diagnostic data once per process. It compares the app version with the stored
 * version file, and on a change rewrites the file and clears the data record and freeze
 * directories. It unpacks the bundled AllData.zip when the storage root is new, the version
 * changed, or expected files are missing. It then copies libDiag.so into the private files
 * directory and marks the work done. A static flag checked under the class lock makes the work run
 * at most once. LibInfoTool.Create must have run first, because libsVersion is read directly.
 */
package com.ixteto.baselibrary.diagnose.usecase;

import android.content.Context;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.diagnose.bluetool.BluetoothForJNIUtil;
import com.ixteto.baselibrary.utils.FileUtils;
import com.ixteto.baselibrary.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VehicleLibInitializer extends Presenter<VehicleLibInitializer.InitParams,
        VehicleLibInitializer.InitCompleteEvent> {

    /**
     * Starts true and becomes false only when the stored version equals libsVersion. A missing or
     * unreadable version file therefore leaves it true.
     */
    private boolean needRefresh = true;

    private static final String TAG = VehicleLibInitializer.class.getSimpleName();
    private static volatile boolean initialized = false;

    @Override
    protected void handleRequest(InitParams p) {
        // Once initialization has finished, both early returns leave without invoking the
        // callback. Only the request that did the work receives InitCompleteEvent.
        if (initialized) {
            return;
        }

        synchronized (VehicleLibInitializer.class) {
            if (initialized) {
                return;
            }

            // The version file lives in this directory, so the directory must exist before the
            // file can be created.
            File file = new File(LibInfoTool.DIAGNOSE_SO_RUNING_PATH);
            File verFile = new File(LibInfoTool.DIAGNOSE_SO_VERSION_FILE_PATH);


            if (!file.exists()) {
                file.mkdirs();
            }

            if (verFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(verFile);
                    // 建立一个byte数组
                    byte[] data = new byte[1024];
                    int len = 0;
                    StringBuffer stringBuffer = new StringBuffer();
                    // Reads in 1024-byte chunks and decodes each chunk with the platform default
                    // charset.
                    while ((len = fis.read(data)) > 0) {
                        byte[] temp = new byte[len];
                        for (int i = 0; i < len; i++) {
                            temp[i] = data[i];
                        }

                        stringBuffer.append(new String(temp));
                    }

                    String lastVer = stringBuffer.toString();
                    Logger.log(TAG, "--ver=" + lastVer + "----libsVersion=" + LibInfoTool.libsVersion);
                    // Requires an exact string match. For example, a stored "1.2.0" against
                    // libsVersion "1.2.0" skips the refresh, but a trailing newline in the file
                    // forces one.
                    if (LibInfoTool.libsVersion.equals(lastVer)) {
                        needRefresh = false;
                    } else {
                        try {
                            // createNewFile does nothing when the file exists, and
                            // FileOutputStream truncates it, so the file ends up holding only the
                            // new version.
                            verFile.createNewFile();
                            FileOutputStream valeFileOutputStream = new FileOutputStream(verFile);
                            try {
                                valeFileOutputStream.write(LibInfoTool.libsVersion.getBytes());
                                valeFileOutputStream.flush();
                            } finally {
                                valeFileOutputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Removes the contents of these directories but keeps the directories
                        // themselves.
                        deleteFiles(new File(Util.getDataRecordPath()));
                        deleteFiles(new File(Util.getDataFreezePath()));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // First run with no version file: needRefresh stays true, so an existing storage
                // root is unpacked again below.
                try {
                    verFile.createNewFile();  // 判断文件是否存在，在不存在的情况下才创建新的文件
                    FileOutputStream valeFileOutputStream = new FileOutputStream(verFile);
                    try {
                        valeFileOutputStream.write(LibInfoTool.libsVersion.getBytes());
                        valeFileOutputStream.flush();
                    } finally {
                        valeFileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BluetoothForJNIUtil.class.getSimpleName();
            // Raises the priority of the calling thread, which keeps the higher priority after
            // this method returns.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            // A fresh storage root always leads to unpacking. Otherwise, unpacking happens on a
            // version change or when any of the four expected files or directories is missing.
            File dirFile = new File(LibInfoTool.SCAN_PATH);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
                File defaultPath = new File(LibInfoTool.DIAGNOSE_SO_RUNING_PATH);
                if (!defaultPath.exists()) {
                    defaultPath.mkdirs();
                }

                unzipAllData();
            } else {
                File eobdLibdiag = new File(LibInfoTool.EOBD_LIBDIAG_SO_PATH);
                File autoVIN = new File(LibInfoTool.DEFAULT_AUTOVIN_PATH);
                File pduPdf = new File(LibInfoTool.PRODUCT_DETAIL_PATH);
                File diagVin = new File(LibInfoTool.DIAGVIN_DIR_PATH);
                if (!eobdLibdiag.exists() || needRefresh || !autoVIN.exists() || !pduPdf
                        .exists() || !diagVin
                        .exists()) {
                    unzipAllData();
                }
            }
            // Runs on every initialization, whether or not data was unpacked, and replaces the
            // running copy whenever the source exists.
            copyLibDiagSo();
            initialized = true;
        }
        // Called outside the lock so the callback cannot block other requests waiting on the class
        // lock.
        getCallback().onResponse(new InitCompleteEvent());
    }

    /**
     * Deletes depth-first, so each subdirectory is emptied before its own delete. The given
     * directory itself is kept, and a plain file yields no listing, so nothing is deleted for it.
     */
    public void deleteFiles(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File temp : files) {
                    if (temp.isDirectory()) {
                        deleteFiles(temp);
                    }
                    temp.delete();
                }
            }
        }
    }

    /**
     * Clears everything under VEHICLE_PATH before copying the asset zip there, so files from an
     * older unpack are gone before extraction.
     */
    public void unzipAllData() {
        File allFile = new File(LibInfoTool.VEHICLE_PATH);
        if (allFile.exists()) {
            deleteFiles(allFile);
        }

        FileUtils
                .copyAsset(getModel().getContext(), LibInfoTool.ALL_DATA_ZIP_NAME, LibInfoTool.VEHICLE_PATH);
        unzipAndDelete(LibInfoTool.ALL_DATA_ZIP_FILE_PATH);
    }

    private void copyLibDiagSo() {
        copyFileIfNeeded(true, LibInfoTool.EOBD_LIBDIAG_SO_PATH, LibInfoTool
                .EOBD_LIBDIAG_SO_RUNING_PATH);
    }

    /**
     * Copies only when the source exists and either the copy is forced or the destination is
     * missing. A missing source leaves any existing destination untouched.
     */
    private void copyFileIfNeeded(boolean needDeleteLib, String srcPath, String desPath) {

        File srcFile = new File(srcPath);
        File desFile = new File(desPath);

        if (srcFile.exists() && (needDeleteLib || !desFile.exists())) {
            if (desFile.exists()) {
                desFile.delete();
            }
            FileUtils.copyFile(getModel().getContext(), srcPath, desPath);
        }

    }

    /**
     * The zip is deleted whether or not extraction succeeds. If unzip throws instead, both the zip
     * and the version file stay in place.
     */
    private void unzipAndDelete(String filePath) {
        try {
            if (!FileUtils.unzip(filePath)) {
                // Without the version file, the next start unpacks the data again.
                new File(LibInfoTool.DIAGNOSE_SO_VERSION_FILE_PATH).delete();
            }
            File file = new File(filePath);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the volatile flag, which becomes true only after copyLibDiagSo has run.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Carries the context for an initialization request.
     */
    public static class InitParams implements Request {
        private Context context;

        public InitParams(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }
    /**
     * Carries no data; its arrival alone signals that initialization finished.
     */
    public static class InitCompleteEvent implements Response {
        public InitCompleteEvent() {

        }
    }
}
