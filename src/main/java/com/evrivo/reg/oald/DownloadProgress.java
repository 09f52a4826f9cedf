package com.evrivo.reg.oald;

/**
 * Holds one progress snapshot: bytes downloaded, total bytes, elapsed time and their ratio.
 */
final class DownloadProgress {
    final DownloadProgressActivity activity;
    long downloadedBytes;
    long elapsedTime;
    double progressRatio;
    long totalBytes;

    DownloadProgress(DownloadProgressActivity activity) {
        this.activity = activity;
    }
}
