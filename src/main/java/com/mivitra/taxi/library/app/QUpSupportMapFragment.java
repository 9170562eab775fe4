/*
 * Wraps a Google map fragment in a MapViewExtension so touch and zoom gestures can be observed,
 * and calls Listener.onRequest once the coordinate under the focus point settles after the user
 * drags the map. Touch-down stops the periodic check and disables clicks. Touch-up re-enables
 * clicks and starts a single-thread scheduler that, on the UI thread, compares the current
 * coordinate with the last one seen. A change posts a 600 ms delayed request unless a zoom is in
 * progress, and any later touch move or check cancels a pending request first.
 */
package com.mivitra.taxi.library.app;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mivitra.taxi.client.feature.trip.map.MapTouchEventListener;
import com.mivitra.taxi.client.feature.trip.map.MapViewExtension;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class QUpSupportMapFragment extends SupportMapFragment implements GoogleMap.OnCameraChangeListener, MapTouchEventListener, MapViewExtension.Listener {
    /**
     * Shared by every start and stop of the periodic check, and shut down for good in onDestroy.
     */
    private final ScheduledExecutorService mPingExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mPingFuture;
    private RequestRunnable requestRunnable;
    private MapViewExtension extension;
    /**
     * Last coordinate seen; while it is null, the next check counts as a change.
     */
    private LatLng latLng;
    /**
     * Screen point to track; when it is null, the camera target is used instead.
     */
    private Point focus;
    private Listener listener;
    private boolean mIsZoom;
    private GoogleMap mGoogleMap;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFocus(Point focus) {
        this.focus = focus;
        // Needs the map to be ready and onCreateView to have run; storing the current coordinate
        // means the next check fires only if the map moves afterwards.
        latLng = mGoogleMap.getProjection().fromScreenLocation(focus);
        extension.setCenterCoordinates(focus);
    }

    public void setGestureEnable(boolean isEnable) {
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(isEnable);
            mGoogleMap.getUiSettings().setZoomGesturesEnabled(isEnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        requestRunnable = new RequestRunnable();
        extension = new MapViewExtension(getActivity());
        // The extension wraps the map view and is returned as the fragment's root, so it sees
        // every touch before the map does.
        extension.addView(view);
        extension.addTouchEventListener(this);
        extension.addZoomListener(this);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                setting();
            }
        });
        return extension;
    }

    private void stopPingLocation() {
        if (mPingFuture != null) {
            mPingFuture.cancel(true);
            mPingFuture = null;
        }
    }

    @Override
    public void onDestroy() {
        stopPingLocation();
        mPingExecutor.shutdownNow();
        super.onDestroy();
    }

    private void startPingLocation() {
        stopPingLocation();
        // Stopping first keeps at most one scheduled task; the first check runs after 100 ms, then
        // every 5000 ms until the next touch-down.
        mPingFuture = mPingExecutor.scheduleAtFixedRate(runnable, 100, 5000, TimeUnit.MILLISECONDS);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            syncCamera();
        }
    };

    private void setting() {
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        mGoogleMap.setOnCameraChangeListener(this);
    }

    private void syncCamera() {
        // Runs on the scheduler thread; dropping the pending request here keeps at most one queued
        // at a time.
        extension.removeCallbacks(requestRunnable);
        if (getActivity() != null) {
            // Projection and camera reads are done on the UI thread, because GoogleMap calls
            // belong on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    syncLocation();
                }
            });
        }
    }

    private void syncLocation() {
        try {
            LatLng temp;
            if (focus != null) {
                temp = mGoogleMap.getProjection().fromScreenLocation(focus);
            } else {
                temp = mGoogleMap.getCameraPosition().target;
            }
            // Exact comparison: any change in either coordinate, however small, counts as
            // movement.
            if (latLng == null || (temp.latitude != latLng.latitude || temp.longitude != latLng.longitude)) {
                if (!mIsZoom) {
                    // While zooming, no request is posted, but latLng is still updated, so the
                    // zoom's shift will not trigger a request on a later check.
                    extension.postDelayed(requestRunnable, 600);
                }
                latLng = temp;
            }
        } catch (Exception e) {
            // Failures such as the map not being ready yet are only logged, and the check is
            // skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onMapTouchDown() {
        // Each new touch clears any zoom state left from a double tap.
        mIsZoom = false;
        stopPingLocation();
        if (listener != null)
            listener.onEnableClick(false);
    }

    @Override
    public void onMapTouchMove(MotionEvent motionEvent) {
        // A drag in progress cancels the request from an earlier settle.
        extension.removeCallbacks(requestRunnable);
    }

    @Override
    public void onMapTouchUp() {
        if (listener != null)
            listener.onEnableClick(true);
        startPingLocation();
    }

    @Override
    public void onTwoFingerTap() {

    }

    @Override
    public void onDoubleTap() {
        // Stays set until the next touch-down or zoom end, so requests are suppressed meanwhile.
        mIsZoom = true;
    }

    @Override
    public void onZoomEnd() {
        // Acts only when zoom gestures are on, so it does not re-enable scrolling that
        // setGestureEnable(false) turned off.
        if (mGoogleMap.getUiSettings().isZoomGesturesEnabled()) {
            mIsZoom = false;
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        }

    }

    @Override
    public void onZoomStart() {
        if (mGoogleMap.getUiSettings().isZoomGesturesEnabled()) {
            mIsZoom = true;
            // Scrolling is blocked during a pinch so the map cannot pan while zooming.
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    public interface Listener {
        void onRequest();

        void onEnableClick(boolean isEnable);
    }

    /**
     * A single shared instance, so removeCallbacks can find and cancel it.
     */
    private class RequestRunnable implements Runnable {
        @Override
        public void run() {
            if (listener != null)
                listener.onRequest();
        }
    }
}
