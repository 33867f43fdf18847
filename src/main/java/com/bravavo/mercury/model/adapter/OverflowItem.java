package com.bravavo.mercury.model.adapter;

/**
 * One row of the overflow menu, known by its title.
 */
public class OverflowItem {

    private final int titleRes;

    public OverflowItem(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
