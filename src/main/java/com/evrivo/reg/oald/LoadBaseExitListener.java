/*
 * On any button, it removes dialog 4, resets screenState to 1 and finishes the LoadBase activity.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class LoadBaseExitListener implements DialogInterface.OnClickListener {
    final LoadBase activity;

    LoadBaseExitListener(LoadBase activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(4);
        activity.screenState = 1;
        activity.finish();
    }
}
