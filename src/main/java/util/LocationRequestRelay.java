package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import Interface.LocationRequestListener;

/**
 * Registers the screen that MyWorker2 (the 30-second location request) answers, as
 * LocationsRefreshRelay does for MyWorker.
 */
public class LocationRequestRelay {

    private static volatile LocationRequestListener listener;

    public LocationRequestRelay(Context context, LocationRequestListener listener) {
        LocationRequestRelay.listener = listener;
    }

    /**
     * Tells the registered screen on the main thread that a run has ended.
     */
    static void deliver() {
        new Handler(Looper.getMainLooper()).post(() -> {
            LocationRequestListener current = listener;
            if (current != null) {
                current.onLocationRequestDone();
            }
        });
    }
}
