package com.bravavo.mercury.model.adblock;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the ad-block screen's list: its title and its rows.
 */
public abstract class AdBlockEntry {

    public abstract String getTitle(Context context);

    public List<AdBlockGroup> getChildren(Context context) {
        return new ArrayList<AdBlockGroup>();
    }
}
