// Stand-in for the Tencent raster map SDK's CameraUpdateFactory: the camera moves called by the app.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((center, z, projection, width, height) ->
                new double[]{latLng.getLatitude(), latLng.getLongitude(), zoom});
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((center, z, projection, width, height) ->
                new double[]{center.getLatitude(), center.getLongitude(), zoom});
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate((center, z, projection, width, height) -> {
            LatLng next = projection.fromScreenLocation(new Point(Math.round(width / 2f + xPixel), Math.round(height / 2f + yPixel)));
            return new double[]{next.getLatitude(), next.getLongitude(), z};
        });
    }

    /** Zooms by the amount, keeping the place under the focus point (the centre if null) still. */
    public static CameraUpdate zoomBy(float amount, Point focus) {
        return new CameraUpdate((center, z, projection, width, height) -> {
            if (focus == null) {
                return new double[]{center.getLatitude(), center.getLongitude(), z + amount};
            }
            LatLng fixed = projection.fromScreenLocation(focus);
            double scale = Projection.TILE * Math.pow(2, z + amount);
            double x = Projection.worldX(fixed.getLongitude()) - (focus.x - width / 2.0) / scale;
            double y = Projection.worldY(fixed.getLatitude()) - (focus.y - height / 2.0) / scale;
            LatLng next = Projection.latLng(x, y);
            return new double[]{next.getLatitude(), next.getLongitude(), z + amount};
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((center, z, projection, width, height) -> {
            LatLng sw = bounds.getSouthwest();
            LatLng ne = bounds.getNortheast();
            double dx = Math.abs(Projection.worldX(ne.getLongitude()) - Projection.worldX(sw.getLongitude()));
            double dy = Math.abs(Projection.worldY(sw.getLatitude()) - Projection.worldY(ne.getLatitude()));
            double scaleX = Math.max(1, width - 2 * padding) / (Projection.TILE * Math.max(dx, 1e-9));
            double scaleY = Math.max(1, height - 2 * padding) / (Projection.TILE * Math.max(dy, 1e-9));
            double zoom = width == 0 || height == 0 ? z : Math.log(Math.min(scaleX, scaleY)) / Math.log(2);
            LatLng mid = Projection.latLng((Projection.worldX(sw.getLongitude()) + Projection.worldX(ne.getLongitude())) / 2,
                    (Projection.worldY(sw.getLatitude()) + Projection.worldY(ne.getLatitude())) / 2);
            return new double[]{mid.getLatitude(), mid.getLongitude(), zoom};
        });
    }
}
