/*
 * On any dialog button, it calls startLauncher with false on the OALDTabActivity it holds.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class TabDialogListener implements DialogInterface.OnClickListener {
    final OALDTabActivity activity;
    
    TabDialogListener(OALDTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startLauncher(false);
    }
}
