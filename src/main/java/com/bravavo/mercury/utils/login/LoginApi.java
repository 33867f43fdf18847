/*
 * Builds cold RxJava observables that each make one blocking HTTP request to the cloud server and
 * emit the parsed JSON answer. The guest login posts the device's JSON payload, and the dashboard
 * config is a GET that carries the token, cloud id and country in its query string. Both go
 * through one helper, which opens the connection, sends a body only when one is given, rejects any
 * status but 200, and reads the whole answer as UTF-8 JSON. Nothing runs until subscription, and
 * any failure reaches the subscriber's onError.
 */
package com.bravavo.mercury.utils.login;

import android.net.Uri;

import com.bravavo.mercury.utils.sync.ApiUrls;
import com.bravavo.mercury.utils.sync.CloudApi;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Requests to the cloud server for the Dashboard: a guest login and the dashboard config. Each
 * runs when subscribed to, on the subscriber's scheduler.
 */
public class LoginApi {

    /**
     * Emits the login answer, which holds "accessToken".
     */
    public static Observable<JSONObject> loginAsGuest() {
        // fromCallable puts off the network call until subscription and turns a thrown exception
        // into onError, so the caller picks the thread with subscribeOn.
        return Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // The payload is built at call time, so it carries the device id as it stands when
                // the observable is subscribed to.
                return request(ApiUrls.GUEST_LOGIN_URL, CloudApi.getGuestLoginPayload().toString());
            }
        });
    }

    /**
     * Emits the dashboard config: "navp" (navigation page on, 1), "fle" (feature level), "carp".
     */
    public static Observable<JSONObject> fetchDashboardConfig(final String token, final String cloudId,
                                                              final String country) {
        return Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // Uri.Builder percent-encodes each query value, so a token or country holding '&'
                // or spaces stays within its own parameter.
                String url = Uri.parse(ApiUrls.DASHBOARD_CONFIG_URL).buildUpon()
                        .appendQueryParameter("accessToken", token)
                        .appendQueryParameter("cloudId", cloudId)
                        .appendQueryParameter("country", country).build().toString();
                // A null body makes the helper send a GET.
                return request(url, null);
            }
        });
    }

    private static JSONObject request(String url, String postBody) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (postBody != null) {
                // Enabling output makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200 is an error, including other 2xx codes such as 204, and
            // the thrown IOException reaches onError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop; each chunk it
                // returns is appended in order.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
            }
            // An empty or non-JSON body throws JSONException here, which is also delivered as
            // onError.
            return new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            // Runs after success and after every failure above, so the connection is released
            // either way.
            connection.disconnect();
        }
    }
}
