package com.bravavo.mercury.theme;

import com.bravavo.mercury.MercuryApplication;

import java.util.HashMap;

/**
 * Holds the theme in use. The default theme adds nothing to the app's resources.
 */
public class ThemeManager {

    private static ThemeManager instance;

    private final ThemeResources defaultTheme;
    private ThemeResources currentTheme;

    private ThemeManager() {
        defaultTheme = new ThemeResources(MercuryApplication.getInstance(), "default",
                new HashMap<String, Integer>());
        currentTheme = defaultTheme;
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public ThemeResources getCurrentTheme() {
        return currentTheme;
    }

    public ThemeResources getThemeResources() {
        return getCurrentTheme();
    }

    public boolean isDefaultTheme() {
        return currentTheme == defaultTheme;
    }
}
