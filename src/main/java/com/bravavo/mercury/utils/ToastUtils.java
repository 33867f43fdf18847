package com.bravavo.mercury.utils;

/**
 * Toasts without a Context, as AppUtils.showToast.
 */
public class ToastUtils {

    public static void show(int resId) {
        AppUtils.showToast(resId);
    }
}
