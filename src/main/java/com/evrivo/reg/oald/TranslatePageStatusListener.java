/*
 * Page status callbacks for the translation screen.
 */
package com.evrivo.reg.oald;

import com.evrivo.core.WordItem;

final class TranslatePageStatusListener implements TranslateActivity.OnPageStatus {
	final TranslateActivity activity;

	TranslatePageStatusListener(TranslateActivity activity) {
		this.activity = activity;
	}

	/**
	 * Loaded and failed pages are handled the same way.
	 */
	public final void onPageLoaded() {
		TranslateActivity.disableButtons(activity);
	}

	public final void onWordChanged(WordItem newWord) {
		// The web view's tag is updated before showWordAndUpdate runs.
		activity.translator.getWebView().setTag(newWord);
		activity.showWordAndUpdate();
	}

	public final void onPageError() {
		TranslateActivity.disableButtons(activity);
	}
}
