/*
 * A tap on the bound view asks DownloadProgressActivity.stopDownload to stop the download.
 */
package com.evrivo.reg.oald;

import android.view.View;

final class DownloadClickListener implements View.OnClickListener {
	final DownloadProgressActivity activity;

	DownloadClickListener(DownloadProgressActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		DownloadProgressActivity.stopDownload(activity);
	}
}
