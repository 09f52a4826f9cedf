/*
 * On click, it shows a warning dialog about clearing the history with Cancel and Yes buttons. Both
 * buttons share one HistoryClearConfirmListener, which acts only on the positive answer.
 */
package com.evrivo.reg.oald;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evrivo.core.Utils;

final class HistoryClearClickListener implements View.OnClickListener {
    final HistoryActivity activity;
    
    HistoryClearClickListener(HistoryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        HistoryActivity context = activity;
        // The builder takes the root activity from Utils.getRootActivity as its context, not the
        // history activity itself.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Utils.getRootActivity(context));
        alertBuilder.setTitle(R.string.dialog_title_warning);
        alertBuilder.setMessage(R.string.dialog_msg_clear_history);
        DialogInterface.OnClickListener listener = new HistoryClearConfirmListener(context);
        alertBuilder.setNegativeButton(R.string.button_text_cancel, listener);
        alertBuilder.setPositiveButton(R.string.button_text_yes, listener);
        alertBuilder.create().show();
    }
}
