/*
 * Tracks touch gestures for a layout. A GestureDetector set by the caller receives every
 * intercepted touch event, while onDrag and onSwipe each take a pair of events: the gesture's
 * start and its latest point. After reset, the first onDrag decides whether the gesture is a
 * horizontal drag, which records the drag distance, or a vertical scroll, which moves a clamped
 * offset. onSwipe reports a large enough horizontal fling, with the recorded drag distance, to the
 * IFilling listener. reset has to run before each gesture so that onDrag classifies it afresh.
 */
package com.evrivo.reg.oald.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SwitcherLayout extends LinearLayout {
    /**
     * Minimum horizontal travel in pixels, 50, that onSwipe needs before it reports a switch.
     */
    final int swipeThreshold = 50;

    private boolean scrolling;

    private GestureDetector gestureDetector;

    /**
     * Gesture phase: 1 after reset means undecided, 64 a horizontal drag and 32 a vertical scroll.
     * While it is still 0, before the first reset, onDrag changes nothing.
     */
    private int state = 0;
    private boolean dragging;
    private int dragStartOffset;
    private int dragDirection;
    private IFilling fillingListener;

    /**
     * Vertical scroll position, always clamped to the range 0 to maxOffset (420).
     */
    private int offset = 0;

    private int lastDragDelta;
    int dragDelta;

    private int maxOffset = 420;
    private Bitmap shadowBitmap = null;

    public SwitcherLayout(Context context) {
        super(context);
    }

    public SwitcherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns to the undecided phase and clears the drag distance and both flags, so the next
     * onDrag classifies a new gesture and ACTION_UP again reaches the default handling.
     */
    public final void reset() {
        state = 1;
        dragDelta = 0;
        scrolling = false;
        dragging = false;
    }

    /**
     * Reports only when the horizontal travel is at least swipeThreshold and greater than the
     * vertical travel. A travel of deltaX <= 0 (leftward or none) is passed as true. Example: x
     * goes from 200 to 120 and y changes by 10, so deltaX is -80 and onSwitch(true, dragDelta) is
     * called. The drag distance is cleared even when there is no listener.
     */
    public final void onSwipe(MotionEvent from, MotionEvent to) {
        int deltaX = (int)to.getX() - (int)from.getX();
        int fdeltaX = Math.abs(deltaX);
        int fdeltaY = Math.abs((int)to.getY() - (int)from.getY());
        if(fdeltaX >= swipeThreshold && fdeltaX > fdeltaY) {
        	if (fillingListener != null) {
        		fillingListener.onSwitch(deltaX <= 0, dragDelta);
        	}
            dragDelta = 0;
        } 
    }

    /**
     * Deltas here run from the latest point back to the start, so a leftward or upward move is
     * positive, the opposite of onSwipe.
     */
    public final void onDrag(MotionEvent from, MotionEvent to) {
        int deltaX = (int)from.getX() - (int)to.getX();
        int deltaY = (int)from.getY() - (int)to.getY();
        // The first move fixes the phase. It is horizontal when the x travel is at least twice the
        // y travel (60 across and 25 down), otherwise vertical (40 across and 30 down). That move
        // also anchors the scroll at the current offset.
        if(state == 1) {
            int fdeltaX = Math.abs(deltaX);
            int fdeltaY = Math.abs(deltaY);
            dragStartOffset = offset;
            lastDragDelta = 0;
            dragDirection = 0;
            if(fdeltaX >= fdeltaY * 2) {
                state = 64;
                dragDelta = deltaX;
            } else {
                state = 32;
            }
        } else {
            if((state & 64) != 0) {
                dragDelta = deltaX;
                // dragDirection becomes 1 for a leftward drag and -1 for a rightward one, and a
                // zero delta keeps the last direction.
                if(deltaX != 0) {
                    int newDirection = deltaX > 0?1: -1;
                    if(newDirection != dragDirection) {
                        dragDirection = newDirection;
                    }
                }
                lastDragDelta = deltaX;
                dragging = true;
            }
        }
        // Also runs on the deciding move itself, because state was just set. Example: with a start
        // offset of 400 and an upward travel of 50, the result is 450, which is cut to 420.
        if((state & 32) != 0) {
            scrolling = true;
            offset = dragStartOffset + deltaY;
            if(offset < 0) {
                offset = 0;
            } else if(offset > maxOffset) {
                offset = maxOffset;
            }
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector first. The result is the default touch
        // handling's answer, except on ACTION_UP after a scroll or drag: there the default
        // handling is skipped and true is returned, so the event is intercepted.
        boolean result = true;
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            result = super.onTouchEvent(event);
            break;
        case MotionEvent.ACTION_UP:
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            if (!scrolling && !dragging) {
                result = super.onTouchEvent(event);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            result = super.onTouchEvent(event);
            break;
        case MotionEvent.ACTION_CANCEL:
            if(gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            // A cancel ends any drag, but the scrolling flag stays set until reset.
            dragging = false;
            super.onTouchEvent(event);
            // falls through to the default handling
        default:
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            result = super.onTouchEvent(event);
            break;
        }
        
        return result;
        
    }

	public void setFillingListener(IFilling fillingListener) {
		this.fillingListener = fillingListener;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	/**
	 * direction is true for a leftward or zero fling, and delta is the horizontal distance that
	 * onDrag recorded.
	 */
	public interface IFilling {
		void onSwitch(boolean direction, float delta);
	}
}
