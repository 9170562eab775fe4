/*
 * A frame layout whose subclasses take the touches meant for the map inside it by overriding the
 * hooks; all of them return false here, so by default every event reaches the map.
 * dispatchTouchEvent asks handleTouchEvent first, then the gesture detector, and passes on only an
 * event nobody consumed, after recentring multi-finger events when a centre point is set.
 */
package com.mivitra.mapprovider.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Sees every touch before the map inside it. Each event goes to handleTouchEvent and, when
 * detection is enabled, through GestureDetector to the gesture hooks. A hook (or handleTouchEvent)
 * returning true consumes the event. With center coordinates set, multi-finger events are moved
 * so their centre lies there, so the map zooms around that point.
 */
public class GestureDetectionLayout extends FrameLayout {

    /**
     * Its handleTouch result picks which hook below runs.
     */
    public GestureDetector gestureDetector = new GestureDetector();
    public Point centerCoordinates;

    public GestureDetectionLayout(Context context) {
        super(context);
    }

    public GestureDetectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureDetectionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCenterCoordinates(Point centerCoordinates) {
        this.centerCoordinates = centerCoordinates;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked on every event, before and regardless of the detector; the |= below keeps its
        // answer.
        boolean consumed = handleTouchEvent(ev);
        if (isGestureDetectionEnabled()) {
            switch (gestureDetector.handleTouch(ev)) {
                case 2:
                    consumed |= onDoubleTapGesture();
                    break;
                case 3:
                    consumed |= onTwoFingerTapGesture();
                    break;
                case GestureDetector.RESULT_ZOOM:
                    consumed |= onZoomGestureStart();
                    break;
                case GestureDetector.ACTION_POINTER_UP:
                    consumed |= onPinchGestureEnd();
                    break;
                // Any other detector result still ends the zoom when one of several fingers lifts.
                default:
                    if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                        consumed |= onZoomGestureEnd();
                    }
                    break;
            }
        }
        // A consumed event never reaches the map, so the map does not also act on it.
        if (consumed) {
            return true;
        }
        if (centerCoordinates != null && ev.getPointerCount() > 1) {
            float x = 0;
            float y = 0;
            for (int i = 0; i < ev.getPointerCount(); i++) {
                x += ev.getX(i);
                y += ev.getY(i);
            }
            // Every pointer shifts by the same amount so their average lands on the centre:
            // pointers at (100,200) and (300,400) average (200,300); with the centre at (500,500)
            // all move by (300,200).
            ev.offsetLocation(centerCoordinates.x - x / ev.getPointerCount(), centerCoordinates.y - y / ev.getPointerCount());
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean handleTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean isGestureDetectionEnabled() {
        return false;
    }

    public boolean onDoubleTapGesture() {
        return false;
    }

    public boolean onZoomGestureStart() {
        return false;
    }

    public boolean onZoomGestureEnd() {
        return false;
    }

    public boolean onPinchGestureEnd() {
        return false;
    }

    public boolean onTwoFingerTapGesture() {
        return false;
    }
}
