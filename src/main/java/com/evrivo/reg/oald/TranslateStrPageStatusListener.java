/*
 * Page status callbacks for the string translation screen; page load and page error need no action
 * here.
 */
package com.evrivo.reg.oald;

import com.evrivo.core.Utils;
import com.evrivo.core.WordItem;

final class TranslateStrPageStatusListener implements TranslateActivity.OnPageStatus {
	final TranslateStrActivity activity;

	TranslateStrPageStatusListener(TranslateStrActivity activity) {
		this.activity = activity;
	}

	public final void onPageLoaded() {
	}

	/**
	 * On a word change, the web view is refreshed first and a scroll is scheduled after it.
	 */
	public final void onWordChanged(WordItem newWord) {
		Utils.updateWebView(activity.webView);
		Utils.scheduleWebViewScroll(activity.webView);
	}

	public final void onPageError() {
	}

}
