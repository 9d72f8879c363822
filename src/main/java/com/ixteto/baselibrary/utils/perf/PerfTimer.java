package com.ixteto.baselibrary.utils.perf;

import com.ixteto.baselibrary.utils.log.Logger;

/**
 * Measures how long a thread spends between start and stop, per thread, and logs it at debug
 * level. A stop without a start is ignored; a second start restarts the measurement.
 */
public final class PerfTimer {

    private static final String TAG = "PerfTimer";
    private static final ThreadLocal<Long> START = new ThreadLocal<Long>();

    private PerfTimer() {
    }

    public static void start() {
        START.set(System.nanoTime());
    }

    public static void stop() {
        Long begin = START.get();
        if (begin == null) {
            return;
        }
        START.remove();
        long micros = (System.nanoTime() - begin) / 1000L;
        Logger.debug(TAG, Thread.currentThread().getName() + ": " + micros + " us");
    }
}
