/*
 * Lets the user define a rectangular zone by sizing a box laid over a map with two sliders, then
 * creates or updates that zone on the server and assigns or unassigns a device to it. The box's
 * screen corners are projected through the map to a northeast and southwest coordinate pair, which
 * is recomputed whenever a slider or the camera moves, so panning shifts the zone under a fixed
 * box. onViewCreated reads the arguments and requests the map; onMapReady then either frames the
 * stored zone being edited or starts from the device location, and draws the account's other zones
 * as red overlays. A search dialog sends a request per keystroke, and getAddress moves the camera
 * to the chosen place. Saving runs valid, then the create or update call, then an assign or
 * unassign call chosen from the checkbox and the linked argument.
 */
package Fragments;

import Adapters.SearchZoneAdapter;

import Base.BaseFragment;

import Model.AddressData;
import Model.Fence;
import Model.FencePreferencePoint;
import Model.GeoZone;
import Model.Locations;
import Model.Northeast;
import Model.PreferencesGeo;
import Model.Southwest;
import Model.UserLatLng;
import Model.Vertices;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.CommonUtils;

/**
 * Acts as its own map-ready callback, camera-move listener and click listener; googleMap stays
 * null until onMapReady, and the slider listener and the zone drawing both wait for it.
 */
public class FenceFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnCameraMoveListener {

    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * The on-screen rectangle whose RelativeLayout margins and size define the zone; its corners
     * are read back through the map projection.
     */
    private View mFenceBox;
    private SeekBar fenceHeightSlider, fenceWidthSlider;
    private TextView mFenceHeightValue, mFenceWidthValue;
    private EditText fenceNameFIeld;
    /**
     * Pixels reserved at the top of the view: the visible map area is the view height minus this,
     * and both the box and the reference area start this far down.
     */
    private double mFenceControlBoxHeight = 150;
    private CardView addressCV;
    private TextView addressET;
    private RecyclerView searchRV;
    private Dialog dialog;
    private CheckBox linkCB;
    private ScrollView scrollView;
    /**
     * Smallest allowed width and height of the zone, in the metres the labels show; valid rejects
     * smaller boxes and applyBoxToMap pushes the sliders back up.
     */
    private static final double MIN_FENCE_DISTANCE = 300;
    /**
     * Slider maximum: a progress p means the fraction p / 500 of the largest box, so 250 is half.
     */
    private static final int FENCE_SLIDER_DIVISIONS = 500;
    /**
     * Set from the stored corners in calculateDistance when editing; the seeding branch of
     * applyBoxToMap turns it into a slider position by treating it as metres.
     */
    private float fenceBoxWidth = 300;
    private float fenceBoxHeight = 300;
    /**
     * Number of slider changes and camera moves seen so far; values up to 2 mark the initial
     * layout in applyBoxToMap and refreshLabels.
     */
    private int boxUpdateCount;
    /**
     * Zones of the account returned by getAllZones, used both for drawing the other zones and for
     * the duplicate-name check.
     */
    private ArrayList<GeoZone> allzones = new ArrayList<>();
    /**
     * Current northeast and southwest coordinates under the box; saving sends exactly these, and
     * both stay null until the box has been projected.
     */
    private UserLatLng mNewNELatLng, mNewSWLatLng;
    private Locations location;
    /**
     * The zone being edited, or null when a new zone is created; it decides update versus create
     * and which zone is skipped when drawing and when checking names.
     */
    private GeoZone geoZone;
    /**
     * Whether the device was already assigned to this zone when the screen opened; compared with
     * the checkbox after saving to decide between assign and unassign.
     */
    private boolean linked;
    /**
     * Fence model read only to find the corners the camera should frame: the device position for a
     * new zone, the stored rectangle when editing, or a searched place.
     */
    private Fence mFence;
    /**
     * Zones handed in through the arguments; only its size is read, for the limit check in valid.
     */
    private ArrayList<GeoZone> geoZones;

    /**
     * Passes an empty title to the activity toolbar and inflates the layout; all view wiring
     * happens in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setTitleToolBar("", false);
        return inflater.inflate(R.layout.fragment_fence, container, false);
    }

    /**
     * Binds the views, wires sliders and clicks, starts the zone download and reads the arguments;
     * the map is requested only when arguments are present, so without them onMapReady and all box
     * sizing never run.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        dialog = new Dialog(baseActivity);
        mapView = view.findViewById(R.id.mapView);
        mFenceBox = view.findViewById(R.id.mFenceBox);
        fenceHeightSlider = view.findViewById(R.id.fenceHeightSlider);
        fenceWidthSlider = view.findViewById(R.id.fenceWidthSlider);
        mFenceHeightValue = view.findViewById(R.id.fenceHeightValue);
        mFenceWidthValue = view.findViewById(R.id.fenceWidthValue);
        fenceNameFIeld = view.findViewById(R.id.fenceNameFIeld);
        addressCV = view.findViewById(R.id.addressCV);
        scrollView = view.findViewById(R.id.scrollView);
        View crossV = view.findViewById(R.id.crossV);
        View backV = view.findViewById(R.id.backV);
        View searchV = view.findViewById(R.id.searchV);
        linkCB = view.findViewById(R.id.linkCB);
        Button addzoneBT = view.findViewById(R.id.addzoneBT);
        addressET = view.findViewById(R.id.addressET);
        // MapView needs its lifecycle forwarded; this pairs with onResume, onPause and the
        // onDestroy call in onDestroyView.
        mapView.onCreate(savedInstanceState);
        // Both sliders run from 0 to 500, so progress maps to a fraction of the largest box in
        // updateBoxWidth and updateBoxHeight.
        fenceHeightSlider.setMax(FENCE_SLIDER_DIVISIONS);
        fenceWidthSlider.setMax(FENCE_SLIDER_DIVISIONS);
        addressET.setOnClickListener(this);

        // The Places SDK must be initialised with the key before getAddress calls
        // Places.createClient.
        Places.initialize(baseActivity, baseActivity.getResources().getString(R.string.GCP_api_key));

        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic setProgress calls also resize the box and
                // recompute the corners. Until the map is ready there are no corners to recompute,
                // and onMapReady sets the box and the sliders.
                if (googleMap == null) {
                    return;
                }
                // One listener serves both sliders, so the SeekBar identity picks which dimension
                // to resize.
                boolean isWidthSlider = seekBar == fenceWidthSlider;
                boxUpdateCount++;
                if (isWidthSlider) {
                    updateBoxWidth(progress);
                } else {
                    updateBoxHeight(progress);
                }
                // After the view is resized, the new corners are read back through the projection
                // and the labels refreshed.
                applyBoxToMap();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        searchV.setOnClickListener(this);
        backV.setOnClickListener(this);
        crossV.setOnClickListener(this);
        addzoneBT.setOnClickListener(this);
        fenceWidthSlider.setOnSeekBarChangeListener(seekBarListener);
        fenceHeightSlider.setOnSeekBarChangeListener(seekBarListener);
        // The zone list is requested before the arguments are read, so geoZone may still be null
        // when drawOtherZones runs. In that case no zone is skipped.
        getAllZones();

        if (getArguments() != null) {
            location = getArguments().getParcelable("location");
            geoZone = getArguments().getParcelable("geoZone");
            geoZones = getArguments().getParcelableArrayList("geoZones");
            linked = getArguments().getBoolean("linked");
            // The checkbox label names the device, falling back to its id when the name is null or
            // empty.
            if (location != null) {
                if (location.getDevice_name() != null && !location.getDevice_name().equals("")) {
                    linkCB.setText(baseActivity.getString(R.string.link_zone_to).concat(" " + location.getDevice_name()));
                } else {
                    linkCB.setText(baseActivity.getString(R.string.link_zone_to).concat(" " + location.getDevice_id()));
                }
                // A new zone starts from the device position; when editing, calculateDistance
                // replaces this with the stored rectangle.
                mFence = new Fence(new UserLatLng(location.getLat(), location.getLng()));
                if (linked) {
                    linkCB.setChecked(true);
                } else {
                    linkCB.setChecked(false);
                }
            }
            if (geoZone != null) {
                addzoneBT.setText(baseActivity.getString(R.string.update_zone));
            }
            // getMapAsync leads to onMapReady, which does the first sizing and drawing.
            setGoogleMap();
        }
    }

    /**
     * Fetches the account's zones into allzones behind a progress dialog; the list is cleared on
     * every response so a retry does not add duplicates, and a non-200 code or empty body leaves
     * it empty.
     */
    private void getAllZones() {
        baseActivity.startProgressDialog();
        Call<List<GeoZone>> call = baseActivity.retrofitClient.getGeoZone(baseActivity.store.getString("access_token"),
                baseActivity.store.getString("accountId"), 100, 1);
        call.enqueue(new Callback<List<GeoZone>>() {
            @Override
            public void onResponse(Call<List<GeoZone>> call, Response<List<GeoZone>> response) {
                allzones.clear();
                baseActivity.stopProgressDialog();
                if (response.code() == 200) {
                    if (response.body() != null) {
                        allzones.addAll(response.body());
                        if (googleMap != null) {
                            drawOtherZones();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<GeoZone>> call, Throwable t) {
                baseActivity.stopProgressDialog();
                // The retry action repeats the whole request.
                serverSnackBar(baseActivity.getString(R.string.server_error),
                        baseActivity.getString(R.string.retry), snackbar -> getAllZones());
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // crossV clears the address, backV leaves the screen, searchV and the address field open
        // the search dialog, and addzoneBT saves.
        switch (view.getId()) {
            case R.id.crossV:
                addressET.setText("");
                break;
            case R.id.backV:
                baseActivity.onBackPressed();
                break;
            case R.id.searchV:
            // The map controls are hidden while the dialog is open; the dialog's dismiss listener
            // shows them again.
            case R.id.addressET:
                baseActivity.hideKeyboard();
                scrollView.setVisibility(View.GONE);
                mFenceBox.setVisibility(View.GONE);
                addressCV.setVisibility(View.GONE);
                showSearchDialog();
                break;
            case R.id.addzoneBT:
                // Nothing is sent unless valid passes; an edited zone is updated by its id,
                // otherwise a new one is created.
                if (valid()) {
                    if (geoZone != null) {
                        hitUpdateZone();
                    } else {
                        hitCreateZone();
                    }
                }
                break;
        }
    }

    /**
     * This draws every other zone as a red ground overlay, skipping the one being edited by id. It
     * draws on googleMap, so it runs from whichever of the zone list and onMapReady comes last.
     */
    private void drawOtherZones() {
        for (int i = 0; i < allzones.size(); i++) {
            if (geoZone == null || allzones.get(i).id != geoZone.id) {
                // A zone is drawn only when its northeast latitude, northeast longitude and
                // southwest latitude are all nonzero, so corners left at 0 produce no overlay.
                if (allzones.get(i).preferences.vertices.northeast.lat != 0 &&
                        allzones.get(i).preferences.vertices.northeast.lng != 0 &&
                        allzones.get(i).preferences.vertices.southwest.lat != 0) {
                    LatLng neLatLng = new LatLng(allzones.get(i).preferences.vertices.northeast.lat,
                            allzones.get(i).preferences.vertices.northeast.lng);
                    LatLng swLatLng = new LatLng(allzones.get(i).preferences.vertices.southwest.lat,
                            allzones.get(i).preferences.vertices.southwest.lng);
                    LatLngBounds overlayBound = null;
                    try {
                        overlayBound = new LatLngBounds(swLatLng, neLatLng);
                    } catch (IllegalArgumentException e) {
                        // LatLngBounds rejects a southwest latitude above the northeast one; this
                        // swaps only the latitudes and keeps the longitudes, so SW (10, 20) with
                        // NE (5, 30) becomes SW (5, 20) and NE (10, 30).
                        LatLng swappedSW = new LatLng(neLatLng.latitude, swLatLng.longitude);
                        LatLng swappedNE = new LatLng(swLatLng.latitude, neLatLng.longitude);
                        overlayBound = new LatLngBounds(swappedSW, swappedNE);
                    }
                    // A red image stretched over the bounds marks the zone; each run adds new
                    // overlays and removes none.
                    GroundOverlayOptions fenceArea = new GroundOverlayOptions()
                            .image(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(baseActivity)))
                            .positionFromBounds(overlayBound);
                    googleMap.addGroundOverlay(fenceArea);
                }
            }
        }
    }


    // getting image from drawable
    private static Bitmap getBitmapFromVectorDrawable(Context context) {
        // Rasterises the red drawable at its intrinsic size into an ARGB_8888 bitmap for the
        // overlay image; if the drawable cannot be loaded, requireNonNull throws
        // NullPointerException.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_red);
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
     * Builds the top-anchored, full-width search dialog, wires its close buttons and sends a
     * search on each keystroke; results come back through hitSearhApi and setSearchAddressAdapter.
     */
    private void showSearchDialog() {
        View view = View.inflate(baseActivity, R.layout.search_view_zone, null);
        // This local dialog is separate from the dialog field used for info pop-ups; it is handed
        // on to the search requests and the adapter.
        Dialog dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Back presses and outside touches do not close it; backV and crossV call revealShow
        // instead.
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setAttributes(wmlp);

        View backV = view.findViewById(R.id.backV);
        View crossV = view.findViewById(R.id.crossV);
        EditText searchET = view.findViewById(R.id.seachET);
        searchRV = view.findViewById(R.id.searchRV);
        searchRV.setLayoutManager(new LinearLayoutManager(baseActivity));
        searchET.setHint(baseActivity.getResources().getString(R.string.search_address_to_define_zone));

        dialog.show();
        // revealShow runs with true right after show and with false from both close buttons.
        revealShow(view, true, dialog);

        backV.setOnClickListener(v -> revealShow(view, false, dialog));
        crossV.setOnClickListener(v -> revealShow(view, false, dialog));

        // Runs however the dialog ends, including the dismiss in getAddress, and undoes the hiding
        // done in onClick.
        dialog.setOnDismissListener(dismissedDialog -> {
            addressCV.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            mFenceBox.setVisibility(View.VISIBLE);
        });
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends its own request, and only the response for the text
                // still in the field fills the list.
                hitSearhApi(s.toString(), dialog);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Requests predictions for the query with the key and turns each prediction's description and
     * place_id into an AddressData; failures are dropped without any message.
     */
    private void hitSearhApi(String query, Dialog dialog) {
        Call<JsonObject> call = baseActivity.retrofitClient.getSearchResult(query, baseActivity.getResources().getString(R.string.GCP_api_key));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A reply is used only if the field still holds the query it was sent for, so a
                // slow reply for "lon" cannot overwrite the list for "london".
                if (response.body() != null && query.equals(((EditText) dialog.findViewById(R.id.seachET)).getText().toString())) {
                    JsonArray predictions = response.body().getAsJsonArray("predictions");
                    ArrayList<AddressData> addressData = new ArrayList<>();
                    AddressData addrData;
                    for (int i = 0; i < predictions.size(); i++) {
                        JsonObject jsonObject = predictions.get(i).getAsJsonObject();
                        addrData = new AddressData();
                        addrData.description = jsonObject.get("description").getAsString();
                        addrData.placeId = jsonObject.get("place_id").getAsString();
                        addressData.add(addrData);
                    }
                    setSearchAddressAdapter(addressData, dialog);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    /**
     * Installs a new adapter for each result set, giving it this fragment and the dialog; an empty
     * list hides the RecyclerView.
     */
    private void setSearchAddressAdapter(ArrayList<AddressData> addressData, Dialog dialog) {
        SearchZoneAdapter adapter = new SearchZoneAdapter(addressData, this, dialog);
        searchRV.setAdapter(adapter);
        searchRV.setVisibility(addressData.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the device from the zone after an update when the checkbox was cleared; success
     * leaves the screen and shows the update pop-up, an error shows the server's message field.
     */
    private void unassignGeozone(GeoZone zone) {
        baseActivity.startProgressDialog();
        try {
            List<Integer> data = new ArrayList<>();
            // The device id is sent as a one-element integer list; a non-numeric id throws here
            // and the catch below only closes the progress dialog.
            data.add(Integer.parseInt(location.getDevice_id()));
            Call<Void> call = baseActivity.retrofitClient.unassignFence(baseActivity.store.getString("access_token"),
                    baseActivity.store.getString("accountId"), zone.id, data);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    baseActivity.stopProgressDialog();
                    // Both 200 and 201 count as success.
                    if (response.code() == 201 || response.code() == 200) {
                        baseActivity.onBackPressed();
                        showInfoPopUp(baseActivity.getString(R.string.zone_update_successfully),
                                baseActivity.getString(R.string.you_will_be_alerted_every_time_your_tracker_enters_or_exits_the_zone));
                    } else {
                        // Error bodies are read as JSON with a message field; anything else is
                        // only logged.
                        String errorResponse = CommonUtils.parseApiResponseError(response);
                        try {
                            JSONObject responseObject = new JSONObject(errorResponse);
                            String message = responseObject.getString("message");
                            showSnackBar(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    serverSnackBar(baseActivity.getString(R.string.server_error),
                            baseActivity.getString(R.string.retry), snackbar -> unassignGeozone(zone));
                }
            });
        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Sends the edited name and current box corners for the zone's id; on 200 it chains to assign
     * or unassign when the checkbox differs from linked, otherwise it finishes.
     */
    private void hitUpdateZone() {
        baseActivity.startProgressDialog();
        try {
            // A fresh request object shadows the geoZone field; this.geoZone still supplies the
            // id.
            GeoZone geoZone = new GeoZone();
            geoZone.preferences = new PreferencesGeo();
            geoZone.preferences.vertices = new Vertices();
            geoZone.preferences.vertices.northeast = new Northeast();
            geoZone.preferences.vertices.southwest = new Southwest();
            geoZone.name = fenceNameFIeld.getText().toString();
            // Type and trigger are fixed values for every zone saved here, the same as in
            // hitCreateZone.
            geoZone.type = "rectangle";
            geoZone.preferences.trigger = "BOTH";
            // The corners are those last computed by applyBoxToMap; if they are still null this
            // throws and the catch below closes the progress dialog.
            geoZone.preferences.vertices.northeast.lat = mNewNELatLng.latitude;
            geoZone.preferences.vertices.northeast.lng = mNewNELatLng.longitude;
            geoZone.preferences.vertices.southwest.lat = mNewSWLatLng.latitude;
            geoZone.preferences.vertices.southwest.lng = mNewSWLatLng.longitude;
            Call<JsonObject> call = baseActivity.retrofitClient.updateFence(baseActivity.store.getString("access_token"),
                    baseActivity.store.getString("accountId"), this.geoZone.id, geoZone);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    baseActivity.stopProgressDialog();
                    if (response.code() == 200) {
                        // Not linked and checked leads to assign, linked and unchecked leads to
                        // unassign, and an unchanged link state finishes at once.
                        if (!linked && linkCB.isChecked()) {
                            hitAssignApi(FenceFragment.this.geoZone.id);
                        } else if (linked && !linkCB.isChecked()) {
                            unassignGeozone(FenceFragment.this.geoZone);
                        } else {
                            baseActivity.onBackPressed();
                            showInfoPopUp(baseActivity.getString(R.string.zone_update_successfully),
                                    baseActivity.getString(R.string.you_will_be_alerted_every_time_your_tracker_enters_or_exits_the_zone));
                        }
                    } else {
                        baseActivity.stopProgressDialog();
                        String errorResponse = CommonUtils.parseApiResponseError(response);
                        try {
                            JSONObject responseObject = new JSONObject(errorResponse);
                            String message = responseObject.getString("message");
                            showSnackBar(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    serverSnackBar(baseActivity.getString(R.string.server_error),
                            baseActivity.getString(R.string.retry), snackbar -> hitUpdateZone());
                }
            });
        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Assigns the device to the given zone id after a create or an update; the success pop-up text
     * depends on whether geoZone was set.
     */
    private void hitAssignApi(Integer id) {
        baseActivity.startProgressDialog();
        try {
            List<Integer> data = new ArrayList<>();
            data.add(Integer.parseInt(location.getDevice_id()));
            Call<Void> call = baseActivity.retrofitClient.assignFence(baseActivity.store.getString("access_token"),
                    baseActivity.store.getString("accountId"), id, data);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    baseActivity.stopProgressDialog();
                    if (response.code() == 201 || response.code() == 200) {
                        baseActivity.onBackPressed();
                        if (geoZone == null) {
                            showInfoPopUp(baseActivity.getString(R.string.zone_created_successfully),
                                    baseActivity.getString(R.string.you_will_be_alerted_every_time_your_tracker_enters_or_exits_the_zone));
                        } else {
                            showInfoPopUp(baseActivity.getString(R.string.zone_update_successfully),
                                    baseActivity.getString(R.string.you_will_be_alerted_every_time_your_tracker_enters_or_exits_the_zone));
                        }
                    } else if (response.code() == 509) {
                        // Code 509 is handled as the limit response: the screen is left and the
                        // limit pop-up shown.
                        baseActivity.onBackPressed();
                        showInfoPopUp(baseActivity.getString(R.string.limit_reached),
                                baseActivity.getString(R.string.limit_reached_description));
                    } else {
                        String errorResponse = CommonUtils.parseApiResponseError(response);
                        try {
                            JSONObject responseObject = new JSONObject(errorResponse);
                            String message = responseObject.getString("message");
                            showSnackBar(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    serverSnackBar(baseActivity.getString(R.string.server_error),
                            baseActivity.getString(R.string.retry), snackbar -> hitAssignApi(id));
                }
            });
        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Shows a title and message pop-up built on the activity, so it can stay up after
     * onBackPressed has left this screen; it is stored in the dialog field and closes on okBtn.
     */
    private void showInfoPopUp(String title, String msg) {
        dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zone_created_dialog);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Width is 90% of the display, e.g. 972 px on a 1080 px screen.
        int width = (int) (displaymetrics.widthPixels * 0.90);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView msgTV = dialog.findViewById(R.id.msgTV);
        TextView titleTV = dialog.findViewById(R.id.titleTV);
        titleTV.setText(title);
        msgTV.setText(msg);
        dialog.findViewById(R.id.okBtn).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Posts a new zone with the current name and corners; on 201 it either assigns the device
     * using the id from the response body or finishes with the created pop-up.
     */
    private void hitCreateZone() {
        baseActivity.startProgressDialog();
        try {
            GeoZone geoZone = new GeoZone();
            geoZone.preferences = new PreferencesGeo();
            geoZone.preferences.vertices = new Vertices();
            geoZone.preferences.vertices.northeast = new Northeast();
            geoZone.preferences.vertices.southwest = new Southwest();
            geoZone.name = fenceNameFIeld.getText().toString();
            geoZone.type = "rectangle";
            geoZone.preferences.trigger = "BOTH";
            geoZone.preferences.vertices.northeast.lat = mNewNELatLng.latitude;
            geoZone.preferences.vertices.northeast.lng = mNewNELatLng.longitude;
            geoZone.preferences.vertices.southwest.lat = mNewSWLatLng.latitude;
            geoZone.preferences.vertices.southwest.lng = mNewSWLatLng.longitude;
            Call<JsonObject> call = baseActivity.retrofitClient.createFence(baseActivity.store.getString("access_token"),
                    baseActivity.store.getString("accountId"), geoZone);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    baseActivity.stopProgressDialog();
                    if (response.code() == 201) {
                        if (linkCB.isChecked()) {
                            try {
                                // The body is re-parsed as org.json to read the integer id field;
                                // a parse failure is only logged, with the progress dialog already
                                // closed and the screen left open.
                                JSONObject jsonObject = new JSONObject(response.body() != null ? response.body().toString() : null);
                                hitAssignApi(jsonObject.getInt("id"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            baseActivity.onBackPressed();
                            showInfoPopUp(baseActivity.getString(R.string.zone_created_successfully),
                                    baseActivity.getString(R.string.you_will_be_alerted_every_time_your_tracker_enters_or_exits_the_zone));
                        }
                    } else {
                        String errorResponse = CommonUtils.parseApiResponseError(response);
                        try {
                            JSONObject responseObject = new JSONObject(errorResponse);
                            String message = responseObject.getString("message");
                            showSnackBar(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    serverSnackBar(baseActivity.getString(R.string.server_error),
                            baseActivity.getString(R.string.retry), snackbar -> hitCreateZone());
                }
            });
        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Checks in order: a name, a box at least MIN_FENCE_DISTANCE each way, the zone limit, then a
     * unique name; the first failure shows its message and returns false.
     */
    private boolean valid() {
        if (fenceNameFIeld.getText().toString().isEmpty()) {
            showSnackBar(baseActivity.getString(R.string.pls_enter_zone_name));
        } else if (getBoxGeoWidth() < MIN_FENCE_DISTANCE || getBoxGeoHeight() < MIN_FENCE_DISTANCE) {
            showSnackBar(baseActivity.getString(R.string.fence_minimum_size));
        } else if (linkCB.isChecked() && !linked && geoZones.size() > 4) {
            // With the box checked, the device not yet linked and more than 4 entries in geoZones,
            // i.e. 5 or more, the screen is left and the limit pop-up shown instead of saving.
            baseActivity.onBackPressed();
            showInfoPopUp(baseActivity.getString(R.string.limit_reached),
                    baseActivity.getString(R.string.limit_reached_description));
        } else {
            // Names are compared exactly and case-sensitively against every other zone in
            // allzones.
            for (int i = 0; i < allzones.size(); i++) {
                if ((geoZone == null || allzones.get(i).id != geoZone.id) && allzones.get(i).name != null && allzones.get(i).name.equals(fenceNameFIeld.getText().toString())) {
                    showInfoPopUp(baseActivity.getString(R.string.dupicate_zone),
                            baseActivity.getString(R.string.a_zone_with_same_name));
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the geo corners under the box, then either enforces the minimum size or, during the
     * first updates, moves the sliders to match fenceBoxWidth and fenceBoxHeight, and finally
     * refreshes the labels.
     */
    private void applyBoxToMap() {
        ArrayList<UserLatLng> latlang = getBoxCorners(mFenceBox);
        if (latlang.size() == 2) {
            mNewNELatLng = latlang.get(0);
            mNewSWLatLng = latlang.get(1);
        }
        float fenceWidth = getBoxGeoWidth();
        float fenceHeight = getBoxGeoHeight();
        // boxUpdateCount counts slider changes and camera moves. The first two updates are taken
        // as initial layout and only seed the sliders. Later updates enforce the minimum size by
        // pushing the sliders back up.
        if (boxUpdateCount > 2) {
            if (fenceWidth < MIN_FENCE_DISTANCE || fenceHeight < MIN_FENCE_DISTANCE) {
                // The reference box spans the visible map width and height below the control area;
                // at slider 500 the zone box is as wide as it in pixels but only half as tall,
                // since updateBoxHeight caps at half the visible height.
                latlang = calculateBoxLatLang(0,
                        (int) mFenceControlBoxHeight,
                        (int) getVisibleMapViewWidth(),
                        (int) getVisibleMapViewHeight());
                float minFenceWidth = getBoxGeoWidth(latlang.get(0), latlang.get(1));
                float minFenceHeight = getBoxGeoHeight(latlang.get(0), latlang.get(1));
                if (fenceWidth < MIN_FENCE_DISTANCE) {
                    // Example: a reference width of 1200 m gives ceil(300 / 1200 * 500) = 125; if
                    // 300 m needs more than the full width, the SeekBar clamps the value to 500.
                    int progress = (int) Math.ceil((MIN_FENCE_DISTANCE / minFenceWidth) * FENCE_SLIDER_DIVISIONS);
                    // setProgress calls onProgressChanged even when the change is not from the
                    // user. That raises boxUpdateCount and re-enters applyBoxToMap with the
                    // enlarged box.
                    fenceWidthSlider.setProgress(progress);
                }
                if (fenceHeight < MIN_FENCE_DISTANCE) {
                    // Heights compare with half the reference height: a reference height of 2400 m
                    // gives ceil(300 / 1200 * 500) = 125.
                    int progress = (int) Math.ceil((MIN_FENCE_DISTANCE / (minFenceHeight / 2)) * FENCE_SLIDER_DIVISIONS);
                    fenceHeightSlider.setProgress(progress);
                }
                showSnackBar(baseActivity.getString(R.string.fence_minimum_size));
            }
        } else {
            // Each setProgress that changes a value runs the slider listener, which raises
            // boxUpdateCount, resizes the box and re-enters this method, so the seeding itself can
            // use up the first updates.
            latlang = calculateBoxLatLang(0,
                    (int) mFenceControlBoxHeight,
                    (int) getVisibleMapViewWidth(),
                    (int) getVisibleMapViewHeight());
            float minFenceWidth = getBoxGeoWidth(latlang.get(0), latlang.get(1));
            float minFenceHeight = getBoxGeoHeight(latlang.get(0), latlang.get(1));
            // Example: fenceBoxWidth 300 against a reference width of 1500 m gives ceil(300 / 1500
            // * 500) = 100.
            int progress = (int) Math.ceil(fenceBoxWidth / minFenceWidth * (double) FENCE_SLIDER_DIVISIONS);
            fenceWidthSlider.setProgress(progress);
            progress = (int) Math.ceil((fenceBoxHeight / (minFenceHeight / 2)) * (double) FENCE_SLIDER_DIVISIONS);
            fenceHeightSlider.setProgress(progress);
        }
        refreshLabels();
    }

    /**
     * Writes width and height into the value labels: n/a until both corners exist, the stored
     * sizes while an edited zone is within its first two updates, and the projected sizes after
     * that; zoom gestures are enabled either way.
     */
    private void refreshLabels() {
        if (mFenceWidthValue == null || mFenceHeightValue == null) {
            return;
        }
        String newWidthLabel;
        String newHeightLabel;
        if (mNewNELatLng == null || mNewSWLatLng == null) {
            mFenceWidthValue.setText(getString(R.string.n_a));
            mFenceHeightValue.setText(getString(R.string.n_a));
        } else {
            if (geoZone != null && boxUpdateCount <= 2) {
                newWidthLabel = getDistanceString(fenceBoxWidth);
                newHeightLabel = getDistanceString(fenceBoxHeight);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
            } else {
                newWidthLabel = getDistanceString(getBoxGeoWidth());
                newHeightLabel = getDistanceString(getBoxGeoHeight());
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
            }
            mFenceWidthValue.setText(newWidthLabel);
            mFenceHeightValue.setText(newHeightLabel);
        }
    }

    /**
     * Truncates to whole metres with the default locale, so 299.7 becomes "299 m".
     */
    private String getDistanceString(float distance) {
        return String.format(Locale.getDefault(), "%d m", (int) (distance));
    }

    /**
     * Height between the current corners; getBoxGeoWidth further down is the matching width.
     */
    private float getBoxGeoHeight() {
        return getBoxGeoHeight(mNewNELatLng, mNewSWLatLng);
    }

    /**
     * Takes the box's layout margins and size and projects its top-right and bottom-left screen
     * points.
     */
    private ArrayList<UserLatLng> getBoxCorners(View v) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        return calculateBoxLatLang(params.leftMargin, params.topMargin, params.width, params.height);
    }

    /**
     * Sets the box height to progress / 500 of half the visible height and centres it in that
     * half, below the control area. Example: a 1150 px view gives visible 1000 and half 500;
     * progress 250 gives height 250 and top margin 150 + (500 - 250) / 2 = 275.
     */
    private void updateBoxHeight(double value) {
        double mapVisibleHeight = getVisibleMapViewHeight();
        double boxLength = mapVisibleHeight / 2;
        double percentage = value / FENCE_SLIDER_DIVISIONS;
        // Zero progress gives a zero height.
        double boxHeight = value > 0 ? percentage * boxLength : 0;
        double boxTopMargin = mFenceControlBoxHeight + (boxLength - boxHeight) / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFenceBox.getLayoutParams();
        params.height = (int) Math.round(boxHeight);
        params.topMargin = (int) (Math.round(boxTopMargin));
        mFenceBox.setLayoutParams(params);
    }

    /**
     * Sets the box width to progress / 500 of the visible map width and centres it across the
     * whole view. Example: visible width 500 px in a 1080 px view, progress 250, gives width 250
     * and start margin (1080 - 250) / 2 = 415.
     */
    private void updateBoxWidth(double value) {
        double mapVisibleWidth = getVisibleMapViewWidth();
        double percentage = value / FENCE_SLIDER_DIVISIONS;
        double boxWidth = value > 0 ? percentage * mapVisibleWidth : 0;
        double screenWidth = getView() != null ? getView().getWidth() : 0;
        double boxHStartMargin = (screenWidth - boxWidth) / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFenceBox.getLayoutParams();
        params.width = (int) Math.round(boxWidth);
        params.setMarginStart((int) Math.round(boxHStartMargin));
        mFenceBox.setLayoutParams(params);
    }

    /**
     * View height minus the control area; with no view yet this is -150.
     */
    private double getVisibleMapViewHeight() {
        double screenHeight = getView() != null ? getView().getHeight() : 0;
        return screenHeight - mFenceControlBoxHeight;
    }

    /**
     * Half the visible height, the same as the largest box height, so equal slider positions give
     * a box that is square on screen.
     */
    private double getVisibleMapViewWidth() {
        return getVisibleMapViewHeight() / 2;
    }

    /**
     * The map arrives asynchronously in onMapReady.
     */
    private void setGoogleMap() {
        mapView.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * The MapView belongs to this fragment's view, so it is destroyed together with it.
     */
    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    private float getBoxGeoWidth() {
        return getBoxGeoWidth(mNewNELatLng, mNewSWLatLng);
    }

    /**
     * Stores the map, places the box, draws the other zones and disables tilt and rotate, which
     * keeps the screen axes aligned with latitude and longitude so the box's top-right and
     * bottom-left points stay the northeast and southwest corners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap != null) {
            calculateDistance();
            drawOtherZones();
            this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
            this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
        }
    }

    /**
     * Projects the top-right point of the given screen rectangle to the northeast corner and the
     * bottom-left point to the southwest, returned in that order; a null projection result stays
     * null in the list.
     */
    private ArrayList<UserLatLng> calculateBoxLatLang(int boxLeftMargin, int boxTopMargin, int boxWidth, int boxHeight) {
        Projection projection = googleMap.getProjection();
        Point p1 = new Point(boxLeftMargin + boxWidth, boxTopMargin);
        Point p2 = new Point(boxLeftMargin, boxTopMargin + boxHeight);
        UserLatLng newNE = convertLatLngToUserPos(projection.fromScreenLocation(p1));
        UserLatLng newSW = convertLatLngToUserPos(projection.fromScreenLocation(p2));
        ArrayList<UserLatLng> latlang = new ArrayList<>();
        latlang.add(newNE);
        latlang.add(newSW);
        return latlang;
    }

    /**
     * Makes the box visible and sets up the starting zone: when editing, from the stored corners,
     * name and sizes through drawBox; when creating, by framing the mFence corners and sizing the
     * box from the sliders.
     */
    private void calculateDistance() {
        mFenceBox.setVisibility(View.VISIBLE);
        if (geoZone != null) {
            Northeast northeast = geoZone.preferences.vertices.northeast;
            Southwest southwest = geoZone.preferences.vertices.southwest;
            mNewNELatLng = new UserLatLng(northeast.lat, northeast.lng);
            mNewSWLatLng = new UserLatLng(southwest.lat, southwest.lng);
            mFence = new Fence(new UserLatLng(northeast.lat, northeast.lng));
            mFence.getPreferences().getVertices().setNortheast(new FencePreferencePoint(northeast.lat, northeast.lng));
            mFence.getPreferences().getVertices().setSouthwest(new FencePreferencePoint(southwest.lat, southwest.lng));
            // Stored sizes in metres, shown at once in the labels and kept for the first
            // refreshes.
            fenceBoxWidth = getBoxGeoWidth(mNewNELatLng, mNewSWLatLng);
            fenceBoxHeight = getBoxGeoHeight(mNewNELatLng, mNewSWLatLng);
            mFenceWidthValue.setText(getDistanceString(fenceBoxWidth));
            mFenceHeightValue.setText(getDistanceString(fenceBoxHeight));
            fenceNameFIeld.setText(geoZone.name);
            LatLngBounds locationBounds = new LatLngBounds(new LatLng(southwest.lat, southwest.lng),
                    new LatLng(northeast.lat, northeast.lng));
            // A Fence built from the centre of the stored bounds and the two sizes supplies the
            // corners that drawBox frames.
            Fence fence = new Fence(locationBounds.getCenter().latitude, locationBounds.getCenter().longitude, fenceBoxHeight, fenceBoxWidth);
            mFence.setRectangle(fence.getSWLatLng(), fence.getNELatLng());
            drawBox();
            // Camera moves are only listened to after 5000 ms, so the framing done by drawBox and
            // any movement in those first seconds neither count toward boxUpdateCount nor re-read
            // the corners.
            new Handler().postDelayed(() -> googleMap.setOnCameraMoveListener(this), 5000);
        } else {
            // mFence here is the one built from the device location in onViewCreated.
            UserLatLng northeast = mFence.getNELatLng();
            UserLatLng southwest = mFence.getSWLatLng();
            LatLng neLatLng = new LatLng(northeast.latitude, northeast.longitude);
            LatLng swLatLng = new LatLng(southwest.latitude, southwest.longitude);
            LatLngBounds locationBounds = null;
            try {
                locationBounds = new LatLngBounds(swLatLng, neLatLng);
            } catch (IllegalArgumentException e) {
                LatLng swappedSW = new LatLng(neLatLng.latitude, swLatLng.longitude);
                LatLng swappedNE = new LatLng(swLatLng.latitude, neLatLng.longitude);
                locationBounds = new LatLngBounds(swappedSW, swappedNE);
            }
            // Unlike the edit path, camera moves are tracked at once, so the animated framing
            // keeps updating the corners under the box.
            googleMap.setOnCameraMoveListener(this);
            // 50 px of padding is left around the bounds.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(locationBounds, 50);
            googleMap.animateCamera(cameraUpdate);
            applyBoxToMap();
            // fenceBoxWidth and fenceBoxHeight are passed as slider positions out of
            // FENCE_SLIDER_DIVISIONS, not as distances.
            updateBoxWidth(fenceBoxWidth);
            updateBoxHeight(fenceBoxHeight);
            fenceWidthSlider.setProgress((int) fenceBoxWidth);
            fenceHeightSlider.setProgress((int) fenceBoxHeight);
        }
    }

    private void drawBox() {
        UserLatLng northeast = mFence.getNELatLng();
        UserLatLng southwest = mFence.getSWLatLng();
        LatLng neLatLng = new LatLng(northeast.latitude, northeast.longitude);
        LatLng swLatLng = new LatLng(southwest.latitude, southwest.longitude);
        LatLngBounds locationBounds = null;
        try {
            locationBounds = new LatLngBounds(swLatLng, neLatLng);
        } catch (IllegalArgumentException e) {
            // The same latitude swap as in drawOtherZones, but the swapped points are kept in
            // neLatLng and swLatLng so the screen projection below uses them too.
            LatLng swappedSW = new LatLng(neLatLng.latitude, swLatLng.longitude);
            neLatLng = new LatLng(swLatLng.latitude, neLatLng.longitude);
            swLatLng = swappedSW;
            locationBounds = new LatLngBounds(swLatLng, neLatLng);
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(locationBounds, 50);
        // moveCamera applies at once, unlike animateCamera, so the projection read next already
        // matches the new view.
        googleMap.moveCamera(cameraUpdate);
        Projection projection = googleMap.getProjection();
        Point np = projection.toScreenLocation(neLatLng);
        Point sp = projection.toScreenLocation(swLatLng);
        // On a north-up map the northeast point is right of and above the southwest one. Example:
        // NE at (800, 300) and SW at (200, 900) give a 600 by 600 box with start margin 200 and
        // top margin 300.
        int boxWidth = np.x - sp.x;
        int boxHeight = sp.y - np.y;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFenceBox.getLayoutParams();
        params.width = boxWidth;
        params.height = boxHeight;
        params.setMarginStart(sp.x);
        params.topMargin = np.y;
        mFenceBox.setLayoutParams(params);
        // Reading the corners back sets mNewNELatLng and mNewSWLatLng from the box just placed,
        // and seeds the sliders on the first updates.
        applyBoxToMap();
    }

    /**
     * Null in gives null out.
     */
    private UserLatLng convertLatLngToUserPos(LatLng latLng) {
        if (latLng == null) {
            return null;
        } else {
            return new UserLatLng(latLng.latitude, latLng.longitude);
        }
    }

    @Override
    public void onCameraMove() {
        // Each camera frame counts toward boxUpdateCount and re-reads the corners under the fixed
        // on-screen box. Panning therefore moves the zone, and the box stays put on screen.
        boxUpdateCount++;
        applyBoxToMap();
    }

    /**
     * Fetches name, address and coordinates for the AddressData's place id; on success with
     * nonzero coordinates it shows the address, recentres mFence and zooms to the place. The
     * search dialog is dismissed at once, before the fetch finishes.
     */
    public void getAddress(AddressData addressData, Dialog searchDialog) {
        PlacesClient placesClient = Places.createClient(baseActivity);
        // Specify the fields to return.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        // Construct a request object, passing the place ID and fields array.
        final FetchPlaceRequest request = FetchPlaceRequest.builder(addressData.placeId, placeFields).build();
        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            Place place = response.getPlace();
            LatLng latitudeLongitude = place.getLatLng();
            if (latitudeLongitude != null) {
                // A place at latitude or longitude exactly 0 is treated as not found.
                if (latitudeLongitude.latitude != 0 && latitudeLongitude.longitude != 0) {
                    addressET.setText(String.format("%s,%s", place.getName(), place.getAddress()));
                    addressET.setSelected(true);
                    mFence = new Fence(new UserLatLng(latitudeLongitude.latitude, latitudeLongitude.longitude));
                    // The zoom to level 15 starts after 300 ms; its camera movement goes through
                    // onCameraMove, so the zone corners follow the new view.
                    new Handler()
                            .postDelayed(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latitudeLongitude, 15.0f)), 300);
                } else {
                    showSnackBar(baseActivity.getString(R.string.no_address_found));
                }
            }

        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                int statusCode = apiException.getStatusCode();
            }
        });
        // Dismissing runs the dismiss listener from showSearchDialog, which restores the map
        // controls.
        searchDialog.dismiss();
    }
}
