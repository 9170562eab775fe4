// Stand-in for Google Maps' Projection: Web Mercator between screen pixels of the map view and
// LatLng, at the camera's target and zoom.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Screen points are converted through the target and zoom only, while the real Projection also
 * takes in the camera's bearing and tilt.
 */
public final class Projection {
    static final double TILE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    private double scale() {
        return TILE * Math.pow(2, camera.zoom);
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(camera.target.longitude) + (point.x - width / 2.0) / scale();
        double y = worldY(camera.target.latitude) + (point.y - height / 2.0) / scale();
        return latLng(x, y);
    }

    public Point toScreenLocation(LatLng location) {
        double x = (worldX(location.longitude) - worldX(camera.target.longitude)) * scale() + width / 2.0;
        double y = (worldY(location.latitude) - worldY(camera.target.latitude)) * scale() + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
