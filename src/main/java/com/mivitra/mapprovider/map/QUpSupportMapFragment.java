/*
 * Implements the shared map interface on top of a Google Maps SupportMapFragment. The SDK view is
 * nested inside a MapViewExtension, which reports touch and zoom events back to this fragment.
 * Those events drive an idle check. A touch down stops the checks, and a touch up starts periodic
 * comparisons of the geographic point under the focus against the last one seen. When that point
 * has moved and no zoom or double tap is in progress, the listener's onRequest fires 600 ms later,
 * unless another move cancels it first.
 */
package com.mivitra.mapprovider.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.database.LocationDB;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class QUpSupportMapFragment extends SupportMapFragment implements QUpMapInterface, MapTouchEventListener, MapViewExtension.Listener {

    public GoogleMap map;

    /**
     * idleTimer runs the repeated movement checks after a touch ends. requestTimer holds the one
     * pending delayed onRequest call.
     */
    public Disposable idleTimer, requestTimer;
    public QUpMap.Listener listener;

    public MapViewExtension mapView;
    public Point focusPoint;
    /**
     * Geographic position last seen under the focus point, or at the camera target, used to detect
     * movement between checks.
     */
    public LatLng lastTarget;
    /**
     * Set during a double tap or zoom, so the camera move that follows updates lastTarget without
     * firing onRequest. It is cleared on the next touch down or zoom end.
     */
    public boolean ignoreCameraChange;

    private void moveToLastLocation() {
        // Only a stored location is used; when none has been saved, the camera stays where it is.
        Location location = LocationDB.getInstance(getActivity()).getLastKnowLocation();
        if (location != null) {
            newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), false);
        }
    }

    private void configureUiSettings() {
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
    }

    // ==============================
    // == IDLE DETECT ==
    // ==============================

    private void scheduleIdleCheck() {
        cancelIdleTimer();
        // The first check runs 100 ms after the touch ends, and later checks run every 5000 ms
        // until the next touch down or onDestroyView. Results are observed on the main thread,
        // where the map calls are made.
        idleTimer = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(interval -> {
                    // Drops a request still pending from an earlier tick, so at most one is
                    // outstanding.
                    if (requestTimer != null && !requestTimer.isDisposed()) {
                        requestTimer.dispose();
                    }
                    scheduleRequestIfMoved();
                }, Throwable::printStackTrace);
    }

    private void cancelIdleTimer() {
        if (idleTimer != null && !idleTimer.isDisposed()) {
            idleTimer.dispose();
            idleTimer = null;
        }
    }

    private void scheduleRequestIfMoved() {
        try {
            LatLng current;
            if (focusPoint != null) {
                // With a focus point set, movement is measured at that screen position rather than
                // at the camera center.
                current = map.getProjection().fromScreenLocation(focusPoint);
            } else {
                current = map.getCameraPosition().target;
            }

            // Coordinates are compared exactly; any difference counts as movement, and so does
            // having no previous value.
            if (lastTarget == null || (current.latitude != lastTarget.latitude || current.longitude != lastTarget.longitude)) {
                if (!ignoreCameraChange) {
                    // Schedules onRequest for 600 ms later; a touch move or the next tick can
                    // dispose it before then.
                    requestTimer = Observable.timer(600, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(interval -> {
                                if (listener != null) {
                                    listener.onRequest();
                                }
                            }, Throwable::printStackTrace);
                }

                // Recorded even when the change is ignored, so a move caused by a zoom or double
                // tap is absorbed and not reported at a later tick.
                lastTarget = current;
            }
        } catch (Exception e) {
            // Any exception, for example from map not yet being assigned, is printed and this
            // check is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public Object addMarker(QUpMarker qUpMarker) {
        MarkerOptions options = new MarkerOptions();
        options.alpha(qUpMarker.getAlpha());
        options.position(new LatLng(qUpMarker.getLat(), qUpMarker.getLon()));
        // Zero or a negative value leaves the SDK's default marker icon.
        if (qUpMarker.getResId() > 0) {
            options.icon(BitmapDescriptorFactory.fromResource(qUpMarker.getResId()));
        }
        // The marker and its info window share one anchor, applied only when both values are
        // positive; otherwise the SDK defaults stay.
        if (qUpMarker.getV() > 0 && qUpMarker.getU() > 0) {
            options.anchor(qUpMarker.getU(), qUpMarker.getV());
            options.infoWindowAnchor(qUpMarker.getU(), qUpMarker.getV());
        }

        return map.addMarker(options);
    }

    @Override
    public Object addPolyline(PolylineOptions polylineOptions) {
        // Overrides any color and width the caller set on the options.
        polylineOptions.color(Color.parseColor("#ff3a34"));
        polylineOptions.width(5.0f);
        return map.addPolyline(polylineOptions);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public LatLng fromScreenLocation(Point point) {
        return map.getProjection().fromScreenLocation(point);
    }

    @Override
    public int getMapId() {
        return 555;
    }

    @Override
    public void newLatLngBounds(LatLngBounds latLngBounds) {
        // Fits the bounds with 100 px of padding.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
        map.moveCamera(cameraUpdate);
    }

    @Override
    public void newLatLngZoom(LatLng latLng, boolean animate) {
        // Always uses zoom level 15, whatever the current zoom is.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15.0f);
        if (animate) {
            map.animateCamera(cameraUpdate);
        } else {
            map.moveCamera(cameraUpdate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is the MapViewExtension holding the SDK's view, so that touch and zoom
        // callbacks reach this fragment.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        mapView = new MapViewExtension(getActivity());
        if (view != null) {
            mapView.addView(view);
        }
        mapView.addTouchEventListener(this);
        mapView.addZoomListener(this);

        // map is assigned only here, asynchronously. Methods that use map without a null check
        // depend on this callback having run.
        getMapAsync(googleMap -> {
            map = googleMap;
            configureUiSettings();
            moveToLastLocation();

            map.setOnMapLoadedCallback(() -> {
                if (listener != null) {
                    listener.onMapLoaded();
                }
            });
        });

        return mapView;
    }

    @Override
    public void onDestroyView() {
        cancelIdleTimer();
        // Both timers are disposed before the view goes away, so no scheduled check or request
        // runs afterwards.
        if (requestTimer != null && !requestTimer.isDisposed()) {
            requestTimer.dispose();
        }
        super.onDestroyView();
    }


    @Override
    public boolean onDoubleTap() {
        ignoreCameraChange = true;
        // Only marks the coming camera change as ignored; returning false reports the tap as not
        // handled here.
        return false;
    }

    @Override
    public void onMapTouchDown() {
        // A new touch re-enables reporting and stops the idle checks. The listener is told to
        // disable clicks until the touch ends.
        ignoreCameraChange = false;
        cancelIdleTimer();
        if (listener != null) {
            listener.onEnableClick(false);
        }
    }

    @Override
    public void onMapTouchMove(MotionEvent event) {
        // Any drag cancels a pending request, so onRequest fires only after the map has settled.
        if (requestTimer != null && !requestTimer.isDisposed()) {
            requestTimer.dispose();
        }
    }

    @Override
    public void onMapTouchUp() {
        if (listener != null) {
            listener.onEnableClick(true);
        }
        // Clicks are re-enabled before the idle checks restart.
        scheduleIdleCheck();
    }

    @Override
    public void onTwoFingerTap() {
    }

    @Override
    public void onZoomEnd() {
        if (map == null) {
            return;
        }

        // Only acts while zoom gestures are enabled, meaning setGestureEnable(false) has not
        // turned them off. It restores the scrolling that onZoomStart disabled.
        if (map.getUiSettings().isZoomGesturesEnabled()) {
            ignoreCameraChange = false;
            map.getUiSettings().setScrollGesturesEnabled(true);
        }
    }

    @Override
    public void onZoomStart() {
        if (map == null) {
            return;
        }

        if (map.getUiSettings().isZoomGesturesEnabled()) {
            // Scrolling is disabled for the duration of the zoom, and the camera move the zoom
            // causes is not reported.
            ignoreCameraChange = true;
            map.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    @Override
    public void scrollBy(float xPixel, float yPixel) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.scrollBy(xPixel, yPixel);
        map.moveCamera(cameraUpdate);
    }

    @Override
    public void setFocus(Point point) {
        focusPoint = point;
        // Resets the baseline to the position now under the focus point, so moving the focus alone
        // is not reported as map movement. This requires map to be ready.
        lastTarget = map.getProjection().fromScreenLocation(focusPoint);
        mapView.setCenterCoordinates(focusPoint);
    }

    @Override
    public void setGestureEnable(boolean enabled) {
        if (map != null) {
            map.getUiSettings().setScrollGesturesEnabled(enabled);
            map.getUiSettings().setZoomGesturesEnabled(enabled);
        }
    }

    @Override
    public void setListener(QUpMap.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Returns without change unless fine or coarse location permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(enabled);
    }

    @Override
    public void setOnMarkerClickListener() {
        // Returning true marks the click as handled, so the map's default marker-click behavior
        // does not run. The info window opens only for markers that have a title.
        map.setOnMarkerClickListener(marker -> {
            if (!TextUtils.isEmpty(marker.getTitle())) {
                marker.showInfoWindow();
            }
            return true;
        });
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        map.getUiSettings().setRotateGesturesEnabled(enabled);
    }

    @Override
    public LatLng target() {
        return map.getCameraPosition().target;
    }

    @Override
    public Point toScreenLocation(LatLng latLng) {
        return map.getProjection().toScreenLocation(latLng);
    }

    @Override
    public void zoomTo(float zoom) {
        map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }
}
