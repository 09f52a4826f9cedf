/*
 * Positive-button handler for the launcher error dialog built in LauncherMessageHandler; clicking
 * it just closes that dialog.
 */
package com.evrivo.core;

import android.content.DialogInterface;

final class LauncherDismissListener implements DialogInterface.OnClickListener {

    LauncherDismissListener(Launcher launcher)
    {
        this.launcher = launcher;
    }

    public final void onClick(DialogInterface dialog, int id)
    {
            dialog.dismiss();
    }

    final Launcher launcher;
}
