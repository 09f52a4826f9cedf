package com.evrivo.reg.oald;

import android.util.Log;

final class PrepareWordsTask extends WordsPreparationTask {
	final StartTranslateActivity activity2;

	PrepareWordsTask(StartTranslateActivity activity) {
		super(activity);
		activity2 = activity;
	}

	protected final void onWordsFound() {
		StartTranslateActivity.dismissProgress(activity2);		
		Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".prepareWords(): " + "onDone(): words: " + activity2.words);
		// A single hit equal to the typed text needs no choice list, so the screen is reset
		// instead of showing words.
		if (activity2.words.size() == 1 && activity2.searchValue.equals(activity2.words.get(0))) {
			StartTranslateActivity.showSingle(activity2);
		} else {
			StartTranslateActivity.showMultiple(activity2);
		}
	}

	/**
	 * Falls back to a similar-words lookup when no exact word survives filtering.
	 */
	protected final void onNoWordsFound() {
		Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".prepareWords(): " + "onNothing(): words: " + activity2.words);
		Log.d("Open Dictionary API UI", "StartTranslateActivity::prepareSimilar");
		new PrepareSimilarTask(activity2).execute();
	}
}
