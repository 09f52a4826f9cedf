/*
 * Dismisses the clear-history dialog on any button. Only for the positive button does it call
 * HistoryActivity.clearHistory; a negative press just closes the dialog.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;

final class HistoryClearConfirmListener implements DialogInterface.OnClickListener {
    final HistoryActivity activity;
    
    HistoryClearConfirmListener(HistoryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            HistoryActivity.clearHistory(activity);
            break;
        }
    }
}
