/*
 * Closes the dialog on any button press and leaves the download activity untouched.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final DownloadProgressActivity activity;

	DismissDialogListener(DownloadProgressActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
