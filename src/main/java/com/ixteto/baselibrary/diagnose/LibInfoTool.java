/*
 * Holds the application context and the fixed file layout for vehicle diagnostic data, which is
 * rooted at external storage plus a few paths inside the app's private data directory. Create must
 * run once before getInstance returns anything but null. The constructor also records the app
 * version name in libsVersion, which VehicleLibInitializer compares against a stored version file.
 * The unit-type preference is kept in SettingsStore, with a default based on the locale. Class
 * initialization loads the native libraries the diagnostic code needs.
 */
package com.ixteto.baselibrary.diagnose;

import android.content.Context;

import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.SettingsStore;

public class LibInfoTool {

    private Context context;


    public Context getContext() {
        return context;
    }

    /**
     * Set from the app's version name when the instance is constructed, and null before Create
     * runs.
     */
    public static String libsVersion;


    /**
     * Every external path below is built from this root, so changing it moves the whole vehicle
     * data tree.
     */
    public static final String SCAN_PATH = DeviceUtils.getExternalStoragePath() + "/MaxiAP/";
    public static final String VEHICLE_PATH = SCAN_PATH + "/Vehicle/";


    public static final String DEFAULT_AUTOVIN_PATH = VEHICLE_PATH + "VIN2VEHICLE/";
    public static final String VEHICLE_BRAND_PATH = DEFAULT_AUTOVIN_PATH + "vechicle_brand.tab";
    public static final String VEHICLE_BRAND_XML_PATH = DEFAULT_AUTOVIN_PATH + "vechicle_brand.xml";
    public static final String AUTOVIN_ZIP_NAME = "VIN2VEHICLE.zip";
    public static final String AUTOVIN_ZIP_FILE_PATH = VEHICLE_PATH + AUTOVIN_ZIP_NAME;

    public static final String DIAGVIN_ZIP_NAME = "DiagVin.zip";
    public static final String DIAGVIN_DIR_PATH = VEHICLE_PATH + "DiagVin";
    public static final String DIAGVIN_ZIP_FILE_PATH = VEHICLE_PATH + DIAGVIN_ZIP_NAME;

    public static final String EOBD_DIR_FILE_NAME = "Eobd";
    public static final String EOBD_PATH = VEHICLE_PATH + EOBD_DIR_FILE_NAME + "/";
    public static final String ALL_DATA_ZIP_NAME = "AllData.zip";
    public static final String ALL_DATA_ZIP_FILE_PATH = VEHICLE_PATH + ALL_DATA_ZIP_NAME;

    /**
     * The runtime location inside the app's private files directory; VehicleLibInitializer copies
     * EOBD_LIBDIAG_SO_PATH here.
     */
    public static final String EOBD_LIBDIAG_SO_RUNING_PATH = "/data/data/com.ixteto.mobvdt/files/libDiag.so";
    public static final String EOBD_LIBDIAG_SO_PATH = EOBD_PATH + "libDiag.so";


    public static final String DIAGNOSE_DB_RUNING_PATH = "/data/data/com.ixteto.mobvdt/databases";

    public static final String EOBD_LIB_VERSION_PATH = EOBD_PATH + "init.xml";
    public static final String FIRMWARE_UPDATE_PATH = SCAN_PATH + "/Download/FirmwareUpdate/";

    public static final String PRODUCT_DETAIL_ZIP_NAME = "product.zip";
    public static final String PRODUCT_DETAIL_ZIP_FILE_PATH = VEHICLE_PATH + PRODUCT_DETAIL_ZIP_NAME;
    public static final String PRODUCT_DETAIL_NAME = "product.pdf";
    public static final String PRODUCT_DETAIL_PATH = VEHICLE_PATH + PRODUCT_DETAIL_NAME;

    public static final String DIAGNOSE_SO_RUNING_PATH = "/data/data/com.ixteto.mobvdt/files";
    /**
     * Stores the app version from the last initialization; VehicleLibInitializer compares it with
     * libsVersion to decide whether to unpack the data again.
     */
    public static final String DIAGNOSE_SO_VERSION_FILE_PATH = "/data/data/com.ixteto.mobvdt/files/version.bin";

    /**
     * A cached copy of the preference. getUnitType refreshes it from the store on every call, and
     * setIsEnUnitType overwrites it.
     */
    private static String unitTyp = LibInfoTool.UNIT_TYPE_ENGLISH;
    public static final String UNIT_TYPE = "unit_type";
    public static final String UNIT_TYPE_METRIC = "Metric";
    public static final String UNIT_TYPE_ENGLISH = "English";

    private static LibInfoTool instance = null;

    /**
     * Builds the instance only on the first call. A later call with a different context keeps the
     * original one.
     */
    public static void Create(Context context) {
        if (instance == null) {
            instance = new LibInfoTool(context);
        }
    }

    private LibInfoTool(Context context) {
        this.context = context;
        libsVersion = DeviceUtils.getAppVersionName(context);
    }

    public static LibInfoTool getInstance() {
        return instance;
    }

    public String getAutoVinPath() {
        return DEFAULT_AUTOVIN_PATH;
    }


    public String getEobdPath() {
        return EOBD_PATH;
    }

    /**
     * Reads the store on every call. With nothing stored, the result is Metric when the locale
     * uses metric units and English otherwise.
     */
    public String getUnitType() {
        String defaultUnit = LocaleSettings.usesMetricUnits() ? UNIT_TYPE_METRIC : UNIT_TYPE_ENGLISH;
        unitTyp = SettingsStore.getInstance().getString(UNIT_TYPE, defaultUnit);
        return unitTyp;
    }

    /**
     * Compares against English, so any stored value other than exactly "English" counts as
     * non-English.
     */
    public boolean isEnUnitType() {
        return getUnitType().equals(UNIT_TYPE_ENGLISH);
    }

    /**
     * Updates the cache and the persisted setting together, so later getUnitType calls return the
     * new value.
     */
    public void setIsEnUnitType(boolean isEnUnitType) {
        if (isEnUnitType) {
            unitTyp = UNIT_TYPE_ENGLISH;
            SettingsStore.getInstance().putString(UNIT_TYPE, UNIT_TYPE_ENGLISH);
        } else {
            unitTyp = UNIT_TYPE_METRIC;
            SettingsStore.getInstance().putString(UNIT_TYPE, UNIT_TYPE_METRIC);
        }
    }

    static {
        // Runs during class initialization, so any use that initializes LibInfoTool loads these
        // libraries first. The shared STL library comes from an absolute path ahead of the
        // libraries loaded by name. If any load fails, class initialization fails.
        System.load("/data/data/com.ixteto.mobvdt/lib/libstlport_shared.so");
        System.loadLibrary("PubFunctional");
        System.loadLibrary("ixteto_bluetooth");
        System.loadLibrary("passthru");
        System.loadLibrary("Comm");
        System.loadLibrary("IxtetoXmlProtol");
        System.loadLibrary("Client_Tcp");
        System.loadLibrary("MaxiDas");
        System.loadLibrary("AutoVIN");
        System.loadLibrary("DiagVIN");
        System.loadLibrary("VCIUpdate");
    }


}
