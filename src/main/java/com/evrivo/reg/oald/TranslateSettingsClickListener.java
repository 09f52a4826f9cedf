/*
 * The settings button shows a confirmation dialog while the settings alert applies, dismissing the
 * alert before the dialog opens. Otherwise it toggles the elements directly.
 */
package com.evrivo.reg.oald;

import android.view.View;

import com.evrivo.reg.oald.settings.SettingsActivity;

final class TranslateSettingsClickListener implements View.OnClickListener {
	final TranslateActivity activity;

	TranslateSettingsClickListener(TranslateActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		if (SettingsActivity.shouldShowAlert(activity)) {
			SettingsActivity.dismissAlert(activity);
			TranslateActivity.showConfirmDialog(activity);
		} else {
			activity.toggleElements();
		}
	}
}
