/*
 * Makes double-tap and pinch gestures on this Tencent map view zoom around a point chosen by the
 * caller. Every touch goes first to a scale detector and a gesture detector. A consumed double
 * tap, or any event during a pinch, never reaches the superclass dispatch, so the map's own
 * gesture handling doesn't react to it as well. The scale listener keeps the shared scaling flag
 * set from pinch begin to pinch end. setFocus supplies the anchor point that both listeners pass
 * to zoomBy.
 */
package com.mivitra.mapprovider.map;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

public class QUpMapView extends MapView {

    /**
     * True only between onScaleBegin and onScaleEnd; while it is set, dispatchTouchEvent swallows
     * every event.
     */
    public boolean scaling;
    public TencentMap tencentMap;
    public Point focusPoint;

    public GestureDetectorCompat gestureDetector;
    public ScaleGestureDetector scaleDetector;

    public QUpMapView(Context context) {
        super(context);
        init(context);
    }

    public QUpMapView(Context context, int mode) {
        super(context, mode);
        init(context);
    }

    public QUpMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called first and unconditionally, so pinch tracking sees every pointer event, including
        // those the gesture detector consumes.
        scaleDetector.onTouchEvent(ev);

        boolean ret = gestureDetector.onTouchEvent(ev) || scaling;

        return ret || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    public void setFocus(Point focusPoint) {
        this.focusPoint = focusPoint;
    }

    /**
     * Runs after the superclass constructor returns, and field initializers have run by then, so
     * both listener fields below are non-null here.
     */
    private void init(Context context) {
        gestureDetector = new GestureDetectorCompat(context, doubleTapListener);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);

        tencentMap = getMap();
    }

    public final GestureDetector.SimpleOnGestureListener doubleTapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            tencentMap.animateCamera(CameraUpdateFactory.zoomBy(1, focusPoint));
            return true;
        }
    };

    public final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        public float lastSpan;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            lastSpan = detector.getCurrentSpan();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float span = detector.getCurrentSpan();

            // Turns the span change into a relative zoom step. From lastSpan 200 to span 220 the
            // factor is 1.1, and zoomBy((1.1 - 1) * 2) zooms 0.2 levels. A zero lastSpan gives
            // factor 1 and a zero step.
            float scaleFactor = lastSpan > 0 ? span / lastSpan : 1;
            tencentMap.moveCamera(CameraUpdateFactory.zoomBy((scaleFactor - 1) * 2, focusPoint));

            // Each step is measured against the previous callback, not against the start of the
            // pinch.
            lastSpan = span;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaling = false;
            super.onScaleEnd(detector);
        }
    };
}
