// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.CameraPosition (Play services'
// map renderer isn't here): where the map's camera looks and at what zoom. The map stays north-up
// and untilted.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
