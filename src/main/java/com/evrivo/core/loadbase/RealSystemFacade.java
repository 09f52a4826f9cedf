/*
 * Thin wrapper over Android's notification, connectivity, telephony and broadcast services for one
 * Context. It posts and cancels notifications by id, sends broadcasts, and reports the active
 * network's type, state and roaming. The notification manager is fetched once in the constructor;
 * connectivity is fetched on each query.
 */
package com.evrivo.core.loadbase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class RealSystemFacade {
    private Context context;
    private NotificationManager notificationManager;

    public RealSystemFacade(Context context) {
        this.context = context;
        notificationManager = (NotificationManager)
                this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns null when there is no connectivity manager or no active network, logging which case
     * applies; both public network getters map that to null.
     */
    private NetworkInfo getActiveNetwork() {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connectivity != null) {
            info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                Log.v("Oald", "network is not available");
            }
        } else {
            Log.w("Oald", "couldn't get connectivity manager");
        }
        return info;
    }

    /**
     * Boxed so that "no active network" can be returned as null instead of a type.
     */
    public final Integer getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        return info != null ? info.getType() : null;
    }

    public final void showNotification(final int id, final Notification notification) {
        notificationManager.notify(id, notification);
    }

    /**
     * The id is truncated to int, matching the int ids that showNotification takes.
     */
    public final void cancelNotification(final long id) {
        notificationManager.cancel((int) id);
    }

    /**
     * Used for the paused, complete, error and logout actions sent by the notification code.
     */
    public final void sendIntent(final Intent intent) {
        context.sendBroadcast(intent);
    }

	public final NetworkInfo.State getNetworkState() {
		NetworkInfo info = getActiveNetwork();
        return info != null ? info.getState() : null;
	}
	
	/**
	 * Roaming is queried only when the active network is of mobile type; otherwise, or with no
	 * connectivity manager, the result is false.
	 */
	public final boolean isRoaming() {
		ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (connectivity != null) {
            final NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            	final TelephonyManager tm = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                result = tm.isNetworkRoaming();
            }
        }
        return result;
	}

	public final void cancelAllNotifications() {
		notificationManager.cancelAll();
	}
}
