// Stand-in for Google Maps' CameraUpdateFactory: the camera moves called by the app.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((camera, projection, width, height) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((camera, projection, width, height) -> new CameraPosition(camera.target, zoom));
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate((camera, projection, width, height) -> new CameraPosition(
                projection.fromScreenLocation(new Point(Math.round(width / 2f + xPixel), Math.round(height / 2f + yPixel))),
                camera.zoom));
    }

    /** Fits the bounds into the laid-out map less the padding; like the real map, fails before layout. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((camera, projection, width, height) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            double dx = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
            if (dx < 0) {
                dx += 1;
            }
            double dy = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
            double scaleX = Math.max(1, width - 2 * padding) / (Projection.TILE * Math.max(dx, 1e-9));
            double scaleY = Math.max(1, height - 2 * padding) / (Projection.TILE * Math.max(dy, 1e-9));
            float zoom = (float) Math.min(GoogleMap.MAX_ZOOM, Math.log(Math.min(scaleX, scaleY)) / Math.log(2));
            double centerX = Projection.worldX(bounds.southwest.longitude) + dx / 2;
            double centerY = (Projection.worldY(bounds.southwest.latitude) + Projection.worldY(bounds.northeast.latitude)) / 2;
            return new CameraPosition(Projection.latLng(centerX, centerY), zoom);
        });
    }
}
