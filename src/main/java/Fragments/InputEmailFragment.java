/*
 * Collects an email address for a password reset, checks it, and asks the server to send a reset
 * code to it. onAttach keeps the host activity as the OnResetPasswordListener. onViewCreated wires
 * the request button to validate the text and then call sendCode. sendCode posts a
 * ResetPasswordRequest through Retrofit; on success it shows a full-screen info dialog, and
 * closing that dialog hands the email to the listener's emailCallback. A network failure offers a
 * retry that calls sendCode again with the same address, while editing the field clears any error
 * styling.
 */
package Fragments;

import Base.BaseFragment;

import Interface.OnResetPasswordListener;

import Model.ResetPasswordRequest;

import Networking.APIInterface;
import Networking.RetrofitClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoza.tagandtrack.ForgotPasswordScreen;
import com.obvoza.tagandtrack.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.ValidationsUtils;

/**
 * The listener stays null when the host activity does not implement OnResetPasswordListener; in
 * that case the success dialog still closes but nothing moves to the next step.
 */
public class InputEmailFragment extends BaseFragment {
    private static final String TAG = ForgotPasswordScreen.TAG;
    private OnResetPasswordListener onResetPasswordListener;
    private Dialog dialog;
    private EditText emailEditText;
    private ValidationsUtils validationsUtils;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host of the wrong type is logged rather than rethrown, so attaching never fails here.
        try {
            onResetPasswordListener = (OnResetPasswordListener) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: " + e.getMessage());
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.reset_password_input_email_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = new Dialog(baseActivity);
        emailEditText = view.findViewById(R.id.email_forgot);
        Button button = view.findViewById(R.id.request_password_btn);
        Button cancel_btn = view.findViewById(R.id.cancel_btn);
        LinearLayout email_error_layout = view.findViewById(R.id.email_error_layout);
        validationsUtils = ValidationsUtils.getInstance();
        // The email is read and checked on each tap. A valid address clears any error styling and
        // starts the request. An invalid one marks the field and swaps the button to the opacity
        // background until the text changes.
        View.OnClickListener onClickListener = v -> {
            String email = emailEditText.getText().toString();
            if (validationsUtils.isEmail(email)) {
                email_error_layout.setVisibility(View.GONE);
                emailEditText.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                sendCode(email);
            } else {
                emailEditText.setBackground(getResources().getDrawable(R.drawable.error_edit_text_bg));
                button.setBackgroundResource(R.drawable.round_edge_red_button_opacity);
                email_error_layout.setVisibility(View.VISIBLE);
            }
        };
        // Any edit undoes the error state the click listener set, restoring both the field and the
        // button backgrounds, so the error shows only until the user types again.
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email_error_layout.setVisibility(View.GONE);
                emailEditText.setBackground(getResources().getDrawable(R.drawable.edit_text_bg));
                button.setBackgroundResource(R.drawable.round_edge_red_btn);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        button.setOnClickListener(onClickListener);
        // Cancel finishes the whole host activity rather than removing just this fragment.
        cancel_btn.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
            getExitTransition();
        });
    }

    /**
     * The request carries only the email and is queued asynchronously. Because the result arrives
     * later, the loading indicator shown here is hidden separately in both onResponse and
     * onFailure.
     */
    private void sendCode(String forgotPasswordemail) {
        showLoading();
        ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(forgotPasswordemail);
        // A new APIInterface is created on every call, including each retry.
        APIInterface apiInterface = RetrofitClient.with(getActivity())
                .getClient(null).create(APIInterface.class);
        apiInterface.sendCodeToEmail(resetPasswordRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                hideLoading();
                // A refusal (such as an unknown email) sends no code: the user stays on this step.
                if (!response.isSuccessful()) {
                    showSnackBar(baseActivity.getString(R.string.reset_password_failed));
                    return;
                }
                // The next step starts only after the user closes the dialog with either button.
                // The listener is null-checked because onAttach may have left it unset.
                showInfoDialog(baseActivity.getString(R.string.reset_password_success_message),
                        () -> {
                            if (onResetPasswordListener != null) {
                                onResetPasswordListener.emailCallback(forgotPasswordemail);
                            }
                        });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                hideLoading();
                // Retry re-enters sendCode with the same email, so the loading indicator is shown
                // again and a new request is queued.
                serverSnackBar(baseActivity.getString(R.string.server_error),
                        baseActivity.getString(R.string.retry), snackbar ->
                                sendCode(forgotPasswordemail));
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void showInfoDialog(int messageResId, Listener listener) {
        showInfoDialog(getString(messageResId), listener);
    }

    @SuppressLint("SetTextI18n")
    private void showInfoDialog(String message, Listener listener) {
        dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forgotten_email);
        // Neither an outside touch nor the back key dismisses it, so the listener always runs
        // through one of the two buttons.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        final Button okButton = dialog.findViewById(R.id.okbtn);

        ImageView closeBtn = dialog.findViewById(R.id.closeIV);

        TextView desc = dialog.findViewById(R.id.emailTV);
        desc.setText(baseActivity.getString(R.string.forgot_desc));

        // The close icon and the OK button behave the same: dismiss first, then run the listener,
        // so the next step appears with the dialog already gone.
        closeBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null)
                listener.execute();
        });

        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null)
                listener.execute();
        });
    }

    /**
     * Runs after the info dialog is closed; a null listener means the dialog simply closes.
     */
    private interface Listener {
        void execute();
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }
}
