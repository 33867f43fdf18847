package com.bravavo.mercury.ui.widget.layout;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row of the classic tab strip: tabs side by side, laid out by ClassicAddressBarTab.
 */
public class AddressTabLayout extends LinearLayout {

    public AddressTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
