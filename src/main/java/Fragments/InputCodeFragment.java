/*
 * Handles the reset-password step where the user types the emailed code. The submit button checks
 * that the code has five characters, then verifyCode() sends the code and the email from the
 * fragment's arguments to the server. The HTTP client for that call rewrites a 403 status to 200,
 * so onResponse sorts outcomes by status and body. A 200 with no body, an empty body or a body of
 * "true" counts as a match and is passed on through OnResetPasswordListener; a body with code
 * "403" opens a countdown; 401 opens a locked-account dialog; any other status reports a mismatch.
 */
package Fragments;

import Base.BaseFragment;

import Fragments.countdown.CountdownDialog;
import Fragments.countdown.DialogUtils;

import Interface.OnResetPasswordListener;

import Model.APIResponse;
import Model.ResetPasswordRequest;

import Networking.APIInterface;
import Networking.RetrofitClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.obvoza.tagandtrack.ForgotPasswordScreen;
import com.obvoza.tagandtrack.R;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.FragmentUtils;

/**
 * Reset-password step where the user enters the emailed code. On a match, the email and code go to
 * the host activity.
 */
public class InputCodeFragment extends BaseFragment {

    private static final String TAG = ForgotPasswordScreen.TAG;
    /**
     * Set from the host activity in onAttach and used to hand over the email and code once they
     * match.
     */
    private OnResetPasswordListener onResetPasswordListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast needs the host to implement OnResetPasswordListener; if it does not, the
            // field stays null.
            onResetPasswordListener = (OnResetPasswordListener) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reset_password_input_code_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading indicator still showing when the screen returns to the foreground.
        hideLoading();
    }

    private void initViews(View v) {
        // The fragment must be created with arguments holding USER_EMAIL. The same key is read
        // again in getDataForVerifyingCode.
        String userEmail = getArguments().getString("USER_EMAIL");
        final EditText etInputCode = v.findViewById(R.id.input_code);
        Button btnSubmit = v.findViewById(R.id.request_password_btn);
        btnSubmit.setOnClickListener(view -> {
            String inputCode = etInputCode.getText().toString();
            // Only the length is checked here; the server decides whether the code matches.
            if (isCodeValid(inputCode)) {
                verifyCode(inputCode, userEmail);
            } else {
                showInfoDialog(R.string.reset_password_code_validate_error);
            }
        });
    }

    private void verifyCode(final String inputCode, final String userEmail) {

        showLoading();

        // The request takes the email from the arguments rather than from the userEmail parameter,
        // though both come from the same key.
        ResetPasswordRequest resetPasswordRequest = getDataForVerifyingCode(inputCode);

        // A 403 (temporary block) is passed on as 200 so its body can be read
        RetrofitClient.with(getActivity()).getClient(chain -> {
            okhttp3.Request request = chain.request().newBuilder().build();
            okhttp3.Response originalResponse = chain.proceed(request);
            // Only the status is replaced and the body of the 403 reply is kept, so its JSON
            // reaches onResponse as a 200 body.
            if (originalResponse.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                return originalResponse.newBuilder().code(HttpURLConnection.HTTP_OK).build();
            }
            return originalResponse;
        }).create(APIInterface.class).sendCodeForMatch(resetPasswordRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // hideLoading runs before the isAdded check, so the indicator is cleared either
                // way.
                hideLoading();
                // A screen left before the answer has no activity to show it on.
                if (!isAdded()) return;
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            String apiResponse = response.body().string();
                            // An empty body or the literal text "true" counts as a matched code.
                            if (apiResponse.isEmpty() || apiResponse.equals("true")) {
                                onResetPasswordListener.sendEmailAndCodeCallback(userEmail, inputCode);
                            } else {
                                // Any other body is parsed as an APIResponse, where a code of
                                // "403" means the account is blocked for a while.
                                APIResponse apiResponseObj = new Gson().fromJson(apiResponse, APIResponse.class);
                                String code = apiResponseObj.getCode();
                                if (apiResponseObj.getCode() != null && code.equals("403")) {
                                    // seconds_to_unblock arrives as text and is parsed to a long;
                                    // for example, "90" opens a 90-second countdown. A non-numeric
                                    // value throws and is caught by the surrounding catch.
                                    long seconds = Long.parseLong(apiResponseObj.getSeconds_to_unblock());
                                    CountdownDialog.showDialog(requireActivity(), seconds);
                                }
                            }

                        } catch (Exception e) {
                        }
                    } else {
                        // A 200 with no body is also treated as a match.
                        onResetPasswordListener.sendEmailAndCodeCallback(userEmail, inputCode);
                    }
                } else if (response.code() == 401) {
                    // A 401 is shown as a permanently blocked account, unlike the temporary block
                    // handled above.
                    DialogUtils.showDialog(requireActivity(), R.string.sorry_this_account_is_locked, R.string.exception_user_permanently_blocked);
                } else {
                    // Every other status reports that the code did not match. A 403 never lands
                    // here, because the interceptor has already turned it into 200.
                    showInfoDialog(R.string.reset_password_code_not_match);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure hides the loading indicator and says the server was not reached.
                hideLoading();
                showSnackBar(baseActivity.getString(R.string.server_error));
            }
        });
    }

    /**
     * Shows a failure alert that the back key cannot dismiss; its OK button returns to the
     * email-entry step through gotoInputEmail().
     */
    private void showMessageAlert(String message) {
        new AlertDialog.Builder(getContext()).setTitle(baseActivity.getString(R.string.reset_password_failed))
                .setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoInputEmail();
                    }
                }).show();
    }

    private void gotoInputEmail() {
        String tag = "inputEmailFragment";
        FragmentUtils fragmentUtils = FragmentUtils.getInstance();
        InputEmailFragment inputEmailFragment = new InputEmailFragment();
        // Replaces the content of the reset-password container with a new InputEmailFragment under
        // the tag "inputEmailFragment".
        fragmentUtils.replaceFragment(baseActivity, R.id.flResetPasswordScreenContent, inputEmailFragment, tag, false);
    }

    private ResetPasswordRequest getDataForVerifyingCode(String resetCode) {
        String userEmail = getArguments().getString("USER_EMAIL");
        return new ResetPasswordRequest(userEmail, resetCode);
    }

    private boolean isCodeValid(String code) {
        // Only the length counts, not which characters are used. For example, "12345" and "ab1 2"
        // pass, while "1234" fails.
        return code != null && code.length() == 5;
    }

    /**
     * Shows a dismissible failure alert with the given string resource; OK only closes it.
     */
    private void showInfoDialog(int message) {
        new AlertDialog.Builder(getContext()).setTitle(baseActivity.getString(R.string.reset_password_failed))
                .setMessage(message).setPositiveButton(R.string.ok, null).show();
    }
}
