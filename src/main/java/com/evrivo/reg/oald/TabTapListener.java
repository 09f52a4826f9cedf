/*
 * Reports a single tap to OALDTabActivity.onTabTapped with the detector's anchor view, which
 * TabTouchListener sets before each event.
 */
package com.evrivo.reg.oald;

import android.view.MotionEvent;

import com.evrivo.core.TabGestureListener;

final class TabTapListener extends TabGestureListener {
    final OALDTabActivity activity;
    
    TabTapListener(OALDTabActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        OALDTabActivity.onTabTapped(activity, getDetector().getAnchorView());
        // Returning false does not mark the tap as consumed by this listener.
        return false;
    }
}
