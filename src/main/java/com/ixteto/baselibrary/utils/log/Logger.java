package com.ixteto.baselibrary.utils.log;

import android.util.Log;

/**
 * The app's log output, a thin layer over android.util.Log. log, debug and info are written only
 * while debug output is on (setDebug); error is always written.
 */
public final class Logger {

    private static volatile boolean debug = true;

    private Logger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    /** Verbose trace output. */
    public static void log(String tag, String msg) {
        if (debug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
