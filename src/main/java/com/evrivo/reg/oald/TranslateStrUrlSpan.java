/*
 * A link inside the translated text whose URL is a word; tapping it translates that word.
 */
package com.evrivo.reg.oald;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

final class TranslateStrUrlSpan extends URLSpan {
	final TranslateStrActivity activity;

	public TranslateStrUrlSpan(TranslateStrActivity activity, String spanText) {
		super(spanText);
		this.activity = activity;
	}

	/**
	 * Sets the colour, bold and underline itself instead of calling super.
	 */
	public final void updateDrawState(TextPaint drawState) {
		drawState.setColor(activity.getResources().getColor(R.color.link));
		drawState.setFakeBoldText(true);
		drawState.setUnderlineText(true);
	}

	/**
	 * Super is not called, so no browser intent is sent. A tap on the word already shown is
	 * ignored unless it is in matchedWords. The current word is kept in pendingText so that
	 * cancelling can restore it.
	 */
	public final void onClick(View view) {
		final String url = getURL();
		if (activity.word == null || activity.matchedWords.contains(url) || !url.equals(activity.word)) {
			activity.pendingText = activity.word;
			activity.word = url;
			activity.translateWord();
		}
	}
}
