/*
 * Shows a swipeable dashboard of up to three fragment pages from a fixed list, drops pages
 * according to settings, and stores the selected page index in AppSettings2. initViews inflates
 * the layout, wires the two labels, creates the pager adapter, may start a remote config request,
 * then binds the pages and applies theme colors. The config response stores feature settings and
 * can call reloadPages, which first removes the old page fragments from the FragmentManager and
 * then recomputes the list. The toggle label is visible only while AppsFragment is the stored
 * current page, and it flips whether the speed-dial grid's adapter shows toggles. The config
 * subscription is cancelled when the view is detached.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ColorUtils;
import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.theme.ThemeManager;
import com.bravavo.mercury.theme.ThemeResources;
import com.bravavo.mercury.model.adapter.ToggleAdapter;
import com.bravavo.mercury.ui.activities.dashboard.AppsFragment;
import com.bravavo.mercury.ui.activities.dashboard.FirstPageFragment;
import com.bravavo.mercury.ui.activities.dashboard.SecondPageFragment;
import com.bravavo.mercury.ui.activities.settings.Settings;
import com.bravavo.mercury.ui.widget.viewpager.CirclePageIndicator;
import com.bravavo.mercury.utils.DensityUtils;
import com.bravavo.mercury.utils.FragmentUtils;
import com.bravavo.mercury.utils.login.LoginApi;
import com.bravavo.mercury.utils.sync.CloudApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends LinearLayout implements View.OnClickListener {

    /**
     * Array order is page order; getFragmentNames copies it and removes disabled entries, so the
     * index of each later page shifts down when an earlier one is removed.
     */
    private static final String[] fragmentClasses = new String[]{
            FirstPageFragment.class.getName(),
            AppsFragment.class.getName(),
            SecondPageFragment.class.getName()
    };

    /**
     * Class names of the pages in page order; replaced only when setupPages runs with reset set to
     * true.
     */
    ArrayList<String> fragmentNames;
    private DashboardPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private FragmentManager fragmentManager;
    private View dividerView;
    private TextView settingsLabel;
    private TextView toggleLabel;
    private ActionBarActivity activity;
    /**
     * Result of subscribing to the config request. onDetachedFromWindow calls unsubscribe() on it unless
     * isUnsubscribed() already returns true.
     */
    private rx.Subscription configSubscription;

    public Dashboard(Context context) {
        super(context);
        initViews();
    }

    public Dashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Pulls a stored index back inside the page list. An index at or past the end falls back to
     * page 1 when there are at least two pages, else page 0. Example: stored 2 with two pages
     * gives 1, and with one page gives 0. Negative indices are returned unchanged.
     */
    private int clampIndex(int index, int size) {
        if (index >= size) {
            return size >= 2 ? 1 : 0;
        }
        return index;
    }

    /**
     * With reset the old fragments are removed and the list is recomputed before rebinding;
     * without reset the current list is rebound as it is. Does nothing before the adapter exists
     * or while the list is null.
     */
    private void setupPages(boolean reset) {
        if (pagerAdapter == null) {
            return;
        }
        if (reset) {
            // Must run before fragmentNames is replaced, because it walks the old page count to
            // find the fragments to remove.
            removeFragments();
            fragmentNames = getFragmentNames();
        }
        if (fragmentNames == null) {
            return;
        }
        // Setting the adapter again makes the pager rebuild its pages from the current list.
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setHiddenIndicatorWhenEmpty(true);
        pageIndicator.setViewPager(viewPager);
        // Each selected page is written to settings, so the same page comes back on the next
        // setup.
        pageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setDashboardIndex(position);
                updateToggleVisibility();
            }
        });
        //保证下标不越界
        int index = clampIndex(getDashboardIndex(), fragmentNames.size());
        // The index comes from the stored setting, not from the pager, so the pager reopens on the
        // last page the user chose.
        viewPager.setCurrentItem(index);
        pageIndicator.notifyDataSetChanged();
        updateToggleVisibility();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dashboard, this, true);
        dividerView = findViewById(R.id.divider);
        settingsLabel = (TextView) findViewById(R.id.settings_label);
        toggleLabel = (TextView) findViewById(R.id.toggle_label);
        settingsLabel.setOnClickListener(this);
        toggleLabel.setOnClickListener(this);

        // The cast requires the context to be an ActionBarActivity; its support FragmentManager
        // hosts the page fragments.
        activity = (ActionBarActivity) getContext();
        fragmentNames = getFragmentNames();
        viewPager = (ViewPager) findViewById(R.id.dashboard_viewpager);
        fragmentManager = activity.getSupportFragmentManager();
        pagerAdapter = new DashboardPagerAdapter(this, fragmentManager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        // When navigation is locked, no remote config is requested, so the locally stored settings
        // stay in force.
        if (!isNavigationLocked()) {
            loadRemoteConfig();
        }
        // The list from the step above is what removeFragments walks here, clearing fragments the
        // manager still holds at those positions before the list is recomputed.
        setupPages(true);
        // updateColors ends with setupPages(false), so the pages are bound a second time after the
        // colors are applied.
        updateColors();
    }

    private void updateToggleVisibility() {
        if (AppsFragment.class.getName().equals(getCurrentFragmentName())) {
            toggleLabel.setVisibility(View.VISIBLE);
        } else {
            toggleLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the stored index clamped the same way as setupPages. Example: with an empty list the
     * size is 0, the index clamps to 0, the check 0 < 0 fails, and "" is returned, so the toggle
     * label is hidden.
     */
    private String getCurrentFragmentName() {
        int size = fragmentNames != null ? fragmentNames.size() : 0;
        int index = clampIndex(getDashboardIndex(), size);
        return (fragmentNames != null && index < size && index >= 0)
                ? fragmentNames.get(index) : "";
    }

    private int getDashboardIndex() {
        return AppSettings2.getInstance().getDashboardIndex();
    }

    /**
     * Example: with the second page disabled and the first page allowed the result is [FirstPage,
     * Apps]; with both removed it is [Apps]. AppsFragment is never removed.
     */
    private ArrayList<String> getFragmentNames() {
        ArrayList<String> fragments = new ArrayList<>();
        fragments.addAll(Arrays.asList(fragmentClasses));
        //去掉不需要的
        if (!isSecondPageEnabled()) {
            // isSecondPageEnabled decides whether SecondPageFragment is kept.
            fragments.remove(SecondPageFragment.class.getName());
        }
        // The first page is dropped if it is disabled in settings or if
        // ColorUtils.shouldHideFirstPage returns true.
        if (!isFirstPageEnabled() || ColorUtils.shouldHideFirstPage()) {
            fragments.remove(FirstPageFragment.class.getName());
        }
        return fragments;
    }

    /**
     * Removes the fragments at every current position in one transaction; does nothing when there
     * are no pages.
     */
    private void removeFragments() {
        if (fragmentNames == null || fragmentNames.isEmpty()) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentNames.size(); i++) {
            Fragment fragment = FragmentUtils.findFragment(fragmentManager, viewPager, i);
            if (fragment != null) {
                ft.remove(fragment);
            }
        }
        // Allows state loss: the config response may reload the pages after the activity saved
        // its state.
        ft.commitAllowingStateLoss();
    }

    private void loadRemoteConfig() {
        // Token, device id and country are read once, at call time; cloudId and country are final
        // so the guest-login branch can use them inside flatMap.
        final String token = CloudApi.getAccessToken();
        final String cloudId = CloudApi.getDeviceId();
        final String country = Locale.getDefault().getCountry();
        rx.Observable<JSONObject> observer;
        if (TextUtils.isEmpty(token)) {
            // No token yet: obtain one first, then request the config with it
            CloudApi.ensureInitialized();
            observer = LoginApi.loginAsGuest().flatMap(new rx.functions.Func1<JSONObject, rx.Observable<JSONObject>>() {
                @Override
                public rx.Observable<JSONObject> call(JSONObject jsonObject) {
                    // If the login response has no accessToken, the stream ends with that error.
                    try {
                        return LoginApi.fetchDashboardConfig(jsonObject.getString("accessToken"), cloudId, country);
                    } catch (JSONException e) {
                        return rx.Observable.error(e);
                    }
                }
            });
        } else {
            observer = LoginApi.fetchDashboardConfig(token, cloudId, country);
        }
        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // callback can touch views. The subscription is kept so onDetachedFromWindow can cancel
        // it.
        configSubscription = observer.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.functions.Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject response) {
                        try {
                            // navp is applied only if navigation is still unlocked when the
                            // response arrives. A missing navp throws JSONException, which is
                            // logged, and the remaining fields are still processed.
                            if (!isNavigationLocked()) {
                                int p = response.getInt("navp");
                                setNavigationPageEnable(p == 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A missing fle defaults to feature level 1.
                        int featureLevel = response.optInt("fle", 1);
                        AppSettings2.getFeatureConfig().setFeatureLevel(featureLevel);
                        AppSettings2.getInstance().setCarp(response.optString("carp"));
                        // Pages are rebuilt only if canShowFirstPage is true and the first page is
                        // absent from the current list. The rebuilt list still depends on
                        // isFirstPageEnabled and shouldHideFirstPage.
                        if (ColorUtils.canShowFirstPage() && fragmentNames != null &&
                                !fragmentNames.contains(FirstPageFragment.class.getName())) {
                            reloadPages();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // Errors are only logged; settings and pages keep their current state.
                        error.printStackTrace();
                    }
                });
    }

    private boolean isSecondPageEnabled() {
        return AppSettings2.getInstance().isSecondPageEnabled();
    }

    private boolean isFirstPageEnabled() {
        return AppSettings2.getInstance().isFirstPageEnabled();
    }

    private boolean isNavigationLocked() {
        return AppSettings2.getInstance().isNavigationPageLocked();
    }

    private void setDashboardIndex(int index) {
        AppSettings2.getInstance().setDashboardIndex(index);
    }

    private void setDividerColor(int color) {
        if (dividerView != null) {
            dividerView.setBackgroundColor(color);
        }
    }

    private void setNavigationPageEnable(boolean enable) {
        AppSettings2.getInstance().setNavigationPageEnable(enable);
    }

    /**
     * Uses the plain background color for the default theme or when no theme is loaded; otherwise
     * it loads a themed image whose name depends on orientation.
     */
    public void updateBackground() {
        ThemeResources resources = ThemeManager.getInstance().getCurrentTheme();
        //选择皮肤
        if (ThemeManager.getInstance().isDefaultTheme() || resources == null) {
            setBackgroundColor(getResources().getColor(R.color.dashboard_background));
        } else {
            String name = "bg_dashboard_tablet_port.jpg";
            //横屏竖屏
            if (!DensityUtils.isPortrait(getContext())) {
                name = "bg_dashboard_tablet_land.jpg";
            }
            setBackgroundDrawable(resources.getDrawable(R.color.dashboard_background, null, name));
        }
    }

    /**
     * Does nothing once the activity is finishing. Colors start as app resources and are
     * overwritten by theme values only for a loaded, non-default theme. It then applies the
     * background, label and indicator colors and rebinds the pages without a reset.
     */
    public void updateColors() {
        if (activity.isFinishing()) {
            return;
        }
        ThemeResources resources = ThemeManager.getInstance().getCurrentTheme();
        int nameNormal = getResources().getColor(R.color.dashboard_app_name_mormal);
        int nameSelected = getResources().getColor(R.color.dashboard_app_name_selected);
        int indicatorNormal = getResources().getColor(R.color.dashboard_page_indicator_normal);
        int indicatorSelected = getResources().getColor(R.color.dashboard_page_indicator_selected);
        int indicatorStroke = getResources().getColor(R.color.dashboard_page_indicator_stroke);
        if (ThemeManager.getInstance().isDefaultTheme() || resources == null) {
            setDividerColor(getResources().getColor(R.color.dashboard_divider_line));
        } else {
            setDividerColor(resources.getColor(R.color.dashboard_divider_line,
                    "bg_dashboard_divider_line"));
            nameNormal = resources.getColor(R.color.dashboard_app_name_mormal,
                    "color_dashboard_app_name_mormal");
            nameSelected = resources.getColor(R.color.dashboard_app_name_selected,
                    "color_dashboard_app_name_selected");
            indicatorNormal = resources.getColor(R.color.dashboard_page_indicator_normal,
                    "color_dashboard_page_indicator_normal");
            indicatorSelected = resources.getColor(R.color.dashboard_page_indicator_selected,
                    "color_dashboard_page_indicator_selected");
            indicatorStroke = resources.getColor(R.color.dashboard_page_indicator_stroke,
                    "color_dashboard_page_indicator_stroke");
        }
        updateBackground();

        // ColorStateList picks the first state set that matches, so pressed labels get
        // nameSelected. The empty set matches every state and must stay last.
        ColorStateList textColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        nameSelected, nameNormal
                });
        settingsLabel.setTextColor(textColors);
        toggleLabel.setTextColor(textColors);
        pageIndicator.setStrokeColor(indicatorStroke);
        pageIndicator.setFillColor(indicatorSelected);
        pageIndicator.setPageColor(indicatorNormal);
        setupPages(false);
    }

    public void reloadPages() {
        setupPages(true);
    }

    /**
     * Returns false while the page list is null.
     */
    public boolean hasSecondPage() {
        if (fragmentNames != null && fragmentNames.contains(SecondPageFragment.class.getName())) {
            return true;
        }
        return false;
    }

    public boolean hasFirstPage() {
        if (fragmentNames != null && fragmentNames.contains(FirstPageFragment.class.getName())) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_label:
                Settings.launch(getContext(), R.id.prefs_base);
                break;
            case R.id.toggle_label:
                // The grid is searched for among the pager's page views, so it is found only while
                // the page holding R.id.speed_dial exists; otherwise the click does nothing.
                GridView grid = (GridView) viewPager.findViewById(R.id.speed_dial);
                if (grid == null) {
                    break;
                }
                // The cast requires the grid's adapter to be a ToggleAdapter.
                ToggleAdapter adapter = (ToggleAdapter) grid.getAdapter();
                if (adapter == null) {
                    break;
                }
                boolean showToggle = !adapter.isToggleShown();
                // The label names the action of the next click: once toggles are shown it offers
                // to hide them.
                toggleLabel.setText(showToggle ? R.string.dashboard_hide_toggle :
                        R.string.dashboard_show_toggle);
                adapter.setToggleShown(showToggle);
                break;
            default:

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending config request so its callback does not update settings or pages
        // after the view has left the window.
        if (configSubscription != null && !configSubscription.isUnsubscribed()) {
            configSubscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }
}
