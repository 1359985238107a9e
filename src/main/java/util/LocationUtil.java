/*
 * Chooses a provider, preferring GPS and then network, and delivers fixes to one
 * LocationUpdateListener, either a single fix or a running stream. doContinuousLocation starts
 * delivery and records the mode. onLocationChanged reads that mode to decide whether to stop
 * updates after the first fix. Errors go to OnLocationError instead of being thrown.
 */
package util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's own position from the platform's LocationManager, answered on the main thread.
 * The caller holds the location permission.
 */
public class LocationUtil implements LocationListener {

    public interface LocationUpdateListener {
        void onLocationChanged(Location location);

        void OnLocationError(String error);
    }

    private final LocationManager locationManager;
    private final LocationUpdateListener listener;
    /**
     * Set by each doContinuousLocation call and read in onLocationChanged, which stops updates
     * only when this is false.
     */
    private boolean continuous;

    private LocationUtil(Context context, LocationUpdateListener listener) {
        // Uses the application context so the instance does not hold the caller's activity; a null
        // manager is handled below as "location services are off".
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    public static LocationUtil with(Context context, LocationUpdateListener listener) {
        return new LocationUtil(context, listener);
    }

    /**
     * Starts delivering fixes. With false one fix is delivered (the last known one when there
     * is one) and updates stop; with true every new fix is delivered.
     */
    public void doContinuousLocation(boolean continuous) {
        this.continuous = continuous;
        String provider = null;
        if (locationManager != null) {
            // The provider is chosen once per call, GPS first. If neither provider is enabled, the
            // listener gets an error and nothing is registered.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
        }
        if (provider == null) {
            listener.OnLocationError("location services are off");
            return;
        }
        try {
            if (!continuous) {
                // In one-shot mode a cached fix is returned at once, even if it is old. When there
                // is none, the code goes on to register for updates, and the first fresh fix ends
                // them in onLocationChanged.
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    listener.onLocationChanged(last);
                    return;
                }
            }
            // A minimum time and distance of 0 ask for every fix the provider produces, delivered
            // on the main thread's looper.
            locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Thrown when the location permission is missing; its message is passed to the
            // listener instead.
            listener.OnLocationError(e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unregisters before delivering, so only one fix reaches the listener in one-shot mode.
        if (!continuous) {
            locationManager.removeUpdates(this);
        }
        listener.onLocationChanged(location);
    }

    /**
     * These callbacks are empty, so a provider turned off during continuous updates stops the
     * fixes without any error reaching the listener.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
