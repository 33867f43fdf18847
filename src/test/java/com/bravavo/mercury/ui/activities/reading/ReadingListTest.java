package com.bravavo.mercury.ui.activities.reading;

import static com.bravavo.mercury.utils.sync.SyncTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapter.OverflowAdapter;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.settings.Settings;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.sync.AccessTokenHelper;
import com.bravavo.mercury.utils.sync.CloudApi;
import com.bravavo.mercury.utils.sync.SyncSession;
import com.bravavo.mercury.utils.sync.SyncTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import syncserver.SyncServer;

/** The reading list opened from the main menu: its items, signing in and syncing with the account. */
@RunWith(RobolectricTestRunner.class)
public class ReadingListTest {

    private static final String PAGE = "http://127.0.0.1:9/article.html";

    private MainActivity main;
    private SyncServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private void tapMenu(int button, int menu, int list, Object item) {
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AdapterView<?> view = (AdapterView<?>) ((ViewGroup) main.findViewById(R.id.menu_slot)).getChildAt(0)
                .findViewById(menu).findViewById(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object key = view.getAdapter() instanceof OverflowAdapter
                    ? ((OverflowAdapter) view.getAdapter()).getMenuItem(i).getTitleRes() : view.getAdapter().getItem(i);
            if (key.equals(item)) {
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private ReadingListActivity openReadingList() {
        tapMenu(R.id.menu_button_function, R.id.popmenu_function, R.id.grid, "reading_list");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadingListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReadingListActivity.class, intent).setup().get();
    }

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
        assertEquals(2, inbox(reading).getAdapter().getCount());
        ListView list = inbox(reading);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(PAGE, shadowOf(PrivateDataCleaner.getInstance().getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void syncSignsInStoresTheTokenAndExchangesTheList() throws Exception {
        server = SyncTestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivateDataCleaner.getInstance().loadUrl(PAGE);
        tapMenu(R.id.menu_button_overflow, R.id.popmenu_overflow, R.id.list, R.string.add_to_reading_list);
        ReadingListActivity reading = openReadingList();

        reading.findViewById(R.id.reading_sync).performClick();
        await(CloudApi::isLoggedIn);
        String token = CloudApi.getAccessToken();
        assertFalse(token.isEmpty());
        assertEquals(token, AccessTokenHelper.getAccessToken());
        assertEquals(token, SyncSession.getAccessToken());
        assertEquals(CloudApi.getUsername() + "@mercury", CloudApi.getAccountId());
        assertEquals(Settings.class.getName(), shadowOf(reading).getNextStartedActivity().getComponent().getClassName());

        // Signed in, Sync sends this device's pages to the account.
        reading.findViewById(R.id.reading_sync).performClick();
        assertEquals(reading.getString(R.string.toast_syncing), ShadowToast.getTextOfLatestToast());
        JSONObject none = new JSONObject().put("accessToken", token).put("items", new JSONArray());
        await(() -> SyncTestSupport.call(server.getBaseUrl() + "readinglist", "POST", none).getJSONArray("items")
                .toString().contains("article.html"));
        // Another device adds a page: the server tells this one, which fetches it into the open list.
        String me = CloudApi.getUserId() + "#" + CloudApi.getDeviceId();
        await(() -> server.getRelay().clientsOf(CloudApi.getUserId()).contains(me));
        SyncTestSupport.call(server.getBaseUrl() + "readinglist", "POST", new JSONObject().put("accessToken", token)
                .put("from", CloudApi.getUserId() + "#tablet").put("items", new JSONArray()
                        .put(new JSONObject().put("url", "http://127.0.0.1:9/other.html").put("title", "From the tablet"))));
        await(() -> inbox(reading).getAdapter().getCount() == 2);

        shadowOf(reading).clickMenuItem(R.id.action_reading_list_settings);
        assertEquals(R.id.settings_sync, shadowOf(reading).getNextStartedActivity().getIntExtra(Settings.EXTRA_SECTION, 0));
    }
}
