package com.evrivo.guard.ui;

import android.content.DialogInterface;

/**
 * OK on the serial number dialog: starts the check.
 */
final class ExitClickListener implements DialogInterface.OnClickListener {
    final SerialCheckActivity activity;

    ExitClickListener(SerialCheckActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // This listener keeps no state; the check runs through the activity.
        SerialCheckActivity.checkSerial(activity);
    }
}
