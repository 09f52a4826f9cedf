/*
 * On either dialog button, it removes managed dialogs 2 and 0 from the LoadBase activity, so they
 * are rebuilt the next time they are shown.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class LoadBaseCancelListener implements DialogInterface.OnClickListener {
    final LoadBase activity;

    LoadBaseCancelListener(LoadBase activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(2);
        activity.removeDialog(0);
    }

}
