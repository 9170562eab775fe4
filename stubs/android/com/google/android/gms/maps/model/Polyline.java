// Stand-in for Google Maps' Polyline: a line kept on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> owner;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
    }

    public void remove() {
        owner.remove(this);
    }
}
