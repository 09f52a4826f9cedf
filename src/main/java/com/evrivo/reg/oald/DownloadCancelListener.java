/*
 * Cancels the running download and closes the download screen.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
	final DownloadProgressActivity activity;

	DownloadCancelListener(DownloadProgressActivity activity) {
		this.activity = activity;
	}

	/**
	 * The dialog is dismissed before finish(), so it does not outlive its activity window.
	 */
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		activity.cancelDownload();
		activity.finish();
	}
}
