/*
 * Provides one shared helper, created lazily and holding no state, whose replaceFragment builds
 * and commits a replace transaction, adding it to the back stack only when the caller asks.
 */
package util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Swaps a fragment into a container of an activity.
 */
public class FragmentUtils {

    private static FragmentUtils instance;

    /**
     * Synchronized so that two threads calling first at the same moment cannot each create an
     * instance.
     */
    public static synchronized FragmentUtils getInstance() {
        if (instance == null) {
            instance = new FragmentUtils();
        }
        return instance;
    }

    /**
     * replace removes the fragments already in containerId; the tag is also used as the back stack
     * entry's name. The commit is asynchronous and must happen before the activity saves its
     * state.
     */
    public void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
