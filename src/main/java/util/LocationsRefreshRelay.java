package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import Interface.LocationsRefreshListener;
import Model.Locations;

import java.util.List;

/**
 * Registers the screen that MyWorker (the 10-second refresh) answers. WorkManager builds the
 * worker itself, so the listener is held here; the newest registration wins.
 */
public class LocationsRefreshRelay {

    private static volatile LocationsRefreshListener listener;

    public LocationsRefreshRelay(Context context, LocationsRefreshListener listener) {
        LocationsRefreshRelay.listener = listener;
    }

    /**
     * Hands the locations (null when the fetch failed) to the registered screen on the main
     * thread.
     */
    static void deliver(List<Locations> locations) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LocationsRefreshListener current = listener;
            if (current != null) {
                current.onLocationsRefreshed(locations);
            }
        });
    }
}
