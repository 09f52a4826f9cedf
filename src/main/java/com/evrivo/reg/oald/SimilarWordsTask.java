/*
 * Fuzzy-searches the activity's search value in the background and copies the matching words into
 * activity.words. Subclasses are told of success or failure on the UI thread.
 */
package com.evrivo.reg.oald;

import android.os.AsyncTask;

import java.util.ArrayList;

abstract class SimilarWordsTask extends AsyncTask<Void, Void, Exception> {
	final StartTranslateActivity activity;

	SimilarWordsTask(StartTranslateActivity activity) {
		this.activity = activity;
	}

	/**
	 * Failures are returned, not thrown, so onPostExecute can route them. The current dictionary
	 * id is saved before the fuzzy search and selected again after the words are copied.
	 */
	private Exception loadSimilarWords() {
		try {
			final int dictionaryIdBackup = activity.dictionary.getCurrentDictionaryId();
			activity.dictionary.doFuzzySearch(activity.searchValue, 10, 1);
			final int wordCount = activity.dictionary.getWordCount();
			activity.words = new ArrayList<String>(wordCount);
			for (int wordIndex = 0; wordIndex < wordCount; wordIndex++) {
				activity.words.add(activity.dictionary.getWordText(wordIndex));
			}
			activity.dictionary.selectDictionary(dictionaryIdBackup);
			return null;
		} catch (Exception error) {
			return error;
		}
	}

	protected abstract void onSimilarFound();

	protected abstract void onSimilarError(Exception error);

	protected Exception doInBackground(Void... params) {
		return loadSimilarWords();
	}

	/**
	 * A null result means success, even when the word list is empty.
	 */
	protected void onPostExecute(Exception error) {
		super.onPostExecute(error);
		if (error == null) {
			onSimilarFound();
		} else {
			onSimilarError(error);
		} 
	}
}
