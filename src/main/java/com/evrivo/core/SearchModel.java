/*
 * Implements ISearch: cancel dismisses the held progress dialog when one is set, and
 * setResultLimit ignores its argument.
 */
package com.evrivo.core;

import android.app.ProgressDialog;

public class SearchModel implements ISearch {

	private ProgressDialog progressDialog;

	@Override
	public final void cancel() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public final void setResultLimit(int limit) {
	}

	public static class SearchQuery {}
}
