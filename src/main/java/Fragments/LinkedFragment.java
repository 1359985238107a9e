/*
 * Shows the geo zones linked to one device, taken from the "location" argument, and lets the user
 * unlink a zone, delete a zone, search the list and open the add-zone screen. Loading always
 * chains getAllAssignedZones into getAllZones: the first fills geoZones and the adapter, and the
 * second fills allzones, which is checked against the 100-zone limit before adding. Deleting runs
 * deleteGeoZone, then the confirmation, onDeleteYes, getAllDevicesIDAssignedToZone,
 * unassignAllDevicesFromZone and deleteZone, and then a reload. The geoZone field carries the
 * chosen zone through those callbacks.
 */
package Fragments;

import Adapters.LinkedAdapter;

import Base.BaseFragment;

import Interface.DeleteAlert;

import Model.DeviceZones;
import Model.GeoZone;
import Model.Locations;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LinkedFragment extends BaseFragment implements DeleteAlert {
    /**
     * Menu items from onCreateOptionsMenu, hidden while the search field is open and shown again
     * in onClick.
     */
    private MenuItem add, search;
    private LinearLayout noLL;
    private TextView maxTV;
    private RecyclerView zoneRV;
    private List<DeviceZones> deviceZonesList;
    private Locations location;
    /**
     * Zone awaiting deletion. deleteGeoZone sets it, and the asynchronous delete chain reads it,
     * because onDeleteYes takes no argument.
     */
    private GeoZone geoZone;
    private LinkedAdapter linkedAdapter;
    private MenuItem seachLL;
    private EditText seachET;
    private View view;
    /**
     * Zones linked to the device from the latest getAllAssignedZones response. It is null until
     * the first response and is replaced by a new list on every response.
     */
    private List<GeoZone> geoZones;
    /**
     * Account zones from getAllZones. It holds only the first page, so it never has more than 100
     * entries.
     */
    private List<GeoZone> allzones;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_linked, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;
        allzones = new ArrayList<>();
        deviceZonesList = new ArrayList<>();
        TextView nameTV = view.findViewById(R.id.nameTV);
        zoneRV = view.findViewById(R.id.zoneRV);
        maxTV = view.findViewById(R.id.maxTV);
        noLL = view.findViewById(R.id.noLL);
        zoneRV.setLayoutManager(new LinearLayoutManager(baseActivity));

        if (getArguments() != null) {
            location = getArguments().getParcelable("location");
            if (location != null) {
                // A missing or empty device name falls back to the numeric device id.
                // showZoneUnlinkedPopUp uses the same rule.
                if (location.getDevice_name() == null || location.getDevice_name().isEmpty() || location.getDevice_name().equalsIgnoreCase("")) {
                    nameTV.setText(baseActivity.getString(R.string.zones_linked_to) + " " + location.getDevice_id());
                } else {
                    nameTV.setText(baseActivity.getString(R.string.zones_linked_to) + " " + location.getDevice_name());
                }

                ((MainActivity) baseActivity).setCrossToolbarLocBack(location);
            }

            // A first creation finds geoZones still null and shows the empty state. If the same
            // fragment instance gets a new view, for example on returning from the back stack, the
            // last loaded list shows at once while the reload runs.
            if (geoZones != null && geoZones.size() > 0) {
                setLinkedAdapter(geoZones);
            } else {
                noLL.setVisibility(View.VISIBLE);
                maxTV.setVisibility(View.GONE);
            }
        }
        // Runs even without arguments. The null location then throws inside getAllAssignedZones's try
        // and is caught there.
        getAllAssignedZones();
    }

    /**
     * Builds a new adapter on each call instead of updating the old one. It keeps the adapter in
     * linkedAdapter so the search watcher and onClick filter the list that is currently shown.
     */
    private void setLinkedAdapter(List<GeoZone> geoZones) {
        zoneRV.setVisibility(View.VISIBLE);
        linkedAdapter = new LinkedAdapter(geoZones, this, location, baseActivity);
        zoneRV.setAdapter(linkedAdapter);
    }

    /**
     * Passes this fragment as the DeleteAlert listener, so a confirmed dialog comes back through
     * onDeleteYes with the zone kept in the geoZone field.
     */
    public void deleteGeoZone(GeoZone geoZone) {
        this.geoZone = geoZone;
        String message = String.format(baseActivity.getString(R.string.are_you_sure_you_would_like_to_delete_zone), geoZone.name);
        deleteAlert(this, baseActivity.getString(R.string.delete_zone), message);
    }

    @Override
    public void onDeleteYes() {
        // The three failure snackbars in the delete chain also retry through here, so a retry
        // always starts again from fetching the zone's device ids.
        baseActivity.startProgressDialog();
        getAllDevicesIDAssignedToZone(geoZone.id);
    }

    private void unassignAllDevicesFromZone(List<Integer> deviceIds) {
        // The zone is deleted only after this unassign succeeds with 200 or 201. Any other status
        // closes the dialog without a message and keeps the zone.
        baseActivity.retrofitClient.unassignAllFromFence(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), geoZone.id, deviceIds).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == 201 || response.code() == 200) {
                    deleteZone();
                } else {
                    baseActivity.stopProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> onDeleteYes());
            }
        });
    }

    private void deleteZone() {
        baseActivity.startProgressDialog();
        List<Integer> deviceIds = new ArrayList<>();
        deviceIds.add(Integer.parseInt(location.getDevice_id()));
        // Only 200 counts as success here. On success the linked list is reloaded, and that reload
        // also refreshes allzones.
        baseActivity.retrofitClient.deleteFence(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), geoZone.id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code() == 200) {
                    baseActivity.stopProgressDialog();
                    getAllAssignedZones();
                } else {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> onDeleteYes());
            }
        });
    }

    private void getAllZones() {
        // Asks for page 1 with page size 100. If the account has 150 zones, allzones holds 100 and
        // the add check of size < 100 refuses. A non-200 status or a null body leaves the previous
        // contents of allzones in place.
        baseActivity.retrofitClient.getGeoZone(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), 100, 1).enqueue(new Callback<List<GeoZone>>() {
            @Override
            public void onResponse(Call<List<GeoZone>> call, Response<List<GeoZone>> response) {
                // This call ends every load sequence, so it closes the progress dialog opened in
                // getAllAssignedZones.
                baseActivity.stopProgressDialog();
                if (response.code() == 200) {
                    if (response.body() != null) {
                        allzones.clear();
                        allzones.addAll(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<GeoZone>> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> getAllZones());
            }
        });
    }

    /**
     * onDeleteYes passes the zone's id. Only page 1 of size 100 is requested, so at most 100
     * device ids are collected for unassignment.
     */
    private void getAllDevicesIDAssignedToZone(int zoneId) {
        baseActivity.retrofitClient.getAssignedDevicesToGeoZone(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), zoneId, 100, 1).enqueue(new Callback<List<DeviceZones>>() {
            @Override
            public void onResponse(Call<List<DeviceZones>> call, Response<List<DeviceZones>> response) {
                // An empty body still gives an empty id list, which goes on to the unassign call.
                // A non-200 status closes the dialog without a message.
                if (response.code() == 200 && response.body() != null) {
                    List<Integer> deviceIds = new ArrayList<>();
                    for (int i = 0; i < response.body().size(); i++) {
                        deviceIds.add(response.body().get(i).getDeviceId());
                    }
                    unassignAllDevicesFromZone(deviceIds);
                } else {
                    baseActivity.stopProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<List<DeviceZones>> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> onDeleteYes());
            }
        });
    }

    private void getAllAssignedZones() {
        // The try covers only building and queuing the request. A null location or a device id
        // that isn't numeric throws here. The catch closes the dialog and still loads allzones.
        try {
            baseActivity.startProgressDialog();
            List<Integer> deviceIds = new ArrayList<>();
            deviceIds.add(Integer.parseInt(location.getDevice_id()));
            // Asks for page 1 with page size 5 and only this device's id. This matches the
            // five-zone limit shown in maxTV.
            baseActivity.retrofitClient.getAssignZone(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), 5, 1, deviceIds).enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                    // The list is reset on every response. A status other than 200 or 201
                    // therefore leaves geoZones empty, so gotoAddZone passes an empty list, while
                    // the adapter already on screen is left as it was.
                    geoZones = new ArrayList<>();

                    if (response.code() == 201 || response.code() == 200) {
                        if (response.body() != null) {
                            JsonArray deviceZonesArray = response.body();
                            // Reads only the first element of the array, since the request names a
                            // single device.
                            JsonObject jsonObject = deviceZonesArray.get(0).getAsJsonObject();
                            JsonArray geoZonesArray = jsonObject.getAsJsonArray("geozones");
                            if (geoZonesArray.size() > 0) {
                                noLL.setVisibility(View.GONE);
                                maxTV.setVisibility(View.VISIBLE);
                                for (int i = 0; i < geoZonesArray.size(); i++) {
                                    GeoZone geoZone = new Gson().fromJson(geoZonesArray.get(i), GeoZone.class);
                                    geoZones.add(geoZone);
                                }
                                setLinkedAdapter(geoZones);
                                maxTV.setText(baseActivity.getString(R.string.you_can_link_up_to_5_zones_at_any_time));
                            } else {
                                noLL.setVisibility(View.VISIBLE);
                                maxTV.setVisibility(View.GONE);
                                zoneRV.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Called whether or not the status was accepted, so the dialog is closed
                    // through getAllZones on every path of a response.
                    getAllZones();
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> getAllAssignedZones());
                }
            });

        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
            getAllZones();
        }
    }

    /**
     * Uses the same device-id parsing as getAllAssignedZones. A null location or a device id that
     * isn't numeric is caught below, and the dialog closes without a message.
     */
    public void unassignGeozone(GeoZone geoZone) {
        baseActivity.startProgressDialog();
        try {
            List<Integer> ids = new ArrayList<>();
            ids.add(Integer.parseInt(location.getDevice_id()));
            baseActivity.retrofitClient.unassignFence(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), geoZone.id, ids).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // The dialog closes here. getAllAssignedZones then opens a new one for the
                    // reload.
                    baseActivity.stopProgressDialog();
                    if (response.code() == 201 || response.code() == 200) {
                        // The reload and the snackbar start together, so the snackbar appears
                        // before the updated list arrives. A status other than 200 or 201 only
                        // closes the dialog.
                        getAllAssignedZones();
                        showZoneUnlinkedPopUp(geoZone);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    // The retry resends the unlink for the same zone object.
                    serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> unassignGeozone(geoZone));
                }
            });
        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    private void showZoneUnlinkedPopUp(GeoZone geoZone) {
        // Starts with empty text and then writes straight into the snackbar's TextView, so an icon
        // can be placed to the left of the message. The snackbar is anchored to the fragment's
        // root view saved in onViewCreated.
        Snackbar snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT);
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (location.getDevice_name() == null || location.getDevice_name().isEmpty() || location.getDevice_name().equalsIgnoreCase("")) {
            textView.setText(geoZone.name + " " + baseActivity.getString(R.string.has_been_unlinked_to) + " " + location.getDevice_id());
        } else {
            textView.setText(geoZone.name + " " + baseActivity.getString(R.string.has_been_unlinked_to) + " " + location.getDevice_name());
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_solution, 0, 0, 0);
        textView.setCompoundDrawablePadding((int) baseActivity.getResources().getDimension(com.intuit.sdp.R.dimen._5sdp));
        snackbar.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu before inflating this fragment's menu, so only the
        // zone menu shows.
        menu.clear();
        inflater.inflate(R.menu.zone_menu, menu);
        add = menu.findItem(R.id.add);
        search = menu.findItem(R.id.search);
        seachLL = menu.findItem(R.id.seachLL);
        // The search item's action view holds the back and cross controls. Both send clicks to
        // this fragment's onClick.
        View view = seachLL.getActionView();
        View backV = view.findViewById(R.id.backV);
        View crossV = view.findViewById(R.id.crossV);
        backV.setOnClickListener(this);
        crossV.setOnClickListener(this);

        seachET = view.findViewById(R.id.seachET);
        seachET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // linkedAdapter stays null until a list has been shown, so typing before then
                // filters nothing.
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
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.add) {
            // Compares against the 100-entry page from getAllZones. An empty allzones, when that
            // load failed or hasn't finished, lets the add screen open.
            if (allzones.size() < 100) {
                gotoAddZone();
            } else {
                showSnackBar(baseActivity.getString(R.string.zone_limit_exceeded));
            }
        } else if (item.getItemId() == R.id.search) {
            // Enters search mode by swapping the add and search items for the search field and
            // hiding the toolbar icon.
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
        // Leaving search mode undoes onOptionsItemSelected: the menu items and the location
        // toolbar come back, the text is cleared and the keyboard is hidden. The empty filter
        // brings back the full list.
        if (v.getId() == R.id.backV || v.getId() == R.id.crossV) {
            search.setVisible(true);
            add.setVisible(true);
            seachLL.setVisible(false);
            ((MainActivity) baseActivity).setCrossToolbarLocBack(location);
            seachET.getText().clear();
            baseActivity.hideKeyboard();
            if (linkedAdapter != null) {
                linkedAdapter.getFilter().filter("");
            }
        }
    }

    /**
     * Passes the device location, and the zones currently linked when a load has produced a list,
     * to the fence screen.
     */
    private void gotoAddZone() {
        FenceFragment fenceFragment = new FenceFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        if (geoZones != null) {
            // Copied into an ArrayList because Bundle.putParcelableArrayList requires one. This
            // local shadows the field. If no load has produced a list yet, the key is left out.
            ArrayList<GeoZone> geoZones = new ArrayList<>(this.geoZones.size());
            geoZones.addAll(this.geoZones);
            bundle.putParcelableArrayList("geoZones", geoZones);
        }
        fenceFragment.setArguments(bundle);
        // Opens the fence screen on the back stack. Coming back recreates this view, and
        // onViewCreated reloads both lists.
        gotoFragmentWithStack(fenceFragment);
    }
}
