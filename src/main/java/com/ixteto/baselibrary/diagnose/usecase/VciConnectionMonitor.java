/*
 * Watches the native VCI connection flag on the calling thread and reports each change through the
 * callback until stopMonitoring is called. handleRequest marks the VCI connected once per static
 * cycle, enables auto-connect, then polls isVciConnected every second and sends the shared
 * ConnectionState only when the value flips. On exit it clears the native connected flag and the
 * static marker and sends a final disconnected event. stopMonitoring sets the volatile stop flag
 * and interrupts the recorded thread so a pending sleep ends at once.
 */
package com.ixteto.baselibrary.diagnose.usecase;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.utils.log.Logger;

/**
 * VCI连接监视线程
 *
 */
public class VciConnectionMonitor extends Presenter<VciConnectionMonitor.ConnectParams, VciConnectionMonitor.ConnectionState> {

    private static final String TAG = VciConnectionMonitor.class.getSimpleName();

    /**
     * Static; set by the first start and cleared when monitoring exits, so the next start sets
     * the VCI connected flag again.
     */
    private static boolean connectionInitialized = false;


    /**
     * The connection state.
     */
    public static class ConnectionState implements Response {
        private boolean connected;

        public boolean isConnected() {
            return connected;
        }
    }

    /**
     * The parameters to start connect.
     */
    public static class ConnectParams implements Request {
    }

    private volatile boolean stopRequested = false;
 

    private boolean connected = false;

    /**
     * One instance per run, changed and resent for every event, so a listener that keeps it sees
     * later changes.
     */
    private ConnectionState state = null;

    private int errorCount = 0;

    private int reconnectCount = 0;

    private volatile Thread monitorThread = null;

    @Override
    protected void handleRequest(ConnectParams param) {
        stopRequested = false;
        Logger.debug(TAG, "------start Vci connect----");

        // 只需初始化一次连接标志
        if (!connectionInitialized) {
            VdtPublicJniInterface.setVciConnected(true);
            connectionInitialized = true;
        }

        //循环连接
        VdtPublicJniInterface.setVciAutoConnected(true);

        state = new ConnectionState();

        // Recorded so stopMonitoring, called from another thread, can interrupt this one.
        this.monitorThread = Thread.currentThread();

        while (!stopRequested) {
            try {
                Thread.sleep(1000);

                boolean vciConnected =  VdtPublicJniInterface.isVciConnected();

                // Fires only on a change: starting from false, readings true, true, false send two
                // events.
                if (vciConnected && !connected || !vciConnected && connected) {
                    connected = vciConnected;

                    if (getCallback() != null) {
                        state.connected = connected;
                        getCallback().onEvent(state);
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();

                break;
            }
        }

        VdtPublicJniInterface.setVciConnected(false);
        connectionInitialized = false;

        Logger.debug(TAG, "------stop Vci connect----");

        if (getCallback() != null) {
            connected = false;

            state.connected = connected;
            getCallback().onEvent(state);
        }

        this.monitorThread = null;
    }


    /**
     * Stop monitoring thread.
     */
    public void stopMonitoring() {
        this.stopRequested = true;

        if (this.monitorThread != null) {
            this.monitorThread.interrupt();
        }
    }
}
