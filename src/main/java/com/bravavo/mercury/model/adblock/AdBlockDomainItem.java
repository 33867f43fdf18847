package com.bravavo.mercury.model.adblock;

import com.bravavo.mercury.R;

/**
 * A blocked domain with how often it was blocked.
 */
public class AdBlockDomainItem extends AdBlockGroup {

    public AdBlockDomainItem(String domain, long count) {
        super(R.string.adblock_domain_count, domain, count);
    }
}
