/*
 * Handles messages for the tab activity. Message 200 sets up the tabs. Message 201 carries a
 * ResponseGuardV4.Reject in obj and shows a modal dialog whose button opens registration.
 */
package com.evrivo.reg.oald;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.evrivo.core.Utils;
import com.evrivo.guard.ResponseGuardV4;

final class TabMessageHandler extends Handler {
    final OALDTabActivity activity;
    
    TabMessageHandler(OALDTabActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 200:
            activity.setupTabs();
            break;
        case 201:
            ResponseGuardV4.Reject reason = (ResponseGuardV4.Reject) msg.obj;
            // BLOCKED selects the blocked message; any other reason, including null, shows the
            // unregistered message.
            int messageId = reason == ResponseGuardV4.Reject.BLOCKED ?
                    R.string.msg_license_blocked : R.string.msg_license_unregistered;
            DialogInterface.OnClickListener listener = new RegistrationRedirectListener(activity);
            // An empty argument array is passed, so the message is used without format arguments.
            Utils.createModalDialog(activity, listener, messageId, new Object[0]).show();
            break;
        }
    }
}
