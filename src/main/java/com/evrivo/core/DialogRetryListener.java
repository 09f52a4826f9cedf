/*
 * Retry-button handler: closes the current dialog, then asks the owning DialogUtils to show its
 * input dialog again so the data can be re-entered.
 */
package com.evrivo.core;

import android.content.DialogInterface;

final class DialogRetryListener implements DialogInterface.OnClickListener {

    DialogRetryListener(DialogUtils dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        DialogUtils dialogUtils = this.dialog;
        dialogUtils.showInputDialog();
    }

    final DialogUtils dialog;
}
