package com.bravavo.mercury;

/**
 * Attribute sets read by the app's own views, in ascending id order as obtainStyledAttributes
 * needs them.
 */
public class ResourceIds {

    /**
     * 0: android:checked, 1: android:button (the drawable drawn centred).
     */
    public static final int[] CenterAlignedRadioButton = {android.R.attr.checked, android.R.attr.button};
}
