package com.evrivo.reg.oald;

import android.text.TextUtils;
import android.view.View;

/**
 * Toggles the activity's mode and then searches for the text in the search field.
 */
final class DictionarySearchClickListener implements View.OnClickListener {
	final DictionaryActivity activity;

	DictionarySearchClickListener(DictionaryActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		DictionaryActivity.toggleMode(activity);
		// The text is read after the toggle. Empty text only toggles the mode and starts no
		// search.
		final String word = activity.searchText.getText().toString();
		if (!TextUtils.isEmpty(word)) {
			DictionaryActivity.callSearch(activity, word);
		}
	}
}
