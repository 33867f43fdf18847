/*
 * Shows three pages in a ViewPager with a tab strip: documents, a folder browser and music. The
 * adapter builds each page the first time the pager needs it, and getPage finds a page that has
 * already been made. When the shown page changes, the page being left is told through
 * onPageSwitch, and then the menu is rebuilt for the new page. The menu's shared group is shown
 * and acted on only for a page that implements OnActionChangeListener and has no menu of its own;
 * its select, sort and view items go to FileManagerMenuProvider with that page as the listener.
 */
package com.bravavo.mercury.ui.activities.filemanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.bravavo.mercury.R;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider.OnActionChangeListener;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.utils.FragmentUtils;

/**
 * The file manager: a page of the documents on the device, a page that browses its folders and a
 * page of its music. Its menu acts on the shown page, unless that page brings its own.
 */
public class FileManagerActivity extends BaseActivity2 {

    private ViewPager viewPager;
    /**
     * Index of the page shown last. It starts at 0, the pager's first item, so the listener can
     * tell the page being left that it is losing focus.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filemanager);
        setActionBarTitle(R.string.filemanager_title);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            private final int[] titles = {R.string.filemanager_page_documents, R.string.filemanager_page_files,
                    R.string.filemanager_page_music};

            @Override
            public Fragment getItem(int position) {
                // Position 0 gives documents and 1 gives folders; any other position gives music.
                // getCount bounds positions to 0..2, so position 2 is the music page.
                return position == 0 ? new DocumentListFragment() : position == 1 ? new FileBrowserFragment()
                        : new MusicBrowserFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are indexed by the same position as getItem, so the order of the array
                // must match the order of the pages.
                return getString(titles[position]);
            }
        });
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_strip);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page being left is read before currentPage is overwritten; doing it the
                // other way round would notify the newly shown page instead.
                Fragment left = getPage(currentPage);
                if (left instanceof OnActionChangeListener) {
                    ((OnActionChangeListener) left).onPageSwitch();
                }
                currentPage = position;
                // Makes onPrepareOptionsMenu run again, so the group's visibility follows the
                // newly shown page.
                supportInvalidateOptionsMenu();
            }
        });
    }

    /** The page at the position, once the pager has made it. */
    public Fragment getPage(int position) {
        return FragmentUtils.findFragment(getSupportFragmentManager(), viewPager, position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filemanager_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Fragment page = getPage(viewPager.getCurrentItem());
        // If the page has not been made yet, getPage's result fails the instanceof test and the
        // group stays hidden.
        menu.setGroupVisible(R.id.filemanager_page_group, page instanceof OnActionChangeListener && !page.hasOptionsMenu());
        FileManagerMenuProvider.updateDisplayItem(menu.findItem(R.id.file_manager_menu_view));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment page = getPage(viewPager.getCurrentItem());
        // Uses the same test as onPrepareOptionsMenu, so the group's items act only on a page for
        // which they were shown.
        if (!(page instanceof OnActionChangeListener) || page.hasOptionsMenu()) {
            return super.onOptionsItemSelected(item);
        }
        OnActionChangeListener listener = (OnActionChangeListener) page;
        switch (item.getItemId()) {
            case R.id.file_manager_menu_select:
                FileManagerMenuProvider.startActionMode(listener);
                return true;
            case R.id.file_manager_menu_sort:
                FileManagerMenuProvider.showOrderDialog(this, listener);
                return true;
            case R.id.file_manager_menu_view:
                FileManagerMenuProvider.switchDisplay(this, item, listener);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
