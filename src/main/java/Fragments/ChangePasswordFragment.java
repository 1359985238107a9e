/*
 * Lets a signed-in user change their password from a form with current, new and confirm fields.
 * Each field can switch between masked and plain text when its right-hand icon is tapped.
 * onViewCreated finds the views, shows the stored email, wires the button to onClick and then
 * calls init() to attach the three touch listeners. A button tap runs valid(), and only when every
 * check passes does changePwdAPI() send the current and new password with the stored access token.
 * A 200 reply clears the form and opens a full-screen success dialog whose buttons leave the
 * screen; a network failure offers a retry that resends whatever the fields hold at that moment.
 */
package Fragments;

import Base.BaseFragment;

import Model.ChangePasswordRequest;

import Networking.APIInterface;
import Networking.RetrofitClient;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.CustomTvLight;
import util.ValidationsUtils;

public class ChangePasswordFragment extends BaseFragment {
    private EditText currentET;
    private EditText passwordET;
    private EditText confirmET;
    /**
     * One flag per field, true while that field shows plain text. Each starts false and is flipped
     * only by its own touch listener in init().
     */
    private boolean isOldPasswordShown = false;
    private boolean isNewPasswordShown = false;
    private boolean isConfirmPasswordShown = false;
    private ValidationsUtils validationsUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setTitleToolBar(baseActivity.getString(R.string.change_password), false);
        validationsUtils = ValidationsUtils.getInstance();
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button change_passwordBT = view.findViewById(R.id.change_passwordBT);
        currentET = view.findViewById(R.id.currentET);
        passwordET = view.findViewById(R.id.passwordET);
        confirmET = view.findViewById(R.id.confirmET);
        CustomTvLight emailTV = view.findViewById(R.id.emailTV);
        // The address shown is read from the activity's store under "userEmail". It is for display
        // only and is not sent with the request.
        emailTV.setText(baseActivity.store.getString("userEmail"));

        // The fragment itself is the listener, so taps reach onClick below.
        change_passwordBT.setOnClickListener(this);

        // init() must run after the three fields are assigned above, because its listeners read
        // them directly.
        init();
    }

    public void init() {
        // Tapping the right-hand drawable toggles password visibility
        currentET.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Index 2 of getCompoundDrawables() is the right drawable, so each field needs one
                // set. A tap counts as a toggle when its x in the field is within the drawable's
                // width of the field's right side. For example, with a width of 1000 and a 48-wide
                // drawable, any x of 952 or more toggles.
                if (event.getX() >= (currentET.getWidth() - currentET.getCompoundDrawables()[2].getBounds().width())) {
                    // A tap on the icon of an empty field is consumed without toggling, so the
                    // mask state and icon stay as they are.
                    if (currentET.getText().toString().isEmpty()) {
                        return true;
                    }
                    // The icon follows the state: ic_insights while masked, ic_hide_password while
                    // visible. Passing 0 for the other sides leaves only a right drawable, which
                    // is what the bounds check above reads.
                    if (isOldPasswordShown) {
                        isOldPasswordShown = false;
                        currentET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        currentET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_insights, 0);

                    } else {
                        isOldPasswordShown = true;
                        currentET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        currentET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hide_password, 0);
                    }
                    // Returning true consumes the down event, so the EditText does not also handle
                    // the icon tap.
                    return true;
                }
            }
            // Taps elsewhere and other actions return false, so normal editing still works.
            return false;
        });

        // Same logic as the current-password listener, driven by isNewPasswordShown.
        passwordET.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getX() >= (passwordET.getWidth() - passwordET.getCompoundDrawables()[2].getBounds().width())) {
                    if (passwordET.getText().toString().isEmpty()) {
                        return true;
                    }
                    if (isNewPasswordShown) {
                        isNewPasswordShown = false;
                        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_insights, 0);

                    } else {
                        isNewPasswordShown = true;
                        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hide_password, 0);
                    }
                    return true;
                }
            }
            return false;
        });

        // Same logic again for the confirm field with its own isConfirmPasswordShown flag, so the
        // three fields toggle independently.
        confirmET.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getX() >= (confirmET.getWidth() - confirmET.getCompoundDrawables()[2].getBounds().width())) {
                    if (confirmET.getText().toString().isEmpty()) {
                        return true;
                    }
                    if (isConfirmPasswordShown) {
                        isConfirmPasswordShown = false;
                        confirmET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        confirmET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_insights, 0);

                    } else {
                        isConfirmPasswordShown = true;
                        confirmET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        confirmET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hide_password, 0);
                    }
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the change-password button is handled. A failed check shows its message and leaves
        // the form as it is instead of calling the API.
        switch (v.getId()) {
            case R.id.change_passwordBT:
                if (valid())
                    changePwdAPI();
                break;

        }
    }

    /**
     * validations for the change password fields
     *
     * @return true if all fields are valid
     */
    private boolean valid() {
        // Checks run in order and stop at the first failure, which gets its own snackbar. For
        // example, with all three fields empty only the current-password message appears; with
        // current filled, new "abc" and confirm "abd", the format check decides whether the format
        // message or the mismatch message shows. The current password is checked only for being
        // non-empty.
        if (currentET.getText().toString().isEmpty()) {
            showSnackBar(baseActivity.getString(R.string.pls_enter_current_password));
        } else if (passwordET.getText().toString().isEmpty()) {
            showSnackBar(baseActivity.getString(R.string.pls_enter_new_password));
        } else if (!validationsUtils.isVodafoneValidationPassword(passwordET.getText().toString())) {
            showSnackBar(baseActivity.getString(R.string.password_format_incorrect));
        } else if (!passwordET.getText().toString().equals(confirmET.getText().toString())) {
            showSnackBar(baseActivity.getString(R.string.password_mismatch));
        } else {
            return true;
        }
        return false;
    }

    /**
     * change Password API
     */
    private void changePwdAPI() {
        // The progress dialog opened here is closed in both onResponse and onFailure.
        baseActivity.startProgressDialog();
        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
        changePasswordRequest.setCurrent_password(currentET.getText().toString().trim());
        // The new password is taken from the confirm field, which valid() has already required to
        // equal the new field. Both values are trimmed before sending.
        changePasswordRequest.setNew_password(confirmET.getText().toString().trim());
        // The stored access token goes with the request, and the callback runs once the call
        // completes.
        RetrofitClient.with(getActivity()).getClient(null).create(APIInterface.class).changePassword(baseActivity.store.getString("access_token"), changePasswordRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                baseActivity.stopProgressDialog();
                // Only 200 and 401 have a branch. Any other code ends with just the progress
                // dialog closed.
                switch (response.code()) {
                    case 200:
                        showSuccessfullyAlertDialog();
                        break;
                    case 401:
                        // A 401 is reported as a wrong current password.
                        showSnackBar(baseActivity.getString(R.string.invalid_password));
                        baseActivity.stopProgressDialog();
                        break;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                baseActivity.stopProgressDialog();
                // The retry action calls changePwdAPI() again, which rereads the fields at that
                // moment.
                serverSnackBar(baseActivity.getString(R.string.server_error), baseActivity.getString(R.string.retry), snackbar -> changePwdAPI());
            }
        });
    }

    /**
     * Show change password successfully Dialog
     */
    private void showSuccessfullyAlertDialog() {
        // The fields are cleared before the dialog opens, so no password text stays in the form
        // behind it.
        currentET.setText("");
        passwordET.setText("");
        confirmET.setText("");

        Dialog dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_change_password_successfully);
        // Touches outside do not close the dialog, so the user leaves through its close icon or
        // its OK button.
        dialog.setCanceledOnTouchOutside(false);

        // getWindow() is checked here and throws if there is no window; the later getWindow()
        // calls rely on this check.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation_password;
        DisplayMetrics metrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog fills the whole screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();

        Button btn = dialog.findViewById(R.id.okBtn);
        ImageView closeIV = dialog.findViewById(R.id.closeIV);

        // The close icon and the OK button both dismiss the dialog and then go back, leaving the
        // change-password screen.
        closeIV.setOnClickListener(v -> {
            dialog.dismiss();
            baseActivity.onBackPressed();
        });

        btn.setOnClickListener(v -> {
            dialog.dismiss();
            baseActivity.onBackPressed();
        });
    }
}
