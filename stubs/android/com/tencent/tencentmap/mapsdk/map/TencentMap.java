// Stand-in for the Tencent raster map SDK's TencentMap: no tiles are drawn. It keeps the markers,
// polylines and camera the app sets, and calls the map-loaded listener once the view is laid out.
package com.tencent.tencentmap.mapsdk.map;

import android.view.ViewTreeObserver;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.Polyline;
import com.tencent.mapsdk.raster.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    static final float MIN_ZOOM = 4;
    static final float MAX_ZOOM = 18;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng center = new LatLng(39.909, 116.397);
    private float zoom = 11;
    OnMarkerClickListener markerClickListener;

    TencentMap(MapView view) {
        this.view = view;
    }

    Projection projection() {
        return new Projection(center, zoom, view.getWidth(), view.getHeight());
    }

    public LatLng getMapCenter() {
        return center;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void clearAllOverlays() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        double[] next = update.change.apply(center, zoom, projection(), view.getWidth(), view.getHeight());
        center = new LatLng(next[0], next[1]);
        zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next[2]));
    }

    /** No animation is drawn: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Fires once the map view has been laid out. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        if (listener == null) {
            return;
        }
        if (view.isLaidOut()) {
            view.post(listener::onMapLoaded);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onMapLoaded();
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
