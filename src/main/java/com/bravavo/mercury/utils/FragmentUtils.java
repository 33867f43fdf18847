package com.bravavo.mercury.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

public class FragmentUtils {

    /**
     * The fragment a FragmentPagerAdapter placed at that position of the pager, or null.
     */
    public static Fragment findFragment(FragmentManager manager, ViewPager pager, int position) {
        return manager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** Adds showing the fragment to the transaction and returns the transaction. */
    public static FragmentTransaction show(FragmentTransaction transaction, Fragment fragment) {
        return transaction.show(fragment);
    }

    /** Adds hiding the fragment to the transaction and returns the transaction. */
    public static FragmentTransaction hide(FragmentTransaction transaction, Fragment fragment) {
        return transaction.hide(fragment);
    }
}
