/*
 * The top-domains group of the ad-block list. Its rows are an optional hint that blocking is off,
 * followed by the domain rows given to setDomains. getChildren builds a new list from these two
 * settings on every call.
 */
package com.bravavo.mercury.model.adblock;

import android.content.Context;

import com.bravavo.mercury.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The top blocked domains group, with a hint while blocking is off.
 */
public class AdBlockHeaderItem extends AdBlockEntry {

    /**
     * May stay null, and getChildren then yields at most the hint row.
     */
    private ArrayList<AdBlockGroup> domains;
    private boolean hintVisible;

    public void setHintVisible(boolean hintVisible) {
        this.hintVisible = hintVisible;
    }

    public void setDomains(ArrayList<AdBlockGroup> domains) {
        this.domains = domains;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.adblock_top_domains);
    }

    @Override
    public List<AdBlockGroup> getChildren(Context context) {
        List<AdBlockGroup> children = new ArrayList<AdBlockGroup>();
        // The hint, when shown, always comes before the domains.
        if (hintVisible) {
            children.add(new AdBlockGroup(R.string.adblock_hint_off));
        }
        if (domains != null) {
            children.addAll(domains);
        }
        return children;
    }
}
