/*
 * Runs a foreground service that starts downloads of base files from a list of DownloadData passed
 * in the start intent. Each such intent builds a fresh DownloadInfo whose total is the sum of the
 * item sizes, marks the service as downloading and hands the info to a new LoaderThread. A
 * LoaderObserver registered on NOTIFICATION_URI is attached when the service is created, and
 * sendProgressUpdate refreshes the notification and broadcasts totals, speed and time left. A
 * cancel intent, or destroying the service, sets the current DownloadInfo's cancelled field to 1.
 */
package com.evrivo.core.loadbase;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class BaseLoaderService extends Service {

    public static final Uri CONTENT_AUTHORITY_URI =
            Uri.parse("content://com.evrivo.reg.oald");

    public static final Uri NOTIFICATION_URI = Uri.withAppendedPath(CONTENT_AUTHORITY_URI,
            "notification");

    /**
     * Read and written only through the synchronized accessors, since handleIntent sets it and
     * clearDownloading clears it from other callers.
     */
    private boolean downloading;
    // seeds the per-download jitter
    public static Random random = new Random(SystemClock.uptimeMillis());

    LoaderObserver observer;
    /**
     * Replaced whenever an intent carries a data list; onDestroy and cancel intents act on
     * whichever instance is current.
     */
    public DownloadInfo downloadInfo;
    DownloadNotification notification;
    RealSystemFacade facade;

    // Refreshes the notification and broadcasts the current progress.
    static void sendProgressUpdate(BaseLoaderService service) {
        service.notification.updateNotification(service.downloadInfo);
        DownloadInfo info = service.downloadInfo;
        // Speed and time left are read after updateNotification, so the broadcast matches what the
        // notification has just shown.
        Intent intent = new Intent("com.evrivo.reg.oald.ACTION_DOWNLOAD_UPDATE");
        intent.putExtra("total", info.totalBytes);
        intent.putExtra("current", info.currentBytes);
        intent.putExtra("speed", service.notification.getSpeed());
        intent.putExtra("timeLeft", service.notification.getTimeLeft());
        service.sendBroadcast(intent);
    }

    /**
     * Static helpers take the service as an argument so other classes in the package can drive it.
     */
    static void clearDownloading(BaseLoaderService service) {
        service.setDownloading(false);
    }

    private synchronized void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    private synchronized boolean isDownloading() {
        return downloading;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        observer = new LoaderObserver(this);
        getContentResolver().registerContentObserver(NOTIFICATION_URI,
                true, observer);
        // A facade assigned before onCreate is kept; otherwise a real one is built from this
        // service.
        if (facade == null) {
            facade = new RealSystemFacade(this);
        }
        notification = new DownloadNotification(this, facade);
        // Existing notifications are cleared before the service goes to the foreground under id
        // 100 with a notification that cannot be swiped away.
        facade.cancelAllNotifications();
        Notification notification = new Notification(0, null, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(100, notification);
    }

    @Override
    public void onDestroy() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        // Notifications are cleared on destroy only while a download is marked as in progress.
        if (isDownloading() && facade != null) {
            facade.cancelAllNotifications();
        }
        if (downloadInfo != null) {
            // Marks the running download as cancelled so its worker can see that the service has
            // gone.
            downloadInfo.cancelled = 1;
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Both start entry points route to handleIntent.
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY lets the system restart the service with a null intent, which handleIntent
        // ignores.
        return Service.START_STICKY;
    }

    private void handleIntent(final Intent intent) {
        if (intent != null) {

            final ArrayList<DownloadData>
                    dataList = intent.getParcelableArrayListExtra("data");

            // The cancel flag is looked at only when no data list is present; an intent with a
            // data list always starts a new download.
            boolean cancel = intent.getBooleanExtra("cancel", false);
            try {
                if (dataList != null) {
                    // Building the info and setting the flag hold the same lock the downloading
                    // accessors use.
                    synchronized (this) {
                        downloadInfo = new DownloadInfo(this, facade);
                        downloadInfo.packageName = getPackageName();
                        downloadInfo.dataList = dataList;
                        Iterator<DownloadData> i = dataList.iterator();
                        // Total bytes is the sum of item sizes, for example items of 10 and 20
                        // bytes give totalBytes 30.
                        long size = 0;
                        while (i.hasNext()) {
                            size += i.next().size;
                        }
                        downloadInfo.totalBytes = size;
                        setDownloading(true);
                        new LoaderThread(this, downloadInfo).start();
                    }

                } else if (cancel && downloadInfo != null) {
                    downloadInfo.cancelled = 1;
                }
            } catch (Exception e) {
            }
        }
    }
}
