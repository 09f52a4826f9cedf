package com.evrivo.reg.oald;

/**
 * Holds one progress snapshot: total bytes, time left, speed and bytes downloaded.
 */
final class DownloadProgress {
    final DownloadProgressActivity activity;
    long totalBytes;
    long timeLeft;
    double speed;
    long downloadedBytes;

    DownloadProgress(DownloadProgressActivity activity) {
        this.activity = activity;
    }
}
