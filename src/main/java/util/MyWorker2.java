package util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import Model.APIv3GetLocationRequest;
import Networking.APIInterface;
import Networking.RetrofitClient;

/**
 * The 30-second request: asks the trackers in the input "DEVICE_IDS" for a fresh fix
 * (hitGetLocation), then tells the screen registered through LocationRequestRelay, whatever the
 * answer, so it schedules the next run.
 */
public class MyWorker2 extends Worker {

    public MyWorker2(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String accessToken = getInputData().getString("accessToken");
        String accountId = getInputData().getString("ACCOUNT_ID");
        int[] deviceIds = getInputData().getIntArray("DEVICE_IDS");
        try {
            APIv3GetLocationRequest request = new APIv3GetLocationRequest();
            if (deviceIds != null) {
                for (int deviceId : deviceIds) {
                    request.setDevice(deviceId);
                }
            }
            APIInterface api = RetrofitClient.with(getApplicationContext()).getClient(null).create(APIInterface.class);
            api.hitGetLocation(accessToken, accountId, request).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocationRequestRelay.deliver();
        return Result.success();
    }
}
