/*
 * Shows the account's geozones that are not yet linked to the device passed in the "location"
 * argument, and lets the user link, delete, search for and add zones. Loading is a chain:
 * onViewCreated calls getAssignedZones, whose response fills linkedZones and then calls
 * getAllZones, which fills geoZones and allzones and hands off to filterData to strip the linked
 * zones before the adapter is built. deleteGeoZone and assignGeozone are public and take a
 * GeoZone; a successful delete or link clears geoZones and reruns part of the chain. The progress
 * dialog opened at the start of a chain is closed by getAllZones or by a failure callback.
 */
package Fragments;

import Adapters.LinkedAdapter;

import Base.BaseFragment;

import Interface.DeleteAlert;

import Model.GeoZone;
import Model.Locations;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UnlinkedFragment extends BaseFragment implements DeleteAlert {
    private View view;
    private RecyclerView zoneRV;
    /**
     * geoZones holds the candidates shown in the list (all zones minus linked ones), linkedZones
     * the zones already linked to the device, and allzones the full unfiltered list used for the
     * zone limit check.
     */
    private List<GeoZone> geoZones, linkedZones,allzones;
    private TextView noTV;
    private Locations location;
    private LinkedAdapter linkedAdapter;
    /**
     * search and add are the normal toolbar items; seachLL is the search layout item shown in
     * their place while search mode is on.
     */
    private MenuItem search, seachLL, add;
    private EditText seachET;
    private Dialog dialog;
    /**
     * Zone awaiting delete confirmation, set by deleteGeoZone and read by onDeleteYes after the
     * user confirms.
     */
    private GeoZone geoZone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unlinked, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        geoZones = new ArrayList<>();
        linkedZones = new ArrayList<>();
        allzones = new ArrayList<>();
        TextView nameTV = view.findViewById(R.id.nameTV);
        zoneRV = view.findViewById(R.id.zoneRV);
        noTV = view.findViewById(R.id.noTV);
        zoneRV.setLayoutManager(new LinearLayoutManager(baseActivity));

        if (getArguments() != null) {
            location = getArguments().getParcelable("location");
            if (location != null) {
                // The header uses the device name when it is neither null nor empty, and otherwise
                // the device id.
                if (location.getDevice_name() != null && !location.getDevice_name().isEmpty() && !location.getDevice_name().equalsIgnoreCase("")) {
                    nameTV.setText(baseActivity.getString(R.string.zones_not_linked_to) +" "+ location.getDevice_name());
                } else {
                    nameTV.setText(baseActivity.getString(R.string.zones_not_linked_to) +" "+ location.getDevice_id());
                }
                ((MainActivity) baseActivity).setCrossToolbarLocBack(location);
            }
        }
        // If no location was supplied, reading its device id inside getAssignedZones throws, and
        // that method's catch closes the progress dialog, so the list stays empty.
        getAssignedZones();

    }

    /**
     * Fetches the zones linked to this device by sending the device id, parsed to an int, as a
     * one-element list.
     */
    private void getAssignedZones() {
        baseActivity.startProgressDialog();
        try {
            List<Integer> list = new ArrayList<>();
            // A non-numeric device id throws NumberFormatException here; the catch below closes
            // the progress dialog.
            list.add(Integer.parseInt(location.getDevice_id()));
            baseActivity.retrofitClient.getAssignZone(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), 5, 1, list).enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    // linkedZones is cleared only on a 200 or 201 status, so any other status
                    // keeps its earlier contents.
                    if (response.code() == 201 || response.code() == 200) {
                        linkedZones.clear();
                        if (response.body() != null) {
                            JsonArray jsonArray = response.body();
                            // Only the first element of the response array is read, and its
                            // "geozones" array is parsed entry by entry into GeoZone objects.
                            JsonArray data = jsonArray.get(0).getAsJsonObject().getAsJsonArray("geozones");
                            if (data.size() > 0) {
                                for (int i = 0; i < data.size(); i++) {
                                    GeoZone geoZone = new Gson().fromJson(data.get(i), GeoZone.class);
                                    linkedZones.add(geoZone);
                                }
                            }
                        }
                    }
                    // Runs whatever the status, so the progress dialog stays open until
                    // getAllZones finishes.
                    getAllZones();
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    // Retry restarts the whole chain from the linked zones.
                    serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), v -> getAssignedZones());
                }
            });
        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Requests the account's zone list and closes the progress dialog on both success and failure.
     */
    private void getAllZones() {
        baseActivity.retrofitClient.getGeoZone(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), 100, 1).enqueue(new Callback<List<GeoZone>>() {
            @Override
            public void onResponse(Call<List<GeoZone>> call, Response<List<GeoZone>> response) {
                baseActivity.stopProgressDialog();
                if (response.code() == 200 && response.body() != null) {
                    // geoZones is appended to rather than replaced, so onDeleteYes and
                    // assignGeozone clear it before reloading; allzones is replaced each time.
                    geoZones.addAll(response.body());
                    allzones.clear();
                    allzones.addAll(response.body());
                    filterData();
                }else{
                    // A non-200 status or an empty body shows the "no zones" text instead of the
                    // list.
                    noTV.setVisibility(View.VISIBLE);
                    zoneRV.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<GeoZone>> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), v -> getAllZones());
            }
        });
    }

    // Drops zones already linked to this device, leaving only the unlinked ones.
    private void filterData() {
        // For each linked zone, the first geoZones entry with the same id is removed and the inner
        // loop stops. Example: linked ids {3} and geoZones ids [1, 3, 5] leave [1, 5], which is
        // then reversed to [5, 1].
        if (linkedZones != null && linkedZones.size() > 0) {
            for (int i = 0; i < linkedZones.size(); i++) {
                for (int j = 0; j < geoZones.size(); j++) {
                    if (linkedZones.get(i).id == geoZones.get(j).id) {
                        geoZones.remove(geoZones.get(j));
                        break;
                    }
                }
            }
            // If every zone was linked, the empty list is not handed to an adapter and the "no
            // zones" text is shown.
            if (geoZones.size() > 0){
                Collections.reverse(geoZones);
                setLinkedAdapter(geoZones);
            }else{
                noTV.setVisibility(View.VISIBLE);
                zoneRV.setVisibility(View.GONE);
            }
        } else {
            // With no linked zones, the whole list is shown in reverse order.
            Collections.reverse(geoZones);
            setLinkedAdapter(geoZones);
        }
    }

    private void setLinkedAdapter(List<GeoZone> list) {
        // A new adapter is built on each load; it receives this fragment, the device location and
        // linkedZones along with the list.
        linkedAdapter = new LinkedAdapter(list, this, location, linkedZones, baseActivity);
        zoneRV.setAdapter(linkedAdapter);
    }

    public void deleteGeoZone(GeoZone geoZone) {
        this.geoZone = geoZone;
        // The confirmation text is the format string with the zone name filled in.
        String msg = String.format(baseActivity.getString(R.string.are_you_sure_you_would_like_to_delete_zone), geoZone.name);
        deleteAlert(this, baseActivity.getString(R.string.delete_zone), msg);
    }

    @Override
    public void onDeleteYes() {
        baseActivity.startProgressDialog();
        List<Integer> list = new ArrayList<>();
        list.add(Integer.parseInt(location.getDevice_id()));
        // Deletes the stored zone by id. On 200, geoZones is cleared and getAllZones reloads it,
        // filtering against the current linkedZones; the dialog is already closed, so that reload
        // runs without one.
        baseActivity.retrofitClient.deleteFence(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), geoZone.id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code() == 200) {
                    baseActivity.stopProgressDialog();
                    geoZones.clear();
                    getAllZones();
                } else {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), v -> onDeleteYes());
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that only zone_menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.zone_menu, menu);
        add = menu.findItem(R.id.add);
        search = menu.findItem(R.id.search);
        seachLL = menu.findItem(R.id.seachLL);
        // The search item's action view holds the back and cross buttons and the search field;
        // both buttons route their clicks to onClick.
        View actionView = seachLL.getActionView();
        View backV = actionView.findViewById(R.id.backV);
        View crossV = actionView.findViewById(R.id.crossV);
        backV.setOnClickListener(this);
        crossV.setOnClickListener(this);
        seachET = actionView.findViewById(R.id.seachET);
        seachET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the adapter; the null check covers typing before the data
                // has loaded.
                if (linkedAdapter != null) {
                    linkedAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.add) {
            // The limit counts allzones, the full list, not the filtered one. Example: 99 zones
            // opens the add screen, while 100 shows the limit snackbar.
            if (allzones.size() < 100){
                gotoAddZone();
            }else {
                showSnackBar(baseActivity.getString(R.string.zone_limit_exceeded));
            }
        } else if (item.getItemId() == R.id.search) {
            // Search mode hides search and add, shows the search layout, and focuses the field.
            search.setVisible(false);
            add.setVisible(false);
            seachLL.setVisible(true);
            seachET.requestFocus();
            ((MainActivity) baseActivity).hideToolbarIcon();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back and cross both leave search mode: they restore the items and toolbar, clear the
        // text, hide the keyboard, and filter with an empty string so the full list returns.
        switch (v.getId()) {
            case R.id.backV:
            case R.id.crossV:
                search.setVisible(true);
                add.setVisible(true);
                seachLL.setVisible(false);
                ((MainActivity) baseActivity).setCrossToolbarLocBack(location);
                seachET.getText().clear();
                baseActivity.hideKeyboard();
                if (linkedAdapter != null) {
                    linkedAdapter.getFilter().filter("");
                }
                break;
        }
    }

    /**
     * Opens FenceFragment on the back stack with the location and the linked zones under
     * "geoZones".
     */
    private void gotoAddZone() {
        FenceFragment fenceFragment = new FenceFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        if (linkedZones != null) {
            // putParcelableArrayList needs an ArrayList, so linkedZones is copied into one.
            ArrayList<GeoZone> geoZoneList = new ArrayList<>(linkedZones.size());
            geoZoneList.addAll(linkedZones);
            bundle.putParcelableArrayList("geoZones", geoZoneList);
        }
        fenceFragment.setArguments(bundle);
        gotoFragmentWithStack(fenceFragment);
    }


    /**
     * Links the zone to the device. On 200 or 201, it clears geoZones, reloads both linked and all
     * zones so the new link drops out of this list, and shows a confirmation. On any other status,
     * it only closes the dialog.
     */
    public void assignGeozone(GeoZone geoZone) {
        baseActivity.startProgressDialog();
        try {
            List<Integer> list = new ArrayList<>();
            list.add(Integer.parseInt(location.getDevice_id()));
            baseActivity.retrofitClient.assignFence(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), geoZone.id, list).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    baseActivity.stopProgressDialog();
                    if (response.code() == 201 || response.code() == 200) {
                        geoZones.clear();
                        // getAssignedZones reopens the progress dialog that was closed just above.
                        getAssignedZones();
                        showZoneLinkedPopUp(geoZone);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    // Retry repeats the link for the same zone.
                    serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), v -> assignGeozone(geoZone));
                }
            });
        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }

    }

    /**
     * Reuses the zone_created_dialog layout with a limit title and message, cannot be dismissed by
     * touching outside, and closes on OK.
     */
    public void showLimitReachedPopUp() {
        String title = baseActivity.getString(R.string.limit_reached);
        String message = baseActivity.getString(R.string.limit_reached_description);
        dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zone_created_dialog);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width is 90% of the screen, truncated to an int: for example, 1080 px gives 972 px.
        int deviceWidth = (int) (displayMetrics.widthPixels * 0.90);
        dialog.getWindow().setLayout(deviceWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView msgTV = dialog.findViewById(R.id.msgTV);
        TextView titleTV = dialog.findViewById(R.id.titleTV);
        titleTV.setText(title);
        msgTV.setText(message);
        Button okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(v -> dialog.dismiss());
    }

    private void showZoneLinkedPopUp(final GeoZone geoZone) {
        // The snackbar starts with empty text because its inner TextView is filled below with the
        // same name-or-id fallback as the header.
        final Snackbar snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT);
        TextView snackbarText = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (location.getDevice_name() != null && !location.getDevice_name().isEmpty() && !location.getDevice_name().equalsIgnoreCase("")) {
            snackbarText.setText(geoZone.name +" "+ baseActivity.getString(R.string.has_been_linked_to) +" "+ location.getDevice_name());
        } else {
            snackbarText.setText(geoZone.name +" "+ baseActivity.getString(R.string.has_been_linked_to) +" "+ location.getDevice_id());
        }
        snackbarText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_solution, 0, 0, 0);
        // Adds the solution icon to the left of the text, spaced by the _5sdp dimension.
        snackbarText.setCompoundDrawablePadding((int) baseActivity.getResources().getDimension(com.intuit.sdp.R.dimen._5sdp));
        snackbar.show();
    }
}
