/*
 * Runs a dictionary search off the UI thread while a progress dialog is shown. Results come back
 * through SearchCallback, not through onPostExecute.
 */
package com.evrivo.reg.oald;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.evrivo.core.search.SearchQueryAbstract;
import com.evrivo.core.search.SearchQueryImpl;

final class  DictionarySearchTask extends AsyncTask<SearchQueryAbstract, Void, Void> {
	/**
	 * Stays null when the activity was finishing. SearchResultRunnable dismisses it.
	 */
	ProgressDialog progressDialog;
	final DictionaryActivity activity;

	DictionarySearchTask(DictionaryActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Void doInBackground(SearchQueryAbstract... searchQueries) {
		// Only the first query is used, and it must be a SearchQueryImpl. With no queries, nothing
		// is searched.
		if (searchQueries.length > 0) {
			final SearchQueryImpl query = (SearchQueryImpl) searchQueries[0];
			// The callback is attached before the search starts, so the end of the search can
			// reach this task.
			query.setSearch(new SearchCallback(DictionarySearchTask.this, query));
			activity.launcher.search(searchQueries[0]);
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (!activity.isFinishing()) {
			progressDialog = ProgressDialog.show(activity.getParent(), null, activity.getString(R.string.dc_searching), true, false);
		}
		// Empties the list while the search runs.
		activity.listView.setAdapter(null);
	}
}
