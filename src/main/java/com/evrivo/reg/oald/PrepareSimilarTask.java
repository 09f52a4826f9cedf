package com.evrivo.reg.oald;

import android.util.Log;

final class PrepareSimilarTask extends SimilarWordsTask {
	final StartTranslateActivity activity3;

	PrepareSimilarTask(StartTranslateActivity activity) {
		super(activity);
		activity3 = activity;
	}

	protected final void onSimilarFound() {
		Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".prepareSimilar(): " + "onDone(): words: " + activity3.words);
		StartTranslateActivity.dismissProgress(activity3);
		// An empty result is a normal "no match", not an error; errors come only through
		// onSimilarError.
		if (activity3.words.isEmpty()) {
			activity3.showNoMatch();
		} else {
			StartTranslateActivity.showSimilar(activity3);
		}
	}

	protected final void onSimilarError(Exception error) {
		Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".prepareSimilar(): " + "onError(): words: " + activity3.words + "; error: " + error);
		StartTranslateActivity.dismissProgress(activity3);
		StartTranslateActivity.showSimilarError(activity3);
	}
}
