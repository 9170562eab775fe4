/*
 * Map operations that QUpMap delegates to whichever fragment it installs. Positions, bounds and
 * polylines use Google Play services model types, so implementations backed by other SDKs convert
 * at this boundary. addMarker and addPolyline return the implementation's own map objects typed as
 * Object.
 */
package com.mivitra.mapprovider.map;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

@SuppressWarnings({"SameReturnValue", "EmptyMethod"})
public interface QUpMapInterface {

    Object addMarker(QUpMarker qUpMarker);

    Object addPolyline(PolylineOptions googleOptions);

    void clear();

    LatLng fromScreenLocation(Point point);

    int getMapId();

    void newLatLngBounds(LatLngBounds latLngBounds);

    void newLatLngZoom(LatLng latLng, boolean animated);

    void scrollBy(float xPixel, float yPixel);

    void setFocus(Point point);

    void setGestureEnable(boolean isEnable);

    void setMyLocationEnabled(boolean enabled);

    // Receives the host's QUpMap.Listener before the fragment is committed, so the map can report
    // loading, touches and requests.
    void setListener(QUpMap.Listener listener);

    void setOnMarkerClickListener();

    void setRotateGesturesEnabled(boolean enabled);

    LatLng target();

    Point toScreenLocation(LatLng target);

    void zoomTo(float value);
}
