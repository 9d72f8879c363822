/*
 * Downloads an APK update from a URL passed in the start intent and shows its progress in a
 * notification. onStartCommand reads the URL and save-directory extras and rebuilds the
 * notification builder. Then it either posts a failure notice and stops, or hands a configured
 * DownloadTask to TaskDispatcher. The anonymous DownloadListener updates that shared builder on
 * start, progress, success and failure, and reposts it under id 1. On success it records the file,
 * attaches an install PendingIntent and opens the installer directly. Because the callbacks use
 * the builder, initNotification must run before the download starts.
 */
package com.ixteto.baselibrary.auto_update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.ixteto.baselibrary.R;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.utils.log.Logger;

import java.io.File;

/**
 * description: Service that downloads an app update and shows the progress in a notification
 *
 *
 */
public class AutoUpdateService extends Service {

    private String apkUrl = null;//下载apk的地址

    private NotificationManager notificationManager = null;
    private Notification notification = null;//安装包下载的通知
    private NotificationCompat.Builder notificationBuilder = null;

    private File apkFile = null;
    /**
     * Set from onStart; -1 when the server gives no length. The progress math uses the max passed
     * to each onProgress call instead.
     */
    private long totalBytes = 0;

    private String saveDir = null ;
    private String apkFileName = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding gets no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //接收前台的输入，获取升级服务器的地址
        if( intent == null ){
            // Service's default return value asks the system to restart a killed service with a
            // null intent; such a restart starts no download.
            return super.onStartCommand(intent, flags, startId);
        }

        // The extra keys must match the caller's exactly. A null saveDir is not checked here;
        // DownloadTask then reports failure.
        apkUrl = intent.getStringExtra("apk_update_url");
        saveDir = intent.getStringExtra("APK_SAVE_DIR");

        // Both branches below use notificationBuilder, so it has to be built first.
        initNotification();//下载之前先初始化通知

        if (apkUrl == null) {
            String message = getResources().getString(R.string.baselibrary_download_failed);
            notificationBuilder.setContentText(message);
            // The system identifies notifications by tag plus id. This tagged notice is therefore
            // separate from the untagged id 1 the listener updates.
            notificationManager.notify("downloadapk", 1, notificationBuilder.build());

            stopSelf();
        } else {
            startDownload();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载安装包
     */
    private void startDownload() {

        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setListener(downloadListener);
        downloadTask.setApkSuffix(".apk");
        downloadTask.setUrl(apkUrl);
        // With keepZipName false and suffix ".apk", a downloaded "app_2.1.zip" is unzipped and
        // reported as "app_2.1.apk".
        downloadTask.setKeepZipName(false);
        downloadTask.setSaveDir(saveDir);
        TaskDispatcher.getInstance().execute(downloadTask, null, null);

    }

    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onStart(long max) {
            totalBytes = max;
            String message = getResources().getString(R.string.baselibrary_start_download);
            notificationBuilder.setContentText(message);
            notificationBuilder.setTicker("MaxiAP " + message);

            notificationManager.notify(1, notificationBuilder.build());
        }

        @Override
        public void onProgress(long doneBytes, long max) {
            String message = getResources().getString(R.string.baselibrary_downloading);
            Logger.debug("downloadapk","-----byteCount="+doneBytes+"----contentLength="+max);
            // For example, 512000 of 1024000 bytes gives (512000/1024000)*100 = 50. An unknown
            // length (max <= 0) gives 0.
            int progress = max > 0 ? (int)( (((float)doneBytes) / max) * 100 ) : 0;
            // A finished download shows 100 even if the float division rounds down to 99.
            if(doneBytes == max){
                progress = 100;
            }
            // Without a known size, the bar switches to indeterminate mode.
            notificationBuilder.setProgress(100, progress, max <= 0);
            notificationBuilder.setContentText(message);
            // The percentage is also shown as the notification's number badge.
            notificationBuilder.setNumber(progress);

            notificationManager.notify(1, notificationBuilder.build());
        }

        @Override
        public void onSuccess(File file) {
            Logger.debug("downloadapk","---------success--downloaded");
            // Stored first because both intent builders below return null while apkFile is null.
            apkFile = file;
            try {
                // Blocks the thread running this callback for 500 ms before the final update; an
                // interruption is only printed.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String message = getResources().getString(R.string.baselibrary_download_succeed);
            // Max 0 with progress 0 removes the progress bar from the notification.
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setContentText(message);
            // Tapping the finished notification opens the installer for the same file.
            notificationBuilder.setContentIntent(createContentPendingIntent());

            notificationManager.notify(1, notificationBuilder.build());

            Intent installIntent = createInstallIntent();
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK,
            // which createInstallIntent sets.
            getApplicationContext().startActivity(installIntent);

        }

        @Override
        public void onFailure(String error) {
            // The error text from DownloadTask is ignored; the user sees the generic failure
            // string.
            String message = getResources().getString(R.string.baselibrary_download_failed);
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setContentText(message);

            notificationManager.notify(1, notificationBuilder.build());
        }

    };

    /**
     * 显示下载apk进度的通知
     */
    private void initNotification() {
        // The manager is cached across starts. The builder is recreated each time, so an earlier
        // content intent or progress does not carry over.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder
                .setContentTitle("MaxiAP")
                .setContentText(
                        getApplicationContext().getResources().getString(
                                R.string.baselibrary_start_download));

        // The large icon is the app's own launcher icon, rendered into a bitmap.
        Bitmap icon = drawableToBitmap(getPackageManager().getApplicationIcon(
                getApplicationInfo()));

        notificationBuilder.setLargeIcon(icon).setProgress(100, 0, false)
                .setSmallIcon(R.mipmap.baselibrary_ic_launcher);
    }

    /**
     * 将Drawable对象转换为Bitmap对象
     *
     * @param paramDrawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable paramDrawable) {
        Bitmap localBitmap = null;
        // A null drawable yields a null bitmap.
        if (paramDrawable == null)
            return localBitmap;
        // The bitmap takes the drawable's intrinsic size. Opacity -1 gets RGB_565 without alpha;
        // any other value gets ARGB_8888.
        localBitmap = Bitmap.createBitmap(paramDrawable.getIntrinsicWidth(),
                paramDrawable.getIntrinsicHeight(),
                paramDrawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas(localBitmap);
        // draw paints within the drawable's bounds, so they are set to cover the whole bitmap
        // first.
        paramDrawable.setBounds(0, 0, paramDrawable.getIntrinsicWidth(),
                paramDrawable.getIntrinsicHeight());
        paramDrawable.draw(localCanvas);
        return localBitmap;
    }

    private PendingIntent createContentPendingIntent() {
        if (apkFile == null) {
            return null;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A file URI of the absolute path with the APK MIME type makes ACTION_VIEW resolve to the
        // package installer.
        installIntent.setDataAndType(Uri.parse("file://"
                        + apkFile.getAbsolutePath()),
                "application/vnd.android.package-archive");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                installIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return contentIntent;
    }

    private Intent createInstallIntent() {
        if (apkFile == null) {
            return null;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(Uri.parse("file://"
                        + apkFile.getAbsolutePath()),
                "application/vnd.android.package-archive");

        return installIntent;

    }

}
