package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final DownloadProgressActivity activity;

	DownloadConfirmListener(DownloadProgressActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		// Progress and timing are reset so the restarted download measures from zero.
		activity.progress.fraction = 0d;
		activity.progress.lastTime = -1L;
		activity.togglePause();
		// Known downloads are resumed; otherwise the download is restarted from the launching
		// intent.
		if (activity.downloads != null) {
			DownloadProgressActivity.access$700(activity, activity.downloads);
		} else {
			DownloadProgressActivity.access$900(activity, activity.getIntent());
		}
		dialog.dismiss();
	}
}
