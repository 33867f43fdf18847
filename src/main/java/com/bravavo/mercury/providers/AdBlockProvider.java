package com.bravavo.mercury.providers;

import android.net.Uri;

/**
 * The blocked-ad counts: one row per blocked domain with how often it was blocked and when last.
 */
public class AdBlockProvider extends TableProvider {

    public static final String AUTHORITY = "com.bravavo.mercury.adblock";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/adblock");

    static final String TABLE = "adblock";

    public AdBlockProvider() {
        super("adblock.db", TABLE, CONTENT_URI,
                "adblock_domain TEXT UNIQUE, adblock_count INTEGER DEFAULT 0, adblock_last_updated INTEGER DEFAULT 0");
    }
}
