package com.bravavo.mercury.ui.activities.dashboard;

/**
 * The Dashboard's last page: the dashboard list.
 */
public class SecondPageFragment extends DashboardListFragment {
}
