/*
 * Resumes a download after the user confirms.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final DownloadProgressActivity activity;

	DownloadConfirmListener(DownloadProgressActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		// Speed is reset to 0 and time left to -1 before togglePause, so the progress starts from
		// zero speed and an unset time.
		activity.progress.speed = 0d;
		activity.progress.timeLeft = -1L;
		activity.togglePause();
		// A stored download list is restarted directly. Without one, the activity's launching
		// intent is handled again.
		if (activity.downloads != null) {
			DownloadProgressActivity.callStartLoader(activity, activity.downloads);
		} else {
			DownloadProgressActivity.callHandleIntent(activity, activity.getIntent());
		}
		dialog.dismiss();
	}
}
