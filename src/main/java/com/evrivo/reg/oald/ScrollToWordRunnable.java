/*
 * Defers a scroll to a word until the runnable runs, delegating to whichever IScrollToWord it was
 * given.
 */
package com.evrivo.reg.oald;

import com.evrivo.core.IScrollToWord;

final class ScrollToWordRunnable implements Runnable {
	final DictionaryActivity activity;
	IScrollToWord scroller;
	/**
	 * Assigned before posting. DictionaryScrollToPositionListener ignores it.
	 */
	String word;

	public ScrollToWordRunnable(DictionaryActivity activity, IScrollToWord scroller) {
		this.activity = activity;
		this.scroller = scroller;
	}

	public final void run() {
		scroller.scrollTo(word);
	}
}
