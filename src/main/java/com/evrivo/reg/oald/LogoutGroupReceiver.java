/*
 * A broadcast receiver that finishes its LogoutActivityGroup when a broadcast arrives while the
 * group's resumed flag is false. A resumed group stays open.
 */
package com.evrivo.reg.oald;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LogoutGroupReceiver extends BroadcastReceiver {
    final LogoutActivityGroup group;
    
    LogoutGroupReceiver(LogoutActivityGroup group) {
        this.group = group;
    }
    
    public final void onReceive(Context context, Intent intent) {
        if (!((LogoutActivityGroup) group).resumed) {
            group.finish();
        }
    }
}
