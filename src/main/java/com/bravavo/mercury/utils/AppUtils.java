package com.bravavo.mercury.utils;

import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.settings.AppSettings2;

/**
 * Small helpers shared by the whole app.
 */
public class AppUtils {

    private static final String TAG = "Mercury";

    /**
     * Injected as a javascript: URL; CustomWebView treats URLs holding ils_night_css as special.
     */
    private static final String NIGHT_CSS_ON = "javascript:(function(){var s=document.getElementById('ils_night_css');"
            + "if(!s){s=document.createElement('style');s.id='ils_night_css';"
            + "s.innerHTML='html,body,body *{background-color:#333!important;color:#ccc!important}';"
            + "(document.head||document.documentElement).appendChild(s);}})()";
    private static final String NIGHT_CSS_OFF = "javascript:(function(){var s=document.getElementById('ils_night_css');"
            + "if(s){s.parentNode.removeChild(s);}})()";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debugLog(String message) {
        Log.d(TAG, message);
    }

    public static void showToast(String text) {
        Toast.makeText(MercuryApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showText(String text) {
        showToast(text);
    }

    /** A message that stays up longer than a toast. */
    public static void showMessage(String text) {
        Toast.makeText(MercuryApplication.getInstance(), text, Toast.LENGTH_LONG).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(MercuryApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The omnibox starts empty.
     */
    public static CharSequence getDefaultText() {
        return "";
    }

    public static boolean isNightMode() {
        return AppSettings2.getInstance().isNightMode();
    }

    public static void applyNightMode(WebView webView) {
        webView.loadUrl(NIGHT_CSS_ON);
    }

    public static void clearNightMode(WebView webView) {
        webView.loadUrl(NIGHT_CSS_OFF);
    }

    public static boolean isTablet() {
        return MercuryApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
