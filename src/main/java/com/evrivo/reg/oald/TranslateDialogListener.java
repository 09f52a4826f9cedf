package com.evrivo.reg.oald;

import android.content.DialogInterface;
import android.content.Intent;

import com.evrivo.reg.oald.settings.SettingsViewActivity;

/**
 * Handles the buttons of the settings prompt.
 */
final class TranslateDialogListener implements DialogInterface.OnClickListener {
	final TranslateActivity activity;

	TranslateDialogListener(TranslateActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Positive marks the settings as changed and opens settings for a result under request
		// code 204, which the activity's result handling must match. Negative only toggles the
		// elements; other buttons do nothing.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				TranslateActivity.markSettingsChanged(activity);
				activity.startActivityForResult(new Intent(activity, SettingsViewActivity.class), 204);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				activity.toggleElements();
				break;
		}
	}
}
