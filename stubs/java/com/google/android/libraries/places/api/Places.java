// Stand-in for the Places SDK's com.google.android.libraries.places.api.Places: Google's Places
// service isn't here. The client resolves a place id against the replacement server, the same one
// that answers the app's place autocomplete, so ids from the autocomplete list resolve to their
// name, address and position. The server is the app's: the URL held in the app's "urfPref"
// preference (read through util.PrefStore, as RetrofitClient reads it).
//
// The endpoint it expects, in the shape of the Places "details" web API:
//   GET <urfPref URL>maps/api/place/details/json?place_id=<id>&key=<API key>
//   200 {"status":"OK","result":{"name":"…","formatted_address":"…",
//                                "geometry":{"location":{"lat":<number>,"lng":<number>}}}}
//   an unknown id: {"status":"NOT_FOUND"} (any HTTP status)
// Any status other than "OK", an HTTP error or no connection fails the task with an ApiException.
package com.google.android.libraries.places.api;

import android.content.Context;

import util.PrefStore;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class Places {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static Context appContext;
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        appContext = context.getApplicationContext();
        apiKey = key;
    }

    /** @throws IllegalStateException before initialize. */
    public static PlacesClient createClient(Context context) {
        if (appContext == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return Places::fetchPlace;
    }

    private static Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        TaskCompletionSource<FetchPlaceResponse> result = new TaskCompletionSource<>();
        HttpUrl server = HttpUrl.parse(serverUrl());
        if (server == null) {
            result.setException(failure(CommonStatusCodes.DEVELOPER_ERROR, "urfPref holds no server URL"));
            return result.getTask();
        }
        HttpUrl url = server.resolve("maps/api/place/details/json").newBuilder()
                .addQueryParameter("place_id", request.getPlaceId())
                .addQueryParameter("key", apiKey)
                .build();
        HTTP.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.setException(failure(CommonStatusCodes.NETWORK_ERROR, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    String status = body.has("status") ? body.get("status").getAsString() : "HTTP " + response.code();
                    if (!response.isSuccessful() || !"OK".equals(status)) {
                        result.setException(failure(CommonStatusCodes.ERROR, status));
                    } else {
                        result.setResult(new FetchPlaceResponse(place(body.getAsJsonObject("result"), request.getPlaceFields())));
                    }
                } catch (IOException | RuntimeException e) {
                    result.setException(failure(CommonStatusCodes.ERROR, e.toString()));
                } finally {
                    response.close();
                }
            }
        });
        return result.getTask();
    }

    /** The place with only the asked-for fields. */
    private static Place place(JsonObject result, List<Place.Field> fields) {
        JsonObject location = result.getAsJsonObject("geometry").getAsJsonObject("location");
        return new Place(
                fields.contains(Place.Field.NAME) ? result.get("name").getAsString() : null,
                fields.contains(Place.Field.ADDRESS) ? result.get("formatted_address").getAsString() : null,
                fields.contains(Place.Field.LAT_LNG)
                        ? new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble()) : null);
    }

    private static ApiException failure(int statusCode, String message) {
        return new ApiException(new Status(statusCode, message));
    }

    /** The "urfPref" preference, as RetrofitClient reads it. */
    private static String serverUrl() {
        return new PrefStore(appContext).getString("urfPref", "Production");
    }
}
