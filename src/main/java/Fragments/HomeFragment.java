package Fragments;

import Adapters.SpinnerAdapter;

import Base.BaseActivity;
import Base.BaseFragment;

import Fragments.countdown.DialogUtils;

import Interface.LocationsRefreshListener;
import Interface.LocationRequestListener;

import Model.APIv3EventRequest;
import Model.APIv3GetLocationRequest;
import Model.Dashboard;
import Model.Descendants;
import Model.Device;
import Model.EventsResponse;
import Model.GeoZone;
import Model.HistoryInfo;
import Model.HistoryMarker;
import Model.Locations;
import Model.SettingData;
import Model.ShareResponse;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.squareup.picasso.Picasso;
import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.LocationsRefreshRelay;
import util.LocationRequestRelay;
import util.GoogleApisHandle;
import util.IconUtils;
import util.LocationUtil;
import util.MyWorker;
import util.MyWorker2;
import util.SphericalUtil;

/**
 * The fragment is its own map callback, marker click listener and view click listener, and it is
 * the listener for the two WorkManager relays. Most of its state lives in mDashboard (devices,
 * locations, selected device id), in clickCount and in a few baseActivity.store keys that other
 * screens and later lifecycle calls read back. Its methods assume they run on the main thread: the
 * network callback posts there explicitly, and the rest is reached from view, map or Retrofit
 * callbacks.
 */
public class HomeFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback, LocationsRefreshListener,LocationRequestListener {

    private MapView mapView;
    private GoogleMap googleMap;
    private TextView lonTV, latTV, addressTV, deviceName, datedTV, battery_desc, connectionTV, disTV, battery_desc2, connectionTV2, htoDate, hfromDate, location_approx,
            hAddressTv, hdateTV, hdeviceName, dateTV, fromDate, toDate;
    /**
     * Index of the selected tracker in mDashboard.getLocations(), or null when none is selected.
     * showMarkers sets it to null in live mode. A marker tap reads it from the marker tag,
     * showDeviceDesc reads it from Device.getClickCount(), and history mode restores it from the
     * stored CLICK_COUNT string. Most methods that read it index the location list directly, so
     * they need a selection first.
     */
    private Integer clickCount;
    /**
     * clickedMarker is the one tracker marker drawn after a selection clears the map. The caller
     * removes the old one before drawing a new one. myMarker is the tapped marker or the
     * main_markers entry for the selection, and its position drives the camera moves in
     * getCurrentMarkerZoom and in the details panel.
     */
    private Marker clickedMarker, myMarker;
    private LinearLayout rightFFL, bottomLL, historydate, historyStop, shareFFL, zoneFFL, roadNamelinearLayout, fromToLinearLayout;
    private RelativeLayout mainRL;
    private Dialog mapTypeDialog, historyDialog, dialog_zone;
    private ImageView mapFFI, deviceImage, hbatteryIV, batteryIV;
    private CircleImageView hdeviceImage;
    private int page;
    /**
     * click_marker is true while a tracker is selected from a tap or the device list, and it makes
     * the two location-data fillers re-centre the camera after a refresh. bottomBarShown tracks
     * the address toggle. locationRequestStopped blocks the 30-second request chain between
     * onPause and onResume.
     */
    private boolean click_marker, bottomBarShown,locationRequestStopped;
    private Dashboard mDashboard;
    private CardView deviceDesc, briefDeviceDesc, historyDescL;
    private MenuItem settings;
    private View notification_redV;
    /**
     * 2 selects the hybrid map and any other value the normal one. It is read from the "MAP_TYPE"
     * store string, which the map-type dialog writes as "1" or "2".
     */
    private Integer map_type;
    private ConnectivityManager connectivityManager;
    /**
     * historyType is sent with every history page request. The dialog's radio buttons set it to
     * "0", "2" or "0,2", and each dialog opening resets it to "0".
     */
    private String accessToken, accountId,historyType = "0";
    /**
     * The alert picked by getAlertNotification. Opening the notifications screen marks it read
     * through hitClearAlert, and nothing in this class sets it back to null.
     */
    private EventsResponse eventsResponse;
    private ArrayList<ShareResponse> shareResponses = new ArrayList<>();
    /**
     * The relay objects are created lazily by the schedule methods and set to null by onPause. The
     * work ids are the pending one-time requests, so they can be cancelled or replaced.
     */
    private LocationsRefreshRelay refreshRegistration;
    private UUID refreshWorkId,locationRequestWorkId;
    /**
     * Maps each drawn history point to its cluster item. onMarkerClick finds the tapped point by
     * comparing positions, and clearMapFromShownHistory removes the items.
     */
    private Map<HistoryMarker, HistoryClusterItem> shownHistoryMarkers = new LinkedHashMap<>();
    /**
     * Keyed by the later point of each segment. The first point and zero-length segments have no
     * entry.
     */
    private Map<HistoryMarker, Marker> shownArrowMarkers = new LinkedHashMap<>();
    private LinkedHashMap<Integer, Integer> randomImages;
    /**
     * Collects the history points across every page of one request. viewHistoryDialog starts a new
     * list before the first page.
     */
    private ArrayList<HistoryMarker> historyMarkers;
    private Polyline shownHistoryPolyline;
    /**
     * Created anew by every drawHistoryMarkers call. clearMapFromShownHistory uses it, so history
     * must have been drawn at least once before that call.
     */
    private ClusterManager<HistoryClusterItem> mClusterManager;
    private JobScheduler jobScheduler;
    private LocationRequestRelay locationRequestRegistration;

    /**
     * Static so that the static nested MarkerClusterRenderer can read it. The camera-change
     * listener installed in drawHistoryMarkers writes it.
     */
    public static boolean shouldClusterZoom;
    /**
     * Paging gate: getDeviceHistory does nothing while it is false, and the last page or an empty
     * page sets it to false.
     */
    private boolean isData_available;
    /**
     * Bounds of the last history request, in seconds since the epoch, as sent to the server and
     * later formatted for the history panel.
     */
    private long dateFrom, dateTo;
    /**
     * Hours of history to load, 24 until the spinner changes it. The value is kept across dialogs,
     * and the spinner finds it again by binary search in the hours array.
     */
    private int selectedHours = 24;
    private List<GeoZone> linkedZones = new ArrayList<>();
    private List<Marker> main_markers = new ArrayList<>();
    /**
     * Keyed by marker title or name, so two markers with the same name share one entry and the
     * later circle replaces the earlier one.
     */
    private Map<String, Circle> markerCircles = new LinkedHashMap<>();
    private boolean networkSnackBarShown = false;

    // Reloads the device data once the network comes back while the network snackbar is showing
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            // The NetworkInfo is read on the callback thread before posting, and only the result
            // crosses to the main thread.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            // The system calls this on a background thread; the views and dialogs are touched on
            // the main one.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (networkInfo != null && networkInfo.isConnected() && baseActivity != null
                        && baseActivity.networkSnackbar != null && baseActivity.networkSnackbar.isShowing()) {
                    baseActivity.networkSnackbar.dismiss();
                    // Without a stored account id nothing is reloaded, but the snackbar is still
                    // dismissed and the progress dialog stopped.
                    String storedAccountId = baseActivity.store.getString("accountId");
                    if (storedAccountId != null) {
                        getDeviceList(Integer.parseInt(storedAccountId));
                        // With a tracker selected, its location is also fetched again
                        // (getUpdateLoc) and the server is asked to locate it again
                        // (updateMarker).
                        if (clickCount != null) {
                            getUpdateLoc();
                            updateMarker();
                        }
                    }
                    baseActivity.stopProgressDialog();
                }
            });
        }

        @Override
        public void onLost(@NonNull Network network) {
        }
    };

    /**
     * onActivityCreated runs after onViewCreated, so the getDeviceList call started there is still
     * pending when mDashboard is created here. Its response arrives later on the main thread and
     * finds this object. Each call replaces mDashboard with an empty Dashboard, and
     * setRetainInstance keeps the fragment instance itself across configuration changes.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        mDashboard = new Dashboard();
    }

    /**
     * Sets the activity toolbar title for the all-trackers view before inflating the layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setTitleToolBar(baseActivity.getString(R.string.all_tracker_title), true);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Binds the views, routes their clicks to onClick, starts the first device load and registers
     * the network callback. The map itself is not requested here: getMapAsync runs only after the
     * first location list arrives in getActiveDevicesLocation.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideLoading();
        mapView = view.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded, and onCreate must come before getMapAsync and
        // onResume, which are called later from getActiveDevicesLocation.
        mapView.onCreate(savedInstanceState);
        deviceDesc = view.findViewById(R.id.deviceDesc);
        historyDescL = view.findViewById(R.id.historyDescL);
        mapFFI = view.findViewById(R.id.mapFFI);
        historyDescL.setVisibility(View.GONE);
        briefDeviceDesc = view.findViewById(R.id.briefDeviceDesc);
        battery_desc = view.findViewById(R.id.battery_desc);
        batteryIV = view.findViewById(R.id.batteryIV);
        hbatteryIV = view.findViewById(R.id.hbatteryIV);
        battery_desc2 = view.findViewById(R.id.battery_desc2);
        connectionTV2 = view.findViewById(R.id.connectionTV2);
        connectionTV = view.findViewById(R.id.connectionTV);
        bottomLL = view.findViewById(R.id.bottomLL);
        mainRL = view.findViewById(R.id.mainRL);
        htoDate = view.findViewById(R.id.htoDate);
        hfromDate = view.findViewById(R.id.hfromDate);
        historydate = view.findViewById(R.id.historydate);
        historyStop = view.findViewById(R.id.historyStop);
        lonTV = view.findViewById(R.id.lon);
        latTV = view.findViewById(R.id.lat);
        LinearLayout addressLL = view.findViewById(R.id.addressLL);
        FloatingActionButton updateLocationFab = view.findViewById(R.id.updateLocationFab);
        LinearLayout viewDetailsLayout = view.findViewById(R.id.viewDetailsLayout);
        LinearLayout viewTrackerHistory = view.findViewById(R.id.viewTrackerHistory);
        ImageView closeDescBtn = view.findViewById(R.id.closeDescBtn);
        addressTV = view.findViewById(R.id.addressTV);
        deviceName = view.findViewById(R.id.deviceName);
        dateTV = view.findViewById(R.id.dateTV);
        datedTV = view.findViewById(R.id.datedTV);
        ImageView closeTrackerDetBtn = view.findViewById(R.id.closeTrackerDetBtn);
        ImageView updatedeviceL = view.findViewById(R.id.updatedeviceL);
        deviceImage = view.findViewById(R.id.deviceImage);
        LinearLayout mapFFL = view.findViewById(R.id.mapFFL);
        rightFFL = view.findViewById(R.id.rightFFL);
        ImageView rightFFI = view.findViewById(R.id.rightFFI);
        rightFFI.setBackground(baseActivity.getDrawable(R.drawable.fab_add));
        roadNamelinearLayout = view.findViewById(R.id.roadNamelinearLayout);
        fromToLinearLayout = view.findViewById(R.id.fromToLinearLayout);
        hdeviceImage = view.findViewById(R.id.hdeviceImage);
        location_approx = view.findViewById(R.id.location_approx);
        disTV = view.findViewById(R.id.disTV);
        hAddressTv = view.findViewById(R.id.hAddressTv);
        fromDate = view.findViewById(R.id.fromDate);
        toDate = view.findViewById(R.id.toDate);
        hdateTV = view.findViewById(R.id.hdateTV);
        hdeviceName = view.findViewById(R.id.hdeviceName);


        // Every listener is this fragment. onClick switches on the view id, so each id registered
        // here, or on the dialogs later, needs a case there to do anything beyond super.onClick.
        viewTrackerHistory.setOnClickListener(this);
        viewDetailsLayout.setOnClickListener(this);
        updateLocationFab.setOnClickListener(this);
        closeDescBtn.setOnClickListener(this);
        closeTrackerDetBtn.setOnClickListener(this);
        deviceDesc.setOnClickListener(this);
        briefDeviceDesc.setOnClickListener(this);
        addressLL.setOnClickListener(this);
        updatedeviceL.setOnClickListener(this);
        mapFFL.setOnClickListener(this);
        rightFFL.setOnClickListener(this);


        deviceName.setSelected(true);

        // randomImages must exist before getDeviceList's response picks marker colours from it.
        createRandomMarkerImages();

        // The account id is stored as a string and parsed here. Without a stored id nothing loads
        // until onResume or the network callback finds one.
        if (baseActivity.store.getString("accountId") != null) {
            getDeviceList(Integer.parseInt(baseActivity.store.getString("accountId")));
        }

        bottomBarShown = true;

        connectivityManager = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // registerDefaultNetworkCallback exists from API 24. Older versions register for any
        // network with the internet capability instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
        } else {
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, one per view, as the map's destroy pairs
        // with its create there.
        connectivityManager.unregisterNetworkCallback(networkCallback);
        mapView.onDestroy();
    }

    /**
     * Fetches recent events for the account and chooses one to show as the red dot on the
     * notification icon. It runs each time the options menu is built and after every location
     * refresh, because notification_redV exists only once onCreateOptionsMenu has inflated the
     * menu.
     */
    private void getAlertNotification() {
        baseActivity.retrofitClient.events(baseActivity.store.getString("access_token"),
                baseActivity.store.getString("accountId"),
                "all",
                5,
                1).enqueue(new Callback<ArrayList<EventsResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<EventsResponse>> call, Response<ArrayList<EventsResponse>> response) {
                baseActivity.stopProgressDialog();
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (response.body().size() > 0) {
                            int i = 0;
                            for (i = 0; i < response.body().size(); i++) {
                                // The loop stops at the first unread event whose alarm type
                                // contains "SOS" and leaves i at that index.
                                if (!response.body().get(i).isRead() && response.body().get(i).getAlarm_type().contains("SOS")) {
                                    eventsResponse = response.body().get(i);
                                    notification_redV.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                            // Without an unread SOS alert the index of the last checked event is used
                            if (i == response.body().size()) {
                                i--;
                            }
                            // Trace with five events. An unread SOS at index 1 leaves i = 1, so
                            // the method returns with that SOS chosen. No unread SOS makes i = 5,
                            // reduced to 4, so an unread event 0 is chosen. With three events and
                            // no SOS, i becomes 2 and nothing is chosen.
                            if (i < 4) {
                                return;
                            } else if (!response.body().get(0).isRead()) {
                                eventsResponse = response.body().get(0);
                                notification_redV.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (response.code() == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getResources().getString(R.string.user_not_authorized));
                    baseActivity.setNotificationToken(false);
                } else if (response.code() == 400) {
                    Log.e("EVENTS", "" + response.message());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<EventsResponse>> call, Throwable t) {
                baseActivity.stopProgressDialog();
                Log.e("FAILED", "EVENTS " + t);
            }
        });
    }

    /**
     * Fills the palette of six marker/background pairs: keys are marker mipmaps and values the
     * matching background mipmaps. getDeviceList stores an index 0 to 5 per device into the key
     * and value lists built from this map.
     */
    private void createRandomMarkerImages() {

        randomImages = new LinkedHashMap<>();
        randomImages.put(R.mipmap.yellow_marker, R.mipmap.yellow);
        randomImages.put(R.mipmap.green_marker, R.mipmap.green);
        randomImages.put(R.mipmap.purple_marker, R.mipmap.purple);
        randomImages.put(R.mipmap.sea_green_marker, R.mipmap.sea_green);
        randomImages.put(R.mipmap.orange_marker, R.mipmap.orange);
        randomImages.put(R.mipmap.violet_marker, R.mipmap.violet);
    }

    /**
     * Runs once getMapAsync in getActiveDevicesLocation has a map. It disables tilt and rotation,
     * applies the stored map type, and either draws the markers or, for an account with an empty
     * device list, shows the add-device dialog once. The "add_device" store flag keeps that dialog
     * from showing again, and a null device list shows nothing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        map_type = Integer.parseInt(baseActivity.store.getString("MAP_TYPE", "1"));
        // The store default "1" gives the normal map. Only "2" selects hybrid.
        if (map_type != 2) {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        if (mDashboard.getLocations() != null && mDashboard.getLocations().size() > 0) {
            showMarkers();
        } else if (mDashboard.getDevices() != null && mDashboard.getDevices().size() <= 0) {
            if (!baseActivity.store.getBoolean("add_device")) {
                baseActivity.store.setBoolean("add_device", true);
                DialogUtils.addDevice(baseActivity, () -> gotoFragment(new AddTrackerFragment()));
            }
        }

        // The fragment handles marker taps itself. The my-location button and map toolbar are
        // turned off because the fragment's own buttons replace them.
        googleMap.setOnMarkerClickListener(this);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * First step of the load chain: fetch the devices, give each device without an icon URL a
     * lasting colour pair, then call requestLocationUpdate. Any code other than 200 or 401 only
     * stops the progress dialog. A transport failure offers a retry that runs this whole method
     * again.
     */
    private void getDeviceList(final int account_id) {
        baseActivity.retrofitClient.getDeviceList(baseActivity.store.getString("access_token"), String.valueOf(account_id)).enqueue(new Callback<Descendants>() {

            @Override
            public void onResponse(Call<Descendants> call, Response<Descendants> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (mDashboard != null) {
                            // The loop below reads both the response list and mDashboard's list by
                            // the same index. After this call they are the same list, so the
                            // indexes agree.
                            mDashboard.setDevices(response.body().getDevices());
                        }
                        for (int i = 0; i < response.body().getDevices().size(); i++) {

                            //Set random marker colors
                            Device deviceItem = mDashboard.getDevices().get(i);

                            // -1 means no location has been matched yet. getActiveDevicesLocation
                            // sets 1 or 0 for each device it finds in the location list, so
                            // devices without a location stay at -1.
                            deviceItem.setIs_active(-1);
                            // Devices with an icon URL get no palette images. createMarker and
                            // createClickedMarker show their URL instead.
                            if (response.body().getDevices().get(i).getIcon_url() == null) {
                                int savedValue = baseActivity.store.getInt("deviceMarkerId" + deviceItem.getDeviceId(), -1);
                                // keySet() and values() of the LinkedHashMap come out in insertion
                                // order, so one index picks a marker and its matching background.
                                // Reordering the entries in createRandomMarkerImages changes the
                                // colours of devices whose index is already stored.
                                List<Integer> keyList = new ArrayList<>(randomImages.keySet());
                                // With no stored index one is drawn and saved, so every index,
                                // 0 too, stays fixed for that device id.
                                if (savedValue == -1) {
                                    savedValue = new Random().nextInt(keyList.size());
                                    baseActivity.store.setInt("deviceMarkerId" + deviceItem.getDeviceId(), savedValue);
                                }
                                deviceItem.setMarker_image(keyList.get(savedValue));
                                // Only devices without an icon URL get their id as a fallback
                                // name, for an empty or null one.
                                if (deviceItem.getDeviceName() == null || deviceItem.getDeviceName().isEmpty()) {
                                    deviceItem.setDeviceName(deviceItem.getDeviceId());
                                }
                                //Background Image
                                List<Integer> valueList = new ArrayList<>(randomImages.values());
                                deviceItem.setBg_image(valueList.get(savedValue));
                            }
                        }
                        // The next step runs only after a 200 with a body. Every device id has to
                        // parse as an int there.
                        requestLocationUpdate(account_id);
                    }

                } else if (response.code() == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                    baseActivity.setNotificationToken(false);
                } else
                    baseActivity.stopProgressDialog();
            }

            @Override
            public void onFailure(Call<Descendants> call, Throwable t) {
                baseActivity.stopProgressDialog();
                networkSnackBarShown = true;
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> {
                    snackbar.dismiss();
                    getDeviceList(account_id);
                });
            }
        });
    }

    /**
     * Shows the progress dialog and asks the server to locate every device, with setDevice called
     * once per device id. Any HTTP response, error codes too, moves on to
     * getActiveDevicesLocation. Only a transport failure stops, with a retry snackbar that repeats
     * this step.
     */
    private void requestLocationUpdate(int account_id) {
        baseActivity.startProgressDialog();
        APIv3GetLocationRequest getLocationReq = new APIv3GetLocationRequest();
        for (int i = 0; i < mDashboard.getDevices().size(); i++) {
            getLocationReq.setDevice(Integer.parseInt(mDashboard.getDevices().get(i).getDeviceId()));
        }
        baseActivity.retrofitClient.hitGetLocation(baseActivity.store.getString("access_token"),
                baseActivity.store.getString("accountId"),
                getLocationReq).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                getActiveDevicesLocation(account_id);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                baseActivity.stopProgressDialog();
                baseActivity.serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        snackbar.dismiss();
                        requestLocationUpdate(account_id);
                    }
                });
            }
        });
    }

    /**
     * Finds the settings id of the selected tracker (clickCount) in the account's "device_ids"
     * list and passes it to getDeviceSettings. If no entry matches, the id passed on is null. Only
     * history mode reaches this, from showMarkers.
     */
    private void getDeviceId() {
        baseActivity.startProgressDialog();
        Locations mLocations = mDashboard.getLocations().get(clickCount);
        baseActivity.retrofitClient.getDeviceId(baseActivity.store.getString("access_token"
        ), baseActivity.store.getString("accountId")).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    String setting_id = null;
                    if (response.code() == 200) {
                        JSONObject obj = new JSONObject(response.body() != null ? response.body().toString() : null);
                        JSONArray array = obj.getJSONArray("device_ids");
                        for (int i = 0; i < array.length(); i++) {
                            // Matching uses the string device_id of the location, and the first
                            // match ends the search.
                            if (mLocations.getDevice_id().equals(array.getJSONObject(i).getString("device_id"))) {
                                setting_id = array.getJSONObject(i).getString("settings_id");
                                break;
                            }
                        }
                        baseActivity.stopProgressDialog();
                        getDeviceSettings(setting_id);
                    } else {
                        baseActivity.stopProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                baseActivity.stopProgressDialog();
            }
        });
    }

    /**
     * Reads the tracker's sample rate from the settings JSON, parsed with Gson into SettingData,
     * and then draws the history. A non-200 answer leaves sample_rate at 0, and history is still
     * drawn. With 0, every positive gap between two points counts as a stop.
     */
    private void getDeviceSettings(String setting_id) {
        baseActivity.retrofitClient.getDeviceSettings(baseActivity.store.getString("access_token")
                , baseActivity.store.getString("accountId"), setting_id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    int sample_rate = 0;
                    if (response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(response.body() != null ? response.body().toString() : null);
                        Gson mGson = new Gson();
                        SettingData settingData = mGson.fromJson(jsonObject.toString(), SettingData.class);
                        sample_rate = settingData.preferences.trackingMode.sampleRate;
                    }
                    baseActivity.stopProgressDialog();
                    drawHistoryMarkers(sample_rate);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                baseActivity.stopProgressDialog();
            }
        });

    }


    /**
     * This method is for getting all Device Active Location
     */
    private void getActiveDevicesLocation(final int account_id) {

        baseActivity.retrofitClient.getActiveDeviceLocation(baseActivity.store.getString("access_token"),
                String.valueOf(account_id), "200", "1", 1).enqueue(new Callback<List<Locations>>() {
            @Override
            public void onResponse(Call<List<Locations>> call, Response<List<Locations>> response) {

                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (mDashboard.getLocations() == null) {
                            mDashboard.setLocations(response.body());
                            mapView.getMapAsync(HomeFragment.this);
                            mapView.onResume();
                        }
                    }
                    // Matches devices to locations by id in a nested loop, so each pair is
                    // compared once. A device takes the online state (null comm_stat counts as
                    // offline), the time (seconds × 1000, formatted), position, battery and type.
                    // The location takes the device's name, palette images and icon URL. Example:
                    // a location with comm_stat true and time 1000 gives its device is_active 1
                    // and a date built from 1,000,000 ms.
                    for (int i = 0; i < mDashboard.getDevices().size(); i++) {
                        for (int k = 0; k < mDashboard.getLocations().size(); k++) {
                            if (mDashboard.getDevices().get(i).getDeviceId().equals(mDashboard.getLocations().get(k).getDevice_id())) {
                                if (mDashboard.getLocations().get(k).getComm_stat() != null && mDashboard.getLocations().get(k).getComm_stat()) {
                                    mDashboard.getDevices().get(i).setIs_active(1);
                                } else {
                                    mDashboard.getDevices().get(i).setIs_active(0);
                                }
                                mDashboard.getDevices().get(i).setDate(baseActivity.getDate(mDashboard.getLocations().get(k).getTime() * 1000L, "dd/MM/yyyy HH:mm"));
                                mDashboard.getDevices().get(i).setLat(mDashboard.getLocations().get(k).getLat());
                                mDashboard.getDevices().get(i).setLng(mDashboard.getLocations().get(k).getLng());
                                mDashboard.getDevices().get(i).setBattery(mDashboard.getLocations().get(k).getBattery());
                                mDashboard.getDevices().get(i).setType(mDashboard.getLocations().get(k).getType());
                                mDashboard.getLocations().get(k).setDevice_name(mDashboard.getDevices().get(i).getDeviceName());
                                mDashboard.getLocations().get(k).setBgImage(mDashboard.getDevices().get(i).getBg_image());
                                mDashboard.getLocations().get(k).setMarker(mDashboard.getDevices().get(i).getMarker_image());
                                mDashboard.getLocations().get(k).setMarker_image(mDashboard.getDevices().get(i).getIcon_url());
                            }
                        }
                    }
                    baseActivity.stopProgressDialog();
                    ((MainActivity) baseActivity).setDeviceList(mDashboard);
                    if (mDashboard.getLocations().size() > 0 && mDashboard.getLocations() != null) {
                        // Each schedule call cancels the request held by its saved id before
                        // enqueuing, so reaching this point again after onResume does not start a
                        // second chain.
                        scheduleLocationRefresh();
                        if(!locationRequestStopped){
                            scheduleLocationRequest();
                        }
                    }
                } else if (response.code() == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                    baseActivity.setNotificationToken(false);
                } else {
                    baseActivity.stopProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<List<Locations>> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        snackbar.dismiss();
                        getActiveDevicesLocation(account_id);
                    }
                });
            }
        });
    }

    /**
     * Every resume reloads the device list and applies the map type again, in case the stored
     * "MAP_TYPE" changed while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (baseActivity.store.getString("accountId") != null) {
            // This reload reaches getActiveDevicesLocation, which also schedules both chains. The
            // replace-by-id in the schedule methods keeps the two calls from doubling the work.
            getDeviceList(Integer.parseInt(baseActivity.store.getString("accountId")));
        }
        locationRequestStopped = false;
        if (googleMap != null) {
            map_type = Integer.parseInt(baseActivity.store.getString("MAP_TYPE", "1"));
            if (map_type != 2) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        }
        // onPause cancelled both chains, so they are restarted here. The second restarts because
        // locationRequestStopped was just cleared above.
        if (mDashboard != null && mDashboard.getLocations() != null && mDashboard.getLocations().size() > 0) {
            scheduleLocationRefresh();
            if(!locationRequestStopped){
                scheduleLocationRequest();
            }
        }
    }

    /**
     * Redraws the whole map from mDashboard in one of two modes, chosen by the
     * "isHistoryAvailable" store flag. History mode restores clickCount from the stored
     * CLICK_COUNT and starts getDeviceId, which ends in drawHistoryMarkers. Live mode clears the
     * selection, removes and rebuilds main_markers, and frames either the single tracker or all of
     * them. Nothing happens until the map exists and at least one location is known.
     */
    public void showMarkers() {
        if (googleMap != null) {

            if (mDashboard.getLocations() != null && mDashboard.getLocations().size() > 0) {
                // The settings item belongs to a selection, so a full redraw hides it and turns
                // notification filtering off.
                if (settings != null) {
                    settings.setVisible(false);
                    baseActivity.store.setBoolean("FILTER_NOTIFICATION", false);
                }
                click_marker = false;
                // clear() removes every marker, circle and overlay, so the circle map and the
                // detail panels are reset with it.
                googleMap.clear();
                markerCircles.clear();
                deviceDesc.setVisibility(View.GONE);
                rightFFL.setVisibility(View.GONE);
                briefDeviceDesc.setVisibility(View.GONE);

                if (baseActivity.store.getBoolean("isHistoryAvailable", false)) {
                    if (baseActivity.historyInfo != null) {
                        if (baseActivity.historyInfo.getHistoryMarkers().size() > 0) {
                            // CLICK_COUNT is saved as a string by onMarkerClick and
                            // showDeviceDesc. It must be present and numeric whenever history is
                            // loaded.
                            clickCount = Integer.valueOf(baseActivity.store.getString("CLICK_COUNT"));
                            getDeviceId();
                        }
                    }
                } else {
                    clickCount = null;

                    if (mDashboard != null && mDashboard.getLocations() != null) {

                        // main_markers is rebuilt in location order, so index i holds the marker
                        // for location i, whose tag is also i. showDeviceDesc and
                        // updateMarkers read it by location index, and updateMarkers does nothing
                        // unless the sizes match.
                        for (Marker marker : main_markers) {
                            marker.remove();
                        }
                        main_markers.clear();

                        // With one tracker the camera zooms to level 15 on it. newLatLngBounds is
                        // only for several points, since the bounds of one point have no extent.
                        if (mDashboard.getLocations().size() == 1) {

                            List<Locations> mYourLocations = mDashboard.getLocations();
                            List<Device> mYourDevices = mDashboard.getDevices();

                            Locations locations = mYourLocations.get(0);
                            String name;
                            // The name is chosen before the loop below copies in the device's
                            // name, so it uses the name getActiveDevicesLocation already set on
                            // the location, falling back to the device id.
                            if (locations.getDevice_name() == null || locations.getDevice_name().isEmpty() || locations.getDevice_name().equals("")) {
                                name = locations.getDevice_id();
                            } else {
                                name = locations.getDevice_name();
                            }
                            for (int j = 0; j < mYourDevices.size(); j++) {
                                if (mYourLocations.get(0).getDevice_id().equals(mYourDevices.get(j).getDeviceId())) {
                                    mYourDevices.get(j).setClickCount(0);
                                    mYourLocations.get(0).setDevice_name(mYourDevices.get(j).getDeviceName());
                                    mYourLocations.get(0).setDevice_imei(mYourDevices.get(j).getDeviceImei());
                                    mYourLocations.get(0).setType(mYourDevices.get(j).getType());
                                    // Only devices without an icon URL got palette images in
                                    // getDeviceList, so a location gets either a background and
                                    // marker image or an icon URL.
                                    if (mYourDevices.get(j).getBg_image() != null) {
                                        mYourLocations.get(0).setBgImage(mYourDevices.get(j).getBg_image());
                                        mYourLocations.get(0).setMarker(mYourDevices.get(j).getMarker_image());
                                    } else {
                                        mYourLocations.get(0).setMarker_image(mYourDevices.get(j).getIcon_url());
                                    }
                                }
                            }

                            createMarker(locations, name, 0, false);
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locations.getLat(),
                                    locations.getLng()), 15));
                        } else {
                            // The bounds collect every tracker so that all of them fit in view.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (int i = 0; i < mDashboard.getLocations().size(); i++) {

                                List<Locations> mYourLocations = mDashboard.getLocations();
                                List<Device> mYourDevices = mDashboard.getDevices();
                                for (int j = 0; j < mYourDevices.size(); j++) {
                                    if (mYourLocations.get(i).getDevice_id().equals(mYourDevices.get(j).getDeviceId())) {
                                        // The device keeps its location index. showDeviceDesc
                                        // later uses it as clickCount and as the index into
                                        // main_markers.
                                        mYourDevices.get(j).setClickCount(i);
                                        mYourLocations.get(i).setDevice_name(mYourDevices.get(j).getDeviceName());
                                        mYourLocations.get(i).setDevice_imei(mYourDevices.get(j).getDeviceImei());
                                        mYourLocations.get(i).setBgImage(mYourDevices.get(j).getBg_image());
                                        mYourLocations.get(i).setMarker(mYourDevices.get(j).getMarker_image());
                                        mYourLocations.get(i).setMarker_image(mYourDevices.get(j).getIcon_url());
                                    }
                                }

                                Locations locations = mYourLocations.get(i);
                                String name;
                                if (locations.getDevice_name() == null || locations.getDevice_name().isEmpty() || locations.getDevice_name().equals("")) {
                                    name = locations.getDevice_id();
                                } else {
                                    name = locations.getDevice_name();
                                }
                                createMarker(locations, name, i, false);
                                builder.include(new LatLng(locations.getLat(), locations.getLng()));
                            }
                            // newLatLngBounds with a padding of 300 px needs the map to have a
                            // size, so the camera move waits for onMapLoaded.
                            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 300);
                            googleMap.setOnMapLoadedCallback(() -> googleMap.animateCamera(cameraUpdate));
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the loaded history for the selected tracker: the tracker's own marker, each point as a
     * cluster item, direction arrows between points and a polyline through them all, and then
     * frames the track and fills the history panel. Every call builds a new ClusterManager and
     * renderer, and the clear() below removes whatever was drawn before.
     */
    private void drawHistoryMarkers(int sample_rate) {
        ArrayList<HistoryMarker> historyMarkers = baseActivity.historyInfo.getHistoryMarkers();
        mClusterManager = new ClusterManager<>(baseActivity.getBaseContext(), googleMap);
        // The cluster manager re-clusters when the camera stops. The change listener only sets the
        // static flag the renderer reads.
        googleMap.setOnCameraIdleListener(mClusterManager);
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Clusters are only shown below one level under the map's maximum zoom. With a
                // maximum of 21, zoom 19.5 still clusters and zoom 20 shows every point.
                shouldClusterZoom = cameraPosition.zoom < googleMap.getMaxZoomLevel() - 1;
            }
        });
        MarkerClusterRenderer clusterRenderer = new MarkerClusterRenderer(baseActivity, googleMap, mClusterManager);
        mClusterManager.setRenderer(clusterRenderer);

        // Turns notification filtering on, so the notification screen opens for this tracker's
        // location.
        baseActivity.store.setBoolean("FILTER_NOTIFICATION", true);
        googleMap.clear();
        markerCircles.clear();

        String name;
        // clickCount was restored by showMarkers before getDeviceId started, and it picks the
        // tracker whose history is shown.
        Locations locations = mDashboard.getLocations().get(clickCount);
        if (locations.getDevice_name() == null || locations.getDevice_name().isEmpty()) {
            name = locations.getDevice_id();
        } else {
            name = locations.getDevice_name();
        }
        ((MainActivity) baseActivity).setCrossToolbarLoc(locations);
        // is_history true keeps this marker out of main_markers, whose order live updates depend
        // on.
        createMarker(locations, name, clickCount, true);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(6.5f).color(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        for (int i = 0; i < historyMarkers.size(); i++) {
            HistoryMarker hMarker = historyMarkers.get(i);
            // The panel labels are rewritten for each point, so they end up showing the type of
            // the last point whose type is not null.
            if (hMarker.getType() != null) {
                switch (hMarker.getType()) {
                    case "gps":
                        connectionTV2.setText(baseActivity.getResources().getString(R.string.gps));
                        location_approx.setText(baseActivity.getResources().getString(R.string.locationWithingApproxFiveTwenty));
                        break;
                    case "wifi":
                        connectionTV2.setText(baseActivity.getResources().getString(R.string.wifi));
                        location_approx.setText(baseActivity.getResources().getString(R.string.locationWithingApprox20to100m));
                        break;
                    case "gsm":
                        connectionTV2.setText(baseActivity.getResources().getString(R.string.locationBasedTriangulated));
                        location_approx.setText(baseActivity.getResources().getString(R.string.locationWithingApprox50to100m));
                        break;
                    default:
                        connectionTV2.setText("");
                        location_approx.setText("");
                        break;
                }
            }
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.history_icon);
            if (i < historyMarkers.size() - 1) {
                HistoryMarker nextHMarker = historyMarkers.get(i + 1);
                // A gap larger than two sample periods marks a stop. With sample_rate 5 the limit
                // is 5 × 60 × 2 = 600 s, so points at t = 1000 and t = 1700 make the first a stop,
                // and its timeDiff becomes 1700.
                if (nextHMarker.getTime() - hMarker.getTime() > sample_rate * 60 * 2) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.stop_icon);
                    hMarker.setTimeDiff(historyMarkers.get(i + 1).getTime());
                }
            }
            LatLng position = hMarker.getPosition().toLatLng();
            HistoryClusterItem clusterItem = new HistoryClusterItem(position, new MarkerOptions()
                    .position(position).zIndex(0.0f).title("").icon(bitmapDescriptor));
            mClusterManager.addItem(clusterItem);
            // cluster() runs after each addItem, so the clusters are recomputed once per point.
            mClusterManager.cluster();
            shownHistoryMarkers.put(hMarker, clusterItem);
            builder.include(position);
            polylineOptions.add(position);

            // The first point has no segment before it. A segment of length 0 gets no arrow,
            // because a heading between equal points has no meaning.
            if (i > 0) {
                BitmapDescriptor arrowDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_arrow);

                HistoryMarker prevMarker = historyMarkers.get(i - 1);
                double dist = SphericalUtil.computeDistanceBetween(prevMarker.getPosition(), hMarker.getPosition());
                if (dist > 0) {
                    double heading = SphericalUtil.computeHeading(prevMarker.getPosition(), hMarker.getPosition());
                    // The arrow is rotated by the heading from the previous point plus 180
                    // degrees, and flat(true) keeps that rotation relative to the map. A heading
                    // of 90 gives a rotation of 270.
                    heading = heading + 180;

                    LatLng centroid = getPolylineCentroid(new LatLng(hMarker.getPosition().latitude, hMarker.getPosition().longitude)
                            , new LatLng(historyMarkers.get(i - 1).getPosition().latitude, historyMarkers.get(i - 1).getPosition().longitude));

                    Marker arrowMarker = googleMap.addMarker(new MarkerOptions()
                            .position(centroid)
                            .rotation((float) heading)
                            .flat(true)
                            .zIndex(-5)
                            .icon(arrowDescriptor));

                    shownArrowMarkers.put(hMarker, arrowMarker);
                }
            }
        }

        shownHistoryPolyline = googleMap.addPolyline(polylineOptions);
        // LatLngBounds.Builder.build() throws on an empty builder, so the camera only fits the
        // track when there are points.
        if (baseActivity.historyInfo.getHistoryMarkers().size() > 0) {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    googleMap.animateCamera(cameraUpdate);
                }
            });
        }
        historyDescL.setVisibility(View.VISIBLE);
        fromToLinearLayout.setVisibility(View.VISIBLE);
        roadNamelinearLayout.setVisibility(View.GONE);
        fromDate.setText(baseActivity.historyInfo.getDateFrom());
        toDate.setText(baseActivity.historyInfo.getDateTo());
        List<Device> mYourDevices = mDashboard.getDevices();

        // Finds the tracker in mDashboard by the history's device id to fill the panel's name and
        // battery. A tracker with no name shows its id.
        for (int j = 0; j < mYourDevices.size(); j++) {
            if (baseActivity.historyInfo.getDevice_id().equals(mYourDevices.get(j).getDeviceId())) {
                if (mYourDevices.get(j).getDeviceName() == null || mYourDevices.get(j).getDeviceName().equals("")) {
                    hdeviceName.setText(String.format("%s %s", mYourDevices.get(j).getDeviceId(), baseActivity.getString(R.string.history)));
                } else {
                    hdeviceName.setText(String.format("%s %s", mYourDevices.get(j).getDeviceName(), baseActivity.getString(R.string.history)));
                }
                if (mYourDevices.get(j).getBattery() != null) {
                    battery_desc2.setText(MessageFormat.format("{0}%", mYourDevices.get(j).getBattery()));

                    // Battery bands: 0 to 25 one bar, 26 to 50 two, 51 to 75 three, 76 to 100
                    // four. A value of 60 gives three bars, and values outside 0 to 100 leave the
                    // previous icon.
                    if (mYourDevices.get(j).getBattery() >= 0 && mYourDevices.get(j).getBattery() <= 25) {
                        hbatteryIV.setImageResource(R.drawable.ic_battery_one_bar);
                    } else if (mYourDevices.get(j).getBattery() > 25 && mYourDevices.get(j).getBattery() <= 50) {
                        hbatteryIV.setImageResource(R.drawable.ic_battery_two_bar);
                    } else if (mYourDevices.get(j).getBattery() > 50 && mYourDevices.get(j).getBattery() <= 75) {
                        hbatteryIV.setImageResource(R.drawable.ic_battery_three_bar);
                    } else if (mYourDevices.get(j).getBattery() > 75 && mYourDevices.get(j).getBattery() <= 100) {
                        hbatteryIV.setImageResource(R.drawable.ic_battery_four_bar);
                    }
                } else {
                    battery_desc2.setText("0%");
                    hbatteryIV.setImageResource(R.drawable.ic_battery_one_bar);
                }

            }
        }
    }

    /**
     * Returns the centre of the box that the two points span, which is the midpoint of their
     * latitudes and of their longitudes. drawHistoryMarkers puts each arrow there.
     */
    private LatLng getPolylineCentroid(LatLng startPoint, LatLng endPoint) {
        LatLngBounds.Builder bld = new LatLngBounds.Builder();
        bld.include(startPoint);
        bld.include(endPoint);
        LatLngBounds bounds = bld.build();

        return bounds.getCenter();
    }

    /**
     * Leaves history mode: clears the flag and the stored points, takes every cluster item, arrow
     * and the polyline off the map, then clears the whole map. mClusterManager must exist, so
     * drawHistoryMarkers must have run at least once.
     */
    public void clearMapFromShownHistory() {
        baseActivity.store.setBoolean("isHistoryAvailable", false);
        baseActivity.historyInfo.getHistoryMarkers().clear();
        historyDescL.setVisibility(View.GONE);
        for (Map.Entry<HistoryMarker, HistoryClusterItem> hcluster : shownHistoryMarkers.entrySet()) {
            mClusterManager.removeItem(hcluster.getValue());
        }
        shownHistoryMarkers.clear();
        mClusterManager.clearItems();
        for (Map.Entry<HistoryMarker, Marker> arrowMarkerEntry : shownArrowMarkers.entrySet()) {
            arrowMarkerEntry.getValue().remove();
        }
        shownArrowMarkers.clear();
        if (shownHistoryPolyline != null) {
            shownHistoryPolyline.remove();
            shownHistoryPolyline = null;
        }
        if (googleMap != null) {
            googleMap.clear();
            markerCircles.clear();
        }

    }

    /**
     * Adds one tracker marker at the location, with its index as tag, and adds it to main_markers
     * unless it is a history marker. The icon is the inflated marker layout turned into a bitmap,
     * with the icon URL loaded by Picasso, the palette background, or the default device image, in
     * that order of choice. A GSM location also gets its circle.
     */
    private void createMarker(Locations locations, String name, int clickCount, boolean is_history) {

        Marker marker;
        addMarkerCircleOnMap(new LatLng(locations.getLat(), locations.getLng()), locations.getType(), name);

        LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View markerView = inflater.inflate(R.layout.custom_marker_layout, null);

        // getMarker_image() here holds the icon URL string. The palette's marker resource id lives
        // in getMarker().
        if (locations.getMarker_image() != null) {

            CircleImageView markImage = markerView.findViewById(R.id.userIV);
            marker = googleMap.addMarker(createMarkerOptions(locations.getLat(), locations.getLng(), markerView, name));
            marker.setTag(clickCount);
            if (!is_history) {
                main_markers.add(marker);
            }
            try {
                // The marker is added at once with the layout as it is. Picasso then loads the
                // image into the layout, and onSuccess renders it again to replace the icon.
                // onError leaves the marker with its first icon.
                Picasso.get().load(locations.getMarker_image()).error(R.drawable.ic_device).into(markImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        try {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(createBitmapFromView(markerView)));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } catch (Error | Exception e) {
                e.printStackTrace();
            }
        } else {
            if (locations.getBgImage() != null) {

                CircleImageView circleImageView = markerView.findViewById(R.id.userIV);
                circleImageView.setImageResource(locations.getBgImage());
                marker = googleMap.addMarker(createMarkerOptions(locations.getLat(), locations.getLng(), markerView, name));
                marker.setTag(clickCount);
                if (!is_history) {
                    main_markers.add(marker);
                }

            } else {

                CircleImageView circleImageView = markerView.findViewById(R.id.userIV);
                circleImageView.setImageResource(R.drawable.ic_device);
                marker = googleMap.addMarker(createMarkerOptions(locations.getLat(), locations.getLng(), markerView, name));
                marker.setTag(clickCount);
                if (!is_history) {
                    main_markers.add(marker);
                }
            }

        }
    }


    /**
     * Like createMarker, but it draws the single selected marker into clickedMarker and never
     * touches main_markers. Callers remove the previous clickedMarker before calling.
     */
    private void createClickedMarker(double lat, double lng, String name, int clickCount, Integer bgImage, String imageURL, String markerType) {

        addMarkerCircleOnMap(new LatLng(lat, lng), markerType, name);

        LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View markerView = inflater.inflate(R.layout.custom_marker_layout, null);

        if (imageURL != null) {
            CircleImageView markImage = markerView.findViewById(R.id.userIV);
            clickedMarker = googleMap.addMarker(createMarkerOptions(lat, lng, markerView, name));
            clickedMarker.setTag(clickCount);
            try {
                Picasso.get().load(imageURL).error(R.drawable.ic_device).into(markImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        clickedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createBitmapFromView(markerView)));
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } catch (Error | Exception e) {
                e.printStackTrace();
            }
        } else {
            if (bgImage != null) {
                CircleImageView circleImageView = markerView.findViewById(R.id.userIV);
                circleImageView.setImageResource(bgImage);
                clickedMarker = googleMap.addMarker(createMarkerOptions(lat, lng, markerView, name));
                clickedMarker.setTag(clickCount);
            } else {
                CircleImageView mImage = markerView.findViewById(R.id.userIV);
                mImage.setImageResource(R.drawable.ic_device);
                clickedMarker = googleMap.addMarker(createMarkerOptions(lat, lng, markerView, name));
                clickedMarker.setTag(clickCount);
            }
        }
    }

    /**
     * Keeps at most one circle per marker name: any old circle is removed, and a new one is drawn
     * only when the type is GSM, ignoring case. After a GPS or Wi-Fi update the name has no circle
     * at all. The circle has a 1000 m radius, a fully transparent stroke (alpha 0x00) and a red
     * fill at alpha 0x1A of 255, about 10 percent.
     */
    private void addMarkerCircleOnMap(LatLng center, String type, String markerName) {
        Circle locationCircle = markerCircles.get(markerName);
        markerCircles.remove(markerName);
        if (locationCircle != null) {
            locationCircle.remove();
        }
        if (type.equalsIgnoreCase("GSM")) {
            locationCircle = googleMap.addCircle(new CircleOptions()
                    .strokeColor(Color.parseColor("#00FFFFFF"))
                    .strokeWidth(1f)
                    .fillColor(Color.parseColor("#1AE60000"))
                    .center(center)
                    .radius(1_000));
            markerCircles.put(markerName, locationCircle);
        }
    }

    /**
     * The anchor puts the geographic point at the horizontal centre, 85 percent of the way down
     * the bitmap.
     */
    private MarkerOptions createMarkerOptions(double lat, double lng, View markerView, String name) {
        return new MarkerOptions().position(new LatLng(lat, lng)).anchor(0.5f, 0.85f)
                .icon(BitmapDescriptorFactory.fromBitmap(createBitmapFromView(markerView))).title(name);
    }

    /**
     * Renders a view into a bitmap for a marker icon. The screen width and height are passed
     * straight to measure(); with no mode bits set, these are MeasureSpec.UNSPECIFIED, so the
     * bitmap takes the size the layout asks for.
     */
    private Bitmap createBitmapFromView(View v) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int newSize = 50;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(newSize, newSize);
        v.setLayoutParams(params);
        v.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        v.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        v.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * In history mode a tap shows the details of the history point at the tapped position.
     * Otherwise a tap selects the tracker, but only while the full details panel is closed.
     * Returning false lets the map also do its default marker handling after this.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (baseActivity.store.getBoolean("isHistoryAvailable")) {

            click_marker = false;
            fromToLinearLayout.setVisibility(View.GONE);
            roadNamelinearLayout.setVisibility(View.VISIBLE);
            hdeviceImage.setVisibility(View.VISIBLE);
            HistoryMarker hMarker = null;
            for (Map.Entry<HistoryMarker, HistoryClusterItem> hcluster : shownHistoryMarkers.entrySet()) {
                // Cluster markers sit at the cluster's centre, which usually matches no point, so
                // hMarker stays null and the panel is not changed. When several points share a
                // position, the last one in insertion order wins.
                if (marker.getPosition().equals(hcluster.getValue().getPosition())) {
                    hMarker = hcluster.getKey();
                }
            }
            if (hMarker != null) {
                // There is no default branch, so an unknown type keeps the labels of the last
                // point shown.
                switch (hMarker.getType()) {
                    case "gps":
                        connectionTV2.setText(baseActivity.getResources().getString(R.string.gps));
                        location_approx.setText(baseActivity.getResources().getString(R.string.locationWithingApproxFiveTwenty));
                        break;
                    case "wifi":
                        connectionTV2.setText(baseActivity.getResources().getString(R.string.wifi));
                        location_approx.setText(baseActivity.getResources().getString(R.string.locationWithingApprox20to100m));
                        break;
                    case "gsm":
                        connectionTV2.setText(baseActivity.getResources().getString(R.string.locationBasedTriangulated));
                        location_approx.setText(baseActivity.getResources().getString(R.string.locationWithingApprox50to100m));
                        break;
                }
                // History times are in seconds and getDate takes milliseconds.
                String time = baseActivity.getDate(hMarker.getTime() * 1000L, "dd/MM/yyyy, HH:mm");
                String address = GoogleApisHandle.with(baseActivity).decodeAddressFromLatLng(hMarker.getLat(), hMarker.getLng());
                hAddressTv.setText(address);
                hdateTV.setText(time);


                latTV.setText(String.format("%s %s", baseActivity.getResources().getString(R.string.lat) + ":", hMarker.getLat()));
                lonTV.setText(String.format("%s %s", baseActivity.getResources().getString(R.string.lng) + ":", hMarker.getLng()));

                // Only stop points got a timeDiff in drawHistoryMarkers. A 0 means an ordinary
                // point, shown with its single time. A stop shows from and to times.
                if (hMarker.getTimeDiff() == 0) {
                    historyStop.setVisibility(View.GONE);
                    historydate.setVisibility(View.VISIBLE);
                    hdeviceImage.setImageResource(R.drawable.ic_dot_white_selected);
                } else {
                    historyStop.setVisibility(View.VISIBLE);
                    historydate.setVisibility(View.GONE);
                    String from = baseActivity.getDate(hMarker.getTime() * 1000L, "dd/MM/yyyy, HH:mm");
                    String timeDiff = baseActivity.getDate(hMarker.getTimeDiff() * 1000L, "dd/MM/yyyy, HH:mm");
                    htoDate.setText(timeDiff);
                    hfromDate.setText(from);
                    hdeviceImage.setImageResource(R.drawable.stop_icon);
                }
            }

        } else if (deviceDesc.getVisibility() == View.GONE) {
            // A marker titled with the my-location text is not a tracker and is ignored.
            if (!marker.getTitle().equals(baseActivity.getString(R.string.my_location_text))) {
                click_marker = true;
                myMarker = marker;
                // The tag is the location index set when the marker was created.
                clickCount = (Integer) marker.getTag();
                // CLICK_COUNT is saved so that history mode can restore the selection after
                // showMarkers runs again.
                baseActivity.store.saveString("CLICK_COUNT", String.valueOf(clickCount));
                googleMap.clear();
                markerCircles.clear();
                briefDeviceDesc.setVisibility(View.VISIBLE);
                deviceDesc.setVisibility(View.GONE);
                historyDescL.setVisibility(View.GONE);
                // The map was just cleared, so the camera move to the tracker, at the current
                // zoom, waits for onMapLoaded.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mDashboard.getLocations().get(clickCount).getLat(),
                                mDashboard.getLocations().get(clickCount).getLng()), googleMap.getCameraPosition().zoom));
                    }
                });
                rightFFL.setVisibility(View.GONE);
                if (clickCount != null) {
                    if (mDashboard.getDevices() != null) {
                        // The selection is only applied when the tapped location's device is in
                        // the device list. Then the selected id, the brief panel and the
                        // clickedMarker are set from the location.
                        for (int i = 0; i < mDashboard.getDevices().size(); i++) {
                            if (mDashboard.getLocations().get(clickCount).getDevice_id().equals(mDashboard.getDevices().get(i).getDeviceId())) {
                                mDashboard.setSelectedDeviceId(mDashboard.getLocations().get(clickCount).getDevice_id());

                                if (mDashboard.getLocations().get(clickCount).getDevice_name() != null && !mDashboard.getLocations().get(clickCount).getDevice_name().equals("")) {
                                    deviceName.setText(mDashboard.getLocations().get(clickCount).getDevice_name());
                                } else {
                                    deviceName.setText(mDashboard.getLocations().get(clickCount).getDevice_id());
                                }
                                dateTV.setText(baseActivity.getResources().getString(R.string.last_update)
                                        .concat(baseActivity.getDate(mDashboard.getLocations().get(clickCount).getTime() * 1000L, "dd/MM/yyyy hh:mm a")));
                                marker.setTitle(mDashboard.getLocations().get(clickCount).getDevice_name());
                                if (mDashboard.getLocations().get(clickCount).getBgImage() != null) {
                                    deviceImage.setImageResource(mDashboard.getLocations().get(clickCount).getBgImage());
                                } else {
                                    Picasso.get().load(mDashboard.getLocations().get(clickCount).getMarker_image())
                                            .into(deviceImage);
                                }
                                // The default case clears the accuracy text but keeps the previous
                                // connection text.
                                switch (mDashboard.getLocations().get(clickCount).getType()) {
                                    case "gps":
                                        connectionTV.setText(baseActivity.getResources().getString(R.string.gps));
                                        disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApproxFiveTwenty));
                                        break;
                                    case "wifi":
                                        connectionTV.setText(baseActivity.getResources().getString(R.string.wifi));
                                        disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApprox20to100m));
                                        break;
                                    case "gsm":
                                        connectionTV.setText(baseActivity.getResources().getString(R.string.locationBasedTriangulated));
                                        disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApprox50to100m));
                                        break;
                                    default:
                                        disTV.setText("");
                                        break;
                                }

                                String name;
                                if (mDashboard.getLocations().get(clickCount).getDevice_name() == null || mDashboard.getLocations()
                                        .get(clickCount).getDevice_name().isEmpty() || mDashboard.getLocations().get(clickCount)
                                        .getDevice_name().equals("")) {
                                    name = mDashboard.getLocations().get(clickCount).getDevice_id();
                                } else {
                                    name = mDashboard.getLocations().get(clickCount).getDevice_name();
                                }
                                if (clickedMarker != null) {
                                    clickedMarker.remove();
                                }
                                // The selected marker is drawn again at the tapped marker's
                                // position, since clear() removed every marker.
                                createClickedMarker(myMarker.getPosition().latitude, myMarker.getPosition().longitude, name, clickCount,
                                        mDashboard.getLocations().get(clickCount).getBgImage(), mDashboard.getLocations().get(clickCount).getMarker_image(), mDashboard.getLocations().get(clickCount).getType());

                                break;
                            }
                        }
                    }

                }

            } else {
                // While the full details panel is open, a tap only hides the brief panel.
                briefDeviceDesc.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Builds the home menu and wires the notification action view. Both its container and its icon
     * mark the chosen alert read and open NotificationsFragment. The bundle carries the selected
     * location when notification filtering is on, and otherwise the whole device list. The
     * settings item shows only when a device is selected.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.home_menu, menu);
        settings = menu.findItem(R.id.setting);
        final MenuItem notificationItem = menu.findItem(R.id.notification);
        View actionBar = notificationItem.getActionView();
        notification_redV = actionBar.findViewById(R.id.notification_redV);

        RelativeLayout mainNRL = actionBar.findViewById(R.id.mainNRL);
        ImageView notificationIV = actionBar.findViewById(R.id.notificationIV);

        notification_redV.setOnClickListener(this);
        mainNRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventsResponse != null) {
                    hitClearAlert();
                }
                Bundle bundle = new Bundle();
                if (baseActivity.store.getBoolean("FILTER_NOTIFICATION") && mDashboard.getLocations() != null) {
                    // FILTER_NOTIFICATION is set true only on paths that also set clickCount:
                    // details, history and device-list selection.
                    bundle.putParcelable("location", mDashboard.getLocations().get(clickCount));
                } else {
                    bundle.putParcelableArrayList("devices", (ArrayList<? extends Parcelable>) mDashboard.devices);
                }
                // Only this path starts the progress dialog before switching screens. The icon's
                // handler below does not.
                baseActivity.startProgressDialog();
                NotificationsFragment notificationsFragment = new NotificationsFragment();
                notificationsFragment.setArguments(bundle);
                gotoFragmentWithStack(notificationsFragment);
            }
        });
        notificationIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventsResponse != null) {
                    hitClearAlert();
                }
                Bundle bundle = new Bundle();
                if (baseActivity.store.getBoolean("FILTER_NOTIFICATION") && mDashboard.getLocations() != null) {
                    bundle.putParcelable("location", mDashboard.getLocations().get(clickCount));
                } else {
                    bundle.putParcelableArrayList("devices", (ArrayList<? extends Parcelable>) mDashboard.devices);
                }
                NotificationsFragment notificationsFragment = new NotificationsFragment();
                notificationsFragment.setArguments(bundle);
                gotoFragmentWithStack(notificationsFragment);
            }
        });
        // Alerts are fetched here because notification_redV, which the response shows, exists only
        // once the menu is inflated.
        getAlertNotification();

        if (mDashboard != null && settings != null && mDashboard.getSelectedDeviceId() != null && !mDashboard.getSelectedDeviceId().isEmpty()) {
            settings.setVisible(true);
        }
    }

    /**
     * Marks the current alert read with no priority. Only a 401 is handled in the response, and
     * eventsResponse itself stays set.
     */
    private void hitClearAlert() {
        ArrayList<Integer> eventIds = new ArrayList<>();
        eventIds.add(eventsResponse.getId());
        APIv3EventRequest request = new APIv3EventRequest();
        request.setEventIds(eventIds);
        request.setPriorityNone();
        request.setRead(true);
        baseActivity.retrofitClient.updateMultiNotification(baseActivity.store.getString("access_token"),
                baseActivity.store.getString("accountId"), request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getResources().getString(R.string.user_not_authorized));
                    baseActivity.setNotificationToken(false);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    /**
     * The settings item opens DeviceSettingsFragment for the selected location, or the first one
     * when nothing is selected. An empty list passes an empty bundle. Every item still reaches
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();
        if (item.getItemId() == R.id.setting && mDashboard.getLocations() != null) {
            DeviceSettingsFragment mDeviceSettingsFragment = new DeviceSettingsFragment();
            if (clickCount != null) {
                bundle.putParcelable("location", mDashboard.getLocations().get(clickCount));
            } else {
                if (!mDashboard.getLocations().isEmpty()) {
                    bundle.putParcelable("location", mDashboard.getLocations().get(0));
                }
            }
            mDeviceSettingsFragment.setArguments(bundle);
            gotoFragmentWithStack(mDeviceSettingsFragment);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the clicks of the fragment's views and of its two dialogs by id. An exception in any
     * case only stops the progress dialog and is printed.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            switch (v.getId()) {
                case R.id.closeTrackerDetBtn:
                    deviceDesc.setVisibility(View.GONE);
                    rightFFL.setVisibility(View.GONE);
                    break;

                case R.id.updateLocationFab:
                    // Centres the map on the phone's own position, not on a tracker.
                    getCurrentLocation();
                    break;

                case R.id.closeDescBtn:
                    briefDeviceDesc.setVisibility(View.GONE);
                    break;

                // Opens the full details panel for the selected tracker: camera zoom, address,
                // time, battery, connection type and the geozones assigned to it.
                case R.id.viewDetailsLayout:
                    baseActivity.startProgressDialog();
                    getCurrentMarkerZoom();
                    briefDeviceDesc.setVisibility(View.GONE);
                    deviceDesc.setVisibility(View.VISIBLE);
                    rightFFL.setVisibility(View.VISIBLE);
                    if (myMarker != null && clickCount != null && mDashboard.getLocations() != null) {
                        String addressName = GoogleApisHandle.with(baseActivity).decodeAddressFromLatLng(myMarker.getPosition().latitude, myMarker.getPosition().longitude);
                        addressTV.setText(addressName);
                        datedTV.setText(baseActivity.getResources().getString(R.string.last_update)
                                .concat(baseActivity.getDate(mDashboard.getLocations().get(clickCount).getTime() * 1000L, "dd/MM/yyyy hh:mm a")));
                        if (mDashboard.getLocations().get(clickCount).getBattery() != null) {
                            battery_desc.setText(mDashboard.getLocations().get(clickCount).getBattery() + "%");
                            // Same battery bands as the history panel: 0 to 25, 26 to 50, 51 to
                            // 75, 76 to 100.
                            if (mDashboard.getLocations().get(clickCount).getBattery() >= 0 && mDashboard.getLocations().get(clickCount).getBattery() <= 25) {
                                batteryIV.setImageResource(R.drawable.ic_battery_one_bar);
                            } else if (mDashboard.getLocations().get(clickCount).getBattery() > 25 && mDashboard.getLocations().get(clickCount).getBattery() <= 50) {
                                batteryIV.setImageResource(R.drawable.ic_battery_two_bar);
                            } else if (mDashboard.getLocations().get(clickCount).getBattery() > 50 && mDashboard.getLocations().get(clickCount).getBattery() <= 75) {
                                batteryIV.setImageResource(R.drawable.ic_battery_three_bar);
                            } else if (mDashboard.getLocations().get(clickCount).getBattery() > 75 && mDashboard.getLocations().get(clickCount).getBattery() <= 100) {
                                batteryIV.setImageResource(R.drawable.ic_battery_four_bar);
                            }

                        } else {
                            battery_desc.setText("0%");
                            batteryIV.setImageResource(R.drawable.ic_battery_one_bar);
                        }
                        getAssignedZones(mDashboard.getLocations().get(clickCount).getDevice_id());

                        switch (mDashboard.getLocations().get(clickCount).getType()) {
                            case "gps":
                                connectionTV.setText(" " + baseActivity.getResources().getString(R.string.gps));
                                disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApproxFiveTwenty));
                                break;
                            case "wifi":
                                connectionTV.setText(" " + baseActivity.getResources().getString(R.string.wifi));
                                disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApprox20to100m));
                                break;
                            case "gsm":
                                connectionTV.setText(" " + baseActivity.getResources().getString(R.string.locationBasedTriangulated));
                                disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApprox50to100m));
                                break;
                            default:
                                disTV.setText("");
                                break;
                        }
                    } else {
                        addressTV.setText("N/A");
                    }
                    baseActivity.stopProgressDialog();
                    break;

                case R.id.viewTrackerHistory:
                    if (clickCount != null && mDashboard.getLocations() != null) {
                        // Needs a selection, because the dialog is opened for the selected
                        // tracker's device id.
                        viewHistoryDialog(mDashboard.getLocations().get(clickCount).getDevice_id());
                    }
                    break;

                case R.id.addressLL:
                    // Each tap toggles the bottom bar and always hides the brief panel.
                    if (bottomBarShown) {
                        bottomBarShown = false;
                        bottomLL.setVisibility(View.GONE);
                        briefDeviceDesc.setVisibility(View.GONE);
                    } else {
                        bottomBarShown = true;
                        bottomLL.setVisibility(View.VISIBLE);
                        briefDeviceDesc.setVisibility(View.GONE);
                    }
                    break;

                case R.id.updatedeviceL:
                    // Asks the server to locate the selected tracker again. The new fix arrives
                    // through getUpdateLoc.
                    showSnackBar(getString(R.string.update_device_location));
                    updateMarker();
                    break;

                case R.id.mapFFL:
                    showBlurDialog();
                    break;

                case R.id.rightFFL:

                    showBlurZone();

                    break;

                // shareFFL, zoneFFL and rightdFFL exist in dialog_zone, so these cases only run
                // after showBlurZone has created it.
                case R.id.shareFFL:
                    dialog_zone.dismiss();
                    DialogUtils.share(baseActivity, () -> getShareItem());
                    break;

                case R.id.zoneFFL:
                    dialog_zone.dismiss();
                    gotoZoneScreen();
                    break;

                case R.id.rightdFFL:
                    dialog_zone.dismiss();
                    break;

                // The stored "2" matches the value onMapReady and onResume test for the hybrid
                // map.
                case R.id.hybridFFL:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    baseActivity.store.saveString("MAP_TYPE", "2");
                    mapFFI.setImageResource(R.drawable.ic_satelite_icon);
                    mapView.invalidate();
                    mapTypeDialog.dismiss();
                    break;

                case R.id.mapdFFL:
                    mapTypeDialog.dismiss();
                    break;

                case R.id.streetFFL:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    baseActivity.store.saveString("MAP_TYPE", "1");
                    mapFFI.setImageResource(R.drawable.ic_streets_map_icon);
                    mapView.invalidate();
                    mapTypeDialog.dismiss();
                    break;

            }
        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Opens the zone/share dialog at the bottom, as tall as the main layout, over a transparent
     * window. googleMap.snapshot delivers its bitmap later. The blurred map is then set as the
     * window background, and only then is mainLL made visible.
     */
    private void showBlurZone() {
        try {
            dialog_zone = new Dialog(baseActivity);
            dialog_zone.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_zone.setContentView(R.layout.dialog_blur_zone);
            Objects.requireNonNull(dialog_zone.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wmlp = dialog_zone.getWindow().getAttributes();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            wmlp.gravity = Gravity.BOTTOM;
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = mainRL.getHeight();
            dialog_zone.getWindow().setAttributes(wmlp);
            dialog_zone.show();
            LinearLayout zoneFFL, rightdFFL, shareFFL, mainLL;
            zoneFFL = dialog_zone.findViewById(R.id.zoneFFL);
            rightdFFL = dialog_zone.findViewById(R.id.rightdFFL);
            shareFFL = dialog_zone.findViewById(R.id.shareFFL);
            mainLL = dialog_zone.findViewById(R.id.mainLL);

            shareFFL.setOnClickListener(this);
            rightdFFL.setOnClickListener(this);
            zoneFFL.setOnClickListener(this);
            googleMap.snapshot(bitmap -> {

                Bitmap blurred = blur(bitmap);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), blurred);
                Objects.requireNonNull(dialog_zone.getWindow()).setBackgroundDrawable(drawable);
                mainLL.setVisibility(View.VISIBLE);

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as the zone dialog, for choosing the map type. The snapshot callback also stops
     * the progress dialog.
     */
    private void showBlurDialog() {
        try {
            mapTypeDialog = new Dialog(baseActivity);
            mapTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mapTypeDialog.setContentView(R.layout.dialog_blur);
            Objects.requireNonNull(mapTypeDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wmlp = mapTypeDialog.getWindow().getAttributes();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            wmlp.gravity = Gravity.BOTTOM;
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = mainRL.getHeight();
            mapTypeDialog.getWindow().setAttributes(wmlp);
            mapTypeDialog.show();
            LinearLayout streetFFL, hybridFFL, mapdFFL, mainLL;
            streetFFL = mapTypeDialog.findViewById(R.id.streetFFL);
            hybridFFL = mapTypeDialog.findViewById(R.id.hybridFFL);
            mapdFFL = mapTypeDialog.findViewById(R.id.mapdFFL);
            mainLL = mapTypeDialog.findViewById(R.id.mainLL);
            streetFFL.setOnClickListener(this);
            hybridFFL.setOnClickListener(this);
            mapdFFL.setOnClickListener(this);

            googleMap.snapshot(bitmap -> {

                Bitmap blurred = blur(bitmap);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), blurred);
                Objects.requireNonNull(mapTypeDialog.getWindow()).setBackgroundDrawable(drawable);
                baseActivity.stopProgressDialog();
                mainLL.setVisibility(View.VISIBLE);

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens ZonesTabFragment for the selected location, so clickCount must be set.
     */
    private void gotoZoneScreen() {

        if (mDashboard.getLocations() != null) {
            ZonesTabFragment zonesTabFragment = new ZonesTabFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("location", mDashboard.getLocations().get(clickCount));
            zonesTabFragment.setArguments(bundle);
            gotoFragmentWithStack(zonesTabFragment);
        }
    }

    /**
     * Fetches the geozones assigned to one device (its id must parse as an int) and draws them.
     * The answer is read from the first element's "geozones" array. An empty list clears
     * linkedZones but leaves overlays already on the map.
     */
    private void getAssignedZones(String device_id) {
        baseActivity.startProgressDialog();
        try {
            List<Integer> devices = new ArrayList<>();
            devices.add(Integer.parseInt(device_id));
            baseActivity.retrofitClient.getAssignZone(baseActivity.store.getString("access_token"),
                    baseActivity.store.getString("accountId"),
                    5,
                    1,
                    devices).enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    baseActivity.stopProgressDialog();
                    if (response.code() == 201 || response.code() == 200) {
                        linkedZones.clear();
                        if (response.body() != null) {
                            JsonObject zoneResponse = response.body().get(0).getAsJsonObject();
                            JsonArray zoneArray = zoneResponse.getAsJsonArray("geozones");
                            if (zoneArray.size() > 0) {
                                for (int z = 0; z < zoneArray.size(); z++) {
                                    Gson gson = new Gson();
                                    GeoZone geoZone = gson.fromJson(zoneArray.get(z), GeoZone.class);
                                    linkedZones.add(geoZone);
                                }
                                createZone();
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                }
            });
        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Draws each zone as the blue image stretched over its rectangle. A corner with a latitude or
     * longitude of exactly 0 counts as unset, and that zone is skipped.
     */
    private void createZone() {

        for (int l = 0; l < linkedZones.size(); l++) {
            if (linkedZones.get(l).preferences.vertices.northeast.lat != 0 && linkedZones.get(l).preferences.vertices.northeast.lng != 0
                    && linkedZones.get(l).preferences.vertices.southwest.lat != 0 && linkedZones.get(l).preferences.vertices.southwest.lng != 0) {
                LatLng northEast = new LatLng(linkedZones.get(l).preferences.vertices.northeast.lat, linkedZones.get(l).preferences.vertices.northeast.lng);
                LatLng southWest = new LatLng(linkedZones.get(l).preferences.vertices.southwest.lat, linkedZones.get(l).preferences.vertices.southwest.lng);
                LatLngBounds bounds;
                try {
                    bounds = new LatLngBounds(southWest, northEast);
                } catch (IllegalArgumentException e) {
                    LatLng newnortheast = new LatLng(northEast.latitude, southWest.longitude);
                    LatLng newsouthwest = new LatLng(southWest.latitude, northEast.longitude);
                    bounds = new LatLngBounds(newnortheast, newsouthwest);
                }

                GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
                        .image(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(baseActivity))).positionFromBounds(bounds);
                googleMap.addGroundOverlay(overlayOptions);
            }

        }
    }

    /**
     * Draws the blue zone drawable into a bitmap at its intrinsic size for the ground overlay. It
     * fails with NullPointerException if the drawable is missing.
     */
    private static Bitmap getBitmapFromVectorDrawable(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_blue);
        Bitmap bitmap = null;
        if (drawable != null) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(Objects.requireNonNull(bitmap));
        Objects.requireNonNull(drawable).setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Asks the server to locate the selected tracker and fetches the result only on a 200. It
     * needs clickCount. The progress dialog stays up until getUpdateLoc answers.
     */
    private void updateMarker() {
        if (mDashboard.getLocations() != null) {
            baseActivity.startProgressDialog();
            APIv3GetLocationRequest getLocationRequest = new APIv3GetLocationRequest();
            getLocationRequest.setDevice(Integer.parseInt(mDashboard.getLocations().get(clickCount).getDevice_id()));
            baseActivity.retrofitClient.hitGetLocation(baseActivity.store.getString("access_token"),
                    baseActivity.store.getString("accountId"), getLocationRequest).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.code() == 200) {
                        getUpdateLoc();
                    } else if (response.code() == 401) {
                        baseActivity.stopProgressDialog();
                        showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                    } else {
                        baseActivity.stopProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                }
            });
        }
    }

    /**
     * Fetches the latest location of the selected tracker and hands it to getCurrentMarkerZoom.
     * The answer moves markers and fills the panel but is not written into mDashboard.
     */
    private void getUpdateLoc() {
        baseActivity.retrofitClient.getDeviceLocation(baseActivity.store.getString("access_token"),
                baseActivity.store.getString("accountId"), mDashboard.getLocations().get(clickCount).getDevice_id()).enqueue(new Callback<Locations>() {
            @Override
            public void onResponse(Call<Locations> call, Response<Locations> response) {
                baseActivity.stopProgressDialog();
                if (response.code() == 200) {
                    if (response.body() != null) {
                        showSnackBar(baseActivity.getString(R.string.location_update));
                        getCurrentMarkerZoom(response.body());
                    }
                } else if (response.code() == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                }
            }

            @Override
            public void onFailure(Call<Locations> call, Throwable t) {
                baseActivity.stopProgressDialog();
                networkSnackBarShown = true;
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> {
                    snackbar.dismiss();
                    getUpdateLoc();
                });
            }
        });
    }

    /**
     * After 300 ms it moves myMarker, the selected clickedMarker and its circle to the new fix,
     * zooms to level 15 there and fills the panel. The Handler is bound to the calling thread's
     * looper, the main thread for Retrofit callbacks on Android.
     */
    private void getCurrentMarkerZoom(Locations locations) {
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (locations != null) {
                if (myMarker != null) {
                    myMarker.setPosition(new LatLng(locations.getLat(), locations.getLng()));
                    // The map was cleared at selection: the tracker shows as clickedMarker.
                    if (clickedMarker != null) {
                        clickedMarker.setPosition(myMarker.getPosition());
                        addMarkerCircleOnMap(myMarker.getPosition(), locations.getType(), clickedMarker.getTitle());
                    }
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locations.getLat(), locations.getLng()), 15));
                    setUpdateLocationData(locations, true);
                }
            }
        }, 300);
    }


    /**
     * Fills the full details panel from a location. With is_fromupdated false, the time is
     * getTime() in seconds, converted to ms, and a selected tracker re-centres the camera after
     * 300 ms at the current zoom. With true, getUpdated() is formatted as ms. Types match "GPS",
     * "wifi" or "wi-fi" ignoring case, and any other type counts as triangulated.
     */
    private void setUpdateLocationData(Locations locations, boolean is_fromupdated) {
        String address = GoogleApisHandle.with(baseActivity).decodeAddressFromLatLng(locations.getLat(), locations.getLng());
        addressTV.setText(address);
        if (!is_fromupdated) {
            datedTV.setText(baseActivity.getResources().getString(R.string.last_update)
                    .concat(baseActivity.getDate(locations.getTime() * 1000L, "MMM dd,yyyy HH:mm")));
            if (click_marker) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locations.getLat(),
                                locations.getLng()), googleMap.getCameraPosition().zoom));
                    }
                }, 300);
            }

        } else {
            datedTV.setText(baseActivity.getResources().getString(R.string.last_update)
                    .concat(baseActivity.getDate(locations.getUpdated(), "MMM dd,yyyy HH:mm")));
        }

        // When the battery is null this first writes "null%", which the null branch below replaces
        // with "0%".
        battery_desc.setText(locations.getBattery() + "%");
        if (locations.getType().equalsIgnoreCase("GPS")) {
            connectionTV.setText(baseActivity.getResources().getString(R.string.gps));
            disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApproxFiveTwenty));
        } else if (locations.getType().equalsIgnoreCase("wifi") || locations.getType().equalsIgnoreCase("wi-fi")) {
            connectionTV.setText(baseActivity.getResources().getString(R.string.wifi));
            disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApprox20to100m));
        } else {
            connectionTV.setText(baseActivity.getResources().getString(R.string.locationBasedTriangulated));
            disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApprox50to100m));
        }
        if (locations.getBattery() != null) {
            battery_desc.setText(locations.getBattery() + "%");
            // Battery bands: 25 gives one bar and 26 two.
            if (locations.getBattery() >= 0 && locations.getBattery() <= 25) {
                batteryIV.setImageResource(R.drawable.ic_battery_one_bar);
            } else if (locations.getBattery() > 25 && locations.getBattery() <= 50) {
                batteryIV.setImageResource(R.drawable.ic_battery_two_bar);
            } else if (locations.getBattery() > 50 && locations.getBattery() <= 75) {
                batteryIV.setImageResource(R.drawable.ic_battery_three_bar);
            } else if (locations.getBattery() > 75 && locations.getBattery() <= 100) {
                batteryIV.setImageResource(R.drawable.ic_battery_four_bar);
            }


        } else {
            battery_desc.setText("0%");
            batteryIV.setImageResource(R.drawable.ic_battery_one_bar);
        }
    }

    /**
     * Needs clickCount and myMarker from a marker tap or showDeviceDesc. It moves to the
     * marker at zoom 15 after 300 ms and turns the settings item on.
     */
    private void getCurrentMarkerZoom() {

        if (mDashboard.getLocations() != null) {
            ((MainActivity) baseActivity).setCrossToolbarLoc(mDashboard.getLocations().get(clickCount));
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    double lat = myMarker.getPosition().latitude;
                    double lng = myMarker.getPosition().longitude;
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
                }
            }, 300);

            // settings is null until the menu is built. Then filtering is turned off, since there
            // is no item to show for the device.
            if (settings != null) {
                baseActivity.store.setBoolean("FILTER_NOTIFICATION", true);
                settings.setVisible(true);
                baseActivity.store.saveString("DeviceId_Notification", mDashboard.getLocations().get(clickCount).getDevice_id());
            } else {
                baseActivity.store.setBoolean("FILTER_NOTIFICATION", false);
            }

        }
    }

    /**
     * Asks for fine location permission, then centres the map on the phone's position at zoom 18
     * and turns on the map's my-location layer. A location error shows a snackbar, and a refusal
     * only stops the progress dialog.
     */
    private void getCurrentLocation() {
        baseActivity.checkSelfPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new BaseActivity.PermissionCallback() {
            @Override
            public void permGranted() {
                LocationUtil.with(baseActivity, new LocationUtil.LocationUpdateListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (googleMap != null) {
                            // setMyLocationEnabled needs the location permission, which
                            // permGranted confirms here.
                            googleMap.setMyLocationEnabled(true);
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
                                    location.getLongitude()));
                            // The camera is moved first and then animated to zoom 18, so the
                            // animation starts from the new centre.
                            googleMap.moveCamera(cameraUpdate);
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                    location.getLongitude()), 18));
                            if (settings != null) {
                                if (mDashboard.getSelectedDeviceId() != null && !mDashboard.getSelectedDeviceId().isEmpty()) {
                                    settings.setVisible(true);
                                }
                            }
                        }
                        baseActivity.stopProgressDialog();
                    }

                    @Override
                    public void OnLocationError(String error) {
                        baseActivity.stopProgressDialog();
                        showSnackBar("location : " + error);
                    }
                }).doContinuousLocation(false);
            }

            @Override
            public void permDenied() {
                baseActivity.stopProgressDialog();
            }
        });
    }

    /**
     * Opens the history dialog for one device, at 90 percent of the screen width (1080 px gives
     * 972 px), and dismisses any dialog still open. The radio group picks historyType and the
     * spinner picks selectedHours.
     */
    private void viewHistoryDialog(final String device_Id) {

        if (historyDialog != null && historyDialog.isShowing()) {
            historyDialog.dismiss();
        }

        historyDialog = new Dialog(baseActivity);
        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        historyDialog.setContentView(R.layout.view_history_dialog);
        historyType = "0";
        Objects.requireNonNull(historyDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(historyDialog.getWindow()).getAttributes().windowAnimations = R.style.dialogAnimation;

        DisplayMetrics dm = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = (int) (dm.widthPixels * 0.9);
        historyDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        historyDialog.show();

        Spinner timeSP = historyDialog.findViewById(R.id.timeSP);
        RadioGroup radioGroup = historyDialog.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.g_wifiRB:
                    historyType = "0,2";
                    break;
                case R.id.gpsRB:
                    historyType = "0";
                    break;

                case R.id.wifiRB:
                    historyType = "2";
                    break;
            }
        });

        //Create spinner options
        initHistorySpinnerOptions(timeSP);

        Button cancel = historyDialog.findViewById(R.id.cancelHistoryBtn);
        Button view = historyDialog.findViewById(R.id.viewHistoryBtn);
        cancel.setOnClickListener(v -> historyDialog.dismiss());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each request restarts paging at page 1 with an empty list. isData_available must
                // be true, or getDeviceHistory returns at once.
                page = 1;
                isData_available = true;
                historyMarkers = new ArrayList<>();
                getHistoryByInterval(device_Id);
            }
        });
    }

    /**
     * Builds spinner labels from the hours array: exactly 168 is "last week", above 24 whole days
     * (72 gives 3, 36 gives 1 by integer division), 2 to 24 hours, and 1 "last hour". A value of 0
     * or less gets no label.
     */
    private void initHistorySpinnerOptions(Spinner timeSp) {
        final int[] hoursOffsetValues = baseActivity.getResources().getIntArray(R.array.get_history_options_hours);
        String[] options = new String[hoursOffsetValues.length];
        for (int i = 0; i < hoursOffsetValues.length; i++) {
            int offset = hoursOffsetValues[i];
            if (offset == 24 * 7) {
                options[i] = baseActivity.getString(R.string.last_week);
            } else if (offset > 24) {
                int days = offset / 24;
                options[i] = baseActivity.getString(R.string.last_x_days, days);
            } else if (offset > 1) {
                options[i] = baseActivity.getString(R.string.last_x_hours, offset);
            } else if (offset == 1) {
                options[i] = baseActivity.getString(R.string.last_hour);
            }
        }
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(baseActivity, options);
        timeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedHours = hoursOffsetValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        timeSp.setAdapter(spinnerAdapter);
        // binarySearch needs the hours array in ascending order with selectedHours among its
        // values.
        timeSp.setSelection(Arrays.binarySearch(hoursOffsetValues, selectedHours));
    }

    /**
     * Sets the request window to now minus selectedHours, in seconds. 24 hours gives dateFrom =
     * dateTo - 86400.
     */
    private void getHistoryByInterval(String device_Id) {
        Calendar calendar = Calendar.getInstance();
        dateTo = calendar.getTimeInMillis() / 1000L;
        calendar.add(Calendar.HOUR_OF_DAY, -selectedHours);
        dateFrom = calendar.getTimeInMillis() / 1000L;
        checkTimeInterval(dateTo, dateFrom, device_Id);
    }

    private void checkTimeInterval(long timeTo, long timeFrom, String device_id) {
        // Both ends must be non-zero and in order. Any other range shows the invalid-range dialog.
        if (timeTo != 0 && timeFrom != 0 && timeFrom < timeTo) {
            accountId = baseActivity.store.getString("accountId");
            getDeviceHistory(accountId, device_id, timeFrom, timeTo, 2);
        } else {
            new AlertDialog.Builder(baseActivity)
                    .setTitle(baseActivity.getString(R.string.error))
                    .setMessage(baseActivity.getString(R.string.invalid_time_range))
                    .setNegativeButton(baseActivity.getString(R.string.ok), null)
                    .show();
        }
    }


    /**
     * Fetches one page of up to "100" points for the window and device. A non-empty page increases
     * page, appends the points and lets checkdatalimit decide whether to go on. An empty first
     * page closes the dialog and reports no history. An empty later page ends paging with the
     * points already gathered. Any non-200 code shows the invalid-range error.
     */
    private void getDeviceHistory(String accountId, final String device_id, long timeFrom, long timeTo, final int i) {
        if (isData_available) {
            try {

                baseActivity.startProgressDialog();
                String accessToken = baseActivity.store.getString("access_token", null);
                baseActivity.retrofitClient.getTrackerHistory(accessToken, accountId,
                        device_id, String.valueOf(timeFrom), String.valueOf(timeTo), "100", page, historyType).enqueue(
                        new Callback<ArrayList<HistoryMarker>>() {
                            @Override
                            public void onResponse(Call<ArrayList<HistoryMarker>> call, Response<ArrayList<HistoryMarker>> response) {
                                if (response.code() == 200) {
                                    if (response.body() != null && response.body().size() > 0) {
                                        page = page + 1;
                                        isData_available = true;
                                        historyMarkers.addAll(response.body());
                                        checkdatalimit(device_id);
                                    } else {
                                        baseActivity.stopProgressDialog();
                                        if (page == 1) {
                                            historyDialog.dismiss();
                                            DialogUtils.noHistory(requireActivity());
                                        } else {
                                            isData_available = false;
                                            sendHistoryData(device_id);
                                        }
                                    }

                                } else {
                                    baseActivity.stopProgressDialog();
                                    new AlertDialog.Builder(baseActivity)
                                            .setTitle(baseActivity.getString(R.string.error))
                                            .setMessage(baseActivity.getString(R.string.invalid_time_range))
                                            .setNegativeButton(baseActivity.getString(R.string.ok), null)
                                            .show();
                                }

                            }

                            @Override
                            public void onFailure(Call<ArrayList<HistoryMarker>> call, Throwable t) {
                                baseActivity.stopProgressDialog();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                baseActivity.stopProgressDialog();
            }
        }
    }

    /**
     * The test uses the total gathered so far. Example: page 1 returns 100, so page 2 is fetched.
     * Page 2 returns 40, the total is 140, so page 3 is fetched, and when it comes back empty the
     * history is sent. A first page of 60 is sent at once.
     */
    private void checkdatalimit(String device_id) {

        if (historyMarkers.size() >= 100) {
            accountId = baseActivity.store.getString("accountId");
            getDeviceHistory(accountId, device_id, dateFrom, dateTo, 0);
        } else {
            isData_available = false;
            sendHistoryData(device_id);
            baseActivity.stopProgressDialog();
        }

    }

    /**
     * Stores the history on the activity with formatted bounds, sets the history flag and redraws.
     * showMarkers then sees the flag and takes the history path.
     */
    private void sendHistoryData(String device_id) {
        baseActivity.historyInfo = new HistoryInfo();
        baseActivity.historyInfo.setDateFrom(baseActivity.getDate(dateFrom * 1000L, "dd/MM/yyyy HH:mm"));
        baseActivity.historyInfo.setDateTo(baseActivity.getDate(dateTo * 1000L, "dd/MM/yyyy HH:mm"));
        baseActivity.historyInfo.setDevice_id(device_id);
        baseActivity.historyInfo.setHistoryMarkers(historyMarkers);
        baseActivity.store.setBoolean("isHistoryAvailable", true);
        historyDialog.dismiss();
        if (googleMap != null && mDashboard.getLocations().size() > 0 && mDashboard.getLocations() != null) {
            showMarkers();
        }
    }

    /**
     * Requests a share token for the selected tracker with a "duration" of 3600 and sends a link
     * through the system share sheet. The link base is chosen from the "urfPref" store value:
     * "Production" (also the default), "Development", or any other value. The first token in the
     * answer is appended to it.
     */
    private void getShareItem() {
        if (mDashboard.getLocations() != null) {
            baseActivity.startProgressDialog();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("duration", 3600);

            baseActivity.retrofitClient.share(baseActivity.store.getString("access_token"),
                    baseActivity.store.getString("accountId"),
                    mDashboard.getLocations().get(clickCount).getDevice_id(),
                    jsonObject).enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    baseActivity.stopProgressDialog();
                    Gson gson = new Gson();
                    if (response.body() != null) {
                        shareResponses.clear();
                        for (int i = 0; i < response.body().size(); i++) {
                            ShareResponse mShareResponse = gson.fromJson(response.body().get(i), ShareResponse.class);
                            shareResponses.add(mShareResponse);
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        String environment = baseActivity.store.getString("urfPref", "Production");
                        String url;
                        if (environment.equals("Production")) {
                            url = "https://share.example/#/public-map?token=";
                        } else if (environment.equals("Development")) {
                            url = "https://dev.share.example/#/public-map?token=";
                        } else {
                            url = "https://test.share.example/#/public-map?token=";
                        }
                        sendIntent.putExtra(Intent.EXTRA_TEXT, url.concat(shareResponses.get(0).getToken()));
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);

                    }
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                }
            });
        }
    }


    /**
     * Selects a tracker from a Device, whose clickCount showMarkers set to its location index. It
     * leaves history mode if active, clears the map, takes myMarker from main_markers, draws the
     * selected marker, zooms to 18 once the map loads, fills the details panel and loads the
     * device's zones.
     */
    public void showDeviceDesc(final Device device) {

        if (baseActivity.store.getBoolean("isHistoryAvailable", false)) {
            clearMapFromShownHistory();
        }
        briefDeviceDesc.setVisibility(View.GONE);
        deviceDesc.setVisibility(View.VISIBLE);
        rightFFL.setVisibility(View.VISIBLE);
        click_marker = true;

        if (device != null && googleMap != null) {
            if (mDashboard != null) {
                mDashboard.setSelectedDeviceId(device.getDeviceId());
            }
            ((MainActivity) baseActivity).setCrossToolbar(device);
            googleMap.clear();
            markerCircles.clear();
            clickCount = device.getClickCount();
            baseActivity.store.saveString("CLICK_COUNT", String.valueOf(clickCount));

            if (mDashboard != null && mDashboard.getLocations() != null && mDashboard.getLocations().size() == 1) {
                // With a single location the marker is always at index 0.
                myMarker = main_markers.get(0);
            } else {
                myMarker = main_markers.get(clickCount);
            }
            String name;
            if (device.getDeviceName() == null || device.getDeviceName().isEmpty() || device.getDeviceName().equals("")) {
                name = device.getDeviceId();
            } else {
                name = device.getDeviceName();
            }
            if (clickCount == null) {
                clickCount = 0;
            }
            createClickedMarker(device.getLat(), device.getLng(), name, clickCount,
                    device.getBg_image(), device.getIcon_url(), device.getType());
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(device.getLat(), device.getLng()), 18f));
                }
            });

            String addressName = GoogleApisHandle.with(baseActivity).decodeAddressFromLatLng(device.getLat(), device.getLng());
            addressTV.setText(addressName);
            datedTV.setText(baseActivity.getResources().getString(R.string.last_update).concat(device.getDate()));

            if (device.getBattery() != null) {
                battery_desc.setText(device.getBattery() + "%");
                int batteryIcon = IconUtils.getBatteryIcon(device.getBattery());
                batteryIV.setImageResource(batteryIcon);
            } else {
                battery_desc.setText("0%");
                batteryIV.setImageResource(R.drawable.ic_battery_one_bar);
            }
            switch (device.getType()) {
                case "gps":
                    connectionTV.setText(" " + baseActivity.getResources().getString(R.string.gps));
                    disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApproxFiveTwenty));
                    break;
                case "wifi":
                    connectionTV.setText(" " + baseActivity.getResources().getString(R.string.wifi));
                    disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApprox20to100m));
                    break;
                case "gsm":
                    connectionTV.setText(" " + baseActivity.getResources().getString(R.string.locationBasedTriangulated));
                    disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApprox50to100m));
                    break;
                default:
                    disTV.setText("");
                    break;
            }
            getAssignedZones(device.getDeviceId());
        } else {
            addressTV.setText("N/A");
        }
        // Filtering and the settings item follow the selection. The device id is saved under
        // "DeviceId_Notification".
        if (settings != null && clickCount != null && mDashboard != null) {
            baseActivity.store.setBoolean("FILTER_NOTIFICATION", true);
            settings.setVisible(true);
            if (mDashboard.getLocations() != null) {
                baseActivity.store.saveString("DeviceId_Notification", mDashboard.getLocations().get(clickCount).getDevice_id());
            }
        } else {
            baseActivity.store.setBoolean("FILTER_NOTIFICATION", false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Selection re-centring stops until the next tap or list selection.
        click_marker = false;
        // Setting locationRequestStopped keeps onLocationRequestDone from enqueuing more runs, and
        // onResume clears it again. Pending work is cancelled by the saved ids and the listeners
        // are dropped, so scheduleLocationRefresh builds new ones after resume.
        locationRequestStopped = true;
        WorkManager workManager = WorkManager.getInstance(baseActivity);
        if (refreshRegistration != null && refreshWorkId != null) {
            workManager.cancelWorkById(refreshWorkId);
            refreshRegistration = null;
        }
        if (locationRequestRegistration != null && locationRequestWorkId != null) {
            workManager.cancelWorkById(locationRequestWorkId);
            locationRequestRegistration = null;
        }
    }

    /**
     * This method is for refreshing data frequently
     */

    private void scheduleLocationRefresh() {
        try {
            // The relay gets this fragment as its LocationsRefreshListener. After onPause has set
            // it to null, the next schedule builds a new one.
            if (refreshRegistration == null) {
                refreshRegistration = new LocationsRefreshRelay(baseActivity,this);
            }
            OneTimeWorkRequest myWorkRequest;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // setInitialDelay(Duration) uses java.time, available from API 26; older versions
                // take the TimeUnit overload. Each request runs once. onLocationsRefreshed enqueues
                // the next one, so the refresh runs as a chain of 10-second delays until onPause
                // cancels it.
                myWorkRequest = new OneTimeWorkRequest.Builder(MyWorker.class)
                        .setInitialDelay(Duration.ofSeconds(10))
                        .setInputData(createInputData())
                        .build();
            } else {
                myWorkRequest = new OneTimeWorkRequest.Builder(MyWorker.class)
                        .setInitialDelay(10, TimeUnit.SECONDS)
                        .setInputData(createInputData())
                        .build();
            }
            // Each call replaces the pending request, so one chain runs and onPause cancels it by
            // the latest id.
            if (refreshWorkId != null) {
                WorkManager.getInstance(baseActivity).cancelWorkById(refreshWorkId);
            }
            refreshWorkId = myWorkRequest.getId(); // Save the ID to cancel the work later
            WorkManager.getInstance(baseActivity).enqueue(myWorkRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same pattern as scheduleLocationRefresh for the 30-second chain, with MyWorker2,
     * LocationRequestRelay and its own saved id.
     */
    private void scheduleLocationRequest() {
        try {
            if (locationRequestRegistration == null) {
                locationRequestRegistration = new LocationRequestRelay(baseActivity,this);
            }
            OneTimeWorkRequest myWorkRequest;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This second chain uses a 30-second delay. onLocationRequestDone enqueues the next
                // run only while locationRequestStopped is false.
                myWorkRequest = new OneTimeWorkRequest.Builder(MyWorker2.class)
                        .setInitialDelay(Duration.ofSeconds(30))
                        .setInputData(createInputData())
                        .build();
            } else {
                myWorkRequest = new OneTimeWorkRequest.Builder(MyWorker2.class)
                        .setInitialDelay(30, TimeUnit.SECONDS)
                        .setInputData(createInputData())
                        .build();
            }
            if (locationRequestWorkId != null) {
                WorkManager.getInstance(baseActivity).cancelWorkById(locationRequestWorkId);
            }
            locationRequestWorkId = myWorkRequest.getId(); // Save the ID to cancel the work later
            WorkManager.getInstance(baseActivity).enqueue(myWorkRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the access token, account id and every tracker's device id, as ints in location order,
     * into the worker's input. The values are read when the request is built, so a new token takes
     * effect at the next schedule.
     */
    private Data createInputData() {
        int[] deviceIds = new int[mDashboard.getLocations().size()];
        for (int i=0;i<mDashboard.getLocations().size();i++){
            deviceIds[i] = Integer.parseInt(mDashboard.getLocations().get(i).getDevice_id());
        }

        return new Data.Builder()
                .putString("accessToken", baseActivity.store.getString("access_token"))
                .putString("ACCOUNT_ID", baseActivity.store.getString("accountId"))
                .putIntArray("DEVICE_IDS",deviceIds)
                .build();
    }

    /**
     * Called for each finished refresh run. It applies the list by index, refreshes the alert dot
     * and enqueues the next 10-second run.
     */
    @Override
    public void onLocationsRefreshed(List<Locations> list) {
        updateMarkers(list);
        getAlertNotification();
        try {
            scheduleLocationRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies a refreshed list only when it, mDashboard's list and main_markers all have the same
     * size, and pairs entries by index. An index whose device id differs is skipped. With a
     * selection, only the selected tracker is drawn again, as clickedMarker. Without one, each
     * main marker and its circle move.
     */
    private void updateMarkers(List<Locations> locations) {
        if (locations != null && mDashboard != null && mDashboard.getLocations() != null && mDashboard.getLocations().size() > 0
                && mDashboard.getLocations().size() == locations.size() && main_markers.size() == locations.size()) {

            if (locations.size() == 1) {
                Locations location = locations.get(0);
                mDashboard.getLocations().get(0).setLng(location.getLng());
                mDashboard.getLocations().get(0).setLat(location.getLat());
                mDashboard.getLocations().get(0).setBattery(location.getBattery());
                mDashboard.getLocations().get(0).setTime(location.getTime());
                // updated takes the raw time in seconds here, and the panel calls after this pass
                // is_fromupdated false, so they format getTime().
                mDashboard.getLocations().get(0).setUpdated(location.getTime());
                mDashboard.getLocations().get(0).setSpeed(location.getSpeed());
                mDashboard.getLocations().get(0).setType(location.getType());

                if (clickCount != null && mDashboard.getLocations().get(clickCount).getDevice_id().equals(location.getDevice_id()) && mDashboard.getLocations().get(clickCount).getLng() != null) {
                    String name;
                    if (mDashboard.getLocations().get(clickCount).getDevice_name() == null || mDashboard.getLocations()
                            .get(clickCount).getDevice_name().isEmpty() || mDashboard.getLocations().get(clickCount)
                            .getDevice_name().equals("")) {
                        name = mDashboard.getLocations().get(clickCount).getDevice_id();
                    } else {
                        name = mDashboard.getLocations().get(clickCount).getDevice_name();
                    }
                    if (clickedMarker != null) {
                        clickedMarker.remove();
                    }
                    createClickedMarker(location.getLat(), location.getLng(), name, clickCount,
                            mDashboard.getLocations().get(clickCount).getBgImage(), mDashboard.getLocations().get(clickCount).getMarker_image(), mDashboard.getLocations().get(clickCount).getType());
                    // In the one-tracker case the selection is always index 0, so the selected
                    // location and marker are both index 0.
                    setSelectedLocationData(mDashboard.getLocations().get(0), false, main_markers.get(0));
                    main_markers.get(0).setPosition(new LatLng(location.getLat(), location.getLng()));
                } else if (clickCount == null) {
                    setUpdateLocationData(mDashboard.getLocations().get(0), false);
                    main_markers.get(0).setPosition(new LatLng(location.getLat(), location.getLng()));
                    addMarkerCircleOnMap(main_markers.get(0).getPosition(), location.getType(), main_markers.get(0).getTitle());
                }
                // This runs whatever the branch above did, so the panel always ends showing the
                // new data of the one tracker.
                setUpdateLocationData(mDashboard.getLocations().get(0), false);
                main_markers.get(0).setPosition(new LatLng(location.getLat(), location.getLng()));
            } else {
                // Example with three trackers: if the refreshed entry at index 1 has a different
                // device id from the stored one, only indexes 0 and 2 are updated.
                for (int i = 0; i < locations.size(); i++) {
                    Locations location = locations.get(i);
                    if (mDashboard.getLocations().get(i).getDevice_id().equals(location.getDevice_id())) {
                        mDashboard.getLocations().get(i).setLng(location.getLng());
                        mDashboard.getLocations().get(i).setLat(location.getLat());
                        mDashboard.getLocations().get(i).setBattery(location.getBattery());
                        mDashboard.getLocations().get(i).setTime(location.getTime());
                        mDashboard.getLocations().get(i).setUpdated(location.getTime());
                        mDashboard.getLocations().get(i).setSpeed(location.getSpeed());
                        mDashboard.getLocations().get(i).setType(location.getType());

                        if (clickCount != null && mDashboard.getLocations().get(clickCount).getDevice_id().equals(location.getDevice_id()) && mDashboard.getLocations().get(clickCount).getLng() != null) {
                            String name;
                            if (mDashboard.getLocations().get(clickCount).getDevice_name() == null || mDashboard.getLocations()
                                    .get(clickCount).getDevice_name().isEmpty() || mDashboard.getLocations().get(clickCount)
                                    .getDevice_name().equals("")) {
                                name = mDashboard.getLocations().get(clickCount).getDevice_id();
                            } else {
                                name = mDashboard.getLocations().get(clickCount).getDevice_name();
                            }
                            if (clickedMarker != null) {
                                clickedMarker.remove();
                            }
                            createClickedMarker(location.getLat(), location.getLng(), name, clickCount,
                                    mDashboard.getLocations().get(clickCount).getBgImage(), mDashboard.getLocations().get(clickCount).getMarker_image()
                                    , mDashboard.getLocations().get(clickCount).getType());
                            // The main_markers entry is moved too, because showDeviceDesc made it
                            // myMarker and getCurrentMarkerZoom reads its position.
                            setSelectedLocationData(mDashboard.getLocations().get(i), false, main_markers.get(clickCount));
                            main_markers.get(clickCount).setPosition(new LatLng(location.getLat(), location.getLng()));

                        } else if (clickCount == null) {
                            setUpdateLocationData(mDashboard.getLocations().get(i), false);
                            main_markers.get(i).setPosition(new LatLng(location.getLat(), location.getLng()));
                            addMarkerCircleOnMap(main_markers.get(i).getPosition(), location.getType(), main_markers.get(i).getTitle());
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like setUpdateLocationData, except that the battery icon comes from
     * IconUtils.getBatteryIcon instead of the fixed bands.
     */
    private void setSelectedLocationData(Locations locations, boolean is_fromupdated, Marker marker) {
        String address = GoogleApisHandle.with(baseActivity).decodeAddressFromLatLng(locations.getLat(), locations.getLng());
        addressTV.setText(address);
        if (!is_fromupdated) {
            datedTV.setText(baseActivity.getResources().getString(R.string.last_update)
                    .concat(baseActivity.getDate(locations.getTime() * 1000L, "MMM dd,yyyy HH:mm")));
            if (click_marker) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locations.getLat(),
                                locations.getLng()), googleMap.getCameraPosition().zoom));
                    }
                }, 300);
            }

        } else {
            datedTV.setText(baseActivity.getResources().getString(R.string.last_update)
                    .concat(baseActivity.getDate(locations.getUpdated(), "MMM dd,yyyy HH:mm")));
        }

        battery_desc.setText(locations.getBattery() + "%");
        if (locations.getType().equalsIgnoreCase("GPS")) {
            connectionTV.setText(baseActivity.getResources().getString(R.string.gps));
            disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApproxFiveTwenty));
        } else if (locations.getType().equalsIgnoreCase("wifi") || locations.getType().equalsIgnoreCase("wi-fi")) {
            connectionTV.setText(baseActivity.getResources().getString(R.string.wifi));
            disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApprox20to100m));
        } else {
            connectionTV.setText(baseActivity.getResources().getString(R.string.locationBasedTriangulated));
            disTV.setText(baseActivity.getResources().getString(R.string.locationWithingApprox50to100m));
        }
        if (locations.getBattery() != null) {
            battery_desc.setText(locations.getBattery() + "%");
            int batteryIcon = IconUtils.getBatteryIcon(locations.getBattery());
            batteryIV.setImageResource(batteryIcon);
        } else {
            battery_desc.setText("0%");
            batteryIV.setImageResource(R.drawable.ic_battery_one_bar);
        }
    }

    private void createClickedMarker(double lat, double lng, String name, Integer clickCount, Integer bgImage, String imageURL, String markerType, boolean is_history) {
        addMarkerCircleOnMap(new LatLng(lat, lng), markerType, name);
        LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View markerView = inflater.inflate(R.layout.custom_marker_layout, null);

        if (imageURL != null) {

            CircleImageView markImage = markerView.findViewById(R.id.userIV);
            clickedMarker = googleMap.addMarker(createMarkerOptions(lat, lng, markerView, name));
            clickedMarker.setTag(clickCount);
            try {
                Picasso.get().load(imageURL).error(R.drawable.ic_device)
                        .into(markImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                clickedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createBitmapFromView(markerView)));
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
            } catch (Error | Exception e) {
                e.printStackTrace();
            }
        } else {
            if (bgImage != null) {
                CircleImageView circleImageView = markerView.findViewById(R.id.userIV);
                circleImageView.setImageResource(bgImage);

                clickedMarker = googleMap.addMarker(createMarkerOptions(lat, lng, markerView, name));
                clickedMarker.setTag(clickCount);
            } else {
                CircleImageView mImage = markerView.findViewById(R.id.userIV);
                mImage.setImageResource(R.drawable.ic_device);
                clickedMarker = googleMap.addMarker(createMarkerOptions(lat, lng, markerView, name));
                clickedMarker.setTag(clickCount);
            }
        }
    }

    /**
     * Called after each location request run. Unlike onLocationsRefreshed, it checks
     * locationRequestStopped before enqueuing the next run.
     */
    @Override
    public void onLocationRequestDone() {
        try {
            if (!locationRequestStopped) {
                scheduleLocationRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "RenderScript";
    }

    /**
     * Renders history items with their own icons instead of the default pins. Clusters use
     * colorPrimary and form only when the default rule allows it and the static shouldClusterZoom
     * is true.
     */
    static class MarkerClusterRenderer extends DefaultClusterRenderer<HistoryClusterItem> {
        Context context;

        public MarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<HistoryClusterItem> clusterManager) {
            super(context, map, clusterManager);
            this.context = context;
        }

        @Override
        protected void onBeforeClusterItemRendered(HistoryClusterItem item, MarkerOptions markerOptions) {
            // Reuses the history or stop icon given to the item's MarkerOptions, centred on the
            // point instead of anchored at the bottom.
            markerOptions.icon(item.getMarker().getIcon()).anchor(0.5f, 0.5f);
        }

        @Override
        protected int getColor(int clusterSize) {
            return ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<HistoryClusterItem> cluster) {
            // Example: when the camera reaches the maximum zoom minus one, shouldClusterZoom is
            // false and each point shows separately, even where the default rule would cluster.
            return super.shouldRenderAsCluster(cluster) && shouldClusterZoom;
        }
    }

    /**
     * A history point for the cluster manager: its position plus the MarkerOptions holding its
     * icon. The title and snippet are empty.
     */
    static class HistoryClusterItem implements ClusterItem {

        final LatLng latLng;
        final MarkerOptions marker;

        public HistoryClusterItem(LatLng latLng, MarkerOptions marker) {
            this.latLng = latLng;
            this.marker = marker;
        }

        public MarkerOptions getMarker() {
            return marker;
        }

        @Override
        public LatLng getPosition() {
            return latLng;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getSnippet() {
            return "";
        }
    }
}
