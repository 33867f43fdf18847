package com.bravavo.mercury.ui.widget.layout;

/**
 * Told which tab of a {@link SlidingPieTabLayout} was tapped.
 */
public interface OnTabClickListener {
    void onTabClick(int position);
}
