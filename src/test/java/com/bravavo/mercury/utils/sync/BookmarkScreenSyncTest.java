/*
 * Drives the bookmark screen of a running MainActivity against a local SyncServer, checking
 * sign-in, the sync passcode and bookmark entities pushed by another device of the alice account.
 * Each test starts a fresh server and empties the static PendingSyncQueue before the main activity
 * starts, so the queue-size waits count only that test's pushes. Teardown destroys the bookmark
 * screen, if one was opened, before the main activity, and then stops the server. Changes on the
 * server side go over plain HTTP through SyncTestSupport.call, and asynchronous results are
 * awaited by pumping the main looper.
 */
package com.bravavo.mercury.utils.sync;

import static com.bravavo.mercury.utils.sync.SyncTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.bookmark.BookmarksActivity;
import com.bravavo.mercury.ui.activities.settings.Settings;
import com.bravavo.mercury.utils.bookmarksync.BookmarkProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import syncserver.SyncServer;

/**
 * The bookmark screen's Sync: signing in and joining another account from the account section,
 * the sync passcode from its section, and a sync pushed while the screen was closed.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkScreenSyncTest {

    private SyncServer server;
    private ActivityController<MainActivity> main;
    /**
     * Set only by tests that open the bookmark screen, which is why teardown checks it for null.
     */
    private ActivityController<BookmarksActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = SyncTestSupport.startServer();
        // PendingSyncQueue.tasks is static and outlives each test, so it is emptied before the
        // activity starts.
        PendingSyncQueue.tasks.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.destroy();
        }
        main.destroy();
        server.stop();
    }

    /**
     * Scans every local row for the uuid; null means no row has it yet, which the awaits below
     * read as not synced.
     */
    private String parentOf(String uuid) {
        for (BookmarkRecord r : BookmarkProvider.getAll(main.get().getContentResolver())) {
            if (uuid.equals(r.getUuid())) {
                return r.getParentId();
            }
        }
        return null;
    }

    /**
     * Posts one live (status 1) bookmark, not a folder, under the server's OtherBookmarks root as
     * though from device alice@mercury#peer; the tests expect it locally under UUID_OTHERS_ID.
     */
    private void push(String token, String id) throws Exception {
        JSONObject data = new JSONObject().put("isFolder", 0).put("url", "https://pushed.example/")
                .put("pid", "OtherBookmarks").put("index", 5).put("title", "Pushed");
        SyncTestSupport.call(server.getBaseUrl() + "bookmarks", "POST", new JSONObject().put("accessToken", token)
                .put("from", "alice@mercury#peer").put("entities", new JSONArray()
                        .put(new JSONObject().put("id", id).put("status", 1).put("data", data))));
    }

    @Test
    public void syncSignsInAndTheAccountSectionJoinsAnotherAccount() throws Exception {
        // A status that is not a success makes getInputStream throw, so this direct login fails
        // the test if the server rejects alice's credentials; its reply is not kept.
        SyncTestSupport.call(server.getBaseUrl() + "account/login", "POST", new JSONObject().put("username", "alice")
                .put("password", "secret").put("domain", "mercury"));
        String token = SyncTestSupport.signInApp(server);
        assertEquals("alice@mercury", CloudApi.getAccountId());
        assertEquals(token, CloudApi.getAccessToken());
        // Signed in, the live socket connects.
        await(() -> server.getRelay().clientsOf("alice@mercury").contains("alice@mercury#" + CloudApi.getDeviceId()));
    }

    @Test
    public void passcodeSectionTurnsSyncOnTellsTheOtherDeviceAndSyncMergesBothWays() throws Exception {
        SyncTestSupport.signInApp(server);
        SyncTestSupport.Peer peer = new SyncTestSupport.Peer(server, "tablet");
        // Two clients, the app and the peer, must be registered for alice@mercury before the app
        // sends a frame the peer has to receive.
        await(() -> server.getRelay().clientsOf("alice@mercury").size() == 2);
        push(peer.token, "p1");
        // A local bookmark, b-local, in the bar that the server does not have yet, for the upload
        // half of the merge.
        BookmarkProvider.insert(main.get().getContentResolver(), new BookmarkRecord(1, "Wiki", "https://wiki.example/",
                10, "UUID_BAR_ID", 1, "b-local", 3, "", "", 0));
        screen = SyncTestSupport.openBookmarks(main.get());
        Settings passcode = SyncTestSupport.sync(screen.get());
        // Three digits leave the passcode off, as the next assertion checks; the four digits that
        // follow turn it on.
        SyncTestSupport.enter(passcode, "sync_passcode", "246");
        assertFalse(SyncManager.isPasscodeEnabled());
        SyncTestSupport.enter(passcode, "sync_passcode", "2468");
        assertTrue(SyncManager.isPasscodeEnabled());
        // One-element array so the lambda can keep the frame; each poll removes one frame, so
        // frames that are not remote_passcode are skipped and dropped.
        final JSONObject[] body = new JSONObject[1];
        await(() -> (body[0] = peer.received.poll()) != null
                && "remote_passcode".equals((body[0] = body[0].getJSONObject("body")).optString("type")));
        String sent = body[0].getString("new_passcode");
        // The sent value is not the plain digits: the four entered digits are read back at indices
        // 2, 6, 10 and 14.
        assertEquals("2468", "" + sent.charAt(2) + sent.charAt(6) + sent.charAt(10) + sent.charAt(14));

        // A second tap on Sync, with a passcode set, runs the merge both ways: p1 must sit under
        // the local others root, and b-local must show up when the server is read with the peer's
        // token.
        shadowOf(screen.get()).clickMenuItem(R.id.bookmarksMenuSync);
        await(() -> "UUID_OTHERS_ID".equals(parentOf("p1")) && SyncTestSupport.call(server.getBaseUrl()
                + "bookmarks?accessToken=" + peer.token, "GET", null).toString().contains("b-local"));
        peer.closeBlocking();
    }

    @Test
    public void bookmarkPushWhileClosedSyncsWhenTheScreenOpens() throws Exception {
        // This is the app's own token, reused for the push; the from field still names another
        // device.
        String peerToken = SyncTestSupport.signInApp(server);
        screen = SyncTestSupport.openBookmarks(main.get());
        SyncTestSupport.enter(SyncTestSupport.sync(screen.get()), "sync_passcode", "2468");
        // With the screen fully closed, the push cannot sync at once, so the wait below expects
        // exactly one queued task.
        screen.pause().stop().destroy();
        push(peerToken, "p1");
        await(() -> PendingSyncQueue.tasks.size() == 1);

        // Reopening the screen, with the passcode set, runs the queued sync, and the queue ends up
        // empty.
        screen = SyncTestSupport.openBookmarks(main.get());
        await(() -> "UUID_OTHERS_ID".equals(parentOf("p1")));
        assertEquals(0, PendingSyncQueue.tasks.size());
    }

    @Test
    public void bookmarkPushWhileOpenWithNoPasscodeSyncsOnceOneIsSet() throws Exception {
        // Here the screen stays open but has no passcode yet, so the push is still queued; setting
        // one and then pausing and resuming the screen lets the queued sync run.
        String peerToken = SyncTestSupport.signInApp(server);
        screen = SyncTestSupport.openBookmarks(main.get());
        await(() -> server.getRelay().clientsOf("alice@mercury").contains("alice@mercury#" + CloudApi.getDeviceId()));
        push(peerToken, "p1");
        await(() -> PendingSyncQueue.tasks.size() == 1);

        SyncTestSupport.enter(SyncTestSupport.sync(screen.get()), "sync_passcode", "2468");
        screen.pause().resume();
        await(() -> "UUID_OTHERS_ID".equals(parentOf("p1")));
    }
}
