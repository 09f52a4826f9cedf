/*
 * Handles the fuzzy-search result for StartTranslateActivity. The progress display is dismissed
 * first, then the user sees a no-match message, the similar words or an error message.
 */
package com.evrivo.reg.oald;

import android.util.Log;

final class PrepareSimilarTask extends SimilarWordsTask {
	final StartTranslateActivity activity;

	PrepareSimilarTask(StartTranslateActivity activity) {
		super(activity);
		this.activity = activity;
	}

	protected final void onSimilarFound() {
		Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".prepareSimilar(): " + "onDone(): words: " + activity.words);
		StartTranslateActivity.dismissProgress(activity);
		// An empty list means the search ran without error but found nothing, a different case
		// from onSimilarError.
		if (activity.words.isEmpty()) {
			activity.showNoMatch();
		} else {
			StartTranslateActivity.showSimilar(activity);
		}
	}

	protected final void onSimilarError(Exception error) {
		Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".prepareSimilar(): " + "onError(): words: " + activity.words + "; error: " + error);
		StartTranslateActivity.dismissProgress(activity);
		StartTranslateActivity.showSimilarError(activity);
	}
}
