/*
 * Runs a four-step form for adding a tracker: the user enters or scans a tracker ID and four IMEI
 * characters, the device is checked and activated on the server, then named, then an optional
 * cropped photo is uploaded. Typing the fourth IMEI character starts the chain: AddDevice checks
 * assignment, activateDevice activates, and success opens the naming step, whose success opens the
 * photo step. deviceId, set when the IMEI is complete, is shared by the activation, rename and
 * icon upload calls. uri stays null until a crop succeeds and decides whether the final button
 * uploads. The scanner hands back its result through the "isScanningOpen" flag and the activity's
 * scannedValue, which onResume reads.
 */
package Fragments;

import Base.BaseActivity;
import Base.BaseFragment;

import Fragments.countdown.CountdownDialog;
import Fragments.countdown.DialogUtils;

import Interface.AddPhotoInterface;

import Model.APIResponse;
import Model.APIv3GeneralRequest;
import Model.ActiveAssignResponse;
import Model.ActiveProcessDevicePlanResponse;
import Model.DevicePlan;

import Networking.APIInterface;
import Networking.RetrofitClient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mikelau.croperino.Croperino;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import java.io.File;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

import util.AppHelper;

public class AddTrackerFragment extends BaseFragment implements AddPhotoInterface {

    /**
     * One collapsible panel per step; changeStepperFormVisibility hides the panel of the step just
     * finished and shows the next one.
     */
    private LinearLayout step_one_collasping_view, step_three_collasping_view,
            step_two_collasping_view, step_four_collasping_view;
    /**
     * Error rows under the inputs: the track row appears when the ID is empty at IMEI completion
     * or on a 404, and the input row only on a 404; typing clears them again.
     */
    private LinearLayout tracker_input_error_layout, tracker_track_error_layout;
    private ImageView step_one_image, step_two_image, step_three_image, step_four_image, circularImage,
            deviceImage;
    private View step_one_line, step_two_line, step_three_line;
    private TextView step_one_title, step_two_title, step_three_title, step_four_title;
    private Button next_btn_step_one, next_btn_step_three, not_now_btn_step_three,
            not_now_step_four_btn, add_tracker_stepper_form_btn, add_photo_btn;
    private EditText input_tracker_id, input_imei, input_tracker_name;
    private LinearLayout open_scanner_layout_btn, photo_layout;
    private AddPhotoFragment addPhotoFragment;
    private LinearLayout processingLayout;
    /**
     * accessToken and accountId are read once in init; deviceId is taken from the ID field when
     * the IMEI reaches four characters and reused by the rename and icon calls.
     */
    private String accessToken, accountId, deviceId;
    /**
     * Null until a crop finishes in onActivityResult; the final button uploads only when it is
     * set.
     */
    private Uri uri;
    /**
     * Built in init with the 403-rewriting interceptor and used for the check, plan, activation
     * and rename calls; updateDeviceIcon goes through the activity's client instead.
     */
    APIInterface retrofitClient;

    /**
     * Sets the toolbar title before inflating, so the title changes as soon as the fragment view
     * is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setTitleToolBar(baseActivity.getString(R.string.add_tracker), false);
        return inflater.inflate(R.layout.fragment_add_tracker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Builds the network client, reads stored credentials, binds every view and attaches the two
     * text watchers, then registers the click listeners last, after all buttons are bound.
     */
    private void init(View view) {
        // Rewrites 403 responses to 200 before they reach the callbacks
        Interceptor interceptor = chain -> {
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder();
            Request newRequest = builder.build();
            Response response = chain.proceed(newRequest);
            // Only the status is replaced: the body is kept, so activateDevice's 200 branch
            // receives it and reads the "code" field, which it compares with "403".
            if (response.code() == 403) {
                response = response.newBuilder()
                        .code(200)
                        .build();
            }
            return response;
        };
        retrofitClient = RetrofitClient.with(baseActivity).getClient(interceptor).create(APIInterface.class);
        // The token lookup passes a null default while accountId uses the one-argument getter.
        accessToken = baseActivity.store.getString("access_token", null);
        accountId = baseActivity.store.getString("accountId");
        FrameLayout uploadImage = view.findViewById(R.id.uploadImageFL);
        uploadImage.setOnClickListener(this);
        step_one_collasping_view = view.findViewById(R.id.step_one_collasping_view);
        step_two_collasping_view = view.findViewById(R.id.step_two_collasping_view);
        step_three_collasping_view = view.findViewById(R.id.step_three_collasping_view);
        step_four_collasping_view = view.findViewById(R.id.step_four_collasping_view);
        step_one_image = view.findViewById(R.id.step_one_image);
        step_two_image = view.findViewById(R.id.step_two_image);
        step_three_image = view.findViewById(R.id.step_three_image);
        step_four_image = view.findViewById(R.id.step_four_image);
        step_one_line = view.findViewById(R.id.step_one_line);
        step_two_line = view.findViewById(R.id.step_two_line);
        step_three_line = view.findViewById(R.id.step_three_line);
        step_one_title = view.findViewById(R.id.step_one_title);
        step_two_title = view.findViewById(R.id.step_two_title);
        step_three_title = view.findViewById(R.id.step_three_title);
        step_four_title = view.findViewById(R.id.step_four_title);
        next_btn_step_one = view.findViewById(R.id.next_btn_step_one);
        next_btn_step_three = view.findViewById(R.id.next_btn_step_three);
        not_now_btn_step_three = view.findViewById(R.id.not_now_btn_step_three);
        not_now_step_four_btn = view.findViewById(R.id.not_now_step_four_btn);
        add_photo_btn = view.findViewById(R.id.add_photo_btn);
        input_tracker_id = view.findViewById(R.id.input_tracker_id);
        input_imei = view.findViewById(R.id.input_imei);
        input_tracker_name = view.findViewById(R.id.input_tracker_name);
        open_scanner_layout_btn = view.findViewById(R.id.open_scanner_layout_btn);
        photo_layout = view.findViewById(R.id.photo_layout);
        add_tracker_stepper_form_btn = view.findViewById(R.id.add_tracker_stepper_form_btn);
        processingLayout = view.findViewById(R.id.processingLayout);
        circularImage = view.findViewById(R.id.circularImage);
        tracker_input_error_layout = view.findViewById(R.id.tracker_input_error_layout);
        tracker_track_error_layout = view.findViewById(R.id.tracker_track_error_layout);
        deviceImage = view.findViewById(R.id.deviceImage);
        ImageView chooseIV = view.findViewById(R.id.chooseIV);
        chooseIV.setOnClickListener(this);
        input_tracker_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("NewApi")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the ID field removes its error only while that error row is visible,
                // restoring the normal background.
                if (tracker_track_error_layout.getVisibility() == View.VISIBLE) {
                    input_tracker_id.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.edit_text_bg));
                    tracker_track_error_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input_imei.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("NewApi")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires each time the field holds exactly four characters: typing "1234" triggers
                // the device check, a fifth character falls to the else branch and resets the
                // background, and deleting back to four triggers the check again.
                if (s.toString().length() == 4){
                    baseActivity.hideKeyboard();
                    // With no tracker ID the request is not sent; the ID field is marked red and
                    // its error row shown instead.
                    if(input_tracker_id.getText().toString().isEmpty()){
                        input_tracker_id.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.error_edit_text_bg));
                        tracker_track_error_layout.setVisibility(View.VISIBLE);
                    }else {
                        input_imei.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.blue_et_bg));
                        // deviceId is captured here so that later steps, which run after the field
                        // may change, use the ID that was checked.
                        deviceId = input_tracker_id.getText().toString().trim();
                        AddDevice();
                    }
                }else{
                    input_imei.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.edit_text_bg));
                }
                // Any IMEI edit clears the error shown after a 404 and resets the ID field
                // background; the IMEI background was already set by the branch above.
                if(tracker_input_error_layout.getVisibility() == View.VISIBLE){
                    input_tracker_id.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.edit_text_bg));
                    tracker_input_error_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The photo sheet is created once and reused; onClick checks isAdded so it is never shown
        // twice at the same time.
        addPhotoFragment = new AddPhotoFragment(baseActivity, this);
        setOnClickListener();
    }

    private void setOnClickListener() {
        next_btn_step_one.setOnClickListener(this);
        next_btn_step_three.setOnClickListener(this);
        not_now_btn_step_three.setOnClickListener(this);
        not_now_step_four_btn.setOnClickListener(this);
        open_scanner_layout_btn.setOnClickListener(this);
        add_photo_btn.setOnClickListener(this);
        add_tracker_stepper_form_btn.setOnClickListener(this);
    }

    /**
     * Handles the photo sheet's choice by index: 0 opens the camera, 1 the gallery, 2 only closes
     * the sheet. The first two ask for camera and storage permissions first, and on denial nothing
     * happens, so the sheet stays open.
     */
    private void onBottomItemClick(int id) {
        switch (id) {
            case 0:
                baseActivity.checkSelfPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new BaseActivity.PermissionCallback() {
                    @Override
                    public void permGranted() {
                        // The capture result returns through onActivityResult as
                        // REQUEST_TAKE_PHOTO, which starts the crop.
                        Croperino.prepareCamera(baseActivity);
                        addPhotoFragment.dismiss();
                    }

                    @Override
                    public void permDenied() {

                    }
                });
                break;
            case 1:
                baseActivity.checkSelfPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new BaseActivity.PermissionCallback() {
                    @Override
                    public void permGranted() {
                        // The picked image returns as REQUEST_PICK_FILE and is copied into the
                        // temp file before cropping.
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
    public void onClick(View view) {
        // super runs first so the base class can handle shared clicks before the ones below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.uploadImageFL:
            case R.id.add_photo_btn:
                // A second tap while the sheet is already attached is ignored, because showing an
                // added fragment again would fail.
                if (addPhotoFragment != null && addPhotoFragment.isAdded()) {
                    return;
                }
                if (addPhotoFragment != null) {
                    addPhotoFragment.show(getChildFragmentManager(), "Custom Bottom Sheet");
                }
                break;
            // The first Next simply moves to the input step; no data is checked here.
            case R.id.next_btn_step_one:
                changeStepperFormVisibility(1);
                break;
            // Unlike "not now", this Next advances only after the server accepts the new name.
            case R.id.next_btn_step_three:
                updateDeviceName();
                break;
            case R.id.not_now_btn_step_three:
                changeStepperFormVisibility(3);
                break;
            case R.id.not_now_step_four_btn:
                changeStepperFormVisibility(4);
                break;
            // Without a cropped photo the upload is skipped and the list opens at once; with one,
            // the list opens only after a 201 from the upload.
            case R.id.add_tracker_stepper_form_btn:
                if (uri != null)
                    updateDeviceIcon();
                else
                    gotoFragment(new TrackersListAddedFragment());
                break;
            case R.id.open_scanner_layout_btn:
                baseActivity.checkSelfPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new BaseActivity.PermissionCallback() {
                    @Override
                    public void permGranted() {
                        // The flag is set before leaving so that onResume, on return from the back
                        // stack, knows to read the scanned value.
                        baseActivity.store.setBoolean("isScanningOpen", true);
                        gotoFragmentWithStack(new QRScannerFragment());
                    }

                    @Override
                    public void permDenied() {

                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery both end in the library's temp file, which the crop step edits and
        // the crop result then reads.
        switch (requestCode) {
            case CroperinoConfig.REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK)
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), baseActivity, true, 1, 1, com.mikelau.croperino.R.color.gray, com.mikelau.croperino.R.color.gray_variant);
                break;
            case CroperinoConfig.REQUEST_PICK_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    CroperinoFileUtil.newGalleryFile(data, baseActivity);
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), baseActivity, true, 0, 0, com.mikelau.croperino.R.color.gray, com.mikelau.croperino.R.color.gray_variant);
                }
                break;
            case CroperinoConfig.REQUEST_CROP_PHOTO:
                // A finished crop turns the temp file into uri, shows the preview, marks step four
                // done and collapses its panel.
                if (resultCode == Activity.RESULT_OK) {
                    photo_layout.setVisibility(View.VISIBLE);
                    changeStepAndLineColor(4);
                    uri = Uri.fromFile(CroperinoFileUtil.getTempFile());
                    deviceImage.setImageURI(uri);
                    step_four_collasping_view.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * Reads the ID again and sends it with the IMEI characters to the assignment check, with a
     * spinner overlay shown meanwhile. The reply decides the next step: free devices go on to
     * activateDevice, taken ones and errors show a message, and a 404 marks both fields red.
     */
    private void AddDevice() {
        deviceId = input_tracker_id.getText().toString().trim();
        String imei = input_imei.getText().toString().trim();
        // An empty ID stops here with a message and no request.
        if (deviceId.isEmpty()) {
            showSnackBar(baseActivity.getString(R.string.tracker_id_error));
        } else {
            processingLayout.setVisibility(View.VISIBLE);
            Animation startRotateAnimation = AnimationUtils.loadAnimation(baseActivity.getApplicationContext(), R.anim.circular_anim);
            circularImage.startAnimation(startRotateAnimation);
            retrofitClient.isAssigned(accessToken, deviceId, imei).enqueue(new Callback<ActiveAssignResponse>() {
                @Override
                public void onResponse(Call<ActiveAssignResponse> call, retrofit2.Response<ActiveAssignResponse> response) {
                    if (response.code() == 200) {
                        ActiveAssignResponse body = response.body();
                        if (body == null) {
                            showSnackBar(baseActivity.getString(R.string.invalidIMEI));
                        } else if (body.isAssigned()) {
                            resetStepSecond();
                            String text = String.format(getString(R.string.activation_device_already_taken));
                            showSnackBar(text);
                        } else {
                            resetStepSecond();
                            // The four IMEI characters are sent as the activation challenge code.
                            activateDevice(deviceId, imei);
                        }
                    } else if (response.code() == 404) {
                        resetStepSecond();
                        tracker_input_error_layout.setVisibility(View.VISIBLE);
                        tracker_track_error_layout.setVisibility(View.VISIBLE);
                        input_tracker_id.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.error_edit_text_bg));
                        input_imei.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.error_edit_text_bg));
                    } else if (response.code() == 401) {
                        resetStepSecond();
                        showSnackBar(baseActivity.getString(R.string.user_not_authorized));
                    } else {
                        resetStepSecond();
                        showSnackBar(baseActivity.getString(R.string.invalidIMEI));
                    }
                }

                // On a transport failure the overlay is removed and a network message shown; there
                // is no retry here.
                @Override
                public void onFailure(Call<ActiveAssignResponse> call, Throwable t) {
                    resetStepSecond();
                    showSnackBar(baseActivity.getString(R.string.network_error));
                }
            });
        }
    }

    /**
     * Hides the overlay, stops the spinner and returns focus to the ID field so the user can edit
     * after any reply.
     */
    private void resetStepSecond() {
        input_tracker_id.requestFocus();
        processingLayout.setVisibility(View.GONE);
        circularImage.clearAnimation();
    }

    /**
     * Requests the activation plans for the device; a failure offers a retry that repeats the same
     * request with the same deviceId.
     */
    private void getDevicePlan(String deviceId) {
        retrofitClient.getActivatePlansGroup(accessToken, deviceId)
                .enqueue(new Callback<ActiveProcessDevicePlanResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ActiveProcessDevicePlanResponse> call, @NonNull retrofit2.Response<ActiveProcessDevicePlanResponse> response) {
                        if (response.code() == 200) {

                            ActiveProcessDevicePlanResponse body = response.body();
                            if (body == null) {
                                showSnackBar(baseActivity.getString(R.string.network_error));
                            } else {

                                DevicePlan devicePlan = body.getPlanDTOList().get(0);
                            }

                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ActiveProcessDevicePlanResponse> call, @NonNull Throwable t) {
                        serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> getDevicePlan(deviceId));
                    }
                });
    }

    /**
     * Posts {"code": challengeCode} to activate the device under the stored account. A 200 with an
     * empty or missing body advances to the naming step; a 200 whose body has code "403" opens the
     * blocking countdown; other statuses map to dialogs or messages.
     */
    private void activateDevice(String deviceId, String challengeCode){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", challengeCode);
        retrofitClient.setDeviceActivatePlansPrepaid(accessToken, accountId, deviceId, jsonObject)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        hideLoading();
                        // Because of the interceptor, a server 403 arrives here as 200 too, which
                        // is why the body is parsed for a "403" code.
                        if (response.code() == 200) {
                            if (response.body() != null){
                                try {
                                    String responseBody = response.body().string();

                                    if (responseBody!=null && !responseBody.isEmpty()){
                                        Gson gson = new Gson();
                                        APIResponse apiResponse = gson.fromJson(responseBody, APIResponse.class);
                                        String code = apiResponse.getCode();
                                        if (apiResponse.getCode()!=null && code.equals("403")){
                                            // For example a seconds_to_unblock of "90" passes 90
                                            // to CountdownDialog; a missing or non-numeric value
                                            // throws and lands in the catch below, so no dialog is
                                            // shown.
                                            long seconds_to_unblock = Long.parseLong(apiResponse.getSeconds_to_unblock());
                                            CountdownDialog.showDialog(requireActivity(), seconds_to_unblock);
                                        }

                                    }else{
                                        // An empty body counts as success: the spinner stops and
                                        // the form moves from the input step to naming.
                                        circularImage.clearAnimation();
                                        changeStepperFormVisibility(2);
                                    }
                                }catch (Exception e){

                                }
                            }else {
                                circularImage.clearAnimation();
                                changeStepperFormVisibility(2);
                            }
                        } else if (response.code() == 401){
                            // 401 is treated as a locked account and shown as a dialog rather than
                            // a snackbar.
                            DialogUtils.showDialog(requireActivity(), R.string.sorry_this_account_is_locked, R.string.exception_user_permanently_blocked);
                        } else if (response.code() == 412) {
                            showSnackBar(baseActivity.getString(R.string.activation_device_invalid_challenge));
                        } else if (response.code() == 404 || response.code() == 400) {
                            showSnackBar(baseActivity.getString(R.string.activation_device_not_found));
                        } else if (response.code() == 417) {
                            showSnackBar(baseActivity.getString(R.string.activation_device_already_taken));
                        } else if (response.code() == 409){
                            showSnackBar(baseActivity.getString(R.string.activation_device_already_taken));

                        } else {
                            showSnackBar(baseActivity.getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        hideLoading();
                        // The retry repeats activation with the same ID and challenge code
                        // captured in this call.
                        serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> activateDevice(deviceId, challengeCode));
                    }
                });
    }

    /**
     * Sends the trimmed name for the deviceId set during activation; an empty name only shows a
     * message. The progress dialog is stopped on every reply, and only a 200 moves on to the photo
     * step.
     */
    private void updateDeviceName() {
        String deviceName = input_tracker_name.getText().toString().trim();
        if (deviceName.isEmpty()) {
            showSnackBar(baseActivity.getString(R.string.device_name_error));
        } else {
            baseActivity.startProgressDialog();
            APIv3GeneralRequest generalRequest = new APIv3GeneralRequest();
            generalRequest.setName(deviceName);
            retrofitClient.updateDeviceName(accessToken, accountId, deviceId, generalRequest).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                    baseActivity.stopProgressDialog();
                    if (response.code() == 200) {
                        changeStepperFormVisibility(3);
                    } else {
                        showSnackBar(baseActivity.getString(R.string.network_error));
                    }

                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    baseActivity.stopProgressDialog();
                    // The retry re-reads the name field, so an edit made before tapping retry is
                    // sent.
                    serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> updateDeviceName());
                }
            });
        }
    }

    /**
     * The argument is the step just finished: for n from 1 to 3 panel n is hidden and panel n+1
     * shown, while 4 only hides the last panel. Other values do nothing.
     */
    private void changeStepperFormVisibility(int currentStep) {
        switch (currentStep) {
            case 1:
                step_one_collasping_view.setVisibility(View.GONE);
                step_two_collasping_view.setVisibility(View.VISIBLE);
                changeStepAndLineColor(currentStep);
                break;
            case 2:
                step_two_collasping_view.setVisibility(View.GONE);
                step_three_collasping_view.setVisibility(View.VISIBLE);
                changeStepAndLineColor(currentStep);
                break;
            case 3:
                ((MainActivity) baseActivity).getDeviceList(baseActivity.store.getString("accountId"));
                step_three_collasping_view.setVisibility(View.GONE);
                step_four_collasping_view.setVisibility(View.VISIBLE);
                changeStepAndLineColor(currentStep);
                break;
            case 4:
                step_four_collasping_view.setVisibility(View.GONE);
                changeStepAndLineColor(currentStep);
                break;
        }
    }

    /**
     * Marks the given step done: its icon becomes a green tick and its line green, the next step's
     * icon and title switch to the primary colour, finished titles use textColorTwo and later ones
     * gray.
     */
    private void changeStepAndLineColor(int currentStep) {
        switch (currentStep) {
            case 1:
                step_one_image.setImageResource(R.mipmap.green_tick);
                step_one_line.setBackgroundColor(baseActivity.getResources().getColor(R.color.greenColor));
                step_two_image.setImageResource(R.mipmap.red_two);
                step_two_line.setBackgroundColor(baseActivity.getResources().getColor(R.color.colorPrimary));
                step_one_title.setTextColor(baseActivity.getResources().getColor(R.color.textColorTwo));
                step_two_title.setTextColor(baseActivity.getResources().getColor(R.color.colorPrimary));
                step_three_title.setTextColor(baseActivity.getResources().getColor(com.mikelau.croperino.R.color.gray));
                step_four_title.setTextColor(baseActivity.getResources().getColor(com.mikelau.croperino.R.color.gray));
                break;
            case 2:
                step_two_image.setImageResource(R.mipmap.green_tick);
                step_two_line.setBackgroundColor(baseActivity.getResources().getColor(R.color.greenColor));
                step_three_image.setImageResource(R.mipmap.red_three);
                step_three_line.setBackgroundColor(baseActivity.getResources().getColor(R.color.colorPrimary));
                step_two_title.setTextColor(baseActivity.getResources().getColor(R.color.textColorTwo));
                step_one_title.setTextColor(baseActivity.getResources().getColor(R.color.textColorTwo));
                step_three_title.setTextColor(baseActivity.getResources().getColor(R.color.colorPrimary));
                ((MainActivity) baseActivity).setCrossTitleToolBar(baseActivity.getString(R.string.add_tracker), false);
                step_four_title.setTextColor(baseActivity.getResources().getColor(com.mikelau.croperino.R.color.gray));
                break;
            case 3:
                step_three_image.setImageResource(R.mipmap.green_tick);
                step_three_line.setBackgroundColor(baseActivity.getResources().getColor(R.color.greenColor));
                step_four_image.setImageResource(R.mipmap.red_four);
                step_three_title.setTextColor(baseActivity.getResources().getColor(R.color.textColorTwo));
                step_one_title.setTextColor(baseActivity.getResources().getColor(R.color.textColorTwo));
                step_two_title.setTextColor(baseActivity.getResources().getColor(R.color.textColorTwo));
                step_four_title.setTextColor(baseActivity.getResources().getColor(R.color.colorPrimary));
                break;
            // Reached both from "not now" and from a finished crop, so the photo area is shown
            // here if it is still hidden.
            case 4:
                step_four_image.setImageResource(R.mipmap.green_tick);
                if (photo_layout.getVisibility() == View.GONE)
                    photo_layout.setVisibility(View.VISIBLE);
                step_four_title.setTextColor(baseActivity.getResources().getColor(R.color.textColorTwo));
                step_two_title.setTextColor(baseActivity.getResources().getColor(R.color.textColorTwo));
                step_one_title.setTextColor(baseActivity.getResources().getColor(R.color.textColorTwo));
                step_three_title.setTextColor(baseActivity.getResources().getColor(R.color.textColorTwo));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set only by the scanner button and cleared at once, so later resumes do not
        // read the same scan again.
        if (baseActivity.store.getBoolean("isScanningOpen", false)) {
            baseActivity.store.setBoolean("isScanningOpen", false);
            // Moves past step one so the filled inputs are in the visible panel.
            changeStepperFormVisibility(1);
            String value = baseActivity.scannedValue;
            if (value != null) {
                try {
                    if (!value.isEmpty()) {
                        // Expects "ID,rest": for "AB12,861234567890123" the ID becomes "AB12" and
                        // the IMEI "0123", the last four characters of the second part.
                        String[] split = value.split(",");
                        String imei = split[1].substring(split[1].length() - 4);
                        input_tracker_id.setText(split[0]);
                        // Setting the IMEI after the ID fires the IMEI watcher with the ID already
                        // filled, so the device check starts without further input.
                        input_imei.setText(imei);
                    }
                } catch (Exception e) {
                    showSnackBar("Invalid QR Code!");
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Callback from the photo sheet through AddPhotoInterface; the index is handled by
     * onBottomItemClick.
     */
    @Override
    public void OnMenuItemClick(int itemId) {
        onBottomItemClick(itemId);
    }

    /**
     * Uploads the cropped picture as the device icon: the bytes come from the preview drawable
     * through AppHelper, while the file supplies only the part name. The part is sent as "file"
     * with type image/jpeg, using the token and account ID read from the store again. A 201 opens
     * the tracker list; any other status shows the server's message text.
     */
    private void updateDeviceIcon() {
        File file = new File(Objects.requireNonNull(uri.getPath()));
        int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
        // Encoding the shown drawable means the uploaded image matches what the user sees in the
        // preview.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), AppHelper.getFileDataFromDrawable(baseActivity, deviceImage.getDrawable()));
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        baseActivity.retrofitClient.updateDeviceIcon(baseActivity.store.getString("access_token"), baseActivity.store.getString("accountId"),this.deviceId, body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                        baseActivity.stopProgressDialog();
                        if (response.code() == 201) {
                            gotoFragment(new TrackersListAddedFragment());
                        } else {
                            showSnackBar(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        baseActivity.stopProgressDialog();
                        // The retry rebuilds the request from the same uri and the current
                        // preview, so it resends the same image.
                        serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> updateDeviceIcon());
                    }
                });
    }
}
