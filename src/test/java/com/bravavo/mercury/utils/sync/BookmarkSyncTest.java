/*
 * Exercises the two-way bookmark merge that SyncManager.pullSyncData runs between the content
 * provider and the local SyncServer. Each test signs in, seeds local rows and pushes entities from
 * another device using a second login token. It then syncs and compares two maps, localTree and
 * serverTree, each from uuid to parent/title/url with deleted items left out. The sync helper
 * waits until the two maps are equal and hold an expected count, so each count passed must equal
 * the live non-root items after the merge.
 */
package com.bravavo.mercury.utils.sync;

import static com.bravavo.mercury.utils.sync.SyncTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;

import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.utils.bookmarksync.BookmarkProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import syncserver.SyncServer;

/** Bookmark sync: local and server trees merge both ways; deleted items go. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncTest {

    private SyncServer server;
    private MainActivity activity;
    /**
     * Token from a second login with the app's own payload; it reads and writes the server as
     * another device of the same account.
     */
    private String peerToken;

    @After
    public void tearDown() throws Exception {
        // server is set only inside signIn, so a test that failed before signing in leaves it
        // null.
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the server, signs the app in and another device of its account. */
    private ContentResolver signIn() throws Exception {
        server = SyncTestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SyncTestSupport.signInApp(server);
        // Logging in again with CloudApi's stored payload gives a separate token for the same
        // account.
        peerToken = SyncTestSupport.call(server.getBaseUrl() + "account/login", "POST", CloudApi.getLoginPayload())
                .getString("accessToken");
        return activity.getContentResolver();
    }

    @Test
    public void treesMergeBothWaysAndDeletionsGo() throws Exception {
        ContentResolver cr = signIn();
        // A local folder, f-local, in the bar, with the bookmark b-local inside it.
        BookmarkProvider.insert(cr, new BookmarkRecord(1, "Work", "", 10, "UUID_BAR_ID", 2, "f-local", 3, "", "", 0));
        BookmarkProvider.insert(cr, new BookmarkRecord(1, "Wiki", "https://wiki.example/", 10, "f-local", 1,
                "b-local", 3, "", "", 0));
        // Another device stored a folder with a bookmark in it, and a bookmark in the bar.
        push(entity("f-srv", "BookmarksBar", "Home", "", true, 1),
                entity("b-srv", "f-srv", "Mail", "https://mail.example/", false, 1),
                entity("b-bar", "BookmarksBar", "Bar", "https://bar.example/", false, 1));

        // 5 = f-local, b-local, f-srv, b-srv and b-bar, all live on both sides after the merge.
        sync(5);
        assertEquals(serverTree(), localTree());
        assertEquals("f-srv", parentOf(cr, "b-srv"));

        // Deleted here and deleted there: both go everywhere.
        BookmarkProvider.deleteBookmark(cr, "b-local");
        push(entity("b-bar", "BookmarksBar", "Bar", "https://bar.example/", false, 0));
        // 3 are left: f-local, f-srv and b-srv.
        sync(3);
        assertEquals(serverTree(), localTree());
        // parentOf gives null, so b-bar no longer has a local row with a parent.
        assertEquals(null, parentOf(cr, "b-bar"));
    }

    /** A folder the server also has takes in the items of a same-named local copy that goes. */
    @Test
    public void aLocalCopyOfASyncedFolderHandsOverItsItems() throws Exception {
        ContentResolver cr = signIn();
        // Two local folders, both titled Work: f-x under the others root and f-y in the bar, each
        // with one bookmark.
        BookmarkProvider.insert(cr, new BookmarkRecord(1, "Work", "", 10, "UUID_OTHERS_ID", 2, "f-x", 3, "", "", 0));
        BookmarkProvider.insert(cr, new BookmarkRecord(1, "A", "https://a.example/", 10, "f-x", 1, "b-x", 3, "", "", 0));
        BookmarkProvider.insert(cr, new BookmarkRecord(1, "Work", "", 10, "UUID_BAR_ID", 2, "f-y", 3, "", "", 0));
        BookmarkProvider.insert(cr, new BookmarkRecord(1, "B", "https://b.example/", 10, "f-y", 1, "b-y", 3, "", "", 0));
        // The server has f-x, moved into the bar, where the local copy f-y lies.
        push(entity("f-x", "BookmarksBar", "Work", "", true, 1));

        // 3 = f-x, b-x and b-y. With both bookmarks then asserted to be in f-x, the local copy f-y
        // has gone.
        sync(3);
        assertEquals("f-x", parentOf(cr, "b-x"));
        assertEquals("f-x", parentOf(cr, "b-y"));
    }

    /**
     * Starts one pull and pumps the looper until both trees match and have the expected size; a
     * wrong count fails after the 10 s timeout.
     */
    private void sync(final int expected) throws Exception {
        SyncManager.pullSyncData(activity, activity.getRequestQueue());
        await(() -> serverTree().equals(localTree()) && localTree().size() == expected);
    }

    private static String parentOf(ContentResolver cr, String uuid) {
        for (BookmarkRecord r : BookmarkProvider.getAll(cr)) {
            if (r.getUuid().equals(uuid)) {
                return r.getParentId();
            }
        }
        return null;
    }

    /** uuid → parent/title/url of each live local item, roots left out and named as the server does. */
    private Map<String, String> localTree() {
        Map<String, String> tree = new TreeMap<>();
        for (BookmarkRecord r : BookmarkProvider.getAll(activity.getContentResolver())) {
            // Status 0 marks a deleted row; uuids that serverRootId maps are the local roots
            // themselves and are left out.
            if (r.getStatus() != 0 && CloudApi.serverRootId(r.getUuid()) == null) {
                // A parent that is a local root is renamed to the server's root id, so a row in
                // the bar compares equal to an entity whose pid is BookmarksBar.
                String parent = CloudApi.serverRootId(r.getParentId());
                tree.put(r.getUuid(), (parent != null ? parent : r.getParentId()) + "/" + r.getTitle() + "/" + r.getUrl());
            }
        }
        return tree;
    }

    /**
     * Reads every entity with the peer's token and keeps those whose status is not 0, in the same
     * parent/title/url form as localTree.
     */
    private Map<String, String> serverTree() throws Exception {
        JSONArray entities = SyncTestSupport.call(server.getBaseUrl() + "bookmarks?accessToken=" + peerToken,
                "GET", null).getJSONArray("entities");
        Map<String, String> tree = new TreeMap<>();
        for (int i = 0; i < entities.length(); i++) {
            JSONObject e = entities.getJSONObject(i);
            JSONObject d = e.getJSONObject("data");
            if (e.getInt("status") != 0) {
                tree.put(e.getString("id"), d.getString("pid") + "/" + d.getString("title") + "/" + d.getString("url"));
            }
        }
        return tree;
    }

    /**
     * Status 1 makes the entity live and 0 deletes it; every entity gets index 1.
     */
    private static JSONObject entity(String id, String pid, String title, String url, boolean folder, int status)
            throws Exception {
        return new JSONObject().put("id", id).put("status", status).put("data", new JSONObject()
                .put("isFolder", folder).put("pid", pid).put("title", title).put("url", url).put("index", 1));
    }

    /**
     * Posted from alice@mercury#peer, so the upload comes from a device other than the app.
     */
    private void push(JSONObject... entities) throws Exception {
        SyncTestSupport.call(server.getBaseUrl() + "bookmarks", "POST", new JSONObject()
                .put("accessToken", peerToken).put("from", "alice@mercury#peer").put("entities", new JSONArray(entities)));
    }
}
