package com.common;

import com.bravavo.mercury.settings.AppSettings2;

/**
 * The gate of the Dashboard's first (navigation) page: the remote feature level must allow it,
 * and to show it the page must be on as well.
 */
public class ColorUtils {

    public static boolean shouldHideFirstPage() {
        return AppSettings2.getFeatureConfig().getFeatureLevel() == 0;
    }

    public static boolean canShowFirstPage() {
        return !shouldHideFirstPage() && AppSettings2.getInstance().isFirstPageEnabled();
    }
}
