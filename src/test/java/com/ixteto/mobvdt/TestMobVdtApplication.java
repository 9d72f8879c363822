package com.ixteto.mobvdt;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The app as the host runs it in every test and the start command (Robolectric takes a class named
 * Test + the manifest's application class in its package in its place): a device has its external
 * storage mounted, so the app's files go to Robolectric's own folder, not the machine's
 * /mnt/sdcard. Its screens are run as the system runs them (AppDriver.Screens).
 */
public class TestMobVdtApplication extends MobVdtApplication {

    private static AppDriver.Screens screens;
    /** The device's storage: one folder for all the tests a JVM runs, as the app keeps its paths. */
    private static File storage;

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (storage == null) {
            storage = Environment.getExternalStorageDirectory();
        } else {
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        }
        screens = new AppDriver.Screens();
        registerActivityLifecycleCallbacks(screens);
        super.onCreate();
    }

    /** The screens of the app that runs now. */
    static AppDriver.Screens screens() {
        return screens;
    }
}
