/*
 * Shows each reset step by swapping a fragment into one container. Each OnResetPasswordListener
 * callback from the current step builds the fragment for the next step and passes on the email and
 * code gathered so far. showStep stores both values in the arguments, with null for any value not
 * known yet, so the first and last steps get only nulls.
 */
package com.obvoza.tagandtrack;

import Base.BaseActivity;

import Fragments.InputCodeFragment;
import Fragments.InputEmailFragment;
import Fragments.InputNewPasswordFragment;
import Fragments.PasswordResetSuccess;

import Interface.OnResetPasswordListener;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import util.FragmentUtils;

/**
 * The password reset, one step at a time in flResetPasswordScreenContent: email, emailed code, new
 * password, success. It ends back on the login screen that started it.
 */
public class ForgotPasswordScreen extends BaseActivity implements OnResetPasswordListener {

    public static final String TAG = "ForgotPasswordScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_screen);
        // A recreated screen keeps the step it was on.
        if (savedInstanceState == null) {
            initUI();
        }
    }

    @Override
    protected void initUI() {
        showStep(new InputEmailFragment(), "inputEmailFragment", null, null);
    }

    @Override
    public void emailCallback(String email) {
        showStep(new InputCodeFragment(), "inputCodeFragment", email, null);
    }

    @Override
    public void sendEmailAndCodeCallback(String email, String code) {
        showStep(new InputNewPasswordFragment(), "inputNewPasswordFragment", email, code);
    }

    @Override
    public void sendNewPasswordCallback() {
        showStep(new PasswordResetSuccess(), "passwordResetSuccess", null, null);
    }

    @Override
    public void PasswordResetSuccessfull() {
        finish();
    }

    private void showStep(Fragment fragment, String tag, String email, String code) {
        Bundle arguments = new Bundle();
        arguments.putString("USER_EMAIL", email);
        arguments.putString("USER_CODE", code);
        fragment.setArguments(arguments);
        FragmentUtils.getInstance().replaceFragment(this, R.id.flResetPasswordScreenContent, fragment, tag, false);
    }
}
