/*
 * Sets the toolbar title, inflates fragment_help, and fills its ViewPager with two pages tied to
 * the TabLayout. The adapter takes the page titles and the page count from the same titles array,
 * so tabs and pages stay in step.
 */
package Fragments;

import Base.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvoza.tagandtrack.MainActivity;
import com.obvoza.tagandtrack.R;

/**
 * The drawer's Help entry: the FAQ and Support pages as two tabs.
 */
public class HelpFragment extends BaseFragment {

    /**
     * Casts baseActivity to MainActivity, so hosting this fragment in any other activity throws a
     * ClassCastException. The title is set again each time the view is created, including on
     * return from the back stack.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) baseActivity).setCrossTitleToolBar(getString(R.string.help_title), false);
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewpager = view.findViewById(R.id.viewpager);
        TabLayout tabs = view.findViewById(R.id.tabs);
        String[] titles = {getString(R.string.faq), getString(R.string.support)};
        // The child fragment manager makes the pages belong to this fragment, so they go away with
        // it rather than staying in the activity.
        viewpager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives SupportFragment; with getCount at 2, only
                // positions 0 and 1 occur.
                return position == 0 ? new FaqFragment() : new SupportFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });
        // Runs after setAdapter and makes one tab per page from getPageTitle, so tapping a tab and
        // swiping stay in sync.
        tabs.setupWithViewPager(viewpager);
    }
}
