package com.bravavo.mercury.model.menu;

import com.bravavo.mercury.graphics.IconSpec;

/**
 * One entry of the main menu: its title and icon.
 */
public class MenuItem {

    private final int titleRes;
    private final IconSpec icon;

    public MenuItem(int titleRes, IconSpec icon) {
        this.titleRes = titleRes;
        this.icon = icon;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public IconSpec getIcon() {
        return icon;
    }
}
