package com.evrivo.core;

import android.view.GestureDetector;

import com.evrivo.reg.oald.OALDTabActivity;

/**
 * Gesture listener of the tab bar; it knows its detector, which remembers the touched tab.
 */
public abstract class TabGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Null until setDetector is called; subclasses reach it through getDetector.
     */
    private OALDTabActivity.TabGestureDetector detector;

    public final void setDetector(OALDTabActivity.TabGestureDetector detector) {
        this.detector = detector;
    }

    public final OALDTabActivity.TabGestureDetector getDetector() {
        return detector;
    }
}
