/*
 * Closes the dialog whose button was pressed, whichever button it was, and does nothing else.
 */
package com.evrivo.translation;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final TranslateImpl owner;

    DismissClickListener(TranslateImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
