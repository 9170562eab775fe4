// Stand-in for the Tencent raster map SDK's Projection: Web Mercator between screen pixels of the
// map view and LatLng, at the map's centre and zoom.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;

public final class Projection {
    static final double TILE = 256;

    private final LatLng center;
    private final float zoom;
    private final int width;
    private final int height;

    Projection(LatLng center, float zoom, int width, int height) {
        this.center = center;
        this.zoom = zoom;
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
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private double scale() {
        return TILE * Math.pow(2, zoom);
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng(worldX(center.getLongitude()) + (point.x - width / 2.0) / scale(),
                worldY(center.getLatitude()) + (point.y - height / 2.0) / scale());
    }

    public Point toScreenLocation(LatLng location) {
        double x = (worldX(location.getLongitude()) - worldX(center.getLongitude())) * scale() + width / 2.0;
        double y = (worldY(location.getLatitude()) - worldY(center.getLatitude())) * scale() + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
