/*
 * Runs a VciConnectionMonitor on the TaskDispatcher and relays each connection-state event to
 * registered listeners and to the native layer. When the link comes back after more than 5 seconds
 * down, it also plays the notification sound and vibrates. Clients bind, get the instance through
 * LocalBinder, add listeners and call startListening. A repeated startListening only re-sends the
 * current state, and stopListening halts the monitor so the next start launches it again. onCreate
 * must run before anything else, because it builds the monitor and the listener list that
 * onDestroy later clears and nulls.
 */
package com.ixteto.baselibrary.diagnose.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.diagnose.usecase.VciConnectionMonitor;
import com.ixteto.baselibrary.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控VCI连接状态的服务
 */
public class VCIConnectCheckService extends Service {
    private static final String TAG = VCIConnectCheckService.class.getSimpleName();
    private VciConnectionMonitor vciManager = null;
    /**
     * Last state taken from the monitor; it starts false, so the first connected event is treated
     * as a change.
     */
    private boolean isConnected = false;
    private boolean isStarted = false;
    /**
     * Starting at 0 means the first connected event measures time since the epoch, which is far
     * above 5000 ms, so that first connection also triggers the sound and vibration.
     */
    private long disconnectTime = 0L;//断开时间
    /**
     * Created in onCreate and set to null in onDestroy; addListener, removeListener and
     * notifyListeners check for null, so calls after destruction do nothing.
     */
    private List<ConnectStateListener> listeners;

    public interface ConnectStateListener {
        void onConnectStateChanged(boolean isConnected);
    }

    /**
     * Hands bound clients the service object itself, so they call addListener and startListening
     * on it directly.
     */
    public class LocalBinder extends Binder {
        public VCIConnectCheckService getService() {
            return VCIConnectCheckService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        vciManager = new VciConnectionMonitor();
        listeners = new ArrayList<>();
    }

    /**
     * 开始检测VCI连接状态---有连接上与所有的注册的监听连接状态
     */
    synchronized private void startListenVciConnectState() {
        Logger.log(TAG, "----startListenVciConnectState--isStart=" + isStarted);
        if (isStarted) {
            notifyListeners();//已经在处理监听了，在此通知注册监听的地方当前的连接状态
            return;
        }

        Logger.log(TAG, "------start Vci connect--111--");
        // Passes no request; results come back through onEvent for each state change the monitor
        // reports.
        TaskDispatcher.getInstance().execute(vciManager, null, new Presenter.Callback<VciConnectionMonitor.ConnectionState>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEvent(VciConnectionMonitor.ConnectionState connectionState) {
                boolean bConnect = connectionState.isConnected();
                // With no listeners the event is dropped before isConnected, disconnectTime or the
                // native flag are updated, so the next event is compared against a stale state.
                if (listeners == null || listeners.size() == 0) {
                    return;
                }
                Logger.log(TAG, "----------bConnect=" + bConnect + " ,isConnect=" + isConnected);
                // Only a connected-to-disconnected transition records a timestamp; a connect keeps
                // it, so the check below measures how long the link was down.
                if (isConnected && !bConnect) {//当前有连接到不连接的转换
                    disconnectTime = System.currentTimeMillis();
                }

                isConnected = bConnect;
                notifyListeners();//通知连接状态
                // The native layer is updated after the listeners, with the same value.
                HmPgMenuJniInterface.setVciConnected(isConnected);


                //断开时间超过5秒
                long hasDisConnectTime = System.currentTimeMillis() - disconnectTime;
                Logger.log(TAG, "----hasDisConnectTime=" + hasDisConnectTime);
                // Example: the link drops at t = 10000 and returns at t = 13000, giving 3000 ms,
                // so there is no alert; a return at t = 16000 gives 6000 ms and triggers it.
                if (isConnected && hasDisConnectTime > 5000) {//已连接且超过5秒时有响声+振动
                    Uri ringUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                    if (ringUri != null) {
                        // Each player releases itself when playback completes, so nothing here
                        // keeps a reference to it.
                        final MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), ringUri);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mediaPlayer.start();
                    }
                    Vibrator vib = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
                    vib.vibrate(500);
                }
            }

            @Override
            public void onNotify(Presenter.Notification2 notification) {

            }

            @Override
            public void onResponse(VciConnectionMonitor.ConnectionState connectionState) {

            }
        });


        // Set only after execute returns, so later calls take the notify-only branch until
        // stopListenVciConnectState clears it.
        isStarted = true;
    }

    private void notifyListeners() {
        if (listeners != null) {
            for (ConnectStateListener item : listeners) {
                item.onConnectStateChanged(isConnected);
            }
        }
    }

    /**
     * 停止检测VCI连接状态
     */
    synchronized private void stopListenVciConnectState() {
        if (isStarted) {
            if (vciManager != null) {
                // isStarted is cleared only when the monitor exists, which allows a later start to
                // run the monitor again.
                vciManager.stopMonitoring();
                isStarted = false;
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned on each bind, but every one points to this same service.
        return new LocalBinder();
    }

    public void addListener(ConnectStateListener listener) {
        if (listeners != null && listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectStateListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The monitor is stopped whether or not listening was started.
        vciManager.stopMonitoring();
        vciManager = null;

        listeners.clear();
        listeners=null;
    }

    public void startListening() {
        startListenVciConnectState();
    }

    public void stopListening() {
        stopListenVciConnectState();
    }
}
