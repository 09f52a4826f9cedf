/*
 * Clears all three serial fields and then closes the dialog; WindowRegister.bindViews must already
 * have filled the static field array.
 */
package com.evrivo.core;

import android.content.DialogInterface;

final class RegisterClearListener implements DialogInterface.OnClickListener {

    RegisterClearListener(DialogUtils dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int id) {
        WindowRegister.clearFields();
        dialog.dismiss();
    }

    final DialogUtils dialog;
}
