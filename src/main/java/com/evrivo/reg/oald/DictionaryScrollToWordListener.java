/*
 * Scrolls the dictionary list to the row that the dictionary reports for a word.
 */
package com.evrivo.reg.oald;

import com.evrivo.core.IScrollToWord;

final class DictionaryScrollToWordListener implements IScrollToWord {
	final DictionaryActivity activity;

	DictionaryScrollToWordListener(DictionaryActivity activity) {
		this.activity = activity;
	}

	public final void scrollTo(String word) {
		// A null word, or a scroll index of -1, leaves the list where it is.
		if(word != null) {
			int index;
			if((index = activity.getDictionary().getScrollIndex(word)) != -1) {
				activity.listView.setSelection(index);
			}
		}
	}
}
