package com.evrivo.reg.oald;

import com.evrivo.core.ISearch;
import com.evrivo.core.search.SearchQueryImpl;

/**
 * Receives the end of a dictionary search from the background thread.
 */
final class SearchCallback implements ISearch {
	final DictionarySearchTask task;
	final SearchQueryImpl query;

	SearchCallback(DictionarySearchTask task, SearchQueryImpl query) {
		this.task = task;
		this.query = query;
	}

	public final void cancel() {
		// do nothing
	}

	/**
	 * Detaches itself from the query, then hands the code to SearchResultRunnable on the UI
	 * thread, where the dialog and list updates must happen.
	 */
	public final void setResultLimit(int resultCode) {
		query.setSearch(null);
		task.activity.runOnUiThread(new SearchResultRunnable(SearchCallback.this, resultCode));
	}
}
