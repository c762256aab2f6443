/*
 * Adds and removes support-library fragments tagged with their class name, so removeFragment finds
 * what replaceFragment added for the same class.
 */
package com.belmelix.common.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static void removeFragment(FragmentManager manager, Class fragmentClass) {
        Fragment fragment = manager.findFragmentByTag(fragmentClass.getName());
        if (fragment != null) {
            // A plain commit throws IllegalStateException if the host's state was already saved.
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    public static void replaceFragment(FragmentManager manager, Fragment newFragment, int rootViewId, Class fragmentClass) {
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(rootViewId, newFragment, fragmentClass.getName());

        // commitAllowingStateLoss does not throw after state is saved, but the replacement can be
        // lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
