/*
 * Forwards raw touches and zoom gestures from the GestureDetectionLayout base to two listeners.
 * Both must be set before events arrive, because they are called without null checks. Zoom end is
 * reported ZOOM_END_DELAY_MS after a gesture ends, through a Handler on the thread that created
 * the view.
 */
package com.mivitra.mapprovider.map;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MapViewExtension extends GestureDetectionLayout {
    public static final int ZOOM_END_DELAY_MS = 100;
    public Handler handler = new Handler();
    public Listener zoomListener;
    public MapTouchEventListener touchListener;

    public MapViewExtension(Context context) {
        super(context);
    }

    public MapViewExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapViewExtension(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Pending callbacks are never cancelled, so two gesture ends within 100 ms give two onZoomEnd
     * calls.
     */
    private void scheduleZoomEnd() {
        handler.postDelayed(() -> {
            zoomListener.onZoomEnd();
        }, ZOOM_END_DELAY_MS);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        // Every action other than up and move, including cancel and pointer changes, is reported
        // as a touch down, and false is returned for every event.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                touchListener.onMapTouchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                touchListener.onMapTouchMove(ev);
                break;
            default:
                touchListener.onMapTouchDown();
        }
        return false;
    }

    @Override
    public boolean isGestureDetectionEnabled() {
        return true;
    }

    public void addTouchEventListener(MapTouchEventListener listener) {
        this.touchListener = listener;
    }

    public void addZoomListener(Listener listener) {
        this.zoomListener = listener;
    }

    @Override
    public boolean onDoubleTapGesture() {
        return zoomListener.onDoubleTap();
    }

    @Override
    public boolean onZoomGestureEnd() {
        scheduleZoomEnd();
        return false;
    }

    @Override
    public boolean onPinchGestureEnd() {
        scheduleZoomEnd();
        return false;
    }

    @Override
    public boolean onZoomGestureStart() {
        zoomListener.onZoomStart();
        return false;
    }

    /**
     * Returns true, unlike the other gesture overrides, and schedules a zoom end right after the
     * tap is reported.
     */
    @Override
    public boolean onTwoFingerTapGesture() {
        zoomListener.onTwoFingerTap();
        scheduleZoomEnd();
        return true;
    }

    public interface Listener {
        boolean onDoubleTap();

        void onZoomStart();

        void onZoomEnd();

        void onTwoFingerTap();
    }
}
