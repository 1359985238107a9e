/*
 * Shows the about screen. When the view is created, the cross-style toolbar gets the about title.
 * Once it is inflated, the version label is filled with the app_version text followed by the
 * versionName that PackageManager reports for this package.
 */
package Fragments;

import Base.BaseFragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

public class AboutFragment extends BaseFragment {

    public AboutFragment() {
    }

    /**
     * The host is cast to MainActivity to set the toolbar, so this fragment only works inside
     * MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setCrossTitleToolBar(baseActivity.getString(R.string.about_title), false);
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView versionTV = view.findViewById(R.id.appversionTV);
        PackageManager manager = baseActivity.getPackageManager();
        PackageInfo info = null;
        // The catch is reached only if the package manager does not know this app's own package
        // name; the label then keeps its layout text.
        try {
            info = manager.getPackageInfo(
                    baseActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
            String version = info.versionName;
            versionTV.setText(baseActivity.getString(R.string.app_version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
