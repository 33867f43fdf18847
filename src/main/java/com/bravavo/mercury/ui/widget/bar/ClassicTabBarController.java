/*
 * Builds the classic tab bar by inflating its layout into a caller-supplied parent, wires the
 * new-tab button, and restyles the bar when asked. The constructor must run before applyTheme,
 * because it looks up the container, address bar tab and button, and creates the themed drawable
 * that applyTheme later resolves against the activity. applyTheme takes the container background
 * from the current theme when a non-default one is loaded. Otherwise it uses one of two color
 * resources chosen by the outSide flag, and it passes the same flag to the address bar tab.
 */
package com.bravavo.mercury.ui.widget.bar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravavo.mercury.R;
import com.bravavo.mercury.theme.ThemedDrawable;
import com.bravavo.mercury.theme.ThemeManager;
import com.bravavo.mercury.theme.ThemeResources;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.ClassicAddressBarTab;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;

public class ClassicTabBarController {
    private final MainActivity mainActivity;

    private RelativeLayout container;

    private ImageView newTabButton;
    private ClassicAddressBarTab addressBarTab;
    
    private ThemedDrawable background;

    public ClassicTabBarController(MainActivity activity, ViewGroup parent) {
        mainActivity = activity;
        // The layout is attached to parent, so the following lookups go through parent rather than
        // through the return value.
        LayoutInflater.from(mainActivity).inflate(R.layout.classic_tab_bar, parent, true);
        container = (RelativeLayout) parent.findViewById(R.id.tab_bar_classic);
        addressBarTab = (ClassicAddressBarTab) parent.findViewById(R.id.address_bar_tab);
        // The button is searched for only inside the container, so it must live in the inflated
        // tab bar layout.
        newTabButton = (ImageView) container.findViewById(R.id.new_tab_button);
        newTabButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PrivateDataCleaner.getInstance().addTab();
            }
        });
        // Has to run in the constructor: applyTheme dereferences background unconditionally.
        setupBackground();
    }
    
    private void setupBackground() {
        background = new ThemedDrawable(R.drawable.address_bar_new_classic_tab);
        // Two color resources are given, and the first is then tied to a theme key so a loaded
        // theme can override it.
        background.setColors(R.color.holo_purple, R.color.holo_purple_dark);
        background.setThemeColor(R.color.holo_purple, "bg_address_bar_new_classic_tab");
    }
    
    public void applyTheme(boolean outSide) {
        ThemeResources resources = ThemeManager.getInstance().getCurrentTheme();
        // A loaded non-default theme takes priority over the outSide flag, which then affects only
        // the button image and the address bar tab.
        if (!ThemeManager.getInstance().isDefaultTheme() && /* check theme */resources != null) {
            container.setBackgroundColor(resources.getColor(R.color.omnibox_bg_classic_tab_color, "bg_address_bar_classic_tab"));
        } else if (outSide) {
            container.setBackgroundResource(R.color.omnibox_bg_classic_tab_color_outside);
        } else {
            container.setBackgroundResource(R.color.omnibox_bg_classic_tab_color);
        }
        newTabButton.setImageDrawable(background.getDrawable(mainActivity, outSide));
        addressBarTab.onDataChanged(outSide);
    }
}
