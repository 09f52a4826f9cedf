/*
 * Button handler that only closes the dialog it is attached to; no other state changes when it is
 * clicked.
 */
package com.evrivo.core;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    DialogDismissListener(DialogUtils dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    final DialogUtils dialog;
}
