package com.bravavo.mercury.graphics;

/**
 * A menu icon: its drawable, and the colour it takes while its mode is on (0 for none).
 */
public class IconSpec {

    private final int drawableRes;
    private final int colorRes;

    public IconSpec(int drawableRes) {
        this(drawableRes, 0);
    }

    public IconSpec(int drawableRes, int colorRes) {
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public int getColorRes() {
        return colorRes;
    }
}
