package com.bravavo.mercury.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Map;

/**
 * One theme: colours by key over the app's default resources. A key the theme does not hold
 * falls back to the default resource.
 */
public class ThemeResources {

    private final Context context;
    private final String name;
    private final Map<String, Integer> colors;

    public ThemeResources(Context context, String name, Map<String, Integer> colors) {
        this.context = context;
        this.name = name;
        this.colors = colors;
    }

    public String getName() {
        return name;
    }

    public int getColor(int defaultColorRes, String key) {
        Integer color = colors.get(key);
        return color != null ? color : context.getResources().getColor(defaultColorRes);
    }

    public Drawable getDrawable(int defaultRes, String key, String fileName) {
        Integer color = colors.get(key);
        return color != null ? new ColorDrawable(color) : context.getResources().getDrawable(defaultRes);
    }
}
