/*
 * Passes each touch event it receives to the gesture detector and returns false, so the view's own
 * touch handling still runs afterwards.
 */
package com.evrivo.core;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener
{

        GestureTouchListener(EditTextController c, GestureDetector gd)
        {
            controller = c;
            gestureDetector = gd;
        }

public final boolean onTouch(View view, MotionEvent event)
{
    gestureDetector.onTouchEvent(event);
    return false;
}

final EditTextController controller;
final GestureDetector gestureDetector;
    }
