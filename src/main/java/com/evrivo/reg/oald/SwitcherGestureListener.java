/*
 * Feeds gesture events to the SwitcherLayout shown by the activity's switcher: a touch down resets
 * it, a drag moves it and a fling completes a swipe. The current view must be a SwitcherLayout.
 */
package com.evrivo.reg.oald;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrivo.reg.oald.widget.SwitcherLayout;

final class SwitcherGestureListener extends GestureDetector.SimpleOnGestureListener {
	final TranslateActivity activity;

	SwitcherGestureListener(TranslateActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returning true marks the down event as handled, which the touch handling needs in order to
	 * keep delivering the rest of the gesture here.
	 */
	public final boolean onDown(MotionEvent motionEvent) {
		SwitcherLayout currentView = (SwitcherLayout) activity.switcher.getCurrentView();
		if (motionEvent != null) {
			currentView.reset();
		}
		return true;
	}

	public final boolean onFling(MotionEvent motionEventFrom, MotionEvent motionEventTo, float velocityX, float velocityY) {
		SwitcherLayout currentView = (SwitcherLayout) activity.switcher.getCurrentView();
		// If either event is null, the layout is left untouched, but the event still counts as
		// handled.
		if (motionEventFrom != null && motionEventTo != null) {
			currentView.onSwipe(motionEventFrom, motionEventTo);
		}
		return true;
	}

	public final boolean onScroll(MotionEvent motionEventFrom, MotionEvent motionEventTo, float distanceX, float distanceY) {
		SwitcherLayout currentView = (SwitcherLayout) activity.switcher.getCurrentView();
		if (motionEventFrom != null && motionEventTo != null) {
			currentView.onDrag(motionEventFrom, motionEventTo);
		}
		return true;
	}
}
