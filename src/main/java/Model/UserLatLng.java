/*
 * Holds a position in degrees as two public fields that any code may change, and turns it into a
 * maps LatLng through toLatLng.
 */
package Model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A latitude and longitude in degrees.
 */
public class UserLatLng {
    public double latitude;
    public double longitude;

    public UserLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
