/*
 * Shows and edits one tracker's settings: the tracker passed in the "location" argument is
 * resolved to a settings id, its stored settings fill the switches, interval spinner and name
 * field, and the save button writes them back. Loading is a chain: onViewCreated calls
 * getDeviceId, whose success calls getDeviceSettings, whose success calls setValues, which builds
 * the spinner value arrays and stores mSettingsData for the spinner listener and
 * hitUpdateTracking. One spinner serves two modes: with power saving off it lists tracking
 * intervals in minutes, with it on it lists sleep periods in hours. Saving may also rename the
 * tracker and upload an icon picked through the photo bottom sheet, and a confirmation dialog
 * deletes the tracker.
 */
package Fragments;

import Base.BaseActivity;
import Base.BaseFragment;

import Interface.AddPhotoInterface;

import Model.APIv3GeneralRequest;
import Model.Device;
import Model.Locations;
import Model.PreferencesSetting;
import Model.SettingData;
import Model.SleepingMode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikelau.croperino.Croperino;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.squareup.picasso.Picasso;
import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppHelper;

/**
 * Acts as the click listener for its own buttons and for the delete dialog's buttons, and as the
 * AddPhotoInterface target that receives the bottom sheet's choice of camera, gallery or cancel.
 */
public class DeviceSettingsFragment extends BaseFragment implements AddPhotoInterface {
    private Button deleteTracker, closeSettingBtn, saveSettingBtn;
    private Locations locations;
    private EditText input_tracker_id, input_tracker_imei, input_tracker_name;
    /**
     * settings_id is looked up in getDeviceId and then keys the settings load, update and delete
     * calls; tracker_name is the name field's text captured in onViewCreated, which save compares
     * against to decide whether to rename.
     */
    private String settings_id, tracker_name;
    private AddPhotoFragment addPhotoFragment;
    private CircleImageView deviceImage;
    private Dialog dialog;
    /**
     * Set only by a successful camera, crop or gallery result; while it is non-null every save
     * also uploads the icon.
     */
    private Uri uri;
    private Switch sPowerSaving, lowBatterySW, zoneEntrySW, zoneExitSW;
    private TextView tvSelectError;
    private Spinner locationSP;
    /**
     * The settings last loaded or last saved; its preferences supply the values sent for the mode
     * that the switch does not currently edit.
     */
    private SettingData mSettingsData;

    private ArrayList<String> timevalue;
    /**
     * Despite the name, holds hours when power saving is on, because the listener indexes the
     * power-saving hours array in that mode.
     */
    private int spinner_item_minutes;

    /**
     * Both stay null until setValues fills them from resources, so the spinner listener can only
     * index them once settings have loaded.
     */
    private int[] mTrackEverySpinnerValues = null;
    private int[] mPowerSavingSpinnerValues = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setCrossTitleToolBar(baseActivity.getString(R.string.tracker_settings), false);
        return inflater.inflate(R.layout.fragment_device_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bottom sheet is created once per view and reused; it reports the chosen option back
        // through OnMenuItemClick.
        addPhotoFragment = new AddPhotoFragment(baseActivity, this);
        deleteTracker = view.findViewById(R.id.deleteTracker);
        closeSettingBtn = view.findViewById(R.id.closeSettingBtn);
        saveSettingBtn = view.findViewById(R.id.saveSettingBtn);
        sPowerSaving = view.findViewById(R.id.sPowerSaving);
        tvSelectError = view.findViewById(R.id.tvSelectError);
        lowBatterySW = view.findViewById(R.id.lowBatterySW);
        zoneEntrySW = view.findViewById(R.id.zoneEntrySW);
        zoneExitSW = view.findViewById(R.id.zoneExitSW);
        locationSP = view.findViewById(R.id.locationSP);
        FrameLayout frameLayout = view.findViewById(R.id.frameLayout);
        frameLayout.setOnClickListener(this);
        deviceImage = view.findViewById(R.id.deviceImage);
        input_tracker_id = view.findViewById(R.id.input_tracker_id);
        input_tracker_imei = view.findViewById(R.id.input_tracker_imei);
        input_tracker_name = view.findViewById(R.id.input_tracker_name);

        // Read before setValues fills the field, so this keeps whatever text the layout starts
        // with, and save later treats any difference from it as a rename.
        tracker_name = input_tracker_name.getText().toString().trim();
        timevalue = new ArrayList<>();

        //CreateList
        timevalue.add("off");
        timevalue.add("on");

        // The info icon opens a dialog built from layout_info with only a close button.
        view.findViewById(R.id.ivInfo).setOnClickListener(v -> {
            View viewDialog = LayoutInflater.from(getContext()).inflate(R.layout.layout_info, (ViewGroup) view, false);
            new AlertDialog.Builder(requireActivity())
                    .setView(viewDialog)
                    .setPositiveButton(R.string.close, (dialog, which) -> dialog.dismiss())
                    .show();

        });
        locationSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The switch state picks which value array the position indexes, so the switch
                // must be set before an adapter is attached; setValues and the switch listener
                // both keep that order.
                if (sPowerSaving.isChecked()) {
                    spinner_item_minutes = mPowerSavingSpinnerValues[position];
                } else {
                    spinner_item_minutes = mTrackEverySpinnerValues[position];
                }

                // Any entry past the first hides the "please choose" error that save shows for a
                // zero power-saving value.
                if (position != 0) {
                    tvSelectError.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setOnClickListeners();
        // Without a "location" argument nothing loads and the fields stay as the layout defines
        // them.
        if (getArguments() != null) {
            locations = getArguments().getParcelable("location");
            if (locations != null) {
                // A bundled image resource takes priority over the marker image URL, which Picasso
                // loads asynchronously.
                if (locations.getBgImage() != null) {
                    deviceImage.setImageResource(locations.getBgImage());
                } else {
                    Picasso.get().load(locations.getMarker_image()).into(deviceImage);
                }
                input_tracker_id.setText(locations.getDevice_id());
                input_tracker_imei.setText(locations.getDevice_imei());
                getDeviceId();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera and crop results read the cropped temp file directly. The gallery result
        // first copies the gallery pick into the temp file with newGalleryFile. In each case uri
        // is set only on RESULT_OK, and a non-null uri later triggers the icon upload on save.
        switch (requestCode) {
            case CroperinoConfig.REQUEST_TAKE_PHOTO:
            case CroperinoConfig.REQUEST_CROP_PHOTO:
                // A cancelled pick leaves uri and the shown image unchanged, so no icon upload
                // happens on save.
                if (resultCode == Activity.RESULT_OK) {
                    uri = Uri.fromFile(CroperinoFileUtil.getTempFile());
                    deviceImage.setImageURI(uri);
                }
                break;
            case CroperinoConfig.REQUEST_PICK_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    CroperinoFileUtil.newGalleryFile(data, baseActivity);
                    uri = Uri.fromFile(CroperinoFileUtil.getTempFile());
                    deviceImage.setImageURI(uri);
                }
                break;
        }
    }

    //Get Tracker Data
    private void getDeviceId() {
        // Starts the progress dialog for the whole load chain; it is stopped here before
        // getDeviceSettings runs, and getDeviceSettings stops it again in its own callbacks.
        baseActivity.startProgressDialog();
        Call<JsonObject> call = baseActivity.retrofitClient.getDeviceId(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.code() == 200) {
                        // The device list is searched for the entry whose device_id matches this
                        // tracker; the first match supplies settings_id and ends the loop.
                        JSONObject jsonObject = new JSONObject(response.body() != null ? response.body().toString() : null);
                        JSONArray jsonArray = jsonObject.getJSONArray("device_ids");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (locations.getDevice_id().equals(jsonArray.getJSONObject(i).getString("device_id"))) {
                                settings_id = jsonArray.getJSONObject(i).getString("settings_id");
                                break;
                            }
                        }
                        baseActivity.stopProgressDialog();
                        // Runs only after settings_id has been looked up, because the settings
                        // request below is keyed on it.
                        getDeviceSettings();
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
                // The retry action reruns the whole lookup, which on success again continues into
                // getDeviceSettings.
                serverSnackBar(getString(R.string.server_error), getString(R.string.retry), snackbar -> getDeviceId());

            }
        });
    }

    //Get Device Settings
    private void getDeviceSettings() {
        // Issues two independent requests: one refreshes the IMEI field from the account's device
        // details, the other loads this tracker's settings; neither waits on the other.
        Call<JsonArray> deviceImeiCall = baseActivity.retrofitClient.getDeviceDetails(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"));
        deviceImeiCall.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.code() == 200) {
                    try {
                        Gson gson = new Gson();
                        // Gson maps the whole array into Device objects; every entry whose id
                        // matches this tracker overwrites the IMEI field, so the last match wins.
                        List<Device> model = gson.fromJson(response.body().toString(), new TypeToken<List<Device>>() {
                        }.getType());
                        for (int i = 0; i < model.size(); i++) {
                            if (model.get(i).getDeviceId().equals(locations.getDevice_id())) {
                                input_tracker_imei.setText(model.get(i).getDeviceImei());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                t.printStackTrace();
            }
        });

        // Uses the settings_id found by getDeviceId, so this method is only called after that
        // lookup.
        Call<JsonObject> call = baseActivity.retrofitClient.getDeviceSettings(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), settings_id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(response.body() != null ? response.body().toString() : null);
                        Gson gson = new Gson();
                        // The response is turned into a string and parsed again by Gson into
                        // SettingData, which setValues then applies.
                        SettingData settingData = gson.fromJson(String.valueOf(jsonObject), SettingData.class);
                        setValues(settingData);
                        baseActivity.stopProgressDialog();
                    } else {
                        baseActivity.stopProgressDialog();
                    }
                } catch (Exception e) {
                    baseActivity.stopProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                baseActivity.stopProgressDialog();
                // Retrying reruns both requests, the IMEI refresh included.
                serverSnackBar(getString(R.string.server_error), getString(R.string.retry), snackbar -> getDeviceSettings());

            }
        });
    }

    //Apply the loaded settings to the switches, spinner and name field
    private void setValues(SettingData settingData) {
        // Stored so hitUpdateTracking can send the stored value for whichever mode the user is not
        // editing; the switch listener below captures this same object.
        this.mSettingsData = settingData;

        lowBatterySW.setChecked(settingData.preferences.lowBattery);
        zoneEntrySW.setChecked(settingData.preferences.zone_entry);
        zoneExitSW.setChecked(settingData.preferences.zone_exit);

        // Clears any listener left by an earlier load, so the setChecked call below cannot swap
        // the spinner's adapter while values are being applied.
        sPowerSaving.setOnCheckedChangeListener(null);

        mPowerSavingSpinnerValues = getResources().getIntArray(R.array.power_saving_hours);
        String[] powerSavingLabels = new String[mPowerSavingSpinnerValues.length];
        // A zero hour value becomes the "choose" prompt, every other value an "x hours" label;
        // e.g. 6 gives the x_hours text with 6.
        for (int u = 0; u < mPowerSavingSpinnerValues.length; u++) {
            int timeValue = mPowerSavingSpinnerValues[u];
            if (timeValue == 0) {
                powerSavingLabels[u] = getString(R.string.power_saving_choose);
            } else {
                powerSavingLabels[u] = getString(R.string.x_hours, timeValue);
            }
        }

        mTrackEverySpinnerValues = getResources().getIntArray(R.array.device_settings_track_every_values);
        String[] trackEveryLabels = new String[mTrackEverySpinnerValues.length];
        // Values are minutes: 0 gives "off", 1 "one minute", 2 to 59 "x minutes", 60 "one hour",
        // and anything larger is shown in whole hours by integer division, e.g. 120 gives 2 hours
        // and 90 gives 1 hour.
        for (int i = 0; i < mTrackEverySpinnerValues.length; i++) {
            int time = mTrackEverySpinnerValues[i];
            if (time == 0) {
                trackEveryLabels[i] = getString(R.string.off);
            } else if (time == 1) {
                trackEveryLabels[i] = getString(R.string.one_minute);
            } else if (time < 60) {
                trackEveryLabels[i] = getString(R.string.x_minutes, time);
            } else if (time == 60) {
                trackEveryLabels[i] = getString(R.string.one_hour);
            } else {
                trackEveryLabels[i] = getString(R.string.x_hours, time / 60);
            }
        }

        // Without a stored sleeping mode the fragment opens in tracking mode; with one, its enable
        // flag decides which label set and which selection helper apply.
        if (settingData.preferences.sleepingMode != null) {
            SleepingMode sleepingMode = settingData.preferences.sleepingMode;
            sPowerSaving.setChecked(sleepingMode.enable);
            if (sleepingMode.enable) {
                setSpinnerAdapter(locationSP, powerSavingLabels);
                selectPowerMode(sleepingMode);
            } else {
                setSpinnerAdapter(locationSP, trackEveryLabels);
                selectTrackingMode(settingData);
            }
        } else {
            setSpinnerAdapter(locationSP, trackEveryLabels);
            selectTrackingMode(settingData);
        }

        // Switching to power saving starts at the first entry so the user picks a period anew;
        // switching back reselects the tracking interval from settingData, which save refreshes in
        // place, so it reflects the last successful save.
        sPowerSaving.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                setSpinnerAdapter(locationSP, powerSavingLabels);
                locationSP.setSelection(0);
            } else {
                setSpinnerAdapter(locationSP, trackEveryLabels);
                selectTrackingMode(settingData);
            }
        });


        // An empty stored name falls back to showing the device id.
        if (locations.getDevice_name().isEmpty()) {
            input_tracker_name.setText(locations.getDevice_id());
        } else {
            input_tracker_name.setText(locations.getDevice_name());
        }
    }

    private void selectPowerMode(SleepingMode sleepingMode) {
        // sleep is stored as hours times 60, so dividing by 60 gives hours again; e.g. sleep 120
        // gives 2, which selects the entry whose value is 2. With no match, the first entry stays
        // selected.
        int sampleRate = sleepingMode.sleep / 60;
        int selected = 0;
        for (int i = 0; i < mPowerSavingSpinnerValues.length; i++) {
            if (mPowerSavingSpinnerValues[i] == sampleRate) {
                selected = i;
            }
        }
        locationSP.setSelection(selected);
    }

    private void selectTrackingMode(SettingData settingData) {
        int sampleRate = settingData.preferences.trackingMode.sampleRate;
        // Selects the entry whose minutes equal the stored sample rate; if none matches, the
        // selection is not changed here.
        for (int i = 0; i < mTrackEverySpinnerValues.length; i++) {
            if (sampleRate == mTrackEverySpinnerValues[i]) {
                locationSP.setSelection(i);
            }
        }
    }

    /**
     * Set once the user accepts the power-saving warning, so later saves while this fragment lives
     * skip the dialog.
     */
    private boolean powerSavingPassed = false;

    //SetOnclicks
    private void setOnClickListeners() {
        deleteTracker.setOnClickListener(this);
        closeSettingBtn.setOnClickListener(this);
        saveSettingBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the cases below then cover this fragment's
        // buttons and the delete dialog's buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.closeSettingBtn:
                baseActivity.onBackPressed();
                break;
            case R.id.deleteTracker:
                deleteTrackerDialog();
                break;
            case R.id.deletebtn:
                hitDeleteTracker();
                break;
            case R.id.cancel_dialog:
                dialog.dismiss();
                break;
            case R.id.frameLayout:
                // Shows the photo bottom sheet only when it exists and is not already attached, so
                // repeated taps do not add it twice.
                if (addPhotoFragment == null || !addPhotoFragment.isAdded()) {
                    if (addPhotoFragment != null) {
                        addPhotoFragment.show(getChildFragmentManager(), baseActivity.getString(R.string.Custom_bottom_sheet));
                    }
                }
                break;
            case R.id.saveSettingBtn:
                if (input_tracker_name.getText().toString().isEmpty()) {
                    showSnackBar(baseActivity.getString(R.string.pls_enter_tracker_name));
                } else {
                    // A zero value in power-saving mode counts as no period chosen, so the error
                    // text is shown and nothing is sent.
                    if (sPowerSaving.isChecked() && spinner_item_minutes == 0) {
                        tvSelectError.setVisibility(View.VISIBLE);
                        return;
                    }

                    if (sPowerSaving.isChecked() && !this.powerSavingPassed) {
                        new AlertDialog.Builder(requireContext())
                                .setMessage(R.string.power_saving_attention)
                                .setPositiveButton(R.string.power_saving_yes, (dialog, which) -> {
                                    this.powerSavingPassed = true;
                                    onClick(v);
                                })
                                .setNegativeButton(R.string.power_saving_no, (dialog, which) -> {
                                    dialog.dismiss();
                                })
                                .show();
                        return;
                    }

                    // Rename, icon upload and settings update are enqueued one after another
                    // without waiting; each handles its own response and progress dialog.
                    if (!tracker_name.equalsIgnoreCase(input_tracker_name.getText().toString().trim())) {
                        updateDeviceName();
                    }
                    if (uri != null) {
                        updateDeviceIcon();
                    }
                    hitUpdateTracking();
                }
                break;
        }
    }


    private void updateDeviceIcon() {
        // The file only provides the part's file name; the uploaded bytes come from the drawable
        // currently shown in deviceImage.
        File file = new File(Objects.requireNonNull(uri.getPath()));
        RequestBody photo = RequestBody.create(MediaType.parse("image/jpeg"), AppHelper.getFileDataFromDrawable(baseActivity, deviceImage.getDrawable()));
        MultipartBody.Part imageFile = MultipartBody.Part.createFormData("file", file.getName(), photo);
        Call<JsonObject> call = baseActivity.retrofitClient.updateDeviceIcon(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), locations.getDevice_id(), imageFile);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                baseActivity.stopProgressDialog();
                // 201 is taken as success here; any other code shows the server's response
                // message.
                if (response.code() != 201) {
                    showSnackBar(response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(getString(R.string.server_error), getString(R.string.retry), snackbar -> updateDeviceIcon());

            }
        });
    }

    //Delete tracker
    private void hitDeleteTracker() {
        baseActivity.startProgressDialog();
        // Deletion is keyed on settings_id rather than on the device id.
        Call<JsonObject> call = baseActivity.retrofitClient.deleteTracker(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), settings_id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                baseActivity.stopProgressDialog();
                // On success the dialog closes and the fragment is popped; any other code only
                // stops the progress dialog.
                if (response.code() == 200) {
                    dialog.dismiss();
                    showSnackBar(baseActivity.getString(R.string.tracker_delete_successfully));
                    baseActivity.onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                baseActivity.stopProgressDialog();
                serverSnackBar(getString(R.string.server_error), getString(R.string.retry), snackbar -> hitDeleteTracker());
            }
        });
    }

    //update settings
    private void hitUpdateTracking() {
        baseActivity.startProgressDialog();
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id", settings_id);
            JsonObject preferencesJson = new JsonObject();
            JsonObject trackingModeJson = new JsonObject();

            // Each alert switch is sent as an explicit true or false under preferences.
            if (lowBatterySW.isChecked()) {
                preferencesJson.addProperty("low_battery", true);
            } else {
                preferencesJson.addProperty("low_battery", false);
            }

            if (zoneExitSW.isChecked()) {
                preferencesJson.addProperty("zone_exit", true);
            } else {
                preferencesJson.addProperty("zone_exit", false);
            }

            if (zoneEntrySW.isChecked()) {
                preferencesJson.addProperty("zone_entry", true);
            } else {
                preferencesJson.addProperty("zone_entry", false);
            }


            // In power-saving mode the spinner holds hours, so the tracking sample rate keeps the
            // stored value; otherwise the selected minutes are sent.
            if (!sPowerSaving.isChecked()) {
                trackingModeJson.addProperty("sample_rate", spinner_item_minutes);
            } else {
                trackingModeJson.addProperty("sample_rate", mSettingsData.preferences.trackingMode.sampleRate);
            }
            trackingModeJson.addProperty("samples_per_report", 1);
            trackingModeJson.addProperty("tracking_measurment", "minutes");
            jsonObject.add("preferences", preferencesJson);
            preferencesJson.add("tracking_mode", trackingModeJson);

            // scheduled_sleep is sent when power saving is on or a sleeping mode was stored
            // before, so turning it off sends enable false with the stored sleep instead of
            // dropping the block.
            if (mSettingsData.preferences.sleepingMode != null || sPowerSaving.isChecked()) {
                JsonObject scheduledSleepJson = new JsonObject();
                scheduledSleepJson.addProperty("enable", sPowerSaving.isChecked());

                if (sPowerSaving.isChecked()) {
                    // Hours are converted here; e.g. 3 hours is sent as sleep 180, which
                    // selectPowerMode later divides back to 3.
                    scheduledSleepJson.addProperty("sleep", spinner_item_minutes * 60);
                } else {
                    scheduledSleepJson.addProperty("sleep", mSettingsData.preferences.sleepingMode.sleep);
                }

                // start is the current time in whole seconds since the epoch.
                scheduledSleepJson.addProperty("start", (new Date().getTime() / 1000));
                scheduledSleepJson.addProperty("awake", 10);
                scheduledSleepJson.addProperty("repeat", true);
                scheduledSleepJson.addProperty("repeat", true);
                scheduledSleepJson.addProperty("send_gps", true);

                preferencesJson.add("scheduled_sleep", scheduledSleepJson);
            }

            // settings_id must already be set by the load chain; the whole JSON built above
            // becomes the request body.
            Call<Void> call = baseActivity.retrofitClient.updateSettings(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), settings_id, jsonObject);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    baseActivity.stopProgressDialog();
                    // What was saved is what the next save and the power-saving switch fall back on.
                    if (response.code() == 200) {
                        mSettingsData.preferences = new Gson().fromJson(jsonObject.get("preferences"), PreferencesSetting.class);
                        showSnackBar(baseActivity.getString(R.string.account_data_successfully_updated));
                    } else {
                        showSnackBar(baseActivity.getString(R.string.network_error));
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    serverSnackBar(getString(R.string.server_error), getString(R.string.retry), snackbar -> hitUpdateTracking());
                }
            });
        } catch (Exception e) {
            baseActivity.stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Any dialog still showing is dismissed first so only one delete dialog is open at a time.
     */
    private void deleteTrackerDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_tracker);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog takes 90% of the screen width, e.g. 972 pixels on a 1080-pixel display, and
        // wraps its content height.
        int width = (int) (displayMetrics.widthPixels * 0.90);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        Button cancel_dialog, deletebtn;
        cancel_dialog = dialog.findViewById(R.id.cancel_dialog);
        deletebtn = dialog.findViewById(R.id.deletebtn);
        // Both dialog buttons route back into onClick, where deletebtn triggers hitDeleteTracker
        // and cancel_dialog dismisses this dialog.
        deletebtn.setOnClickListener(this);
        cancel_dialog.setOnClickListener(this);
    }

    private void updateDeviceName() {
        String deviceName = input_tracker_name.getText().toString().trim();
        // An empty trimmed name shows an error and sends no request.
        if (deviceName.isEmpty()) {
            showSnackBar(getString(R.string.device_name_error));
        } else {
            baseActivity.startProgressDialog();
            APIv3GeneralRequest model = new APIv3GeneralRequest();
            model.setName(deviceName);
            Call<Void> call = baseActivity.retrofitClient.updateDeviceName(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"), locations.getDevice_id(), model);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    baseActivity.stopProgressDialog();
                    if (response.code() != 200) {
                        showSnackBar(baseActivity.getString(R.string.network_error));
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    serverSnackBar(getString(R.string.server_error), getString(R.string.retry), snackbar -> updateDeviceName());
                }
            });
        }
    }

    /**
     * Index 0 opens the camera and index 1 the gallery, each only after the permissions are
     * granted; the picked image comes back through onActivityResult. Index 2 just closes the
     * sheet.
     */
    public void onBottomItemClick(int index) {
        switch (index) {
            case 0:
                baseActivity.checkSelfPermission(
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new BaseActivity.PermissionCallback() {
                            @Override
                            public void permGranted() {
                                Croperino.prepareCamera(baseActivity);
                                addPhotoFragment.dismiss();
                            }

                            @Override
                            public void permDenied() {

                            }
                        });
                break;
            case 1:
                baseActivity.checkSelfPermission(
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new BaseActivity.PermissionCallback() {
                            @Override
                            public void permGranted() {
                                Croperino.prepareGallery(baseActivity);
                                addPhotoFragment.dismiss();
                            }

                            @Override
                            public void permDenied() {

                            }
                        });
                break;
            case 2:
                addPhotoFragment.dismiss();
                break;
        }
    }

    @Override
    public void OnMenuItemClick(int index) {
        // The bottom sheet's interface callback is forwarded unchanged to onBottomItemClick.
        onBottomItemClick(index);
    }
}
