/*
 * Tests the app's live socket to the relay as a second device of the same account sees it:
 * data-change pushes, sending and receiving links, the Wi-Fi transfer request and a remote
 * passcode. setUp starts the server, clears the static PendingSyncQueue, starts MainActivity and
 * signs in. It then waits until both the app's id and the peer's id are registered with the relay,
 * failing on timeout. The peer receives frames in its received queue, which the tests poll.
 */
package com.bravavo.mercury.utils.sync;

import static com.bravavo.mercury.utils.sync.SyncTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bravavo.mercury.external.wfm.ui.WFMActivity2;
import com.bravavo.mercury.external.wfm.ui.WFMActivity2Test;
import com.bravavo.mercury.providers.ProviderUris;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.PasscodeActivity;
import com.bravavo.mercury.ui.activities.zcloud.PushUrlActivity;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.data.SpeedDialManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import syncserver.SyncServer;

/** The live socket, from the app's start: connect, pushes, send link, Wi-Fi transfer, passcode. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    private SyncServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SyncTestSupport.Peer peer;
    /**
     * The app's relay id, alice@mercury#deviceId, which the peer uses as the to field of its
     * frames.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        server = SyncTestSupport.startServer();
        PendingSyncQueue.tasks.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        SyncTestSupport.signInApp(server);
        me = "alice@mercury#" + CloudApi.getDeviceId();
        // The socket got its address from the balancer and its handshake registered it.
        await(() -> server.getRelay().clientsOf("alice@mercury").contains(me));
        peer = new SyncTestSupport.Peer(server, "tablet");
        await(() -> server.getRelay().clientsOf("alice@mercury").contains(peer.id));
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        peer.closeBlocking();
        server.stop();
    }

    @Test
    public void pushedChangesRefreshTheirData() throws Exception {
        // A frame that holds only a schema marks changed data: speeddial is awaited as an
        // ACTION_UPDATED broadcast, and readinglist as a notify on the reading-list URI.
        peer.sendTo(me, new JSONObject().put("schema", "speeddial"));
        await(() -> shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> SpeedDialManager.ACTION_UPDATED.equals(i.getAction())));
        peer.sendTo(me, new JSONObject().put("schema", "readinglist"));
        await(() -> shadowOf(activity.getContentResolver()).getNotifiedUris().stream()
                .anyMatch(n -> ProviderUris.readingListUri.equals(n.uri)));
        // Another device pushes bookmarks: the server tells this one, the bookmark screen is
        // closed, so the sync waits for it.
        JSONObject data = new JSONObject().put("isFolder", false).put("url", "https://a.example/")
                .put("pid", "BookmarksBar").put("index", 1).put("title", "A");
        // Posted from the peer's id; with no bookmark screen open, the app queues one task of
        // schema bookmark instead of syncing.
        SyncTestSupport.call(server.getBaseUrl() + "bookmarks", "POST", new JSONObject().put("accessToken", peer.token)
                .put("from", peer.id).put("entities", new JSONArray().put(new JSONObject().put("id", "b1")
                        .put("status", 1).put("data", data))));
        await(() -> PendingSyncQueue.tasks.size() == 1);
        assertEquals("bookmark", PendingSyncQueue.tasks.get(0).getSchema());
    }

    @Test
    public void sendLinkReachesTheOtherDeviceAndALinkFromItOpens() throws Exception {
        // Loads a page in the current web view so that PushUrlActivity has a URL to send.
        PrivateDataCleaner.getInstance().loadUrl("https://news.example/story");
        PushUrlActivity push = Robolectric.buildActivity(PushUrlActivity.class).setup().get();
        ListView list = (ListView) push.findViewById(com.bravavo.mercury.R.id.push_url_devices);
        // The device list fills asynchronously; the click below sends the URL to its only entry.
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Waits up to 10 s for the app's frame; from is the app's id, and the body carries the
        // loaded URL.
        JSONObject frame = peer.received.poll(10, TimeUnit.SECONDS);
        assertEquals(me, frame.getString("from"));
        assertEquals("https://news.example/story", frame.getJSONObject("body").getString("url"));

        // A link frame from the peer opens in the current web view and shows a toast of
        // link_out_of_sync followed by the title.
        peer.sendTo(me, new JSONObject().put("type", "link").put("title", "Docs").put("url", "https://docs.example/"));
        await(() -> "https://docs.example/".equals(
                shadowOf(PrivateDataCleaner.getInstance().getCurrentWebView()).getLastLoadedUrl()));
        assertEquals(activity.getString(com.bravavo.mercury.R.string.link_out_of_sync) + "Docs",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiTransferAndRemotePasscode() throws Exception {
        // Puts the device on Wi-Fi first, so the app can answer wifi_transfer with a local address
        // and start WFMActivity2.
        WFMActivity2Test.joinWifi();
        peer.sendTo(me, new JSONObject().put("type", "wifi_transfer"));
        await(() -> !peer.received.isEmpty());
        JSONObject reply = peer.received.poll();
        assertEquals("http://192.168.1.20:8888", reply.getJSONObject("body").getString("url"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WFMActivity2.class.getName(), started.getComponent().getClassName());

        // The sixteen-digit value ends up as the stored passcode 4821 with protection on, and
        // PasscodeActivity starts with method 2.
        peer.sendTo(me, new JSONObject().put("type", "remote_passcode").put("new_passcode", "1242378459267118"));
        await(() -> "4821".equals(AppSettings2.getInstance().getPasscode()));
        assertTrue(SyncManager.isPasscodeEnabled());
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("method", 0));
    }
}
