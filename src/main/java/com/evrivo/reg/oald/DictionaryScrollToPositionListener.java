/*
 * Restores a saved list position and ignores the word argument.
 */
package com.evrivo.reg.oald;

import com.evrivo.core.IScrollToWord;

final class DictionaryScrollToPositionListener implements IScrollToWord {
	final DictionaryActivity activity;

	DictionaryScrollToPositionListener(DictionaryActivity activity) {
		this.activity = activity;
	}

	public final void scrollTo(String word) {
		// The stored index and top offset are applied once and then cleared, so later calls do
		// nothing until a new position is stored.
		if (activity.listPosition != null) {
			activity.listView.setSelectionFromTop(activity.listPosition.getIndex(), activity.listPosition.getTop());
			DictionaryActivity.clearListPosition(activity);
		}

	}
}
