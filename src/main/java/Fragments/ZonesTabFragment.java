/*
 * Hosts the linked and un-linked tabs for the device passed as "location" in a ViewPager paired
 * with a TabLayout. ZonesTabAdapter builds the pages with the child fragment manager, and each
 * change of the selected page installs a fresh adapter.
 */
package Fragments;

import Adapters.ZonesTabAdapter;

import Base.BaseFragment;

import Model.Locations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvoza.tagandtrack.R;

import util.CustomViewPager;

public class ZonesTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private CustomViewPager viewpager;
    private TabLayout tabs;
    private String[] tabTitles;
    /**
     * Last selected page, starting at 0, which is the first tab.
     */
    private int prev_position = 0;
    private Locations location;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zones, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewpager = view.findViewById(R.id.viewpager);
        tabs = view.findViewById(R.id.tabs);
        tabTitles = new String[]{baseActivity.getResources().getString(R.string.linked), baseActivity.getResources().getString(R.string.un_linked)};
        viewpager.addOnPageChangeListener(this);
        // Without a location argument no adapter is set, and the pager stays empty.
        if (getArguments() != null) {
            location = getArguments().getParcelable("location");
            if (location != null) {
                setTabAdapter();
            }
        }

    }

    private void setTabAdapter() {
        ZonesTabAdapter pagerAdapter = new ZonesTabAdapter(getChildFragmentManager(), tabTitles, location);
        viewpager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewpager);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The adapter is rebuilt only when the page really changes. Example: moving from 0 to 1
        // rebuilds it and records 1, and selecting 1 again does nothing.
        if (prev_position != position) {
            setTabAdapter();
            prev_position = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
