package com.bravavo.mercury.utils.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.bookmark.BookmarksActivity;
import com.bravavo.mercury.ui.activities.settings.Settings;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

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

    /** Opens the bookmark screen from the browser's menu. */
    public static ActivityController<BookmarksActivity> openBookmarks(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_bookmarks);
        return Robolectric.buildActivity(BookmarksActivity.class, shadowOf(main).getNextStartedActivityForResult().intent)
                .setup();
    }

    /** Taps the bookmark screen's Sync and opens the Settings section it starts. */
    public static Settings sync(BookmarksActivity bookmarks) throws Exception {
        shadowOf(bookmarks).clickMenuItem(R.id.bookmarksMenuSync);
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(bookmarks).getNextStartedActivity()) != null
                && Settings.class.getName().equals(started[0].getComponent().getClassName()));
        return Robolectric.buildActivity(Settings.class, started[0]).setup().get();
    }

    /** Types the value into the section's text setting and presses OK, as a user does. */
    public static void enter(Settings section, String key, String value) {
        PreferenceScreen screen = section.getPreferenceScreen();
        EditTextPreference preference = (EditTextPreference) section.findPreference(key);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) == preference) {
                section.getListView().performItemClick(null, i, 0);
            }
        }
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the open browser, as a new device joins the account alice: the bookmark screen's Sync
     * signs in to a new account and shows its name, alice's name and password go in there, and
     * the next Sync signs in to alice. Returns the access token.
     */
    public static String signInApp(SyncServer server) throws Exception {
        ActivityController<BookmarksActivity> screen = openBookmarks(MainActivity.instance);
        Settings account = sync(screen.get());
        assertEquals(CloudApi.getUsername(), account.findPreference("cloud_username").getSummary());
        enter(account, "cloud_username", "alice");
        enter(account, "cloud_password", "secret");
        sync(screen.get());
        screen.pause().stop().destroy();
        return CloudApi.getAccessToken();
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
