/*
 * A broadcast receiver that, on any broadcast, finishes its LogoutActivity once isLogoutRequired
 * returns false. While logout is still required, the activity stays open.
 */
package com.evrivo.reg.oald;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LogoutStateReceiver extends BroadcastReceiver {
    final LogoutActivity activity;
    
    LogoutStateReceiver(LogoutActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!activity.isLogoutRequired()) {
            activity.finish();
        }
    }
}
