package com.evrivo.guard.ui;

import android.content.DialogInterface;

/**
 * OK on an error dialog: ends the check without an accepted serial (code 351), passing on whether
 * the caller should offer its UI again.
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
    final SerialCheckActivity activity;
    private final boolean ui;

    RetryClickListener(SerialCheckActivity activity, boolean ui) {
        this.activity = activity;
        this.ui = ui;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Same result as cancelling the dialog, so every way out of an error dialog ends the check
        // alike.
        activity.finishWithResult(351, ui);
    }
}
