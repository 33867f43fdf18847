package com.bravavo.mercury.model.adblock;

import android.content.Context;

/**
 * A row under a group of the ad-block screen's list: a string resource and its values.
 */
public class AdBlockGroup {

    private final int textRes;
    private final Object[] formatArgs;

    public AdBlockGroup(int textRes, Object... formatArgs) {
        this.textRes = textRes;
        this.formatArgs = formatArgs;
    }

    public String getText(Context context) {
        return context.getString(textRes, formatArgs);
    }
}
