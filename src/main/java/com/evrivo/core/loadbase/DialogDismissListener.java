/*
 * A button listener that only closes the dialog it was pressed in, whichever button.
 */
package com.evrivo.core.loadbase;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
