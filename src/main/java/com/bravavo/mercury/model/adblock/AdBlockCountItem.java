/*
 * The cloud group of the ad-block list has a single row: the sync time passed to setSyncTime,
 * formatted into the adblock_sync_time string.
 */
package com.bravavo.mercury.model.adblock;

import android.content.Context;

import com.bravavo.mercury.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud group, shown when signed in: when the stats were last synced.
 */
public class AdBlockCountItem extends AdBlockEntry {

    /**
     * Still passed as the format value while setSyncTime has not been called.
     */
    private String syncTime;

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.adblock_cloud);
    }

    @Override
    public List<AdBlockGroup> getChildren(Context context) {
        // Built anew on each call, so a caller may change the list without affecting the group.
        List<AdBlockGroup> children = new ArrayList<AdBlockGroup>();
        children.add(new AdBlockGroup(R.string.adblock_sync_time, syncTime));
        return children;
    }
}
