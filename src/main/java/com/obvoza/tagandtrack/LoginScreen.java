/*
 * Reads the email and password from the form, checks that neither is empty, and starts logIn.
 * logIn runs a chain of three calls, each started from the answer to the one before: loginV3 gives
 * the token, getUserDetails gives the account id, and getAccountDetails gives the country and
 * language. openMain then replaces the calling screen with MainActivity. A network failure in
 * either of the first two steps offers a retry that repeats only that step. The helpers are static
 * and take the calling screen as a parameter, so another screen can run the same chain.
 */
package com.obvoza.tagandtrack;

import Base.BaseActivity;

import Model.AccountDetailsModel;
import Model.Preferences;
import Model.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Log in with email and password (remember me keeps the session 12 hours instead of 30 minutes),
 * and the ways to create an account and to reset a forgotten password.
 */
public class LoginScreen extends BaseActivity {

    private EditText email, password;
    private CheckBox rememberMe;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        // Texts looked up after this call, such as the error messages, use the stored language.
        // Views inflated by setContentView above keep the texts they were made with.
        changeLanguage(store.getLang());
        initUI();
    }

    @Override
    protected void initUI() {
        email = findViewById(R.id.email_login);
        password = findViewById(R.id.password_login);
        rememberMe = findViewById(R.id.remember_me);
        errorText = findViewById(R.id.login_error_text);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.forgot_password_btn).setOnClickListener(this);
        findViewById(R.id.create_account_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_btn:
                // The email is trimmed, but the password is used as typed, so spaces in a password
                // count. An email made only of spaces is refused as empty.
                String emailVal = email.getText().toString().trim();
                String passwordVal = password.getText().toString();
                if (emailVal.isEmpty() || passwordVal.isEmpty()) {
                    showError(errorText, R.string.login_empty_fields);
                } else {
                    errorText.setVisibility(View.GONE);
                    logIn(this, emailVal, passwordVal, rememberMe.isChecked(), errorText);
                }
                break;
            case R.id.forgot_password_btn:
                // The reset flow finishes back to this screen.
                startActivity(new Intent(getApplicationContext(), ForgotPasswordScreen.class));
                break;
            case R.id.create_account_btn:
                // Sign-up's terms and privacy pages show their accept buttons, also after Legal &
                // privacy was viewed.
                store.setBoolean("fromLegal", false);
                startActivity(new Intent(getApplicationContext(), TermsScreen.class));
                // Finishing here means going back from the terms screen does not return to this
                // login form.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Logs in with loginV3, then reads the account with getUserDetails and keeps the session:
     * "access_token" (the Authorization value of every other call), "LoginTime", "REMEMBERME" and
     * "accountId"; then it keeps the account's country and language as sign-up does, and
     * MainActivity replaces the screen. A refusal shows in errorText. Used by
     * this screen and by VerifyDevice after sign-up.
     */
    static void logIn(BaseActivity screen, String email, String password, boolean rememberMe, TextView errorText) {
        screen.startProgressDialog();
        JsonObject login = new JsonObject();
        login.addProperty("username", email);
        login.addProperty("password", password);
        // client_id ties the login to this install's stored id, the same id that sendPushToken
        // registers.
        login.addProperty("client_id", screen.getUniqueDeviceId());
        screen.retrofitClient.loginV3(login).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String accessToken = null;
                try {
                    if (response.code() == 200 && response.body() != null) {
                        // Only a 200 with a body is parsed, and "Bearer " is put in front of the
                        // token so it can be sent as the Authorization value as it is. A body that
                        // is not JSON or has no access_token throws, is caught, and leaves
                        // accessToken null, which is then shown like a refusal.
                        accessToken = "Bearer " + JsonParser.parseString(response.body().string())
                                .getAsJsonObject().get("access_token").getAsString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (accessToken == null) {
                    screen.stopProgressDialog();
                    // Maps the status to a message: 401 means wrong credentials, 403 means not
                    // verified, and anything else is a server error. That includes a 200 whose
                    // body could not be read.
                    showError(errorText, response.code() == 401 ? R.string.login_wrong_credentials
                            : response.code() == 403 ? R.string.login_not_verified : R.string.server_error);
                } else {
                    keepSession(screen, accessToken, rememberMe, errorText);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                screen.stopProgressDialog();
                // The retry reruns the whole logIn with the same email, password and choice,
                // starting again from loginV3.
                screen.serverSnackBar(screen.getString(R.string.server_error), screen.getString(R.string.retry),
                        snackbar -> logIn(screen, email, password, rememberMe, errorText));
            }
        });
    }

    private static void keepSession(BaseActivity screen, String accessToken, boolean rememberMe, TextView errorText) {
        screen.startProgressDialog();
        screen.retrofitClient.getUserDetails(accessToken).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                screen.stopProgressDialog();
                // On a failed read nothing is stored, so no half session is left behind and the
                // user can simply log in again.
                if (response.code() != 200 || response.body() == null) {
                    showError(errorText, R.string.server_error);
                    return;
                }
                // The session is stored only after getUserDetails has accepted the token.
                // LoginTime is saved as a decimal string of epoch milliseconds.
                screen.store.saveString("access_token", accessToken);
                screen.store.saveString("LoginTime", String.valueOf(System.currentTimeMillis()));
                screen.store.setBoolean("REMEMBERME", rememberMe);
                screen.store.saveString("accountId", String.valueOf(response.body().getAccount_id()));
                screen.store.setBoolean("fromLegal", false);
                keepCountryAndLanguage(screen, accessToken);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                screen.stopProgressDialog();
                screen.serverSnackBar(screen.getString(R.string.server_error), screen.getString(R.string.retry),
                        snackbar -> keepSession(screen, accessToken, rememberMe, errorText));
            }
        });
    }

    /** Stores the account's country and language from getAccountDetails; a failed read keeps the stored ones. */
    private static void keepCountryAndLanguage(BaseActivity screen, String accessToken) {
        screen.startProgressDialog();
        // The account id is read back from the store, where keepSession saved it just before, so
        // this call must come after that save.
        screen.retrofitClient.getAccountDetails(accessToken, screen.store.getString("accountId")).enqueue(new Callback<AccountDetailsModel>() {
            @Override
            public void onResponse(Call<AccountDetailsModel> call, Response<AccountDetailsModel> response) {
                // A non-200 answer or a missing body counts as having no preferences.
                Preferences preferences = response.code() == 200 && response.body() != null ? response.body().getPreferences() : null;
                // Country and language are kept only as a pair: if either is null, neither is
                // stored, and the app goes on with the values already stored.
                if (preferences != null && preferences.getCountry() != null && preferences.getLanguage() != null) {
                    screen.store.saveCountry(preferences.getCountry());
                    screen.store.saveLang(preferences.getLanguage());
                    screen.changeLanguage(preferences.getLanguage());
                }
                openMain(screen);
            }

            @Override
            public void onFailure(Call<AccountDetailsModel> call, Throwable t) {
                // A failed read still opens MainActivity, because the session is already stored
                // and this step cannot stop the login.
                openMain(screen);
            }
        });
    }

    private static void openMain(BaseActivity screen) {
        screen.stopProgressDialog();
        // The calling screen, this login form or another, is finished, so MainActivity takes its
        // place.
        screen.startActivity(new Intent(screen.getApplicationContext(), MainActivity.class));
        screen.finish();
    }

    /**
     * Takes a string resource id, not text. The view stays visible until onClick hides it on the
     * next attempt where both fields are filled.
     */
    static void showError(TextView errorText, int message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
