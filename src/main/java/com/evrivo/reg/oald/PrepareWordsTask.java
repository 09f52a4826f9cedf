/*
 * Decides how StartTranslateActivity goes on after words are prepared. When no words are found, it
 * falls back to a fuzzy search through PrepareSimilarTask.
 */
package com.evrivo.reg.oald;

import android.util.Log;

final class PrepareWordsTask extends WordsPreparationTask {
	final StartTranslateActivity activity;

	PrepareWordsTask(StartTranslateActivity activity) {
		super(activity);
		this.activity = activity;
	}

	protected final void onWordsFound() {
		StartTranslateActivity.dismissProgress(activity);		
		Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".prepareWords(): " + "onDone(): words: " + activity.words);
		// The single view is used only when the one word equals the whole input. For input "run!",
		// tokenizing gives "run", which differs from "run!", so the multiple view is shown.
		if (activity.words.size() == 1 && activity.searchValue.equals(activity.words.get(0))) {
			StartTranslateActivity.showSingle(activity);
		} else {
			StartTranslateActivity.showMultiple(activity);
		}
	}

	protected final void onNoWordsFound() {
		Log.d("Open Dictionary API UI", getClass().getSimpleName() + ".prepareWords(): " + "onNothing(): words: " + activity.words);
		Log.d("Open Dictionary API UI", "StartTranslateActivity::prepareSimilar");
		// Progress stays shown here; PrepareSimilarTask dismisses it in both of its outcomes.
		new PrepareSimilarTask(activity).execute();
	}
}
