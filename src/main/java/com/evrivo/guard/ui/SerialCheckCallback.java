package com.evrivo.guard.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.evrivo.guard.IResponseGuard;
import com.evrivo.guard.Response;
import com.evrivo.guard.ResponseGuardV4;
import com.evrivo.lvl.ParagonLicenseChecker;

/**
 * Receives the guard Response of a serial check and shows the matching dialog, or ends the
 * activity with RESULT_OK when the serial is accepted.
 */
final class SerialCheckCallback extends Handler {
    final SerialCheckActivity activity;
    private final ProgressDialog progressDialog;

    SerialCheckCallback(SerialCheckActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Dismissed only if it is still showing, since the reply can arrive after the dialog has
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // msg.obj must be a Response; any other object throws ClassCastException.
        Response response = (Response) msg.obj;
        switch (response.getStatus()) {
        case 1:
            // the request failed: no connection at all, or a connection problem
            activity.showDialog(ParagonLicenseChecker.isNetworkAvailable(activity) ? 4 : 3);
            return;
        case 2:
            activity.showDialog(6);
            return;
        default:
            break;
        }
        IResponseGuard guard = response.getGuard();
        // Any guard that reaches this point is cast to ResponseGuardV4, and another type throws
        // ClassCastException.
        if (guard == null || ((ResponseGuardV4) guard).isParsed()) {
            activity.showDialog(7);
        } else if (((ResponseGuardV4) guard).getStatusResponse() == ResponseGuardV4.StatusResponse.REJECTED) {
            activity.showDialog(2);
        } else {
            // Any status other than REJECTED counts as accepted, and no UI is requested.
            activity.finishWithResult(Activity.RESULT_OK, false);
        }
    }
}
