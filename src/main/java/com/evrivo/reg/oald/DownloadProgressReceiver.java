/*
 * Broadcast receiver that reacts only to the download-error action and ignores any other action.
 */
package com.evrivo.reg.oald;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrivo.core.loadbase.DownloadUtils;

final class DownloadProgressReceiver extends BroadcastReceiver {
    final DownloadProgressActivity activity;

    DownloadProgressReceiver(DownloadProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.evrivo.reg.oald.ACTION_DOWNLOAD_ERROR")) {
            // Both open dialogs are closed first so the error dialog does not stack on top of
            // them.
            DownloadProgressActivity.closeDialog(activity.confirmDialog);
            DownloadProgressActivity.closeDialog(activity.loadingDialog);
            // The error dialog takes the loadingDialog slot, so a later error closes it before a
            // new one is shown.
            activity.loadingDialog = DownloadUtils.showErrorDialog(activity, intent.getStringExtra("errorMessage"));
            // After the error, pause is toggled and the progress view redrawn so the screen
            // matches the stopped download.
            activity.togglePause();
            activity.updateProgressView();
        }
    }
}
