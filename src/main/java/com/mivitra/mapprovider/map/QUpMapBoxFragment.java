/*
 * A QUpMapInterface backed by the Tencent raster map SDK that converts Google LatLng, LatLngBounds
 * and PolylineOptions into Tencent types on the way in, and back on the way out. onCreateView
 * builds the QUpMapView and wraps it in a MapViewExtension that reports touches and zoom gestures
 * here. It also moves the camera to the last location stored in LocationDB. After a touch ends, a
 * poll checks whether the watched coordinate moved. If it did and no zoom is in progress, the poll
 * calls listener.onRequest 600 ms later, and a new touch or drag cancels that pending call.
 * zooming, lastCenter and both Disposables are shared between the touch callbacks and Rx
 * subscriptions that observe on the main thread.
 */
package com.mivitra.mapprovider.map;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.database.LocationDB;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdate;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QUpMapBoxFragment extends Fragment implements QUpMapInterface,
        MapTouchEventListener,
        MapViewExtension.Listener {
    /**
     * These three fields are created in onCreateView, so methods that use them need the fragment's
     * view to exist.
     */
    public QUpMapView      mapView;
    public TencentMap      tencentMap;
    public MapViewExtension mapViewExtension;

    public QUpMap.Listener listener;

    /**
     * pollDisposable runs from touch up until the next touch down, and requestDisposable holds the
     * pending delayed onRequest.
     */
    public Disposable pollDisposable;
    public Disposable requestDisposable;

    /**
     * Set by double tap and zoom start, and cleared by touch down and zoom end; while it is true,
     * a moved camera updates lastCenter without scheduling onRequest.
     */
    public boolean zooming;

    /**
     * The coordinate last compared against; null makes the next check count as moved.
     */
    public LatLng lastCenter;
    /**
     * When set, the coordinate under this screen point is watched instead of the map center.
     */
    public Point focusPoint;

    public QUpMapBoxFragment() {
        // Required empty public constructor
    }

    private void moveToLastLocation() {
        Location location = LocationDB.getInstance(getActivity()).getLastKnowLocation();
        if (location != null) {
            // Goes through newLatLngZoom, so the camera jumps without animation to zoom 15.
            newLatLngZoom(new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()), false);
        }
    }

    private void configureUiSettings() {
        mapView.getUiSettings().setZoomGesturesEnabled(true);
        mapView.getUiSettings().setScrollGesturesEnabled(true);
        mapView.getUiSettings().setScaleControlsEnabled(false);
    }

    private void startPolling() {
        // Stopping first keeps at most one poll subscription alive.
        stopPolling();
        // The first tick comes after 100 ms and then every 5000 ms; for a touch up at t=0, checks
        // run at 100, 5100 and 10100 ms until the next touch down or onDestroy.
        pollDisposable = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // Cancel a pending request before checking the camera again
                    if (requestDisposable != null && !requestDisposable.isDisposed()) {
                        // A request scheduled by the 100 ms tick fires at 700 ms, before the next
                        // tick could cancel it.
                        requestDisposable.dispose();
                    }
                    requestIfCameraMoved();
                }, Throwable::printStackTrace);
    }

    private void stopPolling() {
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
            pollDisposable = null;
        }
    }

    /**
     * Coordinates are compared with exact equality, so any change counts as movement; any
     * exception is printed and that check is skipped.
     */
    private void requestIfCameraMoved() {
        try {
            LatLng latLng;
            if (focusPoint != null) {
                latLng = mapView.getProjection().fromScreenLocation(focusPoint);
            } else {
                latLng = tencentMap.getMapCenter();
            }
            if (lastCenter == null || latLng.getLatitude() != lastCenter.getLatitude() || latLng.getLongitude() != lastCenter.getLongitude()) {
                if (!zooming) {
                    requestDisposable = Observable.timer(600, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> {
                                if (listener != null) {
                                    listener.onRequest();
                                }
                            }, Throwable::printStackTrace);
                }
                // Updated even when zooming suppressed the request, so a zoom-only change does not
                // trigger onRequest on a later tick.
                lastCenter = latLng;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object addMarker(QUpMarker qUpMarker) {
        MarkerOptions markerOptions = new MarkerOptions()
                .alpha(qUpMarker.getAlpha())
                .position(new LatLng(qUpMarker.getLat(), qUpMarker.getLon()));

        // An icon is set only for a positive resource id; otherwise the options carry no icon.
        if (qUpMarker.getResId() > 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(qUpMarker.getResId()));
        }

        // The anchor is set only when both coordinates are positive; for example, u=0.5 with v=0
        // leaves the anchor unset.
        if (qUpMarker.getV() > 0 && qUpMarker.getU() > 0) {
            markerOptions.anchor(qUpMarker.getU(), qUpMarker.getV());
        }

        return tencentMap.addMarker(markerOptions);
    }

    @Override
    public Object addPolyline(PolylineOptions googleOptions) {
        // Only the points are copied; any color or width on the Google options is replaced by a
        // fixed color and width 5.
        com.tencent.mapsdk.raster.model.PolylineOptions tencentOptions = new com.tencent.mapsdk.raster.model.PolylineOptions();
        List<LatLng> list = new ArrayList<>();
        for (com.google.android.gms.maps.model.LatLng item : googleOptions.getPoints()){
            list.add(new LatLng(item.latitude, item.longitude));
        }
        tencentOptions.color(Color.parseColor("#ff3a34"));
        tencentOptions.width(5);
        tencentOptions.addAll(list);
        return tencentMap.addPolyline(tencentOptions);
    }

    @Override
    public void clear() {
        tencentMap.clearAllOverlays();
    }

    @Override
    public com.google.android.gms.maps.model.LatLng fromScreenLocation(Point point) {
        LatLng latLng = mapView.getProjection().fromScreenLocation(point);
        return new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    @Override
    public void newLatLngBounds(LatLngBounds latLngBounds) {
        LatLng latLng1 = new LatLng(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude);
        LatLng latLng2 = new LatLng(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);
        com.tencent.mapsdk.raster.model.LatLngBounds bounds = new com.tencent.mapsdk.raster.model.LatLngBounds(latLng1, latLng2);

        // Fits the bounds with 100 pixels of padding.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);
        tencentMap.moveCamera(cameraUpdate);
    }

    @Override
    public void newLatLngZoom(com.google.android.gms.maps.model.LatLng latLng, boolean animated) {
        // The zoom level is always 15, whatever the current zoom.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 15);

        if (animated) {
            tencentMap.animateCamera(cameraUpdate);
        } else {
            tencentMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        mapView = new QUpMapView(activity);
        // The saved state is passed on, and the other lifecycle callbacks below forward to mapView
        // in the same way.
        mapView.onCreate(savedInstanceState);

        mapViewExtension = new MapViewExtension(activity);
        mapViewExtension.addView(mapView);
        mapViewExtension.addTouchEventListener(this);
        mapViewExtension.addZoomListener(this);

        tencentMap = mapView.getMap();
        // If getMap returns null, UI settings, the initial move and the loaded callback are all
        // skipped.
        if (tencentMap != null) {
            configureUiSettings();
            moveToLastLocation();
            tencentMap.setOnMapLoadedListener(() -> {
                if (listener != null) {
                    listener.onMapLoaded();
                }
            });
        }
        return mapViewExtension;
    }

    @Override
    public void onDestroy() {
        // Both subscriptions are disposed before the map view is destroyed, so no later tick or
        // delayed request runs against it.
        stopPolling();
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onDoubleTap() {
        // Marking a zoom stops the next moved check from scheduling onRequest, and returning true
        // reports the tap as handled.
        zooming = true;
        return true;
    }

    @Override
    public void onTwoFingerTap() {

    }

    @Override
    public void onMapTouchDown() {
        // A new touch cancels any earlier zoom flag and stops polling, and the host disables
        // clicks until touch up.
        zooming = false;
        stopPolling();
        if (listener != null) {
            listener.onEnableClick(false);
        }
    }

    @Override
    public void onMapTouchMove(MotionEvent motionEvent) {
        // Dragging cancels a pending onRequest, so requests happen only after the camera settles.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }

    @Override
    public void onMapTouchUp() {
        if (listener != null) {
            listener.onEnableClick(true);
        }
        // Polling restarts only after the touch ends, so a new check begins 100 ms later.
        startPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onZoomEnd() {
        zooming = false;
        // Scrolling is turned back on even if setGestureEnable(false) had turned it off.
        mapView.getUiSettings().setScrollGesturesEnabled(true);
    }

    @Override
    public void onZoomStart() {
        zooming = true;
        // Scrolling is disabled for the length of a zoom gesture, which keeps the map from panning
        // while zooming.
        mapView.getUiSettings().setScrollGesturesEnabled(false);
    }

    @Override
    public void scrollBy(float xPixel, float yPixel) {
        tencentMap.moveCamera(CameraUpdateFactory.scrollBy(xPixel, yPixel));
    }

    @Override
    public void setFocus(Point point) {
        focusPoint = point;
        mapView.setFocus(focusPoint);
        mapViewExtension.setCenterCoordinates(focusPoint);
        // Setting lastCenter to the coordinate under the new focus point keeps the next poll from
        // treating the focus change as movement.
        lastCenter = mapView.getProjection().fromScreenLocation(focusPoint);
    }

    @Override
    public void setGestureEnable(boolean isEnable) {
        if (mapView != null) {
            mapView.getUiSettings().setScrollGesturesEnabled(isEnable);
            mapView.getUiSettings().setZoomGesturesEnabled(isEnable);
        }
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {}

    @Override
    public void setListener(QUpMap.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnMarkerClickListener() {
        // Every marker click is consumed by returning true, and an info window opens only for
        // markers with a non-empty title.
        tencentMap.setOnMarkerClickListener(marker -> {
            if (!TextUtils.isEmpty(marker.getTitle())) {
                marker.showInfoWindow();
            }
            return true;
        });
    }

    /**
     * Rotation gestures, like setMyLocationEnabled, are not supported here and the call does
     * nothing.
     */
    @Override
    public void setRotateGesturesEnabled(boolean enabled) {}

    @Override
    public com.google.android.gms.maps.model.LatLng target() {
        LatLng latLng = tencentMap.getMapCenter();
        return new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    @Override
    public Point toScreenLocation(com.google.android.gms.maps.model.LatLng latLng) {
        LatLng tencentLatLng = new LatLng(latLng.latitude, latLng.longitude);
        return mapView.getProjection().toScreenLocation(tencentLatLng);
    }

    @Override
    public void zoomTo(float value) {
        tencentMap.moveCamera(CameraUpdateFactory.zoomTo(value));
    }

    @Override
    public int getMapId() {
        return 559;
    }
}
