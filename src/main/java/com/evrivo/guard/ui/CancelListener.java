package com.evrivo.guard.ui;

import android.content.DialogInterface;

/**
 * Cancelling an error dialog ends the check the same way as its OK button.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
    final SerialCheckActivity activity;
    private final boolean ui;

    CancelListener(SerialCheckActivity activity, boolean ui) {
        this.activity = activity;
        this.ui = ui;
    }

    public final void onCancel(DialogInterface dialog) {
        // The same code as RetryClickListener, so back or a touch outside ends the check like OK
        // does.
        activity.finishWithResult(351, ui);
    }
}
