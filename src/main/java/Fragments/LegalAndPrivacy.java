/*
 * Shows the legal and privacy menu inside MainActivity. It sets the toolbar title, and each of its
 * two entries stores a "fromLegal" flag in the activity's store before opening either the
 * privacy-policy screen or the terms screen.
 */
package Fragments;

import Base.BaseFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.PrivacyPolicyScreens;
import com.obvoza.tagandtrack.R;
import com.obvoza.tagandtrack.TermsScreen;

public class LegalAndPrivacy extends BaseFragment {
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setCrossTitleToolBar(baseActivity.getString(R.string.legal_privacy), false);
        return inflater.inflate(R.layout.fragment_legal_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is written before startActivity, so it is already set when the new screen
        // starts.
        view.findViewById(R.id.ppL).setOnClickListener(v -> {
            baseActivity.store.setBoolean("fromLegal", true);
            startActivity(new Intent(baseActivity, PrivacyPolicyScreens.class));
        });
        view.findViewById(R.id.tcL).setOnClickListener(v -> {
            baseActivity.store.setBoolean("fromLegal", true);
            startActivity(new Intent(baseActivity, TermsScreen.class));
        });

    }
}
