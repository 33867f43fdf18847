/*
 * Robolectric tests for the reading list. Each test sets up MainActivity and adds pages through
 * its popup menus, or writes rows straight into the provider. They then check
 * ReadingListActivity's list, signing in and syncing against a local SyncServer, the info summary
 * screen, the edit-profile screen and the Pocket page. The fields main, server and readingScreen
 * are shared by the helpers, so main must be set up before tapMenu, openReadingList or store is
 * called. Background work is waited on with SyncTestSupport.await, and work posted to the UI
 * thread with main-looper idling.
 */
package com.bravavo.mercury.ui.activities.reading;

import static com.bravavo.mercury.utils.sync.SyncTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapter.OverflowAdapter;
import com.bravavo.mercury.providers.ProviderUris;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.settings.Settings;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.sync.CloudApi;
import com.bravavo.mercury.utils.sync.SyncTestSupport;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syncserver.SyncServer;

/** The reading list opened from the main menu: its items, signing in and syncing with the account. */
@RunWith(RobolectricTestRunner.class)
public class ReadingListTest {

    /**
     * Loaded into the current tab before "add to reading list", and expected back as the stored
     * article_url of the first item.
     */
    private static final String PAGE = "http://127.0.0.1:9/article.html";

    private MainActivity main;
    /**
     * Stays null unless a test starts a sync server, which is why tearDown checks it before
     * stopping.
     */
    private SyncServer server;
    /**
     * Kept so a test can later drive the reading screen's lifecycle, as the first test does to
     * destroy it and prove it stops listening.
     */
    private ActivityController<ReadingListActivity> readingScreen;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Opens a popup by clicking button and idling 400 ms so the menu is inflated into menu_slot,
     * then searches the list or grid with id list inside the menu view. Rows of an OverflowAdapter
     * are matched by their title string resource (item is then a boxed R.string id); other
     * adapters are matched by their item, such as the "reading_list" string. A missing item throws
     * AssertionError, so a renamed entry fails the test instead of clicking nothing.
     */
    private void tapMenu(int button, int menu, int list, Object item) {
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AdapterView<?> view = (AdapterView<?>) ((ViewGroup) main.findViewById(R.id.menu_slot)).getChildAt(0)
                .findViewById(menu).findViewById(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object key = view.getAdapter() instanceof OverflowAdapter
                    ? ((OverflowAdapter) view.getAdapter()).getMenuItem(i).getTitleRes() : view.getAdapter().getItem(i);
            if (key.equals(item)) {
                // A fresh row view from getView stands in for the tapped child; position and id
                // are both i.
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                // Idles again so the click's posted work, such as starting an activity, has run
                // before the caller inspects it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /**
     * Taps "reading_list" in the function grid and asserts that the started intent targets
     * ReadingListActivity. It then builds that activity from the same intent so its extras carry
     * over, and keeps the controller in readingScreen.
     */
    private ReadingListActivity openReadingList() {
        tapMenu(R.id.menu_button_function, R.id.popmenu_function, R.id.grid, "reading_list");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadingListActivity.class.getName(), intent.getComponent().getClassName());
        readingScreen = Robolectric.buildActivity(ReadingListActivity.class, intent);
        return readingScreen.setup().get();
    }

    /**
     * The first view with id list on the reading screen. The Pocket test uses it to show that
     * Pocket items do not land in this list.
     */
    private static ListView inbox(ReadingListActivity reading) {
        return (ListView) reading.findViewById(R.id.list);
    }

    @Test
    public void listShowsPagesAddedFromTheOverflowMenu() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivateDataCleaner.getInstance().loadUrl(PAGE);
        tapMenu(R.id.menu_button_overflow, R.id.popmenu_overflow, R.id.list, R.string.add_to_reading_list);
        ReadingListActivity reading = openReadingList();
        assertEquals(1, inbox(reading).getAdapter().getCount());
        assertEquals(PAGE, ((ContentValues) inbox(reading).getAdapter().getItem(0)).getAsString("article_url"));

        // A page added while the list is open shows up in it; a tap opens it in the browser.
        PrivateDataCleaner.getInstance().loadUrl("http://127.0.0.1:9/second.html");
        tapMenu(R.id.menu_button_overflow, R.id.popmenu_overflow, R.id.list, R.string.add_to_reading_list);
        // The count rises from 1 to 2 without reopening, so the open screen picks up provider
        // changes.
        assertEquals(2, inbox(reading).getAdapter().getCount());
        ListView list = inbox(reading);
        // Position 1 loads PAGE, not second.html, so the newest page is listed first.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(PAGE, shadowOf(PrivateDataCleaner.getInstance().getCurrentWebView()).getLastLoadedUrl());

        // Once closed, the screen hears of no more changes.
        readingScreen.pause().stop().destroy();
        PrivateDataCleaner.getInstance().loadUrl("http://127.0.0.1:9/third.html");
        tapMenu(R.id.menu_button_overflow, R.id.popmenu_overflow, R.id.list, R.string.add_to_reading_list);
        // Uses the list captured before destroy: a third page is stored, yet the count stays 2.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aBatchWithABadRowIsReportedUnstored() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentValues good = new ContentValues();
        good.put("article_url", PAGE);
        ContentValues bad = new ContentValues();
        bad.put("no_such_column", 1);
        // One row names an unknown column, and the whole batch reports 0 rows inserted although
        // the first row is valid.
        assertEquals(0, main.getContentResolver().bulkInsert(ProviderUris.readingListUri, new ContentValues[]{good, bad}));
    }

    @Test
    public void syncSignsInStoresTheTokenAndExchangesTheList() throws Exception {
        server = SyncTestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivateDataCleaner.getInstance().loadUrl(PAGE);
        tapMenu(R.id.menu_button_overflow, R.id.popmenu_overflow, R.id.list, R.string.add_to_reading_list);
        ReadingListActivity reading = openReadingList();

        // Not yet signed in, so Sync signs in first; await polls isLoggedIn until the background
        // sign-in completes.
        reading.findViewById(R.id.reading_sync).performClick();
        await(CloudApi::isLoggedIn);
        String token = CloudApi.getAccessToken();
        assertFalse(token.isEmpty());
        assertEquals(CloudApi.getUsername() + "@mercury", CloudApi.getAccountId());
        // A completed sign-in starts the Settings screen.
        assertEquals(Settings.class.getName(), shadowOf(reading).getNextStartedActivity().getComponent().getClassName());

        // Signed in, Sync sends this device's pages to the account.
        reading.findViewById(R.id.reading_sync).performClick();
        // Now signed in, the same button shows the syncing toast and uploads instead.
        assertEquals(reading.getString(R.string.toast_syncing), ShadowToast.getTextOfLatestToast());
        JSONObject none = new JSONObject().put("accessToken", token).put("items", new JSONArray());
        // Posting an empty item list with the token returns the account's list; polling until it
        // contains article.html proves this device's page was uploaded.
        await(() -> SyncTestSupport.call(server.getBaseUrl() + "readinglist", "POST", none).getJSONArray("items")
                .toString().contains("article.html"));
        // Another device adds a page: the server tells this one, which fetches it into the open list.
        String me = CloudApi.getUserId() + "#" + CloudApi.getDeviceId();
        await(() -> server.getRelay().clientsOf(CloudApi.getUserId()).contains(me));
        // The post comes from a "#tablet" client of the same user, so the relay notifies this
        // device and the list grows from 1 to 2.
        SyncTestSupport.call(server.getBaseUrl() + "readinglist", "POST", new JSONObject().put("accessToken", token)
                .put("from", CloudApi.getUserId() + "#tablet").put("items", new JSONArray()
                        .put(new JSONObject().put("url", "http://127.0.0.1:9/other.html").put("title", "From the tablet"))));
        await(() -> inbox(reading).getAdapter().getCount() == 2);

        shadowOf(reading).clickMenuItem(R.id.action_reading_list_settings);
        // The settings action opens Settings at the sync section through EXTRA_SECTION.
        assertEquals(R.id.settings_sync, shadowOf(reading).getNextStartedActivity().getIntExtra(Settings.EXTRA_SECTION, 0));
    }

    /**
     * Opens the reading list, then the summary action, and builds InfoSummaryActivity from the
     * started intent. It waits until the list view exists because the stats load off the main
     * thread.
     */
    private InfoSummaryActivity openSummary() throws Exception {
        ReadingListActivity reading = openReadingList();
        shadowOf(reading).clickMenuItem(R.id.action_reading_info_summary);
        Intent intent = shadowOf(reading).getNextStartedActivity();
        assertEquals(InfoSummaryActivity.class.getName(), intent.getComponent().getClassName());
        InfoSummaryActivity summary = Robolectric.buildActivity(InfoSummaryActivity.class, intent).setup().get();
        await(() -> summary.findViewById(R.id.list) != null);
        return summary;
    }

    /**
     * Inserts one row into the given provider Uri. A null status is stored as NULL, and
     * create_time sets the newest-first order seen in the summary.
     */
    private void store(Uri list, String url, String title, long created, Integer status) {
        ContentValues values = new ContentValues();
        values.put("article_url", url);
        values.put("title", title);
        values.put("create_time", created);
        values.put("status", status);
        main.getContentResolver().insert(list, values);
    }

    /** Left (closed, or in the background) before its stats have loaded, the summary shows them on return. */
    @Test
    public void summaryLeftBeforeItsStatsLoad() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReadingListActivity reading = openReadingList();
        shadowOf(reading).clickMenuItem(R.id.action_reading_info_summary);
        Intent intent = shadowOf(reading).getNextStartedActivity();
        // Created without running the main looper, so the loaded stats arrive after the screen is left.
        ActivityController<InfoSummaryActivity> closed = Robolectric.buildActivity(InfoSummaryActivity.class, intent).create();
        ActivityController<InfoSummaryActivity> away = Robolectric.buildActivity(InfoSummaryActivity.class, intent).create();
        // One screen is destroyed and the other is stopped with its state saved, before either has
        // received its stats.
        closed.destroy();
        away.start().stop().saveInstanceState(new android.os.Bundle());
        // Waits until both screens hold stats. The sleep and idle then let any delivery posted to
        // the main thread run while the screens are gone.
        await(() -> closed.get().getStats() != null && away.get().getStats() != null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Back in the foreground, the stopped screen must show its list from the stats it received
        // while away.
        away.restart().resume();
        assertTrue(away.get().findViewById(R.id.list) != null);
    }

    /**
     * Collects the summary list's adapter items in display order.
     */
    private static List<Object> lines(InfoSummaryActivity summary) {
        ListView list = (ListView) summary.findViewById(R.id.list);
        List<Object> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add(list.getAdapter().getItem(i));
        }
        return lines;
    }

    @Test
    public void summaryCountsTheStoredListAndSwitchesItsTabs() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seed: A has status null and B status 0, so both count as unread; C has status 1 and
        // counts as archived; P goes to the Pocket table. Expected counts are 2, 1 and 1.
        store(ProviderUris.readingListUri, "http://127.0.0.1:9/a.html", "Unread A", 1, null);
        store(ProviderUris.readingListUri, "http://example.org/c.html", "Archived C", 2, 1);
        store(ProviderUris.readingListUri, "http://127.0.0.1:9/b.html", "Unread B", 3, 0);
        store(ProviderUris.pocketReadingListTempUri, "http://example.org/p.html", "Pocket P", 4, 0);
        InfoSummaryActivity summary = openSummary();

        // Archived items (status 1) count apart from the unread ones; the Pocket list on its own.
        assertEquals("2", ((TextView) summary.findViewById(R.id.unread_count)).getText().toString());
        assertEquals("1", ((TextView) summary.findViewById(R.id.archived_count)).getText().toString());
        assertEquals("1", ((TextView) summary.findViewById(R.id.pocket_count)).getText().toString());
        // Unread rows are listed newest first: B (create_time 3) before A (1).
        assertEquals(Arrays.asList("Unread B", "Unread A"), lines(summary));
        ViewGroup tabs = (ViewGroup) summary.findViewById(R.id.tab_layout);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tab shows only the archived row.
        assertEquals(Arrays.asList("Archived C"), lines(summary));
        assertTrue(tabs.getChildAt(1).isSelected());
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("127.0.0.1 (2)", "example.org (1)"), lines(summary));

        shadowOf(summary).clickMenuItem(R.id.action_reading_summary_csv);
        String notice = summary.getString(R.string.action_reading_summary_csv_notification);
        // The CSV export runs in the background, so the test waits for its notification toast.
        await(() -> notice.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileOpensTheEditScreenWhichSaveCloses() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InfoSummaryActivity summary = openSummary();
        summary.findViewById(R.id.profile).performClick();
        Intent intent = shadowOf(summary).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        shadowOf(edit).clickMenuItem(R.id.action_cancel);
        // Cancel leaves the edit screen open, and only Save finishes it.
        assertFalse(edit.isFinishing());
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void pocketPageSyncBringsThePocketList() throws Exception {
        server = SyncTestSupport.startServer();
        // Seeds the server's Pocket store with two items: A unread (status "0") and B archived and
        // favourite (status "1"), added 100 seconds later.
        JSONObject archived = new JSONObject().put("item_id", "2").put("given_url", "http://example.org/b.html")
                .put("resolved_title", "B").put("status", "1").put("time_added", "1700000100").put("favorite", "1");
        SyncTestSupport.call(server.getBaseUrl() + "pocket/add", "POST", new JSONObject().put("items", new JSONArray()
                .put(new JSONObject().put("item_id", "1").put("given_url", "http://example.org/a.html")
                        .put("resolved_title", "A").put("status", "0").put("time_added", "1700000000"))
                .put(archived)));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReadingListActivity reading = openReadingList();
        ((android.support.v4.view.ViewPager) reading.findViewById(R.id.view_pager)).setCurrentItem(ReadingTab.POCKET.getPosition());
        shadowOf(Looper.getMainLooper()).idle();
        // The Pocket page is found by the fragment-pager tag "android:switcher:<pager
        // id>:<position>".
        android.view.View page = reading.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + ReadingTab.POCKET.getPosition()).getView();
        page.findViewById(R.id.reading_sync).performClick();
        ListView list = (ListView) page.findViewById(R.id.list);
        // Both items arrive, the archived one included.
        await(() -> list.getAdapter().getCount() == 2);
        ContentValues newest = (ContentValues) list.getAdapter().getItem(0);
        assertEquals("http://example.org/b.html", newest.getAsString("article_url"));
        // B is first as the newest; time_added 1700000100 seconds is stored as 1700000100000
        // milliseconds.
        assertEquals(1700000100000L, (long) newest.getAsLong("create_time"));
        // Pocket items stay out of the reading list itself.
        assertEquals(0, inbox(reading).getAdapter().getCount());
        // Waits for the Pocket sync to finish so it does not run on into the next test.
        await(() -> !com.bravavo.mercury.utils.data.PocketSyncStatus.getInstance().isSyncing());
    }
}
