// Stand-in for the Google Maps SDK's com.google.android.gms.maps.Projection (Play services' map
// renderer isn't here): converts between screen pixels of the map view and positions, in the Web
// Mercator projection with 256 dp tiles, for the camera at the time it was taken. The map is
// north-up and untilted, with the camera target at the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final double centreX;
    private final double centreY;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.centreX = x(camera.target.longitude);
        this.centreY = y(camera.target.latitude);
        this.worldSize = worldSize(camera.zoom, density);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - centreX;
        // The shorter way round the world.
        dx -= Math.floor(dx + 0.5);
        double dy = y(location.latitude) - centreY;
        return new Point((int) Math.round(width / 2.0 + dx * worldSize),
                (int) Math.round(height / 2.0 + dy * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double px = centreX + (point.x - width / 2.0) / worldSize;
        double py = Math.max(0, Math.min(1, centreY + (point.y - height / 2.0) / worldSize));
        return new LatLng(latitude(py), px * 360.0 - 180.0);
    }

    /** The width of the whole world in pixels at a zoom. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** Longitude to the world's x, 0 at 180° W to 1 at 180° E. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to the world's y, 0 at the top edge to 1 at the bottom. */
    static double y(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}
