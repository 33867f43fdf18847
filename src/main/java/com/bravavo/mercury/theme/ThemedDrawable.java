package com.bravavo.mercury.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * A drawable tinted one colour on the home page (outside), another on web pages (inside); a
 * custom theme's colour under its key wins over both.
 */
public class ThemedDrawable {

    private final int drawableRes;
    private int outsideColorRes;
    private int insideColorRes;
    private int themeColorRes;
    private String themeKey;

    public ThemedDrawable(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public void setColors(int outsideColorRes, int insideColorRes) {
        this.outsideColorRes = outsideColorRes;
        this.insideColorRes = insideColorRes;
    }

    public void setThemeColor(int colorRes, String key) {
        themeColorRes = colorRes;
        themeKey = key;
    }

    public Drawable getDrawable(Context context, boolean outSide) {
        Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();
        ThemeManager manager = ThemeManager.getInstance();
        int color;
        if (themeKey != null && !manager.isDefaultTheme()) {
            color = manager.getCurrentTheme().getColor(themeColorRes, themeKey);
        } else {
            color = context.getResources().getColor(outSide ? outsideColorRes : insideColorRes);
        }
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
