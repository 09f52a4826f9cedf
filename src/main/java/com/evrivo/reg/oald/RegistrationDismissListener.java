/*
 * A dialog button handler whose only action, whatever the button, is to dismiss the dialog.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class RegistrationDismissListener implements DialogInterface.OnClickListener {
    final RegistrationActivity activity;
    
    RegistrationDismissListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
