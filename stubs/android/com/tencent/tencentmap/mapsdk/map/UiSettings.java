// Stand-in for the Tencent raster map SDK's UiSettings: keeps the switches; the stand-in map view
// honours the scroll switch when dragged.
package com.tencent.tencentmap.mapsdk.map;

public final class UiSettings {
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;
    private boolean scaleControls = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }
}
