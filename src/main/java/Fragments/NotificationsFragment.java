/*
 * Loads account events from the server into the shared list, shows them in a RecyclerView, and
 * lets the user search them or delete one or all of them. onViewCreated reads either a location or
 * a device list from the arguments, then getEventsAPI fills list. The device filter, when it is
 * on, uses the location's marker image; otherwise the device list supplies icons. Each successful
 * load creates a new NotificationAdapter over list. The search field, the menu items and the
 * adapter's filter work together: after every change to list, the adapter is filtered again with
 * the current search text. The options menu must be built before search, delete or the back and
 * cross views are used, because those fields are only set there.
 */
package Fragments;

import Adapters.NotificationAdapter;

import Base.BaseFragment;

import Fragments.countdown.DialogUtils;

import Model.APIv3EventRequest;
import Model.Device;
import Model.EventsResponse;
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends BaseFragment {

    private RecyclerView notificationRV;
    /**
     * Source data for the adapter; the load, the delete-all and the single delete change it. A
     * single delete removes one item, and checkListsize reads this list, not the filtered view.
     */
    ArrayList<EventsResponse> list = new ArrayList<>();
    private TextView no_record_CBTV;
    private MenuItem delete;
    private MenuItem search, seachLL;
    private EditText seachET;
    /**
     * Set only when the arguments carry a "location" parcelable.
     */
    private Locations location;
    /**
     * Read only when the arguments have no location.
     */
    public List<Device> devices;
    NotificationAdapter notificationAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setCrossTitleToolBar(baseActivity.getString(R.string.notification), false);

        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's menu in the toolbar, with no items left over
        // from the activity or an earlier menu.
        menu.clear();

        inflater.inflate(R.menu.notification_menu, menu);
        delete=menu.findItem(R.id.delete);
        search=menu.findItem(R.id.search);
        seachLL=menu.findItem(R.id.seachLL);
        // The collapsed search action view holds the back view, the cross view and the search text
        // field.
        View v = seachLL.getActionView();

        View backView=v.findViewById(R.id.backV);
        View crossView=v.findViewById(R.id.crossV);

        // Both views are handled by this fragment's onClick, which leaves search mode.
        backView.setOnClickListener(this);
        crossView.setOnClickListener(this);

        seachET = v.findViewById(R.id.seachET);
        seachET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The adapter exists only after the first successful load, so typing before then
                // filters nothing.
                if (notificationAdapter != null) {
                    notificationAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.delete) {
            // With nothing loaded, no confirmation dialog is shown and no request is sent.
            if (list != null && list.size() > 0) {
                deleteAllNotifications();
            }
        } else if (item.getItemId() == R.id.search) {
            // Enters search mode: the search and delete items are hidden and only the search
            // action view is shown.
            search.setVisible(false);
            delete.setVisible(false);
            seachLL.setVisible(true);
            seachET.requestFocus();
            ((MainActivity) baseActivity).hideToolbarIcon();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back and cross both undo search mode. Filtering with an empty string makes the adapter
        // show the whole list again.
        switch (v.getId()) {
            case R.id.backV:
            case R.id.crossV:

                search.setVisible(true);
                delete.setVisible(true);
                seachLL.setVisible(false);
                ((MainActivity) baseActivity).setCrossTitleToolBar(baseActivity.getString(R.string.notification), false);
                seachET.getText().clear();
                baseActivity.hideKeyboard();
                if (notificationAdapter != null) {
                    notificationAdapter.getFilter().filter("");
                }
                break;
        }
    }


    /**
     * Shows a confirmation dialog. The lambda runs the delete request only if the user confirms
     * it. On a 200 the local list is emptied, the adapter is filtered again so the rows disappear,
     * and the empty label is shown. Any code other than 200 or 401 only closes the progress
     * dialog.
     */
    final void deleteAllNotifications() {
        DialogUtils.showDeleteAllNotificationDialog(requireActivity(),
                ()-> {
                baseActivity.startProgressDialog();
                        Call<Void> call = baseActivity.retrofitClient.deleteAllNotifications(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"));
                        call.enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                baseActivity.stopProgressDialog();
                                // As for one event: only a 200 deletes; a 401 ends the session.
                                switch (response.code()) {
                                    case 200:
                                        list.clear();
                                        notificationAdapter.getFilter().filter(seachET.getText());
                                        showSnackBar(baseActivity.getString(R.string.all_notifications_are_deleted));
                                        checkListsize();
                                        break;
                                    case 401:
                                        showSnackBar(baseActivity.getResources().getString(R.string.user_not_authorized));
                                        baseActivity.setNotificationToken(false);
                                        break;
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                baseActivity.stopProgressDialog();
                                // The retry calls this method again, so the user has to confirm in
                                // the dialog again.
                                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> deleteAllNotifications());

                            }
                        });
                });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        notificationRV = view.findViewById(R.id.notificationRV);
        notificationRV.setLayoutManager(new LinearLayoutManager(baseActivity));
        no_record_CBTV = view.findViewById(R.id.no_record_CBTV);
        // The location wins when both are present. Devices are read only when the location is
        // missing.
        if (getArguments() != null) {
            if (getArguments().getParcelable("location") != null) {
                location = getArguments().getParcelable("location");
            } else {
                devices = getArguments().getParcelableArrayList("devices");

            }
        }


        // Any progress dialog still open is closed before getEventsAPI opens its own.
        baseActivity.stopProgressDialog();
        getEventsAPI();

        // Runs before the response arrives, so the empty label first reflects what list held when
        // the view was created.
        checkListsize();


    }

    private void setAdapter() {
        notificationAdapter = new NotificationAdapter(list, baseActivity, this);
        notificationRV.setAdapter(notificationAdapter);
    }

    private void getEventsAPI() {
        baseActivity.startProgressDialog();
        Call<ArrayList<EventsResponse>> call=baseActivity.retrofitClient.events(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), "all", 100,1);
        call.enqueue(new Callback<ArrayList<EventsResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<EventsResponse>> call, Response<ArrayList<EventsResponse>> response) {
                baseActivity.stopProgressDialog();

                switch (response.code()) {
                    case 200:
                        // The list field outlives the view, so a new view's load replaces it.
                        list.clear();
                        if (response.body() != null) {
                            for (int i = 0; i < response.body().size(); i++) {
                                EventsResponse event = response.body().get(i);
                                // With the stored filter flag on, only events from the one stored
                                // device are kept. The stored id must be numeric text, because
                                // parseInt throws on anything else.
                                if (baseActivity.store.getBoolean("FILTER_NOTIFICATION")) {
                                    int deviceId = Integer.parseInt(baseActivity.store.getString("DeviceId_Notification"));
                                    if (event.getDevice_id() == deviceId) {

                                            // The local time is appended to each kept event's
                                            // message in the "dd/MM/yyyy, HH:mm" pattern, joined
                                            // by the localized "at" string.
                                            String localdate = baseActivity.getDate(event.getCreated(), "dd/MM/yyyy, HH:mm");
                                            event.setMessage(event.getMessage() + " " + baseActivity.getString(R.string.at) + " " + localdate);
                                            if(location.getMarker_image() != null){
                                                event.setDeviceImage(location.getMarker_image());
                                            }
                                            list.add(event);


                                    }
                                } else {
                                    // Without the device filter, events are kept only when a
                                    // device list was passed in. If it is null, no event is added
                                    // and the list stays empty.
                                    if (devices != null) {
                                        for (int j = 0; j < devices.size(); j++) {
                                            // Device ids are strings, so the event's int id is
                                            // compared as text, for example 42 as "42". An event
                                            // that matches no device is still kept, only without
                                            // an image. If several devices match, the last one
                                            // with an icon wins.
                                            if (devices.get(j).getDeviceId() != null && devices.get(j).getDeviceId().equals(String.valueOf(event.getDevice_id()))) {
                                                if(devices.get(j).getIcon_url() != null){
                                                    event.setDeviceImage(devices.get(j).getIcon_url());
                                                }


                                            }
                                        }
                                        String localdate = baseActivity.getDate(event.getCreated(), "dd/MM/yyyy, HH:mm");
                                        event.setMessage(event.getMessage() + " " + baseActivity.getString(R.string.at) + " " + localdate);

                                        list.add(event);
                                    }

                                }
                            }
                        }
                        // The label is updated, then a new adapter replaces the old one, so any
                        // earlier search filter no longer applies to the rows shown.
                        checkListsize();
                        setAdapter();
                        break;
                    // A 401 or any other code leaves list and the adapter as they were.
                    case 401:
                        break;
                    default:


                        break;
                }

            }

            @Override
            public void onFailure(Call<ArrayList<EventsResponse>> call, Throwable t) {
                baseActivity.stopProgressDialog();
                // The retry repeats the whole load and sends the request again.
                serverSnackBar(baseActivity.getString(R.string.server_error) , baseActivity.getString(R.string.retry), snackbar -> getEventsAPI());
            }
        });

    }

    /**
     * Shows the "no records" label only when list is empty, whatever the search filter is hiding.
     */
    final void checkListsize() {

        if (list.size() == 0) {
            no_record_CBTV.setVisibility(View.VISIBLE);

        } else {
            no_record_CBTV.setVisibility(View.GONE);

        }

    }


    /**
     * Deletes the one event whose id is given, then takes the same object out of list.
     */
    public void deleteNotification(EventsResponse response) {
        baseActivity.startProgressDialog();
        ArrayList<Integer> eventIds = new ArrayList<>();
        eventIds.add(response.getId());
        APIv3EventRequest request = new APIv3EventRequest();
        request.setEventIds(eventIds);
        request.setPriorityNone();
        request.setRead(true);
        // The call sends only the event's id, together with the stored token and account id.
        Call<Void> call = baseActivity.retrofitClient.deleteMultiNotification(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), response.getId());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> responseData) {
                // Codes other than 200 and 401 only close the progress dialog and leave list
                // unchanged.
                baseActivity.stopProgressDialog();
                switch (responseData.code()) {
                    case 200:
                        {
                            // Removes the same EventsResponse that was passed in, matched through
                            // its equals, then filters again: the adapter shows a filtered copy
                            // once the search has been used.
                            list.remove(response);

                            if (notificationAdapter != null) {
                                notificationAdapter.getFilter().filter(seachET.getText());
                            }
                            break;
                        }
                    case 401:
                        {
                            baseActivity.stopProgressDialog();
                            showSnackBar(baseActivity.getResources().getString(R.string.user_not_authorized));
                            baseActivity.setNotificationToken(false);
                            break;
                        }


                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                baseActivity.stopProgressDialog();
                // The retry sends the request again for the same event.
                serverSnackBar(baseActivity.getString(R.string.server_error) , baseActivity.getString(R.string.retry), snackbar -> deleteNotification(response));

            }
        });

    }

}
