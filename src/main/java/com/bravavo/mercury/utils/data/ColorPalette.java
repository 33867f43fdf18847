package com.bravavo.mercury.utils.data;

/**
 * The colours a speed-dial item may take besides its default one.
 */
public class ColorPalette {

    public static final int[] COLORS = {
            0xffe53935, 0xffd81b60, 0xff8e24aa, 0xff5e35b1, 0xff3949ab, 0xff1e88e5,
            0xff00897b, 0xff43a047, 0xffc0ca33, 0xfffdd835, 0xfffb8c00, 0xff6d4c41
    };
}
