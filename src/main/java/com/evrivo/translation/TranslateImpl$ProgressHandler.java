package com.evrivo.translation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.evrivo.reg.oald.R;

/**
 * Shows the loading dialog only if loading lasts over one second, avoiding a flash for fast loads.
 */
public class TranslateImpl$ProgressHandler extends Handler {
    final Activity activity;
    final ProgressDialog progressDialog;

    public TranslateImpl$ProgressHandler(Activity activity) {
        this.activity = activity;
        // A child activity's window cannot host the dialog, so the parent is used.
        progressDialog = new ProgressDialog(resolveActivity());
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    private Activity resolveActivity() {
        final Activity targetActivity;
        if (activity.isChild()) {
            targetActivity = activity.getParent();
        } else {
            targetActivity = activity;
        }
        return targetActivity;
    }

    public final boolean isProgressShowing() {
        return progressDialog.isShowing();
    }

    // 0: loading started, 13: show the progress dialog, 14: hide it
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // Delayed start: a 14 processed within the second removes the pending 13, so a quick
            // load shows no dialog.
            sendMessageDelayed(obtainMessage(13), 1000);
            break;

        case 13:
            if (!progressDialog.isShowing()) {
                Activity targetActivity = resolveActivity();
                // Showing or dismissing on a finishing activity can throw a window error, so both
                // are skipped then.
                if (!targetActivity.isFinishing()) {
                    progressDialog.show();
                }
            }
            break;

        case 14:
            removeMessages(13);
            if (progressDialog.isShowing()) {
                Activity targetActivity = resolveActivity();
                if (!targetActivity.isFinishing()) {
                    progressDialog.dismiss();
                }
            }
            break;

        default:
            super.handleMessage(msg);
        }
    }
}
