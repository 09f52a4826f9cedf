/*
 * Opens the history tab from the dictionary screen.
 */
package com.evrivo.reg.oald;

import android.content.Intent;
import android.view.View;

final class HistoryClickListener implements View.OnClickListener {
	final DictionaryActivity activity;

	HistoryClickListener(DictionaryActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		// The activity is marked dirty first. Its parent must be a TabGroupActivity, or the cast
		// throws ClassCastException.
		DictionaryActivity.markDirty(activity);
		((TabGroupActivity)activity.getParent()).startTab("history", new Intent(activity, HistoryActivity.class));
	}
}
