/*
 * Final step of a password reset: it shows the user's email, takes a new password twice, validates
 * it, and sends the email, code and password to the server. The email and code come from the
 * fragment arguments "USER_EMAIL" and "USER_CODE". The reset button runs checkPassword, which
 * shows at most one error, and only when that returns true does it call resetOldPassword. A 200
 * response calls the host's sendNewPasswordCallback, and a network failure offers a retry with the
 * same values. Each password field has an icon that toggles whether its text is visible.
 */
package Fragments;

import Base.BaseFragment;

import Interface.OnResetPasswordListener;

import Model.ResetPasswordRequest;

import Networking.APIInterface;
import Networking.RetrofitClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoza.tagandtrack.ForgotPasswordScreen;
import com.obvoza.tagandtrack.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.ValidationsUtils;

/**
 * The two boolean flags record whether each field currently shows plain text, and they must stay
 * in step with the icon set on that field.
 */
public class InputNewPasswordFragment extends BaseFragment {
    private static final String TAG = ForgotPasswordScreen.TAG;
    private ValidationsUtils validationsUtil;
    private EditText newPasswordEditText, confirmPasswordEditText;
    private TextView confirmPasswordErrorText;
    private TextView passwordErrorText;
    private LinearLayout confirm_password_error_layout;
    private LinearLayout passwordErrorLayout;
    private OnResetPasswordListener onResetPasswordListener;
    private boolean isNewPasswordShown = false;
    private boolean isConfirmNewPasswordShown = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onResetPasswordListener = (OnResetPasswordListener) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.reset_password_confirm_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The error views are looked up first because the listeners and checkPassword wired in
        // initComponents write to them.
        confirm_password_error_layout = view.findViewById(R.id.confirm_password_error_layout);
        passwordErrorLayout = view.findViewById(R.id.password_error_layout);
        confirmPasswordErrorText = view.findViewById(R.id.confirmPasswordErrorText);
        passwordErrorText = view.findViewById(R.id.passwordErrorText);
        initComponents(view);
    }

    private void initComponents(View view) {
        validationsUtil = ValidationsUtils.getInstance();
        // Without arguments, the email and the code stay as empty strings. A Bundle that lacks a
        // key yields null from getString instead.
        Bundle bundle = getArguments();
        String userEmail = "";
        if (bundle != null)
            userEmail = bundle.getString("USER_EMAIL");
        String user_code = "";
        if (bundle != null)
            user_code = bundle.getString("USER_CODE");
        newPasswordEditText = view.findViewById(R.id.password_new);
        confirmPasswordEditText = view.findViewById(R.id.confirm_password_forgot);
        TextView emailText = view.findViewById(R.id.display_email_forgot);
        emailText.setText(userEmail);
        Button button = view.findViewById(R.id.reset_password);
        // These copies exist so the click lambda can capture them; the originals are reassigned
        // above and so are not effectively final.
        String finalUserEmail = userEmail;
        String finalUser_code = user_code;
        button.setOnClickListener(v -> {
            // Both entries are trimmed before they are checked and sent. For example, " abc1 "
            // becomes "abc1", so edge spaces never reach the server.
            String newPassword = newPasswordEditText.getText().toString().trim();
            String retypePassword = confirmPasswordEditText.getText().toString().trim();
            if (checkPassword(finalUserEmail, newPassword, retypePassword)) {
                resetOldPassword(finalUserEmail, finalUser_code, newPassword);
            }
        });

        // Typing in the new-password field clears only that field's error and leaves any
        // confirmation error in place.
        newPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                newPasswordEditText.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                passwordErrorLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Typing in the confirmation field likewise clears only its own error.
        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                confirmPasswordEditText.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                confirm_password_error_layout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A tap on the right-hand drawable toggles whether the password is shown
        newPasswordEditText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the press itself is judged. A press outside the icon returns false so the
                // EditText handles it normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press counts as a tap on the icon when its x in the field is at least the
                    // field's width minus the icon width. For example, with a width of 1000 and a
                    // 60-wide icon, presses at 940 or more count.
                    if (event.getX() >= (newPasswordEditText.getWidth() - newPasswordEditText.getCompoundDrawables()[2].getBounds().width())) {
                        // When the field is empty, its mode and icon stay as they are, yet the
                        // press on the icon is still consumed and does not reach the EditText.
                        if (!newPasswordEditText.getText().toString().isEmpty()) {
                            // The input type and the icon change together so that
                            // isNewPasswordShown matches the screen: ic_insights appears while the
                            // text is hidden, and ic_hide_password while it is visible.
                            if (isNewPasswordShown) {
                                newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                newPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_insights, 0);
                                isNewPasswordShown = false;
                            } else {
                                newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                newPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hide_password, 0);
                                isNewPasswordShown = true;
                            }
                        }
                        return true;
                    }
                }
                return false;
            }

        });

        confirmPasswordEditText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Uses the same icon hit test and toggle as the new-password field, tracked by
                    // isConfirmNewPasswordShown.
                    if (event.getX() >= (confirmPasswordEditText.getWidth() - confirmPasswordEditText.getCompoundDrawables()[2].getBounds().width())) {
                        if (!confirmPasswordEditText.getText().toString().isEmpty()) {
                            if (isConfirmNewPasswordShown) {
                                confirmPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                confirmPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_insights, 0);
                                isConfirmNewPasswordShown = false;
                            } else {
                                confirmPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                confirmPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hide_password, 0);
                                isConfirmNewPasswordShown = true;
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Checks run in order: the new password is present, the new password passes
     * isVodafoneValidationPassword, and the confirmation is present and equal. The first failure
     * shows its message and stops, so only one error appears. For example, a valid new password
     * with an empty confirmation marks only the confirmation field, with password_mismatch, and
     * the method returns false.
     */
    private boolean checkPassword(String forgotPasswordEmail, String newPassword, String confirmPassword) {
        boolean allIsGood = false;
        if (validationsUtil.isEmptyOrNull(newPassword)) {
            passwordErrorLayout.setVisibility(View.VISIBLE);
            newPasswordEditText.setBackground(getResources().getDrawable(R.drawable.error_edit_text_bg));
            passwordErrorText.setText(baseActivity.getString(R.string.password_error));
        } else if (!validationsUtil.isVodafoneValidationPassword(newPassword)) {
            passwordErrorLayout.setVisibility(View.VISIBLE);
            newPasswordEditText.setBackground(getResources().getDrawable(R.drawable.error_edit_text_bg));
            passwordErrorText.setText(baseActivity.getString(R.string.password_format_incorrect));

        } else {
            // Comparison is an exact, case-sensitive match of the trimmed strings, so "Abc1" and
            // "abc1" count as a mismatch.
            if (validationsUtil.isEmptyOrNull(confirmPassword) || !newPassword.equals(confirmPassword)) {
                confirm_password_error_layout.setVisibility(View.VISIBLE);
                confirmPasswordEditText.setBackground(getResources().getDrawable(R.drawable.error_edit_text_bg));
                confirmPasswordErrorText.setText(baseActivity.getString(R.string.password_mismatch));
            } else
                allIsGood = true;
        }
        return allIsGood;
    }

    private void showAlertDialogWithTips(String errorMessage) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(baseActivity.getString(R.string.reset_password_failed));
        alert.setMessage(errorMessage);
        alert.setPositiveButton(R.string.ok, null);
        alert.show();
    }

    /**
     * Sends the email, code and new password in one request. The loading indicator is hidden in
     * both callbacks because the response arrives asynchronously.
     */
    private void resetOldPassword(String finalUserEmail, String confirmation_code, String newPassword) {
        showLoading();
        ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
        resetPasswordRequest.setEmail(finalUserEmail);
        resetPasswordRequest.setCode(confirmation_code);
        resetPasswordRequest.setPassword(newPassword);
        APIInterface apiInterface = RetrofitClient.with(getActivity())
                .getClient(null).create(APIInterface.class);
        apiInterface.resetPassword(resetPasswordRequest)
                .enqueue(new Callback<Void>() {

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        hideLoading();
                        // Only status 200 advances to the next step; any other status just hides
                        // the loading indicator and leaves the user on this screen.
                        if (response.code() == 200) {
                            onResetPasswordListener.sendNewPasswordCallback();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        hideLoading();
                        // Retry resends the same email, code and password by calling
                        // resetOldPassword again.
                        serverSnackBar(baseActivity.getString(R.string.server_error),
                                baseActivity.getString(R.string.retry), snackbar ->
                                        resetOldPassword(finalUserEmail, confirmation_code, newPassword));
                    }
                });
    }

    private void showSuccessfullyAlertDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.reset_password_success_title);
        alert.setMessage(R.string.reset_password_successfully);
        alert.setPositiveButton(R.string.ok, (dialog, which) -> onResetPasswordListener.sendNewPasswordCallback());
        alert.show();
    }
}
