/*
 * Wraps another uncaught-exception handler. On a crash it first writes, if enabled, a text report
 * with the thread name and stack trace under the app's files directory. It then always forwards
 * the same thread and exception to the wrapped handler, if there is one. Failures while writing
 * are logged and do not stop the forwarding.
 */
package com.ixteto.baselibrary.utils.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler that, while enabled, writes the crash's stack trace to
 * files/crash/crash-&lt;time&gt;.txt in the app's private storage. In every case the exception is
 * then passed on to the handler it wraps, so the usual crash handling still happens.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private final Context context;
    private final Thread.UncaughtExceptionHandler next;
    private volatile boolean enabled = true;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler next) {
        // The application context is kept, so the handler holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.next = next;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (enabled) {
            writeReport(thread, ex);
        }
        if (next != null) {
            next.uncaughtException(thread, ex);
        }
    }

    private void writeReport(Thread thread, Throwable ex) {
        File dir = new File(context.getFilesDir(), "crash");
        // If the directory is missing and cannot be made, the report ends here without a file.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.error(TAG, "cannot create " + dir);
            return;
        }
        // Locale.US keeps the digits of the file name ASCII whatever the device language. The name
        // is precise to the second.
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
            out.println("thread: " + thread.getName());
            ex.printStackTrace(out);
        } catch (IOException e) {
            Logger.error(TAG, "cannot write crash report: " + e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
