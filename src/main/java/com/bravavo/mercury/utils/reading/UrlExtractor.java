package com.bravavo.mercury.utils.reading;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Finds the web addresses in a piece of shared text, in the order they appear.
 */
public class UrlExtractor {

    /** The http/https addresses in the text; empty for no text or none found. */
    public static ArrayList<String> extract(String text) {
        ArrayList<String> urls = new ArrayList<String>();
        if (TextUtils.isEmpty(text)) {
            return urls;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            String lower = url.toLowerCase();
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                urls.add(url);
            }
        }
        return urls;
    }
}
