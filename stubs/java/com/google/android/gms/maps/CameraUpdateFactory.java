// Stand-in for the Google Maps SDK's com.google.android.gms.maps.CameraUpdateFactory (Play
// services' map renderer isn't here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(GoogleMap map) {
                return new CameraPosition(latLng, map.getCameraPosition().zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(GoogleMap map) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the map view less the
     * padding (in pixels) on every side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(GoogleMap map) {
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                if (east < west) {
                    east += 1;
                }
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                LatLng centre = new LatLng(Projection.latitude((north + south) / 2),
                        (west + east) / 2 * 360.0 - 180.0);
                double width = Math.max(1, map.viewWidth() - 2 * padding);
                double height = Math.max(1, map.viewHeight() - 2 * padding);
                double tile = Projection.worldSize(0, map.density());
                double zoom = Math.min(fitZoom(width, tile * (east - west)), fitZoom(height, tile * (south - north)));
                return new CameraPosition(centre, (float) zoom);
            }
        };
    }

    /** The zoom at which a span of spanAtZoomZero pixels at zoom 0 fills the given pixels. */
    private static double fitZoom(double pixels, double spanAtZoomZero) {
        return spanAtZoomZero <= 0 ? Double.MAX_VALUE : Math.log(pixels / spanAtZoomZero) / Math.log(2);
    }
}
