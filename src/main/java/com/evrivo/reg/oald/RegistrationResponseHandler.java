/*
 * Receives a Response in msg.obj and first closes any progress dialog. It then acts on the status:
 * 0 passes the guard, cast to ResponseGuardV4, to RegistrationActivity.handleResponse; 1 shows
 * dialog 7; 2 shows dialog 6.
 */
package com.evrivo.reg.oald;

import android.os.Handler;
import android.os.Message;

import com.evrivo.guard.IResponseGuard;
import com.evrivo.guard.Response;
import com.evrivo.guard.ResponseGuardV4;

final class RegistrationResponseHandler extends Handler {
    final RegistrationActivity activity;

    RegistrationResponseHandler(RegistrationActivity activity) {
        this.activity = activity;
    }
    
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The progress dialog may be null, so it is checked before being dismissed.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        Response response = (Response) msg.obj;
        // Any status other than 0, 1 or 2 does nothing beyond closing the progress dialog.
        switch (response.getStatus()) {
        case 0:
            IResponseGuard guard = response.getGuard();
            RegistrationActivity.handleResponse(activity, (ResponseGuardV4) guard);
            break;
        case 1:
            activity.showDialog(7);
            break;
        case 2:
            activity.showDialog(6);
            break;
        }
    }
}
