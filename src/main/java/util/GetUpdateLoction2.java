package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import Interface.GetMdashboard2;

/**
 * Registers the screen that MyWorker2 (the 30-second location request) answers, as
 * GetUpdateLoction does for MyWorker.
 */
public class GetUpdateLoction2 {

    private static volatile GetMdashboard2 listener;

    public GetUpdateLoction2(Context context, GetMdashboard2 listener) {
        GetUpdateLoction2.listener = listener;
    }

    /**
     * Tells the registered screen on the main thread that a run has ended.
     */
    static void deliver() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GetMdashboard2 current = listener;
            if (current != null) {
                current.getMdashboard2();
            }
        });
    }
}
