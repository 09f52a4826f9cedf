/*
 * Removes the highlight from the translated text on touch.
 */
package com.evrivo.reg.oald;

import android.view.MotionEvent;
import android.view.View;

final class SpanClearTouchListener implements View.OnTouchListener {
	final TranslateStrActivity activity;

	SpanClearTouchListener(TranslateStrActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View view, MotionEvent motionEvent) {
		// The text is set again after the span is removed so the view redraws. Returning false
		// lets other touch handling still receive the event.
		if (activity.highlightSpan != null) {
			activity.highlightedText.removeSpan(activity.highlightSpan);
			activity.textView.setText(activity.highlightedText);
			TranslateStrActivity.clearHighlightSpan(activity);
		}
		return false;
	}
}
