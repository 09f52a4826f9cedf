/*
 * Holds the shared state of one download run: byte totals and progress, a status code, the cancel
 * flag and retry data, read and written by the service, its worker threads and the notification.
 * updateProgress turns a per-file byte count into overall progress and notifies observers of
 * NOTIFICATION_URI. startDownloadThread decides from the status, the cancel flag and the network
 * state whether to start a DownloadThread, and if so sets status 13 and marks the run as running.
 */
package com.evrivo.core.loadbase;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfo {
    public int id;
    public String uri;
    public String error;
    public long totalBytes;
    public long currentBytes;
    // bytes counted before the current file
    public long baseOffset;
    public String fileName;
    public List dataList;
    // the unfinished files, sent with the error broadcast so that a retry can start them again
    public List retryData = new ArrayList();
    public int status;
    /**
     * 1 means cancelled; the service sets it on a cancel intent and on destroy.
     */
    public int cancelled;
    public boolean validCrc;
    public String packageName;
    public long fileBytes;
    public String errorMessage;
    public long lastModified;
    /**
     * Volatile so that a change made on one thread is seen by the others.
     */
    public volatile boolean running;
    public long startTime;
    public int retries;
    public int jitter;
    public boolean allowMobile;
    private Context context;
    private RealSystemFacade facade;

    public DownloadInfo(Context appContext, RealSystemFacade facade) {
        context = appContext;
        this.facade = facade;
        // nextInt(1001) gives a value from 0 to 1000 inclusive, drawn from the Random shared by
        // the service.
        jitter = BaseLoaderService.random.nextInt(1001);
    }

    public final void notifyObservers() {
        context.getContentResolver().notifyChange(BaseLoaderService.NOTIFICATION_URI, null);
    }

    public final void updateProgress(int progress) {
        fileBytes = progress;
        // Progress is relative to the current file; with baseOffset 500 and progress 200,
        // fileBytes is 200 and currentBytes is 700.
        currentBytes = baseOffset + progress;
        notifyObservers();
    }

    // 1: network usable, 2: no network type, 5: roaming while mobile data is not allowed
    public final int getNetworkState() {
        Integer networkType = facade.getNetworkType();
        if (networkType == null) {
            return 2;
        }

        // Roaming blocks the download only when mobile data is not allowed; the network type
        // itself is not checked here.
        if ((!allowMobile && facade.isRoaming())) {
            return 5;
        }
        return 1;
    }

    final Thread startDownloadThread() {
        // A run can start only when it is not already running and has not been cancelled.
        boolean activeDownload = !running && (cancelled != 1);
        boolean shouldStartDownload = false;
        if (activeDownload) {
            // Statuses 0, 5, 12 and 13 start at once; 3 and 4 start only when getNetworkState
            // returns 1; any other status starts nothing.
            switch (status) {
                case 0:
                case 12:
                case 13:
                    shouldStartDownload = true;
                    break;

                case 3:
                case 4:
                    if (getNetworkState() == 1) {
                        shouldStartDownload = true;
                    }
                    break;
                case 5:
                    shouldStartDownload = true;
                    break;
                default:
                    break;
            }
        }
        if (!shouldStartDownload) {
            return null;
        }

        Log.d("Oald", "Run thread to handle download " + id);
        Thread thread = null;
        if (running) {
            throw new IllegalStateException("Multiple threads on same download");
        }
        if (status != 13) {
            status = 13;
        }
        thread = new DownloadThread(context, facade, this);
        // Marked running before the thread starts, so a later call on this thread returns null
        // instead of starting a second worker.
        running = true;
        thread.start();

        return thread;
    }
}
