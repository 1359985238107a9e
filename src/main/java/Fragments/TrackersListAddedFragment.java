/*
 * Shows the trackers on the user's account in a list, with an info dialog on top and buttons to
 * finish or add another tracker. After the views are bound, three requests run in a chain: user
 * details give the account id, the account id gives the device list, and the device list is then
 * matched with active locations. Each step starts the next only on a 200 response with a body. The
 * progress dialog opens before the first request and closes on any error, any failure, or when the
 * location response arrives. The callbacks fill deviceList, which the adapter also reads, and the
 * location step marks each matched device and refreshes the list.
 */
package Fragments;

import Adapters.TrakersListAddedAdapter;

import Base.BaseFragment;

import Model.Dashboard;
import Model.Descendants;
import Model.Device;
import Model.Locations;
import Model.User;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.CustomButton;

public class TrackersListAddedFragment extends BaseFragment {


    private RecyclerView tracker_list_recyclerView;
    private CustomButton done_customBtn, add_another_tracker_customBtn;
    /**
     * Filled by getDeviceList with addAll and then changed in place by the location step. Nothing
     * in this class removes items.
     */
    private ArrayList<Device> deviceList = new ArrayList<>();
    private TrakersListAddedAdapter trakersListAddedAdapter;
    private Device device;
    /**
     * Created anew in onViewCreated. It holds the locations from the last successful location
     * response, and the matching loop reads them back from here.
     */
    private Dashboard mDashboard;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setTitleToolBar(baseActivity.getString(R.string.trackers), false);
        return inflater.inflate(R.layout.fragment_trackers_list_added, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDashboard = new Dashboard();
        // The views must be found before init and setUpRecyclerView run, since both of them use
        // these fields.
        tracker_list_recyclerView = view.findViewById(R.id.tracker_list_recyclerView);
        done_customBtn = view.findViewById(R.id.done_customBtn);
        add_another_tracker_customBtn = view.findViewById(R.id.add_another_tracker_customBtn);

        // Shown right away, before any request, so it does not depend on the network result.
        showInfoPopUp(baseActivity.getString(R.string.your_tracker_is_connecting), baseActivity.getString(R.string.your_tracker_is_connecting_description));
        init();
        createRandomMarkerImages();
        setUpRecyclerView();
        // Runs last so the adapter already exists when a callback later calls notifyDataSetChanged
        // on it.
        getUserDetails();
    }

    // This method will show dialog.
    @SuppressLint("SetTextI18n")
    private void showInfoPopUp(String title, String msg) {
        final Dialog dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zone_created_dialog);
        dialog.setCanceledOnTouchOutside(false);
        // requireNonNull throws a NullPointerException if the dialog has no window. The later
        // getWindow calls rely on this check having passed.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        // The dialog takes 90% of the screen width, truncated by the int cast. For example, 1080
        // px wide gives 972.
        int dialogWindowWidth = (int) (displayWidth * 0.9);
        dialog.getWindow().setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The content view was set earlier, so the lookups below find their views once the dialog
        // is shown.
        dialog.show();

        TextView msgTV = dialog.findViewById(R.id.msgTV);
        TextView titleTV = dialog.findViewById(R.id.titleTV);
        Button okBtn = dialog.findViewById(R.id.okBtn);
        titleTV.setText(title);
        titleTV.setGravity(Gravity.CENTER);
        msgTV.setText(msg);
        okBtn.setAllCaps(false);
        okBtn.setText(baseActivity.getString(R.string.close));

        // Touching outside does not close the dialog, but setCancelable is never changed, so the
        // back key can still cancel it.
        okBtn.setOnClickListener(v -> dialog.dismiss());

    }

    /**
     * Each click creates a new fragment instance and hands it to gotoFragment. The done button
     * leads to HomeFragment and the other button to AddTrackerFragment.
     */
    public void init() {

        done_customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFragment(new HomeFragment());
            }
        });

        add_another_tracker_customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFragment(new AddTrackerFragment());
            }
        });
    }

    //    This method will initialize the recyclerView
    private void setUpRecyclerView() {
        tracker_list_recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        // The adapter gets the same list instance the callbacks fill. Items added to
        // deviceList later show up here after a notify, without making a new adapter.
        trakersListAddedAdapter = new TrakersListAddedAdapter(baseActivity, deviceList);
        tracker_list_recyclerView.setAdapter(trakersListAddedAdapter);
    }

    private void getUserDetails() {
        // The dialog stays open through getDeviceList and getActiveDevicesLocation. Only an error,
        // a failure or the final location response closes it.
        baseActivity.startProgressDialog();
        baseActivity.retrofitClient.getUserDetails(baseActivity.store.getString
                ("access_token", null)).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NotNull Call<User> call, @NotNull Response<User> response) {
                int statusCode = response.code();
                if (statusCode == 200) {
                    if (response.body() != null) {
                        // The id is saved as a string in the store and also passed on as an int,
                        // so the next step does not need to read it back.
                        baseActivity.store.saveString("accountId", String.valueOf(response.body().getAccount_id()));
                        getDeviceList(response.body().getAccount_id());
                    }
                } else if (statusCode == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                } else {
                    baseActivity.stopProgressDialog();
                }
            }

            @Override
            public void onFailure(@NotNull Call<User> call, @NotNull Throwable t) {
                baseActivity.stopProgressDialog();
                // A retry calls getUserDetails again, which opens a new progress dialog and
                // restarts the whole chain.
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> getUserDetails());
            }
        });
    }

    private void createRandomMarkerImages() {
        // marker images paired with their colour images
        LinkedHashMap<Integer, Integer> randomMarkerMap = new LinkedHashMap<>();
        // A LinkedHashMap keeps these six pairs in insertion order, from yellow to violet.
        randomMarkerMap.put(R.mipmap.yellow_marker, R.mipmap.yellow);
        randomMarkerMap.put(R.mipmap.green_marker, R.mipmap.green);
        randomMarkerMap.put(R.mipmap.purple_marker, R.mipmap.purple);
        randomMarkerMap.put(R.mipmap.sea_green_marker, R.mipmap.sea_green);
        randomMarkerMap.put(R.mipmap.orange_marker, R.mipmap.orange);
        randomMarkerMap.put(R.mipmap.violet_marker, R.mipmap.violet);
    }

    private void getDeviceList(int accountId) {
        // The token here is read with the one-argument getString, unlike the other two requests,
        // which pass null as the default.
        baseActivity.retrofitClient.getDeviceList(baseActivity.store.getString
                ("access_token"), String.valueOf(accountId)).enqueue(new Callback<Descendants>() {
            @Override
            public void onResponse(@NotNull Call<Descendants> call, @NotNull Response<Descendants> response) {
                int statusCode = response.code();

                if (statusCode == 200) {
                    if (response.body() != null) {
                        // The devices are appended to the shared list, but the adapter is not told
                        // yet. The refresh comes after the location step has marked them.
                        deviceList.addAll(response.body().getDevices());
                        getActiveDevicesLocation(String.valueOf(accountId));
                    }
                } else if (statusCode == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                } else {
                    baseActivity.stopProgressDialog();
                }
            }

            @Override
            public void onFailure(@NotNull Call<Descendants> call, @NotNull Throwable t) {
                baseActivity.stopProgressDialog();
                // The retry lambda holds on to accountId, so it repeats only this step. It does
                // not open a new progress dialog first.
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> getDeviceList(accountId));
            }
        });
    }

    // this will get the location of devices from server
    private void getActiveDevicesLocation(String accountId) {
        baseActivity.retrofitClient.getActiveDeviceLocation(
                baseActivity.store.getString("access_token", null), accountId,
                "20", "1", 1).enqueue(new Callback<List<Locations>>() {
            @Override
            public void onResponse(@NotNull Call<List<Locations>> call, @NotNull Response<List<Locations>> response) {
                // This is the last step of the chain, so the progress dialog closes on every
                // response here, whatever its status.
                baseActivity.stopProgressDialog();
                int statusCode = response.code();
                if (statusCode == 200) {
                    if (response.body() != null) {
                        // With a null body, the locations already held in mDashboard are used
                        // again for the matching below.
                        mDashboard.setLocations(response.body());
                    }
                    // Each device is checked against every location entry, so the cost is devices
                    // × locations. When several entries share a device id, the last matching one
                    // wins because it overwrites the earlier ones. Devices with no match keep
                    // their previous active flag and date.
                    for (int i = 0; i < deviceList.size(); i++) {
                        for (int j = 0; j < mDashboard.getLocations().size(); j++) {
                            if (deviceList.get(i).getDeviceId().equals(mDashboard.getLocations().get(j).getDevice_id())) {
                                // comm_stat true sets is_active to 1, and false sets it to 0.
                                if (mDashboard.getLocations().get(j).getComm_stat()) {
                                    deviceList.get(i).setIs_active(1);
                                } else {
                                    deviceList.get(i).setIs_active(0);
                                }
                                // The time is taken in seconds and truncated to an int. The 1000L
                                // makes the product a long, so it cannot overflow. For example,
                                // 1,600,000,000 becomes 1,600,000,000,000 ms before it is
                                // formatted as dd/MM/yyyy HH:mm.
                                deviceList.get(i).setDate(baseActivity.getDate(mDashboard.getLocations().get(j).getTime().intValue() * 1000L, "dd/MM/yyyy HH:mm"));
                            }
                        }
                    }
                    // One refresh after all devices are updated redraws the whole list. This works
                    // because the adapter holds this same deviceList.
                    trakersListAddedAdapter.notifyDataSetChanged();
                } else if (statusCode == 401) {
                    baseActivity.stopProgressDialog();
                    showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                } else {
                    baseActivity.stopProgressDialog();
                }
            }

            @Override
            public void onFailure(@NotNull Call<List<Locations>> call, @NotNull Throwable t) {
                baseActivity.stopProgressDialog();
                // A retry repeats only the location request, with the same accountId string.
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> getActiveDevicesLocation(accountId));
            }
        });
    }
}
