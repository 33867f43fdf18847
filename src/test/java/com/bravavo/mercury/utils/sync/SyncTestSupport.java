package com.bravavo.mercury.utils.sync;

import android.os.Looper;

import com.bravavo.mercury.settings.AppSettings2;

import org.robolectric.Shadows;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import syncserver.SyncServer;

/**
 * Starts the replacement sync server on a free port and points the app at it; waits on the main
 * looper for asynchronous results.
 */
public final class SyncTestSupport {

    private SyncTestSupport() {
    }

    public static SyncServer startServer() throws Exception {
        SyncServer server = new SyncServer(new File("stubs/server/data"));
        server.start(0);
        AppSettings2.getInstance().setCloudServer(server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (or fails after 10 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Calls the server directly (as another device would): returns the JSON reply. */
    public static JSONObject call(String url, String method, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Signs the app in to the account, as the bookmark screen's sync does. */
    public static String signInApp(SyncServer server) throws Exception {
        CloudApi.ensureInitialized();
        CloudApi.setCredentials("alice", "secret");
        String token = call(server.getBaseUrl() + "account/login", "POST", CloudApi.getLoginPayload())
                .getString("accessToken");
        CloudApi.setAccountId(CloudApi.getUsername() + "@" + CloudApi.getDomain());
        AccessTokenStore.saveAccessToken(token);
        return token;
    }

    /** Another device of the app's account, on its own socket. */
    public static class Peer extends WebSocketClient {
        public final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        public final String id;
        public final String token;

        public Peer(SyncServer server, String deviceId) throws Exception {
            super(new URI(new Scanner(new URL(server.getBaseUrl() + "balancer/alice@mercury").openStream())
                    .useDelimiter("\\A").next()));
            id = "alice@mercury#" + deviceId;
            token = call(server.getBaseUrl() + "account/login", "POST", new JSONObject().put("username", "alice")
                    .put("password", "secret").put("domain", "mercury")).getString("accessToken");
            connectBlocking();
            send(new JSONObject().put("protocol", 0).put("from", id)
                    .put("body", new JSONObject().put("accessToken", token)).toString());
        }

        /** A relay frame to the app's socket. */
        public void sendTo(String to, JSONObject body) throws Exception {
            send(new JSONObject().put("protocol", 1).put("code", 0).put("from", id).put("to", to)
                    .put("durable", true).put("body", body).toString());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                received.add(new JSONObject(message));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
