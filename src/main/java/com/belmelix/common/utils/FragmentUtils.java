package com.belmelix.common.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static void removeFragment(FragmentManager manager, Class fragmentClass) {
        Fragment fragement = manager.findFragmentByTag(fragmentClass.getName());
        if (fragement != null) {
            manager.beginTransaction().remove(fragement).commit();
        }
    }

    public static void replaceFragment(FragmentManager manager, Fragment newFragment, int rootViewId, Class fragmentClass) {
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(rootViewId, newFragment, fragmentClass.getName());

        transaction.commitAllowingStateLoss();
    }
}
