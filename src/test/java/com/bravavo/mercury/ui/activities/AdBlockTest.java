/*
 * Exercises the ad block feature end to end under Robolectric. The browser opens AdBlockActivity
 * from its plugin menu, synthetic requests are fed to the current web view's AdBlockWebViewClient,
 * and the screen's expandable list is read back row by row. The shared fields main and started
 * carry the browser and the last started intent between helpers: openAdBlock needs main set first,
 * and it leaves started behind so the result can be delivered later. A second test signs in to a
 * local sync server and checks the sync time row. A third checks AdBlockRules host matching on its
 * own.
 */
package com.bravavo.mercury.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.ExpandableListView;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapter.AdBlockListAdapter;
import com.bravavo.mercury.model.adblock.AdBlockRules;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.bookmark.BookmarksActivity;
import com.bravavo.mercury.ui.widget.popview.MenuEntry;
import com.bravavo.mercury.ui.widget.webview.AdBlockWebViewClient;
import com.bravavo.mercury.ui.widget.webview.ConnectivityChecker;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;
import com.bravavo.mercury.utils.MiscUtils;
import com.bravavo.mercury.utils.sync.SyncTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import syncserver.SyncServer;

import static com.bravavo.mercury.ui.activities.DoodleTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plugin menu's ad block: turned on from its screen, the page's ad requests are blocked,
 * listed and counted there, and clearing the data starts the page's record again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {

    /**
     * A host the tests expect the rule list to block; it is requested both before and after
     * blocking is turned on.
     */
    static final String AD = "https://ads.doubleclick.net/ad.js";

    MainActivity main;

    /** A request as the web view hands it to its client. */
    static WebResourceResponse request(CustomWebView view, final String url) {
        // Calls the client directly with an anonymous request whose only varying value is the URL;
        // a null answer means the request loads normally, and a non-null one replaces it.
        return view.getCustomWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    ShadowActivity.IntentForResult started;

    AdBlockActivity openAdBlock() {
        DoodleTest.tapPluginItem(main, MenuEntry.AD_BLOCK);
        // The menu starts the screen for a result; the intent is kept so the result can be
        // delivered back to main later.
        started = shadowOf(main).getNextStartedActivityForResult();
        // The request code is pinned, so a change in how the menu starts the screen fails here.
        assertEquals(17476, started.requestCode);
        // The screen is built from the very intent the menu started.
        AdBlockActivity screen = Robolectric.buildActivity(AdBlockActivity.class, started.intent).setup().get();
        idle();
        return screen;
    }

    /** The rows under each group, as shown; the loader's rows wait for its query. */
    static List<String> rows(AdBlockActivity screen, int minimum) throws InterruptedException {
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list);
        AdBlockListAdapter adapter = (AdBlockListAdapter) list.getExpandableListAdapter();
        // A flat list of group titles, each followed by its children indented by two spaces, which
        // the assertions match against.
        List<String> rows = new ArrayList<String>();
        // Retries up to 100 times with a 20 ms sleep and a looper idle between passes, about two
        // seconds at most, because a loader fills some rows later.
        for (int wait = 0; wait < 100; wait++) {
            // Cleared on each pass so rows from an earlier, partial pass are not counted twice.
            rows.clear();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                rows.add(adapter.getGroup(g).getTitle(screen));
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    rows.add("  " + adapter.getChild(g, c).getText(screen));
                }
            }
            // With a minimum of 0 this holds on the first pass, so such callers read only what one
            // pass shows.
            if (rows.size() >= minimum) {
                break;
            }
            Thread.sleep(20);
            idle();
        }
        return rows;
    }

    static void confirm(int button) {
        // Takes the most recent dialog, so it must be called right after the action that showed
        // it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void pageAdsAreBlockedListedAndCleared() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdBlockActivity screen = openAdBlock();
        CustomWebView page = ConnectivityChecker.getCurrentWebView();
        AdBlockWebViewClient client = (AdBlockWebViewClient) page.getCustomWebViewClient();
        // Starting the page on the client gives it a record for this page's URL, which
        // getBlockedAds reads later.
        client.onPageStarted(page, page.getUrl(), null);

        // Off until allowed: the ad loads, and the screen offers to turn blocking on.
        assertNull(request(page, AD));
        List<String> rows = rows(screen, 0);
        assertTrue(rows.toString(), rows.contains("  " + screen.getString(R.string.adblock_hint_enable)));
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list);
        AdBlockListAdapter adapter = (AdBlockListAdapter) list.getExpandableListAdapter();
        // Finds the group whose title is the page-ads title with a count of 0; its first child is
        // the enable hint.
        int toggle = 0;
        while (!adapter.getGroup(toggle).getTitle(screen).equals(screen.getString(R.string.adblock_page_ads, 0))) {
            toggle++;
        }
        // Converts the group and child pair into the flat position the list uses for clicks.
        int hint = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(toggle, 0));
        list.performItemClick(list.getExpandableListAdapter().getChildView(toggle, 0, false, null, list), hint, 0);
        idle();
        // Accepting the dialog that the hint opened is what turns blocking on.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppSettings2.getAdBlockSettings().isEnabled());

        // On: the page's ad requests get an empty answer, its own requests pass.
        WebResourceResponse blocked = request(page, AD);
        assertNotNull(blocked);
        // A read() of -1 means the replacement body is empty.
        assertEquals(-1, blocked.getData().read());
        // A second host under doubleclick.net is blocked as well.
        assertNotNull(request(page, "http://stats.g.doubleclick.net/collect"));
        // The same ad is blocked again, which gives ads.doubleclick.net two hits.
        assertNotNull(request(page, AD));
        // A loopback stylesheet matches no rule and loads.
        assertNull(request(page, "http://127.0.0.1:9/style.css"));

        // The ad block screen lists the page's blocked ads and the counts by domain.
        screen = openAdBlock();
        // Waits for at least 6 rows, because the blocked list is filled by a loader.
        rows = rows(screen, 6);
        assertTrue(rows.toString(), rows.contains("  ads.doubleclick.net"));
        assertTrue(rows.toString(), rows.contains("  stats.g.doubleclick.net"));
        assertTrue(rows.toString(), rows.contains("  ads.doubleclick.net (2)"));
        // Three blocks in all: two for the ad host and one for the stats host.
        assertTrue(rows.toString(), rows.get(0).startsWith("3 ads blocked since"));
        assertFalse(rows.toString(), rows.contains("  " + screen.getString(R.string.adblock_hint_enable)));

        // Share tells the count.
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I have blocked 3 ads since"));

        // Clearing the data returns 22; the browser then starts the page's record again.
        shadowOf(screen).clickMenuItem(R.id.clear_data);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(22, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // Until main receives the result, the client still holds the page's record.
        assertNotNull(client.getBlockedAds(page.getUrl()));
        // Robolectric does not pass results back on its own, so the result is delivered by hand
        // with the intent main started; main then drops the page's record.
        shadowOf(main).receiveResult(started.intent, 22, null);
        assertNull(client.getBlockedAds(page.getUrl()));
        // A newly opened screen counts from zero.
        assertTrue(rows(openAdBlock(), 0).get(0).startsWith("0 ads blocked since"));
    }

    @Test
    public void syncGroupShowsTheLastSyncTime() throws Exception {
        // A local sync server from the support helper, stopped at the end of the test.
        SyncServer server = SyncTestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SyncTestSupport.signInApp(server);
        ActivityController<BookmarksActivity> bookmarks = SyncTestSupport.openBookmarks(main);
        // Enters a passcode on the bookmarks' sync screen so that a sync can run.
        SyncTestSupport.enter(SyncTestSupport.sync(bookmarks.get()), "sync_passcode", "2468");
        AdBlockActivity screen = openAdBlock();
        // The row shows "-" while no sync has happened yet.
        String none = "  " + screen.getString(R.string.adblock_sync_time, "-");
        assertTrue(rows(screen, 0).contains(none));
        // A screen opened and closed again hears no more of the syncs.
        AdBlockActivity closed = Robolectric.buildActivity(AdBlockActivity.class, started.intent).setup().destroy().get();
        // The open screen takes the time of the sync that finishes.
        shadowOf(bookmarks.get()).clickMenuItem(R.id.bookmarksMenuSync);
        // Waits until the sync has stored a nonzero time, which happens off the main thread.
        SyncTestSupport.await(() -> AppSettings2.getAdBlockSettings().getLastSyncTime() != 0);
        idle();
        assertTrue(rows(screen, 0).contains("  " + screen.getString(R.string.adblock_sync_time,
                MiscUtils.formatTime(AppSettings2.getAdBlockSettings().getLastSyncTime()))));
        // The destroyed screen still shows "-", so it stopped listening once it was destroyed.
        assertTrue(rows(closed, 0).contains(none));
        bookmarks.destroy();
        server.stop();
    }

    @Test
    public void rulesMatchListedHostsAndTheHostsUnderThem() throws Exception {
        // Rules are read from text; comment lines, blank lines and surrounding spaces are dropped,
        // and hosts are matched lowercased.
        AdBlockRules rules = new AdBlockRules(new StringReader("# ads\n\n  Ads.Example.com \nexample.net\n"));
        assertEquals("ads.example.com", rules.match("http://ads.example.com/a.js"));
        // The lowercased request host is returned, with port and query ignored, when it equals a
        // rule host or lies under one.
        assertEquals("x.ads.example.com", rules.match("https://X.Ads.Example.com:8443/a?b=c"));
        assertEquals("cdn.example.net", rules.match("http://cdn.example.net/"));
        // badads.example.com ends in the rule text but not at a dot boundary, so it does not
        // match.
        assertNull(rules.match("http://badads.example.com/"));
        // A rule host counts only as the host of an http or https URL; inside a path, before
        // another domain, in a data URL or under ftp it does not match.
        assertNull(rules.match("http://example.com/ads.example.com"));
        assertNull(rules.match("http://ads.example.com.evil.org/"));
        assertNull(rules.match("data:text/html,ads.example.com"));
        assertNull(rules.match("ftp://ads.example.com/"));
        assertNull(rules.match("# ads"));
        // The list shipped with the app.
        assertEquals("pagead2.googlesyndication.com", AdBlockRules.getInstance(MercuryApplication.getInstance())
                .match("https://pagead2.googlesyndication.com/pagead/show_ads.js"));
    }
}
