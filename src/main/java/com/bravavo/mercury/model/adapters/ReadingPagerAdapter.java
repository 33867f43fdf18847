/*
 * Supplies one ReadingListFragment per ReadingTab value, in the enum's order, with the tab's
 * string as the page title. instantiateItem and destroyItem keep a position-to-fragment map in
 * step with the pages the FragmentManager holds, so getFragment can reach a live page. A position
 * that is not yet made, or was destroyed, gives null.
 */
package com.bravavo.mercury.model.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.bravavo.mercury.ui.activities.reading.ReadingListFragment;
import com.bravavo.mercury.ui.activities.reading.ReadingTab;

/**
 * The reading list's pages, one per {@link ReadingTab}; keeps the pages it has made.
 */
public class ReadingPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    /**
     * Filled on instantiate, including when super.instantiateItem hands back a fragment the
     * manager already had, and cleared on destroy.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public ReadingPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the manager has no fragment for this position. The position indexes
        // ReadingTab.values() directly, so it must be below getCount.
        return ReadingListFragment.newInstance(ReadingTab.values()[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The page at the position, or null while it is not made. */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the enum, so adding a ReadingTab adds a page.
        return ReadingTab.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(ReadingTab.values()[position].getTitle());
    }
}
