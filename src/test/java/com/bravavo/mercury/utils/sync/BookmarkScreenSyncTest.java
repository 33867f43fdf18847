package com.bravavo.mercury.utils.sync;

import static com.bravavo.mercury.utils.sync.SyncTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.settings.AppSettings2;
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

/** The bookmark screen's Sync: signing in, and a sync pushed while the screen was closed. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkScreenSyncTest {

    private SyncServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<BookmarksActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = SyncTestSupport.startServer();
        PendingSyncQueue.tasks.clear();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.destroy();
        }
        main.destroy();
        server.stop();
    }

    private BookmarksActivity openBookmarks() {
        shadowOf(main.get()).clickMenuItem(R.id.menu_bookmarks);
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(BookmarksActivity.class, intent).setup();
        return screen.get();
    }

    @Test
    public void syncSignsInAndStoresOneTokenUnderEveryName() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        BookmarksActivity bookmarks = openBookmarks();
        shadowOf(bookmarks).clickMenuItem(R.id.bookmarksMenuSync);
        await(() -> CloudApi.isLoggedIn());
        String token = CloudApi.getAccessToken();
        assertEquals(token, AccessTokenHelper.getAccessToken());
        assertEquals(token, SyncSession.getAccessToken());
        assertEquals(CloudApi.getUsername() + "@mercury", CloudApi.getAccountId());
        assertEquals(Settings.class.getName(), shadowOf(bookmarks).getNextStartedActivity().getComponent().getClassName());
        // Signed in, the live socket connects.
        String me = CloudApi.getUserId() + "#" + CloudApi.getDeviceId();
        await(() -> server.getRelay().clientsOf(CloudApi.getUserId()).contains(me));
    }

    @Test
    public void bookmarkPushWhileClosedSyncsWhenTheScreenOpens() throws Exception {
        String peerToken = SyncTestSupport.signInApp(server);
        AppSettings2.getInstance().setPasscodeEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        String me = CloudApi.getUserId() + "#" + CloudApi.getDeviceId();
        await(() -> server.getRelay().clientsOf(CloudApi.getUserId()).contains(me));
        JSONObject data = new JSONObject().put("isFolder", 0).put("url", "https://pushed.example/")
                .put("pid", "OtherBookmarks").put("index", 5).put("title", "Pushed");
        SyncTestSupport.call(server.getBaseUrl() + "bookmarks", "POST", new JSONObject().put("accessToken", peerToken)
                .put("from", "alice@mercury#peer").put("entities", new JSONArray()
                        .put(new JSONObject().put("id", "p1").put("status", 1).put("data", data))));
        await(() -> PendingSyncQueue.tasks.size() == 1);

        openBookmarks();
        await(() -> {
            for (BookmarkRecord r : BookmarkProvider.getAll(main.get().getContentResolver())) {
                if ("p1".equals(r.getUuid())) {
                    return "UUID_OTHERS_ID".equals(r.getParentId());
                }
            }
            return false;
        });
        assertEquals(0, PendingSyncQueue.tasks.size());
    }
}
