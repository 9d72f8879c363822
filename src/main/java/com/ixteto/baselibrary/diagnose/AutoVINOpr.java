/*
 * Bridges Java callers to native VIN retrieval. StartVINGetting stores one shared listener and
 * then starts the native work, and CancelVINGetting asks the native side to stop. VINGettingResult
 * and VINGettingProgress forward results and progress to whichever listener is stored at that
 * moment. GetVehicleTypeOfVIN points the native working path at the AutoVIN data directory for one
 * lookup, then sets it to the EOBD directory.
 */
package com.ixteto.baselibrary.diagnose;

import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;

public class AutoVINOpr {


    public interface VinListener {
        void onProgress(int total, int progress);

        void onResult(String vin, boolean isOk);
    }

    /**
     * A single static slot. A second StartVINGetting replaces the first listener, and once
     * clearListener runs, callbacks are dropped.
     */
    private static VinListener listener;

    /**
     * The listener is stored before the native start so that callbacks arriving once the native
     * work begins can reach it.
     */
    public static void StartVINGetting(VinListener linstener) {
        AutoVINOpr.listener = linstener;
        JniStartVINGetting();
    }

    public static void clearListener() {
        listener = null;
    }

    public static void CancelVINGetting() {
        JniCancelVINGetting();
    }

    public static String GetVehicleTypeOfVIN(String vin) {
        if (null == vin) {
            return null;
        }
        VdtPublicJniInterface.setCurExePath(LibInfoTool.getInstance().getAutoVinPath());
        String dataString = null;
        dataString = JniGetVehicleTypeOfVIN(vin);
        VdtPublicJniInterface.setCurExePath(LibInfoTool.getInstance().getEobdPath());
        return dataString;
    }

    public static void VINGettingResult(String vin, boolean isSuccessed) {
        // Copied to a local so that a concurrent clearListener between the null check and the call
        // cannot cause a NullPointerException.
        VinListener l = listener;
        if (l != null) {
            l.onResult(vin, isSuccessed);
        }
    }

    public static void VINGettingProgress(int min, int max) {
        VinListener l = listener;
        if (l != null) {
            // The arguments are swapped: min becomes the listener's progress and max its total.
            // For example, VINGettingProgress(3, 10) calls onProgress(10, 3).
            l.onProgress(max, min);
        }
    }

    private static native void JniStartVINGetting();

    private static native void JniCancelVINGetting();

    private static native String JniGetVehicleTypeOfVIN(String vin);
}
