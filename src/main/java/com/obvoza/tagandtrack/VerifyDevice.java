/*
 * A screen for checking a new account with the code sent by email. initUI reads the sign-up extras
 * and sets this activity as the click listener for the close, verify and resend buttons. onClick
 * sends them into verify or resendCode. Each of these sends the stored user token in a JSON body
 * through the inherited retrofitClient, with the progress dialog open while the request runs. A
 * network failure shows a snackbar whose retry action repeats the same request.
 */
package com.obvoza.tagandtrack;

import Base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * After sign-up: the code emailed to the new account ("EMAIL") is entered, or sent again, for the
 * sign-up's "createdUserToken". Once verified, the account logs in with the email and password that
 * sign-up saved, and MainActivity opens on its first-run steps ("isCreated").
 */
public class VerifyDevice extends BaseActivity {

    /**
     * Taken from the "createdUserToken" extra in initUI and sent as "user_token" by both verify
     * and resendCode, so this screen must be started with that extra.
     */
    private String userToken;
    private EditText code;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_device);
        initUI();
    }

    @Override
    protected void initUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleText = toolbar.findViewById(R.id.title_text);
        titleText.setText(getString(R.string.verify_account));
        toolbar.findViewById(R.id.closeBtn).setOnClickListener(this);

        userToken = getIntent().getStringExtra("createdUserToken");
        TextView description = findViewById(R.id.verify_desc);
        // The "EMAIL" extra fills the format argument of verify_account_desc, so the text names
        // the address the code was sent to.
        description.setText(getString(R.string.verify_account_desc, getIntent().getStringExtra("EMAIL")));
        code = findViewById(R.id.verify_code);
        errorText = findViewById(R.id.verify_error_text);
        findViewById(R.id.verify_btn).setOnClickListener(this);
        findViewById(R.id.resend_code_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, and then this switch handles the three ids set up
        // in initUI; any other id falls through to default and does nothing here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.closeBtn:
                onBackPressed();
                break;
            case R.id.verify_btn:
                // The text is trimmed, so a code made only of spaces, such as "  ", counts as
                // empty and shows enter_code_desc without sending any request.
                String codeVal = code.getText().toString().trim();
                if (codeVal.isEmpty()) {
                    LoginScreen.showError(errorText, R.string.enter_code_desc);
                } else {
                    // Clears an error left from an earlier try before the new request starts.
                    errorText.setVisibility(View.GONE);
                    verify(codeVal);
                }
                break;
            case R.id.resend_code_btn:
                resendCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both the toolbar close button and system back go to LoginScreen rather than the previous
        // screen, and finish drops this screen from the stack.
        startActivity(new Intent(getApplicationContext(), LoginScreen.class));
        finish();
    }

    private void verify(String codeVal) {
        startProgressDialog();
        JsonObject body = new JsonObject();
        body.addProperty("user_token", userToken);
        body.addProperty("code", codeVal);
        retrofitClient.verifyUser(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // On 200 the progress dialog is left open here and the flow passes to
                // LoginScreen.logIn, which is given errorText to report its own failure.
                if (response.code() == 200) {
                    store.setBoolean("isCreated", true);
                    LoginScreen.logIn(VerifyDevice.this, store.getString("userName"), store.getString("userPassword"), false, errorText);
                } else {
                    stopProgressDialog();
                    // Status 400 means the code did not match; any other status, for example 500,
                    // shows the general server error.
                    LoginScreen.showError(errorText, response.code() == 400 ? R.string.reset_password_code_not_match : R.string.server_error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                stopProgressDialog();
                // The retry lambda captures codeVal, so a retry sends the code typed before, even
                // if the field has changed since.
                serverSnackBar(getString(R.string.server_error), getString(R.string.retry), snackbar -> verify(codeVal));
            }
        });
    }

    private void resendCode() {
        startProgressDialog();
        JsonObject body = new JsonObject();
        body.addProperty("user_token", userToken);
        retrofitClient.resendVerificationCode(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is closed before either branch, so it never stays open after an HTTP
                // answer.
                stopProgressDialog();
                if (response.code() == 200) {
                    errorText.setVisibility(View.GONE);
                    showSnackBar(getString(R.string.verify_code_sent));
                } else {
                    LoginScreen.showError(errorText, R.string.server_error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                stopProgressDialog();
                // The retry calls resendCode again, which opens the dialog again before sending.
                serverSnackBar(getString(R.string.server_error), getString(R.string.retry), snackbar -> resendCode());
            }
        });
    }
}
