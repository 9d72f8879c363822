package vci;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VCI, the OBD adapter the app reaches over Bluetooth (no such device can be had
 * here). Robolectric's Bluetooth shadows are the phone's Bluetooth; the shadows in this package
 * (registered in src/test/resources/robolectric.properties) put this adapter and one other device
 * in range: discovery finds both, bonding answers, and an RFCOMM socket to the bonded VCI carries
 * bytes. The VCI answers every frame it receives with the same bytes; an empty write (the
 * library's link check) gets no answer.
 * <p>
 * Its state belongs to the running application, so each test starts with the VCI switched on.
 */
public final class Vci {

    public static final String NAME = "AP-CAP-0001";
    public static final String ADDRESS = "00:1B:DC:0A:00:01";
    /** The other device in range; it is no VCI. */
    public static final String OTHER_NAME = "Headset";
    public static final String OTHER_ADDRESS = "00:1B:DC:0B:00:02";

    private static Application owner;
    private static boolean powered;
    private static final List<VciSocketShadow> links = new ArrayList<VciSocketShadow>();

    private Vci() {
    }

    private static void follow() {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            owner = app;
            powered = true;
            links.clear();
        }
    }

    public static synchronized boolean isPowered() {
        follow();
        return powered;
    }

    /** Switches the VCI on or off; switched off, it drops its links and answers nothing. */
    public static void setPowered(boolean on) {
        synchronized (Vci.class) {
            follow();
            powered = on;
        }
        if (!on) {
            dropLinks();
        }
    }

    /** Whether the device at this address is in range and answers. */
    static boolean answers(String address) {
        return OTHER_ADDRESS.equals(address) || (ADDRESS.equals(address) && isPowered());
    }

    /** Takes a socket that connects; only the VCI accepts the serial (SPP) link. */
    static synchronized boolean accept(VciSocketShadow link, String address) {
        follow();
        if (!ADDRESS.equals(address) || !powered) {
            return false;
        }
        links.add(link);
        return true;
    }

    static synchronized void release(VciSocketShadow link) {
        links.remove(link);
    }

    /** A removed bond ends the links to that device. */
    static void unbonded(String address) {
        if (ADDRESS.equals(address)) {
            dropLinks();
        }
    }

    private static void dropLinks() {
        List<VciSocketShadow> dropped;
        synchronized (Vci.class) {
            follow();
            dropped = new ArrayList<VciSocketShadow>(links);
        }
        for (VciSocketShadow link : dropped) {
            link.drop();
        }
    }

    /** The VCI's answer to one frame: the same bytes. */
    static byte[] answer(byte[] frame) {
        return frame.clone();
    }

    /** The system delivers Bluetooth broadcasts from its main thread. */
    static void broadcast(final Intent intent) {
        final Application app = RuntimeEnvironment.getApplication();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(intent);
            }
        });
    }
}
