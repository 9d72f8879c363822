package com.ixteto.mobvdt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Drives the app as a user would, from its start (MobVdtApplication + MainLaunchActivity). */
public final class AppDriver {

    private AppDriver() {
    }

    /** The launch screen, as the launcher starts it. */
    public static MainLaunchActivity launch() {
        ActivityController<MainLaunchActivity> c = Robolectric.buildActivity(MainLaunchActivity.class).setup();
        idle();
        return c.get();
    }

    /** The user answers the storage permission prompt with "Allow". */
    public static void grantStorage(Activity activity) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** Starts the activity that {@code from} asked to start, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and main-thread messages run until {@code done} holds (at most 10 s). */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Writes what the activity shows to target/screens/NAME.png. */
    public static void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    /** Writes what a window's view shows (an activity's or a dialog's) to target/screens/NAME.png. */
    public static void shot(View v, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
