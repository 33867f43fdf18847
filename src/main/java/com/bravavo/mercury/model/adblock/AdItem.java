package com.bravavo.mercury.model.adblock;

import com.bravavo.mercury.R;

/**
 * An ad domain blocked on the current page.
 */
public class AdItem extends AdBlockGroup {

    public AdItem(String domain) {
        super(R.string.adblock_ad, domain);
    }
}
