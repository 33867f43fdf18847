package com.bravavo.mercury.model.adblock;

import android.content.Context;

import com.bravavo.mercury.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The current page's group: the ads blocked on it, led by a hint that turns blocking on while it
 * is off.
 */
public class AdBlockToggleItem extends AdBlockEntry {

    private ArrayList<AdBlockGroup> ads = new ArrayList<AdBlockGroup>();
    private boolean hintVisible;
    private final AdBlockGroup hint = new AdBlockGroup(R.string.adblock_hint_enable);

    public void setAds(ArrayList<AdBlockGroup> ads) {
        this.ads = ads;
    }

    public void setHintVisible(boolean hintVisible) {
        this.hintVisible = hintVisible;
    }

    /**
     * Whether the row is the hint that turns blocking on.
     */
    public boolean isHint(AdBlockGroup child) {
        return child == hint;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.adblock_page_ads, ads.size());
    }

    @Override
    public List<AdBlockGroup> getChildren(Context context) {
        List<AdBlockGroup> children = new ArrayList<AdBlockGroup>();
        if (hintVisible) {
            children.add(hint);
        }
        children.addAll(ads);
        return children;
    }
}
