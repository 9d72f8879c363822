package com.ixteto.mobvdt.settings;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.mobvdt.AppDriver;
import com.ixteto.mobvdt.MainLaunchActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.account.AccountScreens;
import com.ixteto.mobvdt.diagnose.HomePageActivity;
import com.ixteto.mobvdt.diagnose.SettingsActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import vci.Vci;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the settings tests share, on top of the account tests' helpers (the app-server stand-in,
 * the home page's user tab): the app's start with the storage permission granted, the VCI
 * stand-in paired as the VCI manager leaves it, and settings opened from the user tab.
 */
final class SettingsScreens {

    private SettingsScreens() {
    }

    /** The launch screen, once the user allowed storage and the diagnosis library is set up. */
    static MainLaunchActivity start() throws Exception {
        AccountScreens.startServer();
        MainLaunchActivity launch = AppDriver.launch();
        AppDriver.grantStorage(launch);
        AccountScreens.waitUntil("the library is set up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MenuIndexLoader.isLoaded() && new File(LibInfoTool.EOBD_LIB_VERSION_PATH).exists();
            }
        });
        return launch;
    }

    /**
     * Bluetooth on and the VCI paired, before the home page opens. No VCI is remembered yet: the
     * home page would pair a remembered one again, through Bluetooth broadcasts that a receiver
     * registered by an earlier test's application never gets.
     */
    static void pairVci() {
        SettingsStore.getInstance().putString("paried_blue_tooth_address", "");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // The VCI manager finds it by a discovery, then pairs it.
        adapter.startDiscovery();
        adapter.cancelDiscovery();
        BluetoothDevice vci = adapter.getRemoteDevice(Vci.ADDRESS);
        assertTrue(Vci.NAME.equals(vci.getName()));
        if (vci.getBondState() != BluetoothDevice.BOND_BONDED) {
            vci.createBond();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertTrue("the VCI did not bond", vci.getBondState() == BluetoothDevice.BOND_BONDED);
    }

    /**
     * The VCI remembered, as the VCI manager leaves it once paired, and linked: waits until the
     * home page's VCI check (started for the paired device) reports it connected.
     */
    static void connectVci() throws InterruptedException {
        SettingsStore.getInstance().putString("paried_blue_tooth_address", Vci.ADDRESS);
        long end = System.currentTimeMillis() + 15000;
        while (!HmPgMenuJniInterface.isVCIConnected() || VdtPublicJniInterface.getBluetoothDeviceSerial().isEmpty()) {
            assertTrue("the VCI did not connect", System.currentTimeMillis() < end);
            AppDriver.idle();
            Thread.sleep(50);
        }
        AppDriver.idle();
    }

    /**
     * Lets the VCI go, as when the user forgets it: the link the process keeps (the diagnosis
     * library's, over the stand-in's socket) would otherwise outlive this test's application.
     */
    static void forgetVci() {
        SettingsStore.getInstance().putString("paried_blue_tooth_address", "");
        VdtPublicJniInterface.setVciConnected(false);
        HmPgMenuJniInterface.setVciConnected(false);
    }

    /** Settings, from the home page's user tab. */
    static SettingsActivity openSettings(HomePageActivity home) {
        AccountScreens.clearStarted(home);
        AccountScreens.tap(home, R.id.rlyt_settings);
        return (SettingsActivity) AccountScreens.follow(home);
    }

    /** The showing message box (MessageBoxDialog) whose title, message or wait text holds text, or null. */
    static Dialog shownDialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (!dialog.isShowing()) {
                continue;
            }
            for (int id : new int[]{com.ixteto.baselibrary.R.id.tv_title, com.ixteto.baselibrary.R.id.tv_main_content,
                    com.ixteto.baselibrary.R.id.tv_wait_progress_value}) {
                View view = dialog.findViewById(id);
                if (view instanceof TextView && view.isShown()
                        && ((TextView) view).getText().toString().contains(text)) {
                    return dialog;
                }
            }
        }
        return null;
    }

    /** Waits until a message box shows text (see shownDialog). */
    static Dialog waitForDialog(final String text) {
        AccountScreens.waitUntil("a dialog showing \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialog(text) != null;
            }
        });
        return shownDialog(text);
    }

    /** Taps a message box's OK (or its only) button. */
    static void tapEnsure(Dialog dialog) {
        AccountScreens.tap(dialog.findViewById(com.ixteto.baselibrary.R.id.bt_ensure));
    }

    /** The screen the settings entry id opens. */
    static Activity openEntry(Activity settings, int id) {
        AccountScreens.clearStarted(settings);
        AccountScreens.tap(settings, id);
        return AccountScreens.follow(settings);
    }
}
