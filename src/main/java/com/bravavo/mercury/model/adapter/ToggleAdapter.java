package com.bravavo.mercury.model.adapter;

import android.widget.BaseAdapter;

/**
 * An adapter whose cells can show their edit toggles; the Dashboard's toggle label flips them.
 */
public abstract class ToggleAdapter extends BaseAdapter {

    private boolean toggleShown;

    public boolean isToggleShown() {
        return toggleShown;
    }

    public void setToggleShown(boolean shown) {
        toggleShown = shown;
        notifyDataSetChanged();
    }
}
