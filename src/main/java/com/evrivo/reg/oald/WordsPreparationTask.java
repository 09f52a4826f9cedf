/*
 * Builds the list of translatable words from the activity's search value in the background, then
 * reports on the UI thread whether any were found.
 */
package com.evrivo.reg.oald;

import android.os.AsyncTask;

import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;

import java.util.ArrayList;
import java.util.StringTokenizer;

abstract class WordsPreparationTask extends AsyncTask<Void, Void, Void> {
	final StartTranslateActivity activity;

	WordsPreparationTask(StartTranslateActivity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the tokens that isValidWord accepts, in input order.
	 */
	private ArrayList filterWords(StringTokenizer tokenizer) {
		ArrayList wordsTmp = new ArrayList(tokenizer.countTokens());
		while (tokenizer.hasMoreTokens()) {
			String wordTxt = tokenizer.nextToken();
			if (isValidWord(wordTxt)) {
				wordsTmp.add(wordTxt);
			}
		}
		return wordsTmp;
	}

	/**
	 * A word counts only when the dictionary returns an item that Utils accepts as both valid and
	 * unique.
	 */
	private boolean isValidWord(String wordTxt) {
		WordItem wi = activity.dictionary.lookupWordItem(wordTxt, -1, true);
		return Utils.isValidItem(wi) && Utils.isItemUnique(activity.dictionary, wi);
	}

	private Void searchWords() {
		try {
			// Waits 500 ms before searching; an interruption just ends the wait early.
			Thread.sleep(500);
		} catch (Exception ex) {
			// do nothing
		}

		// The whole input is tried first. Only if it fails is it split on spaces, punctuation,
		// brackets and newlines; for "run, fast!" the tokens are "run" and "fast".
		if (isValidWord(activity.searchValue)) {
			activity.words = new ArrayList();
			activity.words.add(activity.searchValue);
		} else {
			activity.words = filterWords(new StringTokenizer(activity.searchValue, " .,!?;:()~/[]<>\n"));
		}
		return null;
	}

	protected abstract void onWordsFound();
	protected abstract void onNoWordsFound();

	protected Void doInBackground(Void... params) {
		return searchWords();
	}

	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		// Both branches of searchWords assign activity.words before this runs.
		if (activity.words.isEmpty()) {
			onNoWordsFound();
		} else {
			onWordsFound();
		}
	}

}
