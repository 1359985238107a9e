package util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import Model.Locations;
import Networking.APIError;
import Networking.APIInterface;
import Networking.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The 10-second refresh: fetches the account's latest locations with the same request as the
 * map's first load, and hands them, in the order of the input "DEVICE_IDS", to the screen
 * registered through LocationsRefreshRelay. A failed fetch hands on null, so the screen still
 * schedules the next run.
 */
public class MyWorker extends Worker {

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String accessToken = getInputData().getString("accessToken");
        String accountId = getInputData().getString("ACCOUNT_ID");
        int[] deviceIds = getInputData().getIntArray("DEVICE_IDS");
        List<Locations> ordered = null;
        try {
            APIInterface api = RetrofitClient.with(getApplicationContext()).getClient(null).create(APIInterface.class);
            Response<List<Locations>> response = api.getActiveDeviceLocation(accessToken, accountId, "200", "1", 1).execute();
            if (response.code() == APIError.HTTP_SUCCESS && response.body() != null && deviceIds != null) {
                ordered = new ArrayList<>();
                for (int deviceId : deviceIds) {
                    for (Locations location : response.body()) {
                        if (String.valueOf(deviceId).equals(location.getDevice_id())) {
                            ordered.add(location);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocationsRefreshRelay.deliver(ordered);
        return Result.success();
    }
}
