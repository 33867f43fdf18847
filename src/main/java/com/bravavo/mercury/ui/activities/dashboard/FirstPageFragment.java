package com.bravavo.mercury.ui.activities.dashboard;

/**
 * The Dashboard's first page: the navigation sites.
 */
public class FirstPageFragment extends NavigationGridFragment {
}
