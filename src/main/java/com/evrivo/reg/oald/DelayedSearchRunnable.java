package com.evrivo.reg.oald;

import com.evrivo.core.search.SearchQueryAbstract;
import com.evrivo.core.search.SearchQueryImpl;

/**
 * Clears the shown results and then runs a wildcard search for word on the activity's current
 * dictionary.
 */
final class DelayedSearchRunnable implements Runnable {
	final DictionaryActivity activity;
	/**
	 * Set by the caller before the runnable is posted; run passes it to the query as it is.
	 */
	String word;

	DelayedSearchRunnable(DictionaryActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.dictionaryWrapper.clear();
		new DictionarySearchTask(activity).execute(new SearchQueryImpl(word, SearchQueryAbstract.SearchType.WILL_CARD, activity.getDictionary().getCurrentDictionaryId()));
	}
}
