/*
 * Forwards the Enter key from the search field to DictionaryActivity.openEnteredWord, passing only
 * the activity.
 */
package com.evrivo.reg.oald;

import com.evrivo.core.EditTextController;

final class DictionaryEnterListener implements EditTextController.OnEnterListener {
	final DictionaryActivity activity;

	DictionaryEnterListener(DictionaryActivity activity) {
		this.activity = activity;
	}

	public final void onEnter() {
		DictionaryActivity.openEnteredWord(activity);
	}
}
