/*
 * Performs the action behind a button of one of the sound screen's dialogs, chosen by the dialog
 * id passed in as actionCode. The positive button does one of three things: it removes the
 * selected base file, starts the download of the selected base through DownloadSelectedActivity,
 * or clears the download notification on the error and complete dialogs. The neutral button of the
 * error dialog retries the failed download, using the data carried by the last download broadcast.
 * Every other button only dismisses the dialog.
 */
package com.evrivo.reg.oald.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evrivo.core.loadbase.BaseManager;
import com.evrivo.core.loadbase.BaseManager.BaseType;
import com.evrivo.core.loadbase.DownloadUtils;
import com.evrivo.reg.oald.DownloadSelectedActivity;

import java.io.File;
import java.util.ArrayList;

final class SoundDialogClickListener
	implements DialogInterface.OnClickListener {

	final SettingsSoundActivity soundActivity;
	private int actionCode;

	public SoundDialogClickListener(SettingsSoundActivity settingsSoundActivity, int actionCode)
	{
		soundActivity = settingsSoundActivity;
		this.actionCode = actionCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		// actionCode is the id of the dialog, one of the DIALOG_ values of SettingsSoundActivity.
		if (which == DialogInterface.BUTTON_POSITIVE) 
		{
			switch (actionCode) 
			{
			case SettingsSoundActivity.DIALOG_REMOVE:
				// The file path comes from BaseManager for the base of selectedSound. Deletion is
				// attempted only when the file exists, and the labels are rebuilt afterwards.
				String base = BaseManager.getBaseFilePath(this.soundActivity,
						BaseManager.getInstance(this.soundActivity).
						findBase( SettingsSoundActivity.getBaseId( this.soundActivity.selectedSound)));
				File file = new File(base);
				if (file.exists()) 
				{
					file.delete();
				}
				soundActivity.updateButtonTexts();
				soundActivity.sendRemoveBroadcast();
				break;
			case SettingsSoundActivity.DIALOG_DOWNLOAD:
				// The load-base flag tells the sound screen's onResume to pick up the download
				// state when it returns. The stored new sound data is a URI whose scheme is
				// BaseType.SOUND's string and whose authority is the sound type's enum name.
				SettingBaseActivity.setLoadBase(this.soundActivity, true);
				SettingBaseActivity.setNewSoundData(this.soundActivity, new Uri.Builder().scheme(BaseType.SOUND.toString()).authority(this.soundActivity.selectedSound.name()).build().toString());
				Intent intent = new Intent(this.soundActivity, DownloadSelectedActivity.class);

				ArrayList<String> baseIds = new ArrayList<String>(1);
				baseIds.add( SettingsSoundActivity.getBaseId(soundActivity.selectedSound));
				intent.putStringArrayListExtra(DownloadSelectedActivity.EXTRA_DOWNLOAD_ITEMS, baseIds);
				
				// The intent lists exactly one base id, the one for selectedSound.
				soundActivity.startActivityForResult(intent, 10);
				break;
			case SettingsSoundActivity.DIALOG_DOWNLOAD_ERROR:
			case SettingsSoundActivity.DIALOG_DOWNLOAD_COMPLETE:
				if( soundActivity.downloadIntent != null ) 
				{
					// -1 is passed when the broadcast carried no id.
					long id = soundActivity.downloadIntent.getLongExtra("id", -1);
					DownloadUtils.cancelNotification(this.soundActivity, id);
					soundActivity.sendRemoveBroadcast();
				}
				break;
			}
			
		} 
		else if ((which == DialogInterface.BUTTON_NEUTRAL) && (this.actionCode == SettingsSoundActivity.DIALOG_DOWNLOAD_ERROR))
		{ //retry
			if( soundActivity.downloadIntent != null ) 
			{
				long id = soundActivity.downloadIntent.getLongExtra("id", -1);
				DownloadUtils.cancelNotification(this.soundActivity, id);
			
				ArrayList downloadDataToRetry = 
					soundActivity.downloadIntent.getParcelableArrayListExtra("download_data_to_retry");
				if (downloadDataToRetry != null) 
				{
					// The panel is shown before the loader service is restarted with the saved
					// retry data.
					soundActivity.setDownloading(true);
					DownloadSelectedActivity.startLoaderService(this.soundActivity, downloadDataToRetry);
				}
			}
		}

	}
}
