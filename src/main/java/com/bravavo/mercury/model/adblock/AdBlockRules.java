package com.bravavo.mercury.model.adblock;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The ad-block rules: the ad hosts listed in the app's assets/adblock/ad_hosts.txt, one a line
 * (# starts a comment). A web address is an ad when its host is a listed host or lies under one.
 */
public class AdBlockRules {

    static final String LIST = "adblock/ad_hosts.txt";

    private static AdBlockRules instance;

    private final Set<String> hosts = new HashSet<String>();

    public static synchronized AdBlockRules getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new AdBlockRules(new InputStreamReader(
                        context.getApplicationContext().getAssets().open(LIST), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException("Ad-block list missing: " + LIST, e);
            }
        }
        return instance;
    }

    public AdBlockRules(Reader list) throws IOException {
        BufferedReader reader = new BufferedReader(list);
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim().toLowerCase(Locale.US);
                if (line.length() > 0 && !line.startsWith("#")) {
                    hosts.add(line);
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * The host of an http(s) address when the rules block it, else null.
     */
    public String match(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return null;
        }
        host = host.toLowerCase(Locale.US);
        for (String part = host; part != null; ) {
            if (hosts.contains(part)) {
                return host;
            }
            int dot = part.indexOf('.');
            part = dot < 0 ? null : part.substring(dot + 1);
        }
        return null;
    }
}
