/*
 * Turns DownloadInfo snapshots into status-bar notifications and broadcasts. While the status is
 * 13, it keeps an ongoing notification per id in a map, computes speed and remaining time from the
 * bytes and clock seen on the previous call, and fills a progress layout. Otherwise it drops the
 * map entry, stores the CRC flag in settings, shows a done or error notification (or cancels it
 * when cancelled) and broadcasts a paused, complete or error action. lastBytes, lastTime, speed
 * and timeLeft carry over between calls, so one download's updates should go through one instance.
 */
package com.evrivo.core.loadbase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evrivo.core.Utils;
import com.evrivo.reg.oald.DownloadSelectedActivity;
import com.evrivo.reg.oald.R;
import com.evrivo.reg.oald.settings.SettingBaseActivity;
import com.evrivo.reg.oald.settings.SettingsSoundActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadNotification {

	private static final int defaultTextColor = Color.parseColor("#ff6b6b6b");
	Context context;
	private RealSystemFacade facade;

	HashMap idMap;
		
	/* Number of bytes previously downloaded. used to calculate speed */
	private long lastBytes = 0;

	/* Time when lastBytes were initialized */
	private long lastTime = System.currentTimeMillis();

	/* Current download speed */
	private double speed;

	/* Time left to download current file */
	private long timeLeft;
	
	private Integer titleColor = null;
	private Integer contentColor = null;
	private Map<Integer, Notification> notifications = new HashMap<Integer, Notification>();
	// DownloadInfo.lastModified of the last end announced
	private long announcedEnd;
	
	DownloadNotification(Context ctx, RealSystemFacade facade) {
		context = ctx;
		this.facade = facade;
		idMap = new HashMap();
		// Builds a sample notification with known title and text into a throwaway layout and reads
		// the colors its TextViews use, so the colors follow the platform's notification style. On
		// any exception, fixed fallbacks are used. Both fields start null, so the check always
		// passes here.
		if (titleColor == null || contentColor == null) {
          try {
              Notification.Builder n = new Notification.Builder(context)
                      .setContentTitle("SOME_SAMPLE_TEXT_TITLE").setContentText("SOME_SAMPLE_TEXT_CONTENT");
              LinearLayout l = new LinearLayout(context);
              ViewGroup group = (ViewGroup) n.createContentView().apply(context, l);
              titleColor = findTextColor(group, "SOME_SAMPLE_TEXT_TITLE", android.R.color.black);
              contentColor = findTextColor(group, "SOME_SAMPLE_TEXT_CONTENT", defaultTextColor);
              l.removeAllViews();
          } catch (Exception ex) {
              ex.printStackTrace();
              titleColor = android.R.color.black;
              contentColor = defaultTextColor;
          }
	}}
	
	// Descends into nested groups; the first TextView found decides the result.
	private static int findTextColor(ViewGroup group, String qText, int defColor) {

		// On a nested ViewGroup the loop switches to it and sets i to -1, so the next pass starts
		// at its first child; siblings after it are never visited. If that first TextView's text
		// differs from qText, defColor comes back unchanged.
		for (int i = 0, n = group.getChildCount(); i < n; ++i) {

			View v = group.getChildAt(i);

			if (v instanceof TextView) {

				TextView tv = (TextView) v;
				String text = tv.getText().toString();
				if (qText.equals(text)) {
					defColor = tv.getTextColors().getDefaultColor();
				}
				break;

			} else if (v instanceof ViewGroup) {
				group = (ViewGroup) v;
				i = -1;
				n = group.getChildCount();
			}
		}
		return defColor;
	}
	
	
	public final double getSpeed() {
		return speed;
	}

	public final long getTimeLeft() {
			return timeLeft;
	}
	
		public final void updateNotification(final DownloadInfo info) {

			// status 13: the download is still running
			boolean inProgress = info.status == 13;
			if (inProgress) {
		    	
				String path = info.packageName;
				long total = info.totalBytes;
				long current = info.currentBytes;
				long id = info.id;
				String url = info.uri;
				
				long now = System.currentTimeMillis();
				// Speed is bytes per second since the previous call; if no time has passed, the
				// previous speed is kept.
				double speed = now > lastTime ? Math.floor(Math.abs(current - lastBytes)
						/ ((now - lastTime) / 1000d)) : this.speed;
				// Example: 500000 new bytes over 2000 ms give floor(500000 / 2.0) = 250000 bytes
				// per second. The absolute value keeps speed non-negative if the count went back.
				lastBytes = current;
				lastTime = now;
				this.speed = speed;

				// With zero speed the previous estimate is kept.
				long timeLeft = this.speed > 0 ? (long) ((total - current) / this.speed) : this.timeLeft;
				// Example: 1000000 bytes left at 250000 bytes per second give 4 seconds, which
				// formatTime renders below.
				this.timeLeft = timeLeft;
		    	
				// A fresh ProgressState is built on every call, so downloaded and totalSize equal
				// this download's current and total bytes. A total of 0 or less becomes -1.
				ProgressState progress = new ProgressState();
				progress.notificationId = (int)id;
				progress.title = path;
				progress.path = info.fileName;
				progress.downloaded += current;
				if ((total > 0) && (progress.totalSize != -1))
					progress.totalSize += total;
				else
					progress.totalSize = -1;
				if (progress.count < 2)
					progress.messages[progress.count] = url;
				++progress.count;

				Notification n;
				// With no map entry for this id, a new ongoing notification with the progress
				// layout is created and stored; otherwise the stored one is updated.
				if(!notifications.containsKey(info.id)) {
					n = new Notification();
					n.icon = android.R.drawable.stat_sys_download;
					n.flags = Notification.FLAG_ONGOING_EVENT;
					n.contentView = new RemoteViews(context
							.getPackageName(), R.layout.notification_progress);
					notifications.put(info.id, n);
				} else {
					n = notifications.get(info.id);
				}
		    	    
					String currentProgress = DownloadUtils.formatSize(info.currentBytes);
					String totalProgress = DownloadUtils.formatSize(info.totalBytes);
					String speedString = DownloadUtils.formatSize(this.speed);
					String title = context.getString(R.string.notif_title);
					String remainsSpeed = context.getString(R.string.notif_speed, speedString);
					String text = context.getString(R.string.notif_progress, currentProgress, totalProgress, speedString);
					String remaining = context.getString(R.string.notif_remaining, DownloadUtils.formatTime(this.timeLeft));

					n.contentView.setTextViewText(R.id.title, title);
					n.contentView.setTextViewText(R.id.download_speed, remainsSpeed);
					n.contentView.setTextViewText(R.id.progress_percent, text);
					n.contentView.setTextViewText(R.id.remaining_time_text, remaining);
					// Both values are cast to int; a totalSize of -1 switches the bar to
					// indeterminate mode.
					n.contentView.setProgressBar(R.id.progress_bar, (int) progress.totalSize,
							(int) progress.downloaded, progress.totalSize == -1);
				Intent fi;
				// If the pending sound data parses as a SOUND base, a tap opens the sound settings
				// screen; otherwise it opens the progress screen. Either intent carries bytes,
				// speed and time left as extras.
				if(SettingBaseActivity.parseBaseType(SettingBaseActivity.getNewSoundData(context)) == BaseManager.BaseType.SOUND) {
					fi = new Intent(context, SettingsSoundActivity.class);
					fi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					fi.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				} else {
					fi = DownloadUtils.createProgressIntent(context);
				}
				fi.putExtra("total", info.totalBytes);
				fi.putExtra("current", info.currentBytes);
				fi.putExtra("speed", speed);
				fi.putExtra("timeLeft", timeLeft);
				n.contentIntent = PendingIntent.getActivity(context, 0, fi,
						PendingIntent.FLAG_UPDATE_CURRENT);
				
				
				facade.showNotification(info.id, n);
			} else {
				// Changes that arrive after the end read the same final state: announce it once.
				if (info.lastModified == announcedEnd) {
					return;
				}
				// The end's lastModified is remembered, so a later call with the same value
				// returns at the check above.
				announcedEnd = info.lastModified;
				boolean isCanceled = info.cancelled == 1;
		        // Only status 200 or 416 counts as completed; any other status that is not
		        // cancelled is reported as an error with info.error as its text.
		        boolean isCompleted = info.status == 200 || info.status == 416;
				
				// With the cached progress notification removed, a restarted download builds a new
				// one.
				notifications.remove(info.id);

				Notification n = new Notification();  
                long id = info.id;
				SharedPreferences pfs = Utils.getSettings(context);
                
                // The CRC result is stored and sent under the "validCRC" key.
                pfs.edit().putBoolean("validCRC", info.validCrc).commit();
				
				int icon = 0;
				String title = null;
				String caption = null;

				Intent fi = DownloadUtils.createForceIntent(context);
				fi.putExtra("validCRC", info.validCrc);
				if (isCompleted) {
					title = context.getString(R.string.notif_done_title);
					caption = context.getString(R.string.notif_done_text);
					icon = R.drawable.stat_download_done;
				} else {
					title = context.getString(R.string.err_title);
					caption = info.error;
					icon = android.R.drawable.stat_sys_warning;
				}

				RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.notification_done);
				v.setTextViewText(R.id.title, title);
				v.setTextViewText(R.id.body, caption);
				n.icon = icon;
				n.iconLevel = 2130837570;
				n.flags = Notification.FLAG_AUTO_CANCEL;
				n.contentView = v;
				n.contentIntent = PendingIntent.getActivity(context, 0, fi,
						PendingIntent.FLAG_ONE_SHOT);
				n.when = info.lastModified;

				// A cancelled download gets no end notification, and its existing one is removed.
				if (!isCanceled) {
					facade.showNotification(info.id, n);
				} else {
					facade.cancelNotification(info.id);
				}
				String action = null;
				if (isCanceled) {
					action = "com.evrivo.reg.oald.ACTION_DOWNLOAD_PAUSED";
				} else if (isCompleted) {
					action = "com.evrivo.reg.oald.ACTION_DOWNLOAD_COMPLETE";
				} else {
					action = "com.evrivo.reg.oald.ACTION_DOWNLOAD_ERROR";
				}
                
				// A completed download also broadcasts the logout action before the result
				// broadcast.
				if (!(isCanceled) && isCompleted) {
					facade.sendIntent(new Intent("com.evrivo.reg.oald.ACTION_LOGOUT"));
				}

				fi = new Intent(action);
				fi.putExtra("id", id);
				fi.putExtra("errorMessage", info.error);
				fi.putExtra("validCRC", info.validCrc);
				// Paused and failed downloads carry their retry data as a parcelable list for the
				// receiver.
				if (!isCompleted) {
					ArrayList<DownloadData> arrList = new ArrayList<DownloadData>();
					arrList.addAll(info.retryData);
					fi.putParcelableArrayListExtra("download_data_to_retry", arrList);
				}
				fi.putExtra(DownloadSelectedActivity.EXTRA_DOWNLOAD_COMPLETE_FOR
						, SettingBaseActivity.getNewSoundData(context));
				facade.sendIntent(fi);
				
				// The pending sound data is cleared only after a completion, after it went out in
				// the broadcast; after a pause or error it stays stored.
				if(isCompleted) {
					SettingBaseActivity.setNewSoundData(context, null);
				}
			}
			
		}
}
