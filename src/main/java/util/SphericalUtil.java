package util;

import Model.UserLatLng;

/**
 * Distances, headings and offsets on a spherical earth (mean radius 6371009 m).
 */
public class SphericalUtil {

    static final double EARTH_RADIUS = 6371009;

    /**
     * Great-circle distance in metres (haversine).
     */
    public static double computeDistanceBetween(UserLatLng from, UserLatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * Initial bearing from one point to the other, in degrees clockwise from north, in
     * [-180, 180).
     */
    public static double computeHeading(UserLatLng from, UserLatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double heading = Math.toDegrees(Math.atan2(
                Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        return heading >= 180 ? heading - 360 : heading;
    }

    /**
     * The point reached from (lat, lng) by going northMeters north and eastMeters east
     * (negative: south, west), as {lat, lng}: the end of the great circle that starts there with
     * the heading and length of that displacement.
     */
    public static double[] getOffsetOfPoint(double lat, double lng, double northMeters, double eastMeters) {
        double distance = Math.hypot(northMeters, eastMeters) / EARTH_RADIUS;
        double heading = Math.atan2(eastMeters, northMeters);
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(distance)
                + Math.cos(lat1) * Math.sin(distance) * Math.cos(heading));
        double dLng = Math.atan2(Math.sin(heading) * Math.sin(distance) * Math.cos(lat1),
                Math.cos(distance) - Math.sin(lat1) * Math.sin(lat2));
        return new double[]{Math.toDegrees(lat2), lng + Math.toDegrees(dLng)};
    }
}
