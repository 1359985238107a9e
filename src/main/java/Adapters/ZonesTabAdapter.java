/*
 * Builds the pages for a two-tab pager. Each getItem call makes a new LinkedFragment for position
 * 0 or a new UnlinkedFragment for position 1, and hands it the Locations from the constructor as
 * its arguments. getCount and getPageTitle tell the pager how many tabs there are and what they
 * are called.
 */
package Adapters;

import Fragments.LinkedFragment;
import Fragments.UnlinkedFragment;

import Model.Locations;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Two fixed tabs, both given the same Locations under the "location" key. Tab titles come from
 * titles by position.
 */
public class ZonesTabAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    private Locations location;

    public ZonesTabAdapter(FragmentManager fm, String[] titles, Locations location) {
        super(fm);
        this.titles = titles;
        this.location = location;
    }

    @Override
    public Fragment getItem(int position) {
        // A new Bundle on each call, because FragmentStatePagerAdapter can call getItem again for
        // a position after it has destroyed that page's fragment, and each fragment keeps its own
        // arguments.
        Bundle bundle = new Bundle();

        switch (position) {
            case 0:
                LinkedFragment linkedFragment = new LinkedFragment();
                bundle.putParcelable("location", location);
                linkedFragment.setArguments(bundle);
                return linkedFragment;
            case 1:
                UnlinkedFragment unlinkedFragment = new UnlinkedFragment();
                bundle.putParcelable("location", location);
                unlinkedFragment.setArguments(bundle);
                return unlinkedFragment;


        }
        // Any position other than 0 or 1 falls through to here and gets the same LinkedFragment
        // setup as tab 0.
        LinkedFragment linkedFragment = new LinkedFragment();
        bundle.putParcelable("location", location);
        linkedFragment.setArguments(bundle);
        return linkedFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least two entries, or tab 1 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        // Fixed at 2, so it has to match the cases in getItem and the entries read from titles.
        return 2;
    }
}
