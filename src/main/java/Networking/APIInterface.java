/*
 * Declares the REST endpoints as a Retrofit service interface. Each method maps to one HTTP
 * request: the annotation gives the verb and path, and each argument becomes a path segment, query
 * parameter, header or JSON body. Calls come back unexecuted, so the caller chooses execute() or
 * enqueue() and handles the status itself. Account and device calls take the caller's
 * Authorization value and an account id for {account_id}; sign-up, login, password-reset and token
 * calls send no such header. Bodies pass through the Gson converter that RetrofitClient registers,
 * and a path beginning with a slash replaces the base URL's path.
 */
package Networking;

import Model.APIResponse;
import Model.APIv3EventRequest;
import Model.APIv3GeneralRequest;
import Model.APIv3GetLocationRequest;
import Model.AccountDetailsModel;
import Model.ActiveAssignResponse;
import Model.ActiveProcessDevicePlanResponse;
import Model.ChangePasswordRequest;
import Model.Descendants;
import Model.DeviceZones;
import Model.EventsResponse;
import Model.GeoZone;
import Model.HistoryMarker;
import Model.Locations;
import Model.ResetPasswordRequest;
import Model.SavePushTokenRequest;
import Model.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit reads these annotations only when it parses each method at runtime, so a malformed one
 * fails then, not at compile time.
 */
public interface APIInterface {
    /**
     * The device id becomes a URL-encoded path segment, and the reply is decoded into
     * ActiveProcessDevicePlanResponse. The bearer string is sent as the whole Authorization value,
     * so it must already include any scheme prefix.
     */
    @GET("/api/internal/v1/devices/{device_id}/plans_group")
    Call<ActiveProcessDevicePlanResponse> getActivatePlansGroup(
            @Header("Authorization") String bearerToken,
            @Path("device_id") String deviceId
    );
    /**
     * The JsonObject is serialized as given. The reply stays a raw ResponseBody, which the caller
     * must read and close.
     */
    @PUT("/api/internal/v2/accounts/{account_id}/devices/{device_id}/activate/prepaid")
    Call<ResponseBody> setDeviceActivatePlansPrepaid(@Header("Authorization") String bearerToken,
                                                     @Path("account_id") String accountId,
                                                     @Path("device_id") String deviceId,
                                                     @Body JsonObject jsonObject
    );
    /**
     * challenge goes in the query string; Retrofit leaves the parameter out entirely when it is
     * null.
     */
    @GET("/api/internal/v1/devices/{device_id}/assigned")
    Call<ActiveAssignResponse>isAssigned(@Header("Authorization") String bearerToken,
                                                          @Path("device_id") String deviceId,
                                                          @Query("challenge") String challenge
    );
    /**
     * An absolute URL, so this call bypasses the configured base URL and sends no Authorization
     * header; only RetrofitClient's loopback interceptor, when set, rewrites its host. The country
     * list comes back unparsed as a JsonArray.
     */
    @GET("https://restcountries.com/v2/all")
    Call<JsonArray> getCountries();
    /**
     * The APIv3GeneralRequest is serialized by Gson as the JSON body and the reply is mapped to
     * APIResponse; no Authorization header is attached.
     */
    @POST("/api/v3/oauth2/token")
    Call<APIResponse> getAccessToken(@Body APIv3GeneralRequest body);
    /**
     * Built only from query parameters; any null argument is omitted from the URL rather than sent
     * empty.
     */
    @GET("/api/v3/oauth2/auth")
    Call<APIResponse> getAuthCode(@Query("client_id") String clientId, @Query("redirect_uri") String redirectUri,
                                  @Query("response_type") String responseType, @Query("scope") String scope);
    @GET("/api/v3/user")
    Call<User>getUserDetails(@Header("Authorization") String bearerToken);
    /**
     * The Origin header takes the caller's value. signUpV3 posts the same kind of free-form
     * JsonObject to the v3 path without that header.
     */
    @POST("/api/internal/v2/user/signup")
    Call<APIResponse> signUp(@Header("Origin") String origin, @Body JsonObject body);
    @POST("/api/v3/user/signup")
    Call<APIResponse> signUpV3(@Body JsonObject body);
    /**
     * Call<Void> discards any response body, so the caller has only the status code and headers to
     * go on.
     */
    @POST("/api/v3/user/pushtoken")
    Call<Void> sendPushToken(@Header("Authorization") String bearerToken, @Body SavePushTokenRequest savePushTokenRequest);
    /**
     * The three password-reset calls share ResetPasswordRequest. The match POST returns a raw
     * body; the plain POST and the PUT on the reset path return none.
     */
    @POST("/api/internal/v1/user/mobile/password/reset/match")
    Call<ResponseBody> sendCodeForMatch(@Body ResetPasswordRequest resetPasswordRequest);
    @POST("/api/internal/v1/user/mobile/password/reset")
    Call<Void> sendCodeToEmail(@Body ResetPasswordRequest resetPasswordRequest);
    @PUT("/api/internal/v1/user/mobile/password/reset")
    Call<Void> resetPassword(@Body ResetPasswordRequest resetPasswordRequest);
    @POST("/api/v3/user/resend")
    Call<ResponseBody> resendVerificationCode(@Body JsonObject jsonObject);
    /**
     * Needs the Authorization value; the old and new password data travel inside
     * ChangePasswordRequest.
     */
    @PUT("/api/v3/user/password")
    Call<Void> changePassword(@Header("Authorization") String bearerToken, @Body ChangePasswordRequest changePasswordRequest);
    /**
     * Device details for one account, left unparsed as a JsonArray.
     */
    @GET("/api/v3/accounts/{account_id}/devices/details")
    Call<JsonArray> getDeviceDetails(@Header("Authorization") String bearerToken, @Path("account_id") String accountId);
    /**
     * Sends neither a body nor an Authorization header. The only session data this request carries
     * is what the client's cookie jar attaches from earlier responses.
     */
    @POST("/api/internal/v1/user/logout")
    Call<Void> logout();
    /**
     * The login calls take a free-form JsonObject and return the raw body, which the caller must
     * read and close.
     */
    @POST("/api/internal/v2/user/login")
    Call<ResponseBody> loginV2(@Body JsonObject jsonObject);
    /**
     * No leading slash, so Retrofit resolves this path relative to the base URL's path instead of
     * replacing it. With a base whose path is just "/", both forms reach the same endpoint.
     */
    @POST("api/v3/user/verify")
    Call<ResponseBody> verifyUser(@Body JsonObject jsonObject);
    @POST("/api/v3/user/login")
    Call<ResponseBody> loginV3(@Body JsonObject jsonObject);
    /**
     * Uses the v4 form of the descendants resource, decoded into Descendants. getDeviceId fetches
     * the v3 form as a raw JsonObject.
     */
    @GET("/api/v4/accounts/{account_id}/descendants")
    Call<Descendants> getDeviceList(@Header("Authorization")String bearerToken, @Path("account_id")String accountId);
    @GET("/api/v3/accounts/{account_id}/descendants")
    Call<JsonObject> getDeviceId(@Header("Authorization") String bearerToken, @Path("account_id") String accountId);
    /**
     * The new name travels inside APIv3GeneralRequest; the response body is dropped.
     */
    @PUT("/api/v3/accounts/{account_id}/devices/{device_id}/name")
    Call<Void> updateDeviceName(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                          @Path("device_id") String deviceId, @Body APIv3GeneralRequest generalRequest);
    /**
     * limit and page are primitive ints, so both are always in the query string; for example,
     * limit 20 and page 1 give limit=20&page=1.
     */
    @GET("/api/v3/accounts/{account_id}/contacts")
    Call<JsonArray> getAllContact(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                                  @Query("limit") int limit,@Query("page") int page);
    /**
     * contactId is an int that Retrofit writes into the path as its decimal text.
     */
    @DELETE("/api/v3/accounts/{account_id}/contacts/{contact_id}")
    Call<JsonObject> deleteContact(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                                   @Path("contact_id") int contactId);
    /**
     * Geozones are decoded straight into List<GeoZone>, with the same always-present limit and
     * page pair as the contact listing.
     */
    @GET("/api/v3/accounts/{account_id}/geozones")
    Call<List<GeoZone>> getGeoZone(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                                               @Query("limit") int limit,@Query("page") int page);
    /**
     * Lists the devices attached to one geozone, paged in the same way.
     */
    @GET("/api/v3/accounts/{account_id}/geozones/{geozone_id}/devices")
    Call<List<DeviceZones>> getAssignedDevicesToGeoZone(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                                                     @Path("geozone_id") int geozoneId, @Query("limit") int limit, @Query("page") int page);
    /**
     * The fence calls share one resource: create POSTs the whole GeoZone as JSON, update PUTs it
     * under the geozone id, and delete takes only the id.
     */
    @DELETE("/api/v3/accounts/{account_id}/geozones/{geozone_id}")
    Call<JsonObject> deleteFence(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                                 @Path("geozone_id") int geozoneId);
    @POST("/api/v3/accounts/{account_id}/geozones")
    Call<JsonObject> createFence(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                                 @Body GeoZone geoZone);
    @PUT("/api/v3/accounts/{account_id}/geozones/{geozone_id}")
    Call<JsonObject> updateFence(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                                 @Path("geozone_id") int geozoneId, @Body GeoZone geoZone);
    /**
     * Free-form preference JSON; the reply body is discarded.
     */
    @PUT("/api/v3/accounts/{account_id}/preferences")
    Call<Void> updateAccountPreferences(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                                    @Body JsonObject profile);
    @GET("/api/v3/accounts/{account_id}")
    Call<AccountDetailsModel> getAccountDetails(@Header("Authorization") String bearerToken, @Path("account_id") String accountId);

    @PUT("/api/v3/accounts/{account_id}/contacts/{contactId}")
    Call<JsonObject>updateEmailContact(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                                       @Path("contactId") int contactId, @Body JsonObject jsonObject);
    @POST("/api/v3/accounts/{account_id}/contacts")
    Call<JsonObject> addEmailContact(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                                     @Body JsonObject jsonObject);
    /**
     * A POST even though it returns a listing. The device ids go in the JSON body as an array,
     * such as [12, 15], while limit and page stay in the query string.
     */
    @POST("/api/v3/accounts/{account_id}/devices/assignments")
    Call<JsonArray> getAssignZone(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                                     @Query("limit") int limit,@Query("page") int page,@Body List<Integer> body);
    @HTTP(method = "DELETE", path = "/api/v3/accounts/{account_id}/geozones/assign/{geozone_id}", hasBody = true)
    Call<Void> unassignAllFromFence(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                            @Path("geozone_id") int geozoneId,@Body List<Integer> body);
    /**
     * PUT to the same assign path with the id list. The two DELETE variants send the same list to
     * remove assignments.
     */
    @PUT("/api/v3/accounts/{account_id}/geozones/assign/{geozone_id}")
    Call<Void> assignFence(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                           @Path("geozone_id") int geozoneId,@Body List<Integer> body);
    /**
     * Same request as unassignAllFromFence; the ids list is sent as the JSON body of the DELETE.
     */
    @HTTP(method = "DELETE", path = "/api/v3/accounts/{account_id}/geozones/assign/{geozone_id}", hasBody = true)
    Call<Void> unassignFence(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                               @Path("geozone_id") int geozoneId, @Body List<Integer>ids);

    /**
     * Get current location of device details
     **/
    @GET("/api/v3/accounts/{account_id}/devices/{device_id}/location")
    Call<Locations> getDeviceLocation(@Header("Authorization") String bearerToken,
                                      @Path("account_id") String accountId,
                                      @Path("device_id") String deviceId
    );
    /**
     * Call<Void> drops the response body, so no icon data is readable through this call; only the
     * status and headers are.
     */
    @GET("/api/v3/accounts/{account_id}/devices/{device_id}/icon")
    Call<Void> getDeviceIcon(@Header("Authorization") String bearerToken,
                             @Path("account_id") String accountId,
                             @Path("device_id") String deviceId
    );
    /**
     * No leading slash, so this is resolved relative to the base URL path. It posts
     * APIv3GetLocationRequest and ignores any reply body.
     */
    @POST("api/v3/accounts/{account_id}/devices/ops/getLocation")
    Call<Void> hitGetLocation(@Header("Authorization") String bearerToken,
                              @Path("account_id") String accountId,
                              @Body APIv3GetLocationRequest getLocationRequest
    );
    @Multipart
    @POST("/api/v3/accounts/{account_id}/devices/{device_id}/icon")
    Call<JsonObject> updateDeviceIcon(@Header("Authorization") String bearerToken,
                                   @Path("account_id") String accountId,
                                   @Path("device_id") String deviceId,
                                   @Part MultipartBody.Part file
    );
    /**
     * The settings_id segment is filled from the argument named deviceId. GET returns the settings
     * as a JsonObject, and updateSettings PUTs a JsonObject back.
     */
    @GET("/api/v3/accounts/{account_id}/settings/{settings_id}")
    Call<JsonObject> getDeviceSettings(@Header("Authorization") String bearerToken,
                                 @Path("account_id") String accountId,
                                 @Path("settings_id") String deviceId
    );
    @PUT("/api/v3/accounts/{account_id}/settings/{settings_id}")
    Call<Void> updateSettings(@Header("Authorization") String bearerToken,
                             @Path("account_id") String accountId,
                             @Path("settings_id") String deviceId,
                              @Body JsonObject jsonObject
    );
    /**
     * Internal v1 account update; the reply is parsed as a JsonObject.
     */
    @PUT("/api/internal/v1/accounts/{account_id}")
    Call<JsonObject> updateAccountDetails(@Header("Authorization") String bearerToken,
                                          @Path("account_id") String accountId,
                                          @Body JsonObject profileUpdate
    );

    /**
     * read_status is left out of the query when null, while the int limit and page are always
     * sent.
     */
    @GET("/api/v3/accounts/{account_id}/events")
    Call<ArrayList<EventsResponse>> events(@Header("Authorization") String bearerToken,
                                           @Path("account_id") String accountId,
                                           @Query("read_status") String readStatus,
                                           @Query("limit") int limit,
                                           @Query("page") int currentPage
    );

    /**
     * The trailing slash after events is part of the path Retrofit sends.
     */
    @DELETE("/api/v3/accounts/{account_id}/events/")
    Call<Void> deleteAllNotifications(@Header("Authorization") String bearerToken,
                                      @Path("account_id") String accountId
    );
    /**
     * Updates several events in one request described by APIv3EventRequest. Deletion takes a
     * single int event id per call.
     */
    @PUT("/api/v3/accounts/{account_id}/events")
    Call<Void> updateMultiNotification(@Header("Authorization") String bearerToken,
                                      @Path("account_id") String accountId,
                                       @Body APIv3EventRequest apiv3EventRequest
    );
    @DELETE("/api/v3/accounts/{account_id}/events/{event_id}")
    Call<Void> deleteMultiNotification(@Header("Authorization") String bearerToken,
                                      @Path("account_id") String accountId,
                                       @Path("event_id") int eventId
    );
    /**
     * DELETE on the settings path; the reply is parsed as a JsonObject.
     */
    @DELETE("/api/v3/accounts/{account_id}/settings/{settings_id}")
    Call<JsonObject> deleteTracker(@Header("Authorization") String bearerToken,
                              @Path("account_id") String accountId,
                              @Path("settings_id") String settingsId
    );

    /**
     * An absolute URL to the Google Places autocomplete service. The caller supplies the key as a
     * query parameter, and no Authorization header is sent.
     */
    @GET("https://maps.googleapis.com/maps/api/place/autocomplete/json")
    Call<JsonObject> getSearchResult(@Query("input") String location,
                                     @Query("key") String key
    );
    /**
     * limit and page are strings.
     */
    @GET("/api/v3/accounts/{account_id}/locations")
    Call<List<Locations>> getActiveDeviceLocation(@Header("Authorization") String bearerToken,
                                                  @Path("account_id") String accountId,
                                                  @Query("limit") String limit,
                                                  @Query("page") String page,
                                                  @Query("comm_stat") int commStat
    );
    /**
     * from, to, limit and types are Strings, so each is dropped from the query when null; page is
     * an int and always sent. The device path segment takes the caller's string as given.
     */
    @GET("/api/v3/accounts/{account_id}/devices/{device_id}/history")
    Call<ArrayList<HistoryMarker>> getTrackerHistory(
            @Header("Authorization") String authorization,
            @Path("account_id") String accountID,
            @Path("device_id") String deviceIdOrUuid,
            @Query("from") String from,
            @Query("to") String to,
            @Query(value = "limit") String limit,
            @Query("page") int page,
            @Query("types") String types);

    /**
     * Posts a free-form JsonObject for the device and returns the reply as an unparsed JsonArray.
     */
    @POST("/api/v3/accounts/{account_id}/devices/{device_id}/share")
    Call<JsonArray> share(@Header("Authorization") String bearerToken, @Path("account_id") String accountId,
                          @Path("device_id") String deviceId, @Body JsonObject jsonObject);
}
