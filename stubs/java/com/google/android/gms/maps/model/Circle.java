// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Circle (Play services' map
// renderer isn't here): a circle the map keeps until it is removed or the map is cleared.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<? super Circle> shownOn;
    private final LatLng center;
    private final double radius;

    /** Made by GoogleMap.addCircle, which passes the collection of circles the map shows. */
    public Circle(CircleOptions options, Collection<? super Circle> shownOn) {
        this.shownOn = shownOn;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public void remove() {
        shownOn.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    /** In metres. */
    public double getRadius() {
        return radius;
    }
}
