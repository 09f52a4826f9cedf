/*
 * Forwards every touch on the view to the activity's clickArea. Its return value decides whether
 * the event is consumed.
 */
package com.evrivo.reg.oald;

import android.view.MotionEvent;
import android.view.View;

final class TranslateStrTouchListener implements View.OnTouchListener {
	final TranslateStrActivity activity;

	TranslateStrTouchListener(TranslateStrActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View view, MotionEvent motionEvent) {
		return activity.clickArea.onTouchEvent(motionEvent);
	}
}
