/*
 * Screen shown after a password reset. Its one button hands control back to the host activity
 * through OnResetPasswordListener.
 */
package Fragments;

import Base.BaseFragment;

import Interface.OnResetPasswordListener;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoza.tagandtrack.R;

import util.CustomButton;

public class PasswordResetSuccess extends BaseFragment {
    private OnResetPasswordListener onResetPasswordListener;
    private static final String TAG = "PASSWORDRESETSUCCESS";

    /**
     * Keeps the host activity as the listener. A host that does not implement the interface leaves
     * the field null, because the ClassCastException is swallowed.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onResetPasswordListener = (OnResetPasswordListener) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_password_reset_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomButton loginButton = view.findViewById(R.id.login_to_account_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host decides what happens next; this fragment only reports the click.
                onResetPasswordListener.PasswordResetSuccessfull();
            }
        });
    }


}
