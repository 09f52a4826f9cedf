/*
 * Routes download broadcasts to the sound settings screen. Progress updates go to its progress
 * panel. Every other action is stored as the screen's downloadIntent and may raise the complete or
 * error dialog; it ends by syncing the downloading state with whether a download thread is alive.
 */
package com.evrivo.reg.oald.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrivo.core.loadbase.BaseManager.BaseType;
import com.evrivo.core.loadbase.DownloadUtils;
import com.evrivo.reg.oald.DownloadSelectedActivity;

final class SoundDownloadReceiver
	extends BroadcastReceiver {

	final SettingsSoundActivity soundActivity;

	SoundDownloadReceiver(SettingsSoundActivity settingsSoundActivity) {
		soundActivity = settingsSoundActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action.equals("com.evrivo.reg.oald.ACTION_DOWNLOAD_UPDATE")) {
			// Missing extras default to 0, and updateProgress then shows no percentage.
			long total = intent.getLongExtra("total", 0);
			long progress = intent.getLongExtra("current", 0);

			if (!soundActivity.isFinishing()) {
				soundActivity.progressView.updateProgress(total, progress);
			}

		} else {
			soundActivity.downloadIntent = intent;

			if (action.equals("com.evrivo.reg.oald.ACTION_DOWNLOAD_COMPLETE")) {
				Intent lastIntent = soundActivity.downloadIntent;

				String type = lastIntent.getStringExtra(DownloadSelectedActivity.EXTRA_DOWNLOAD_COMPLETE_FOR);

				// A complete broadcast with no type, or with a sound type, shows the complete
				// dialog and returns. A completion for another base type falls through to the
				// generic resync below.
				if (type == null || SettingBaseActivity.parseBaseType(type) == BaseType.SOUND) {
					soundActivity.showDialog(SettingsSoundActivity.DIALOG_DOWNLOAD_COMPLETE);
					soundActivity.setDownloading(DownloadUtils.isDownloadThreadAlive());
					return;
				}

			}
			if (action.equals("com.evrivo.reg.oald.ACTION_DOWNLOAD_ERROR")) {
				soundActivity.showDialog(SettingsSoundActivity.DIALOG_DOWNLOAD_ERROR);
			} else if (action.equals("com.evrivo.reg.oald.ACTION_DOWNLOAD_PAUSED")) {
				
			}
			soundActivity.setDownloading(DownloadUtils.isDownloadThreadAlive());
		}
	}
}
