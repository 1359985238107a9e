package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import Interface.GetMdashboard;
import Model.Locations;

import java.util.List;

/**
 * Registers the screen that MyWorker (the 10-second refresh) answers. WorkManager builds the
 * worker itself, so the listener is held here; the newest registration wins.
 */
public class GetUpdateLoction {

    private static volatile GetMdashboard listener;

    public GetUpdateLoction(Context context, GetMdashboard listener) {
        GetUpdateLoction.listener = listener;
    }

    /**
     * Hands the locations (null when the fetch failed) to the registered screen on the main
     * thread.
     */
    static void deliver(List<Locations> locations) {
        new Handler(Looper.getMainLooper()).post(() -> {
            GetMdashboard current = listener;
            if (current != null) {
                current.getMdashboard(locations);
            }
        });
    }
}
