/*
 * On any button, it removes managed dialog 3 from the LoadBase activity, so that dialog is created
 * afresh the next time it is shown.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class LoadBaseErrorDismissListener implements DialogInterface.OnClickListener {
    final LoadBase activity;

    LoadBaseErrorDismissListener(LoadBase activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(3);
    }
}
