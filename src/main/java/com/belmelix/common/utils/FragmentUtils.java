package com.belmelix.common.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static void removeFragment(FragmentManager manager, Class fragmentClass) {
        Fragment fragement = manager.findFragmentByTag(fragmentClass.getName());
        if (fragement != null) {
            manager.a().a(fragement).h();
        }
    }

    public static void replaceFragment(FragmentManager manager, Fragment newFragment, int rootViewId, Class fragmentClass) {
        FragmentTransaction transaction = manager.a();

        transaction.b(rootViewId, newFragment, fragmentClass.getName());

        transaction.i();
    }
}
