/*
 * Dialog button handler that ignores which button was pressed and always calls
 * DownloadSelectedActivity.startDownload for its stored activity.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class DownloadDialogListener implements DialogInterface.OnClickListener {
    final DownloadSelectedActivity activity;

    DownloadDialogListener(DownloadSelectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadSelectedActivity.startDownload(activity);
    }
}
