// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Polyline (Play services' map
// renderer isn't here): a line the map keeps until it is removed or the map is cleared.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<? super Polyline> shownOn;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline, which passes the collection of lines the map shows. */
    public Polyline(PolylineOptions options, Collection<? super Polyline> shownOn) {
        this.shownOn = shownOn;
        this.points = new ArrayList<>(options.getPoints());
    }

    public void remove() {
        shownOn.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
