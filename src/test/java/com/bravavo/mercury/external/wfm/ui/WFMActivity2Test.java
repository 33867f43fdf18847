/*
 * Drives the Wi-Fi transfer screen under Robolectric against a real HTTP server on port 8888.
 * Setup mounts storage, fakes a Wi-Fi connection, creates the WebService and registers its binder
 * so the screen's bindService reaches it, then opens the screen from the main activity's plugin
 * menu. Tests talk to the server over loopback with HttpURLConnection while the screen shows the
 * Wi-Fi address. The service and screen controllers are shared fields, built in setup and torn
 * down in close. The second test flips the storage state and broadcasts the matching intents to
 * check how the screen reacts.
 */
package com.bravavo.mercury.external.wfm.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.external.wfm.service.WebService;
import com.bravavo.mercury.ui.activities.DoodleTest;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.popview.MenuEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tools menu's Wi-Fi transfer on a Wi-Fi address: uploads from a browser, storage going and coming. */
@RunWith(RobolectricTestRunner.class)
public class WFMActivity2Test {

    /**
     * The Robolectric application, used for the binding shadow, the storage broadcasts and the
     * unbind check.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WebService> service;
    private ActivityController<WFMActivity2> screen;
    private TextView address;

    @Before
    public void openFromTheToolsMenu() throws Exception {
        // Storage is set mounted before the screen is built, so the screen sees storage available
        // from its first start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Wi-Fi must be joined before the screen is built, because the address line is checked
        // right after the screen first idles.
        joinWifi();
        service = Robolectric.buildService(WebService.class).create();
        // Robolectric does not start a service on bind by itself; mapping the component to this
        // service's binder lets the screen's bindService connect to the instance the tests later
        // destroy.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.get().onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is built from the intent the plugin menu started, so it starts the way the
        // menu starts it.
        screen = Robolectric.buildActivity(WFMActivity2.class,
                DoodleTest.tapPluginItem(main, MenuEntry.WIFI_TRANSFER)).setup();
        // Runs posted work, such as the service connection callback, before the address is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        address = (TextView) screen.get().findViewById(R.id.wfm_step_title_1);
        // The address shown is the faked Wi-Fi address with port 8888, which the post helper
        // reaches over 127.0.0.1.
        assertTrue(address.getText().toString().contains("http://192.168.1.20:8888/"));
    }

    /** Connects the device to Wi-Fi with the address 192.168.1.20. */
    public static void joinWifi() throws IOException {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // 192 and 168 need casts because a Java byte holds only -128 to 127.
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 20}));
        // The connection info is installed on the WifiManager reached through the application
        // context.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
    }

    @After
    public void close() {
        // The screen goes through pause, stop and destroy before the service does, so its unbind
        // happens while the service still exists.
        screen.pause().stop().destroy();
        service.destroy();
    }

    /** A multipart POST of one file in the field "file", as the listing's form sends it; the answer. */
    private static String post(String path, String name, String content) throws IOException {
        // Loopback port 8888 reaches the server running in the test's own JVM; the path names a
        // folder under external storage.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8888" + path).openConnection();
        connection.setDoOutput(true);
        // The boundary declared here must match the delimiters written below, or the server cannot
        // split the body into parts.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        // One part in the field "file" with the given filename, then the closing delimiter with
        // its two trailing dashes; an empty name mimics the form sent with no file chosen.
        connection.getOutputStream().write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + name + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--b0undary--\r\n")
                .getBytes(StandardCharsets.UTF_8));
        // Checked before the body is read, since getInputStream throws for error codes.
        assertEquals(200, connection.getResponseCode());
        // The answer is the folder's listing page, which the first test inspects.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aFilePostedToAFolderIsStoredThereAndListed() throws Exception {
        // Created beforehand so the post targets a folder that already exists.
        File folder = new File(Environment.getExternalStorageDirectory(), "Inbox");
        folder.mkdirs();
        String listing = post("/Inbox/", "notes.txt", "hello");
        // The listing sent back after the upload carries the same form that the helper imitates.
        assertTrue(listing.contains("<form method=\"post\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"file\">"));
        assertTrue(listing.contains("/Inbox/notes.txt"));
        assertEquals("hello", new String(Files.readAllBytes(new File(folder, "notes.txt").toPath()), StandardCharsets.UTF_8));
        // The form sent with no file chosen stores nothing.
        post("/Inbox/", "", "");
        // The single entry is notes.txt, which shows that the empty-name post wrote no file.
        assertEquals(1, folder.list().length);
    }

    @Test
    public void storageRemovedStopsTheServerAndMountedAgainRestartsIt() throws Exception {
        Uri storage = Uri.fromFile(Environment.getExternalStorageDirectory());
        // The state changes before the broadcast, so anything reading Environment on receipt sees
        // the unmounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, storage));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // An empty address line shows that the screen dropped the server's address.
        assertEquals("", address.getText().toString());
        // One recorded unbound connection means the screen unbound from the service on unmount.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        service.destroy(); // as Android does once its last client unbinds

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, storage));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The address returns after the remount, so the screen bound again.
        assertTrue(address.getText().toString().contains("http://192.168.1.20:8888/"));
        // A 200 from the root shows the server answers again after the old service was destroyed.
        assertEquals(200, ((HttpURLConnection) new URL("http://127.0.0.1:8888/").openConnection()).getResponseCode());
    }
}
