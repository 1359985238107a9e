// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.PolylineOptions (Play
// services' map renderer isn't here). Width and colour only change how a line is drawn, and
// nothing is drawn here, so they are accepted and not kept.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
