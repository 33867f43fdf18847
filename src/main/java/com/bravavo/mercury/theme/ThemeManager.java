package com.bravavo.mercury.theme;

import android.graphics.Color;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.settings.AppSettings2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the theme in use. The default theme adds nothing to the app's resources.
 */
public class ThemeManager {

    private static ThemeManager instance;

    private final MercuryApplication application = MercuryApplication.getInstance();
    private final ThemeResources defaultTheme;
    private ThemeResources currentTheme;
    private final List<ThemeResources> themes = new ArrayList<ThemeResources>();

    private ThemeManager() {
        defaultTheme = new ThemeResources(MercuryApplication.getInstance(), "default",
                new HashMap<String, Integer>());
        themes.add(defaultTheme);
        Map<String, Integer> teal = new HashMap<String, Integer>();
        teal.put("bg_omniboxbar_default", Color.parseColor("#00796B"));
        teal.put("omnibox_text_color", Color.WHITE);
        teal.put("omnibox_hint_color", Color.parseColor("#B2DFDB"));
        teal.put("bg_top_popmenu_day", Color.parseColor("#E0F2F1"));
        teal.put("color_menu_overflow_divider_list_item", Color.parseColor("#80CBC4"));
        teal.put("bg_list_selector_day", Color.parseColor("#80CBC4"));
        themes.add(new ThemeResources(MercuryApplication.getInstance(), "teal", teal));
        currentTheme = defaultTheme;
        for (ThemeResources theme : themes) {
            if (theme.getName().equals(AppSettings2.getInstance().getThemeName())) {
                currentTheme = theme;
            }
        }
    }

    public static synchronized ThemeManager getInstance() {
        // A new application (as under a test host) starts from its own settings.
        if (instance == null || instance.application != MercuryApplication.getInstance()) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public ThemeResources getCurrentTheme() {
        return currentTheme;
    }

    public List<ThemeResources> getThemes() {
        return themes;
    }

    /**
     * Makes the theme the current one, also on the next start.
     */
    public void applyTheme(ThemeResources theme) {
        currentTheme = theme;
        AppSettings2.getInstance().setThemeName(theme.getName());
    }

    public boolean isDefaultTheme() {
        return currentTheme == defaultTheme;
    }
}
