/*
 * Confirm-button handler: closes the dialog, then passes the owning DialogUtils to its
 * WindowRegister's submitSerial, which checks the entered serial.
 */
package com.evrivo.core;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
    final DialogUtils dialog;

    DialogConfirmListener(DialogUtils dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        DialogUtils dialogUtils = this.dialog;
        dialogUtils.windowRegister.submitSerial(dialogUtils);
    }
}
