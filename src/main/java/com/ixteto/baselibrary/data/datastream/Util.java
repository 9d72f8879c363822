package com.ixteto.baselibrary.data.datastream;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.ixteto.baselibrary.utils.DeviceUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the live-data part: number parsing and formatting, sizes, the time stamps used in
 * record and report file names, and the folders those files go to.
 */
public final class Util {

    /**
     * Zoom of the graphs' time axis. The graphs keep GRAPH_ZOOM_LEVEL_X * 10 seconds of history
     * per item (once an item has more than 500 samples).
     */
    public static final int GRAPH_ZOOM_LEVEL_X = 6;

    /** Time stamp pattern of record folders and report files: no dots, so names can be cut at the first '.'. */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH-mm-ss";

    private Util() {
    }

    /**
     * LibInfoTool.SCAN_PATH, built the same way here: LibInfoTool's class set-up loads the native
     * libraries, which these path helpers must not depend on.
     */
    private static String scanRoot() {
        return DeviceUtils.getExternalStoragePath() + "/MaxiAP/";
    }

    /** Folder of the data-stream recordings (one sub-folder per recording); ends with a separator. */
    public static String getDataRecordPath() {
        return scanRoot() + "data" + File.separator + "Record" + File.separator;
    }

    /** Folder of the freeze buffer; the same folder FreezeManager writes to. */
    public static String getDataFreezePath() {
        return DeviceUtils.getExternalStoragePath() + File.separator + "Scan/Data/Freeze/";
    }

    /** Folder of the HTML data-stream reports (DataStreamRecordAdapter.EXCEL_DIR). */
    public static String getExcelDirPath() {
        return scanRoot() + "data" + File.separator + "Excel" + File.separator;
    }

    /** Folder of the PDF trouble-code reports (ReportDetailActivity.pdfDirPath). */
    public static String getPdfFilePath() {
        return scanRoot() + "data" + File.separator + "Pdf" + File.separator;
    }

    /** A new formatter for the "yyyy-MM-dd HH-mm-ss" time stamps of file names. */
    public static SimpleDateFormat getSimpleDataFormat() {
        return new SimpleDateFormat(TIME_PATTERN, Locale.US);
    }

    /** The current time as a file-name time stamp, e.g. "2024-05-01 13-45-00". */
    public static String getCurrentTime() {
        return getSimpleDataFormat().format(new Date());
    }

    /** Free space on the external storage in MB (0 when it cannot be read). */
    @SuppressWarnings("deprecation")
    public static double getSDcardFreeSpace() {
        try {
            StatFs stat = new StatFs(DeviceUtils.getExternalStoragePath());
            long bytes;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytes = stat.getAvailableBytes();
            } else {
                bytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
            return bytes / (1024.0 * 1024.0);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** The number in text (surrounding blanks allowed), or 0 when text is not a number. */
    public static double parseStringToNum(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The shortest plain decimal text of value: 3.0f gives "3", 0.25f gives "0.25". */
    public static String double2String(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return String.valueOf(value);
        }
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }

    /**
     * value with exactly precision decimals ("12.345" with 1 gives "12.3"); text that is not a
     * number is returned unchanged.
     */
    public static String getDigitFormat(int precision, String value) {
        if (value == null) {
            return "";
        }
        double number;
        try {
            number = Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
        return String.format(Locale.US, "%." + Math.max(0, precision) + "f", number);
    }

    /** value with at most maxDecimals decimals and no trailing zeros, e.g. (3, 2.5) gives "2.5". */
    public static String getTextFormat(int maxDecimals, double value) {
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setMaximumFractionDigits(Math.max(0, maxDecimals));
        return format.format(value);
    }

    /** The text itself, or "" for null. */
    public static String newString(String text) {
        return text == null ? "" : text;
    }

    /** sp in pixels, for text sizes. */
    public static float spToPxFont(Context context, int sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Base of the data-stream items: the item's name. Cloneable, as the items are copied. */
    public static class Name_Item_Info implements Cloneable {
        private final String name;

        public Name_Item_Info(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
