package com.bravavo.mercury.ui.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The Dashboard's pages, one fragment per class name in its list.
 */
class DashboardPagerAdapter extends FragmentPagerAdapter {

    private final Dashboard dashboard;
    private final FragmentManager fragmentManager;

    DashboardPagerAdapter(Dashboard dashboard, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.dashboard = dashboard;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Pages removed by a reload must be gone before the pager looks its pages up again.
        fragmentManager.executePendingTransactions();
        super.startUpdate(container);
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(dashboard.getContext(), dashboard.fragmentNames.get(position));
    }

    @Override
    public int getCount() {
        return dashboard.fragmentNames == null ? 0 : dashboard.fragmentNames.size();
    }
}
