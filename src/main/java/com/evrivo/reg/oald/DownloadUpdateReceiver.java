/*
 * Receives download broadcasts for DownloadProgressActivity.
 */
package com.evrivo.reg.oald;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DownloadUpdateReceiver extends BroadcastReceiver {
	final DownloadProgressActivity activity;

	DownloadUpdateReceiver(DownloadProgressActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// An update broadcast carries progress: it is read into the activity first, then the view
		// is redrawn with the new figures. Every other action goes to handleDownloadEvent together
		// with the action string.
		if (action.equals("com.evrivo.reg.oald.ACTION_DOWNLOAD_UPDATE") ) {
			if (intent != null) {
				DownloadProgressActivity.callReadProgress(activity, intent);
				DownloadProgressActivity.refreshProgressView(activity);
			}
		} else {
			DownloadProgressActivity.handleDownloadEvent(activity, intent, action);
		}
	}

}
