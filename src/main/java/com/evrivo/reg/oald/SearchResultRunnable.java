package com.evrivo.reg.oald;

import com.evrivo.core.Dictionary;

/**
 * Finishes a dictionary search on the UI thread.
 */
final class SearchResultRunnable implements Runnable {
	final SearchCallback callback;
	final int resultCode;

	SearchResultRunnable(SearchCallback callback, int resultCode) {
		this.callback = callback;
		this.resultCode = resultCode;
	}

	public final void run() {
		final DictionarySearchTask task = callback.task;
		final int resultCode = this.resultCode;
		// Dismissal is skipped when the dialog is missing or hidden, or when the activity is
		// finishing.
		if (task.progressDialog != null && task.progressDialog.isShowing() && !task.activity.isFinishing()) {
			task.progressDialog.dismiss();
		}
		final Dictionary dictionary = task.activity.getDictionary();
		// Code 0 with at least one word shows partial results. Any other code, or 0 with no words,
		// shows the full-search item.
		if (resultCode == 0 && dictionary.getWordCount() > 0 ) {
			DictionaryActivity.callShowPartialResults(task.activity, dictionary);
		} else {
			DictionaryActivity.callShowFullSearchItem(task.activity, dictionary);
		}
	}
}
