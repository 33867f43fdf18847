package com.bravavo.mercury.ui.activities.dashboard;

/**
 * The Dashboard's apps page: the speed-dial grid.
 */
public class AppsFragment extends SpeedDialFragment {
}
