/*
 * Records the touched view as the detector's anchor and then feeds the event to the detector, so
 * gesture callbacks know which view was touched.
 */
package com.evrivo.reg.oald;

import android.view.MotionEvent;
import android.view.View;

final class TabTouchListener implements View.OnTouchListener {
    final OALDTabActivity activity;
    final OALDTabActivity.TabGestureDetector detector;
    
    TabTouchListener(OALDTabActivity activity, OALDTabActivity.TabGestureDetector detector) {
        this.activity = activity;
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        detector.setAnchorView(view);
        detector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
