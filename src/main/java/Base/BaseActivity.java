package Base;

import Interface.CountriesCallback;

import Model.HistoryInfo;
import Model.SavePushTokenRequest;

import Networking.APIInterface;
import Networking.RetrofitClient;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.obvoza.tagandtrack.LoginScreen;
import com.obvoza.tagandtrack.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.CommonUtils;
import util.PrefStore;
import util.ValidationsUtils;

/**
 * Base of every activity: the settings store and the API client, the shared progress dialog,
 * snackbars, permissions, the session (push token registration and logout), language, dates, and
 * a watcher that shows networkSnackbar while the network is gone.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int PERMISSION_REQUEST_CODE = 1001;
    /** The values of the signed-in session, dropped at logout. */
    private static final String[] SESSION_KEYS = {"access_token", "accountId", "LoginTime", "REMEMBERME",
            "isCreated", "userEmail", "isHistoryAvailable", "CLICK_COUNT", "FILTER_NOTIFICATION", "DeviceId_Notification"};

    /** For calls whose answer changes nothing here. */
    private static final Callback<Void> IGNORED = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
        }
    };

    public PrefStore store;
    public APIInterface retrofitClient;
    /** The history shown on the map, kept while its fragment is rebuilt. */
    public HistoryInfo historyInfo;
    /** The text last read by the QR scanner, for the add-tracker screen it returns to. */
    public String scannedValue;
    /** Shown while the network is gone; HomeFragment dismisses it when the network returns. */
    public Snackbar networkSnackbar;

    private PermissionCallback permissionCallback;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkWatcher;

    public interface PermissionCallback {
        void permGranted();

        void permDenied();
    }

    protected abstract void initUI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ready before super.onCreate, which may already rebuild fragments that read them.
        store = new PrefStore(this);
        retrofitClient = RetrofitClient.with(getApplicationContext()).getClient(null).create(APIInterface.class);
        super.onCreate(savedInstanceState);
        watchNetwork();
    }

    @Override
    protected void onDestroy() {
        if (connectivityManager != null && networkWatcher != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkWatcher);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    // ---- Network

    private void watchNetwork() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        networkWatcher = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(@NonNull Network network) {
                runOnUiThread(BaseActivity.this::showNetworkSnackbar);
            }
        };
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkWatcher);
            } else {
                connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), networkWatcher);
            }
        } catch (RuntimeException e) {
            // No permission to watch the network: the app runs without the notice.
            e.printStackTrace();
            networkWatcher = null;
        }
    }

    private void showNetworkSnackbar() {
        if (isFinishing() || (networkSnackbar != null && networkSnackbar.isShowing())) {
            return;
        }
        networkSnackbar = snackbar(getString(R.string.server_error))
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE);
        SnackbarManager.show(networkSnackbar, this);
    }

    // ---- Permissions

    /**
     * Calls permGranted when every permission is held, else asks for the missing ones and
     * answers from onRequestPermissionsResult. Storage permissions that this Android version no
     * longer grants to apps are not asked for.
     */
    public void checkSelfPermission(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (notGrantedOnThisVersion(permission)) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.permGranted();
        } else {
            permissionCallback = callback;
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    private static boolean notGrantedOnThisVersion(String permission) {
        return (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                || (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.permGranted();
        } else {
            callback.permDenied();
        }
    }

    // ---- Session

    /**
     * true: registers this install for the account's notifications. false: logs out, the app's
     * one way out of a session (logout button, 401, expired session): the session values are
     * dropped and the login screen replaces every open screen. It may be called off the UI thread
     * and again after the session has already ended.
     */
    public void setNotificationToken(boolean register) {
        String accessToken = store.getString("access_token");
        if (register) {
            if (accessToken != null) {
                sendPushToken(accessToken);
            }
            return;
        }
        historyInfo = null;
        store.remove(SESSION_KEYS);
        if (accessToken != null) {
            retrofitClient.logout().enqueue(IGNORED);
        }
        runOnUiThread(() -> {
            CommonUtils.hideProgressDialog();
            if (isFinishing()) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    /**
     * No push service is built in, so the token this install registers is its own id.
     */
    private void sendPushToken(String accessToken) {
        SavePushTokenRequest request = new SavePushTokenRequest();
        request.setToken(getUniqueDeviceId());
        retrofitClient.sendPushToken(accessToken, request).enqueue(IGNORED);
    }

    // ---- Progress, messages, keyboard

    public void startProgressDialog() {
        CommonUtils.showProgressDialog(this);
    }

    public void stopProgressDialog() {
        CommonUtils.hideProgressDialog();
    }

    public void hideLoading() {
        CommonUtils.hideProgressDialog();
    }

    /**
     * A snackbar with the given text. It appears without the slide-in: the library ends that
     * animation with a call into the old Android support library, which is not in this build.
     */
    private Snackbar snackbar(String message) {
        return Snackbar.with(this).text(message).showAnimation(false);
    }

    public void showSnackBar(String message) {
        SnackbarManager.show(snackbar(message), this);
    }

    public void showSnackBar(String message, String action, ActionClickListener actionClickListener) {
        SnackbarManager.show(snackbar(message)
                .actionLabel(action)
                .actionListener(actionClickListener), this);
    }

    /**
     * A server or connection failure, kept on screen until its action (retry) or a swipe.
     */
    public void serverSnackBar(String message, String action, ActionClickListener actionClickListener) {
        SnackbarManager.show(snackbar(message)
                .actionLabel(action)
                .actionListener(actionClickListener)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE), this);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void log(String message) {
        Log.d(getClass().getSimpleName(), String.valueOf(message));
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideSoftKeyboard() {
        hideKeyboard();
    }

    /**
     * Leaves this screen; the screen below it, if any, shows again.
     */
    public void exitFromApp() {
        finish();
    }

    // ---- Language, dates, ids

    /**
     * Shows this app's texts in the given language (en, es, it, pt).
     */
    public void changeLanguage(String lang) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(lang));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Whole hours from the first epoch-millisecond time to the second.
     */
    public long hourDifference(String startMillis, String endMillis) {
        return TimeUnit.MILLISECONDS.toHours(Long.parseLong(endMillis) - Long.parseLong(startMillis));
    }

    /**
     * Whole minutes from the first epoch-millisecond time to the second.
     */
    public long minuteDifference(String startMillis, String endMillis) {
        return TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(endMillis) - Long.parseLong(startMillis));
    }

    /**
     * An epoch-millisecond time in the given SimpleDateFormat pattern, in local time.
     */
    public String getDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * An id made once for this install and kept (the client_id of sign-up and login).
     */
    public String getUniqueDeviceId() {
        String id = store.getString("uniqueDeviceId");
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.saveString("uniqueDeviceId", id);
        }
        return id;
    }

    public boolean isValidMail(String email) {
        return ValidationsUtils.getInstance().isEmail(email);
    }

    // ---- Countries

    /**
     * Fetches the countries list for the calling-code pickers.
     */
    public void getCountries(CountriesCallback callback) {
        retrofitClient.getCountries().enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.getCountriesObject(response.body());
                } else {
                    callback.getCountriesObjectFailure();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                callback.getCountriesObjectFailure();
            }
        });
    }
}
