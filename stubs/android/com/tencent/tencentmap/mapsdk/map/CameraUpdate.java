// Stand-in for the Tencent raster map SDK's CameraUpdate: a change of camera computed against the
// map it is applied to.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

public final class CameraUpdate {

    interface Change {
        /** Returns {latitude, longitude, zoom}. */
        double[] apply(LatLng center, float zoom, Projection projection, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
