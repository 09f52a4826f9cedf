/*
 * Stateless static helpers for the download code. They format bytes and durations for
 * notifications and dialogs, show the error and network-confirmation dialogs, and build intents
 * for the progress screen and the main tab screen. They also check for a live thread named
 * "DownloadThread". Both dialog helpers do nothing when the activity is finishing.
 */
package com.evrivo.core.loadbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.evrivo.core.Utils;
import com.evrivo.reg.oald.DownloadProgressActivity;
import com.evrivo.reg.oald.OALDTabActivity;
import com.evrivo.reg.oald.R;

import java.io.File;

public final class DownloadUtils {
    
    /**
     * File.length returns 0 for a file that does not exist, so a missing file reads as empty.
     */
    public static long getFileSize(String apath) {
    	return new File(apath).length();
    }
    
    /**
     * Returns the shown dialog, or null when the activity is finishing. Back and outside taps are
     * disabled, so the user closes it with OK.
     */
    public static Dialog showErrorDialog(final Activity activity, String errorMsg) {
        Dialog dialog = null;
        if (!activity.isFinishing()) {
        	Utils.applyLocale(activity);
            final View view = activity.getLayoutInflater().inflate(R.layout.info_message_dialog, null);
            TextView infoText = ((TextView)view.findViewById(R.id.info_msg));
            infoText.setText(errorMsg);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.err_title)
                .setView(view)
                .setPositiveButton(R.string.btn_ok, new DialogDismissListener());
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return dialog;
    }
    
    /**
     * CLEAR_TOP with NO_HISTORY brings an existing progress activity to the top and keeps it out
     * of the back stack; the "update" extra is set to true.
     */
    public static Intent createProgressIntent(Context context) {
		Intent i = new Intent(context, DownloadProgressActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.putExtra("update", true);
    	return i;
    }
    

    /**
     * Picks the largest unit with at least one whole unit and truncates, not rounds, to one
     * decimal. For example, 1572864 gives "1.5 Mb" and 1099 gives floor(10.73)/10, "1.0 Kb". Below
     * 1024 the raw double is printed, such as "512.0 b".
     */
    public static String formatSize(double bytes) {
        String extension = null;
        double size = 0;
        if (Math.floor(bytes / 1073741824) > 0) { // Gb
            extension = " Gb";
            size = bytes / 1048576 / 1024;
        } else if (Math.floor(bytes / 1048576) > 0) { // Mb
            extension = " Mb";
            size = bytes / 1024 / 1024;
        } else if (Math.floor(bytes / 1024) > 0) { // Kb
            extension = " Kb";
            size = bytes / 1024;
        } else { // bytes
            return bytes + " b";
        }
        size = Math.floor(size * 10d) / 10d;
        return Double.toString(size) + extension;
    }

    public static String formatTime(long timeLeft) {
        return appendTime(new StringBuilder(), timeLeft);
    }

    /**
     * Recursively peels off the largest unit: days only above 10 days, then hours above 3600,
     * minutes above 60, then seconds. For example, 3725 gives "1h 2m 5s", exactly 3600 gives "60m
     * 0s", and 5 days give "120h 0s".
     */
    private static String appendTime(StringBuilder buffer, long timeLeft) {
        String extension = null;
        long time = 0;
        if (timeLeft > 10 * 24 * 3600) {
            extension = "d ";
            time = timeLeft / (24 * 3600);
            timeLeft = timeLeft % (24 * 3600);
        } else if (timeLeft > 3600) {
            extension = "h ";
            time = timeLeft / 3600;
            timeLeft = timeLeft % 3600;
        } else if (timeLeft > 60) {
            extension = "m ";
            time = timeLeft / 60;
            timeLeft = timeLeft % 60;
        } else {
            buffer.append(timeLeft).append("s");
            return buffer.toString();
        }
        buffer.append(time).append(extension);
        return appendTime(buffer, timeLeft);
    }

    /**
     * Shows a confirmation with an optional connection note plus file size and average speed, and
     * calls positiveListener on OK. With no active network, it shows the no-network error instead.
     * Network types not listed in the switch get no note.
     */
    public static void showNetworkDialog(Activity activity, DialogInterface.OnClickListener positiveListener, long fileSize, long averageSpeed) {
    	
        if (!activity.isFinishing()) {
        	Utils.applyLocale(activity);
            final View view = activity.getLayoutInflater().inflate(R.layout.info_message_dialog, null);
            TextView infoText = (TextView)view.findViewById(R.id.info_msg);

            ConnectivityManager connManager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo == null) {
            	showErrorDialog(activity, activity.getString(R.string.dl_no_network));
                return;
            }
            String connectivityText = "";
            int networkType = networkInfo.getType();
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    connectivityText = activity.getString(R.string.dl_mobile_warning);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    connectivityText = activity.getString(R.string.dl_connected_via,
                                                          activity.getString(R.string.net_wifi));
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    connectivityText = activity.getString(R.string.dl_connected_via,
                                                          activity.getString(R.string.net_wimax));
                    break;
                case 15:
                    connectivityText = activity.getString(R.string.dl_connected_via,
                                                          activity.getString(R.string.net_type15));
                    break;
                default:
                    break;
            }
            // The note, when present, is prefixed to the size text; averageSpeed is formatted with
            // formatSize, like a byte count.
            final String message = connectivityText +
                activity.getString(R.string.dl_confirm_size,
                                   formatSize(fileSize),
                                   formatSize(averageSpeed));
            infoText.setText(message);

            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.dl_dialog_title)
                    .setView(view)
                    .setPositiveButton(R.string.btn_ok, positiveListener)
                    .setNegativeButton(R.string.btn_cancel, new DialogDismissListener())
                    .create().show();
        }
    }
    
	/**
	 * Negative ids are ignored; otherwise a new facade cancels the notification, with the id
	 * truncated to int.
	 */
	public static void cancelNotification(Context context, long notificationId) {
		if (notificationId > -1L) {
			new RealSystemFacade(context).cancelNotification(notificationId);
		}
	}
	
	/**
	 * NEW_TASK allows starting from a non-activity context, such as the finished notification's
	 * PendingIntent; the "force" extra is set to true.
	 */
	public static Intent createForceIntent(Context context) {
		Intent fi = new Intent(context, OALDTabActivity.class);
		fi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		fi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		fi.putExtra("force", true);
		return fi;
	}
	
	/**
	 * Checks only the threads that enumerate copies from the caller's thread group into an array
	 * sized by activeCount. A match needs the exact name and isAlive.
	 */
	public static boolean isDownloadThreadAlive() {
		boolean isAlive = false;
		Thread[] threads = new Thread[Thread.activeCount()];
		int count = Thread.enumerate(threads);
		for (int i = 0; i < count; ++i)
			if (threads[i].getName().equals("DownloadThread") && threads[i].isAlive()) {
				isAlive = true;
				break;
			}
		return isAlive;
	}
	
}
