/*
 * Tests the Dashboard by driving a real MainActivity through Robolectric. Touches are sent to the
 * window's decor view at a view's on-screen centre, so the pager, grid and gesture code all see
 * them as a real finger would. The speed dial's stored order is read back through SpeedDialManager
 * instead of from the grid. A dialog or the edit screen is built from the intent the activity
 * started, and its result is returned with receiveResult. Tests that need remote config or the
 * dashboard list start a SyncServer, store it in server for the @After hook to stop, and poll with
 * SyncTestSupport.await until the data arrives.
 */
package com.bravavo.mercury.ui.activities.dashboard;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapter.OverflowAdapter;
import com.bravavo.mercury.model.items.SpeedDialItem;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.settings.Settings;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.data.ColorPalette;
import com.bravavo.mercury.utils.data.SpeedDialManager;
import com.bravavo.mercury.utils.sync.SyncTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import syncserver.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page: the Dashboard in MainActivity with its speed dial, navigation sites, dashboard
 * list and pager, against the replacement cloud server where they need it.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Stays null unless a test starts a server; stopServer checks for that.
     */
    private SyncServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private MainActivity start() {
        // setup() runs create, start and resume. The idle that follows runs work the activity
        // posted while starting, such as filling the grids.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastUrl() {
        // The URL most recently loaded in the current tab's web view. Comparing it before and
        // after a gesture shows whether the gesture opened anything.
        return shadowOf(PrivateDataCleaner.getInstance().getCurrentWebView()).getLastLoadedUrl();
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<String>();
        // Reads the saved speed-dial list from storage instead of from the grid, so assertions
        // check what a restart would show.
        for (SpeedDialItem item : SpeedDialManager.getItems(RuntimeEnvironment.getApplication(), true)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Opens the speed-dial edit screen the activity started, types, saves and returns its result. */
    private static void saveInEditScreen(MainActivity main, String title, String url) {
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SpeedDialEditActivity.class.getName(), intent.getComponent().getClassName());
        SpeedDialEditActivity edit = Robolectric.buildActivity(SpeedDialEditActivity.class, intent).setup().get();
        // A null title leaves the edit screen's title as it was; the URL is always overwritten.
        if (title != null) {
            ((EditText) edit.findViewById(R.id.edit_title)).setText(title);
        }
        ((EditText) edit.findViewById(R.id.edit_url)).setText(url);
        // Saves through the options-menu handler with a stand-alone menu item, not through a
        // toolbar click.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.btn_save_changes));
        assertTrue(edit.isFinishing());
        // The edit screen's result is passed with no data intent; the test expects the refresh to
        // depend only on the result code.
        shadowOf(main).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        idle();
    }

    @Test
    public void speedDialOpensAddsAndEdits() {
        SpeedDialManager.add(RuntimeEnvironment.getApplication(), new SpeedDialItem("Example", "https://example.org/"));
        MainActivity main = start();
        View slot = main.findViewById(R.id.dashboard_slot);
        GridView grid = (GridView) main.findViewById(R.id.speed_dial);
        assertEquals(View.VISIBLE, slot.getVisibility());
        // One stored item plus the add cell gives a count of 2.
        assertEquals(2, grid.getAdapter().getCount());

        // The add cell, last, opens the edit screen; the saved item shows.
        grid.performItemClick(null, 1, 1);
        saveInEditScreen(main, "News", "https://news.example.org/");
        assertEquals(3, grid.getAdapter().getCount());
        // The new item is placed before the add cell, so the add cell stays last and the count
        // becomes 3.
        assertEquals("News", ((SpeedDialItem) grid.getAdapter().getItem(1)).getTitle());

        // The toggle label turns edit mode on: a tap edits the item.
        TextView toggle = (TextView) main.findViewById(R.id.toggle_label);
        toggle.performClick();
        assertEquals(main.getString(R.string.dashboard_hide_toggle), toggle.getText().toString());
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SpeedDialEditActivity edit = Robolectric.buildActivity(SpeedDialEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_title)).setText("Renamed");
        // A colour from the picker; back then asks to save.
        edit.findViewById(R.id.speed_dial_layout).performClick();
        idle();
        ((GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.color_grid)).performItemClick(null, 2, 2);
        edit.onBackPressed();
        // Back on a changed item raises a save prompt, and the positive button saves.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        idle();
        SpeedDialItem edited = (SpeedDialItem) grid.getAdapter().getItem(0);
        assertEquals("Renamed", edited.getTitle());
        assertEquals(ColorPalette.COLORS[1], edited.getColor());

        // Out of edit mode a tap on its title opens the item in the current tab and the page hides the Dashboard.
        toggle.performClick();
        // A swipe with dx 0 is a plain tap on the title of item 1, "News".
        swipe(main, title(grid, 1), 0);
        assertEquals("https://news.example.org/", lastUrl());
        // Loading a page hides the Dashboard slot.
        assertEquals(View.GONE, slot.getVisibility());
    }

    private static View title(GridView grid, int position) {
        // getChildAt counts only from the first visible row. If getFirstVisiblePosition() is 0,
        // position 1 is child 1; if it were 4, position 5 would be child 1.
        return grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.speed_dial_title);
    }

    /** Presses on one view until the long press, slides the finger onto another and lifts it. */
    private static void drag(MainActivity main, View from, View to) {
        touch(main, MotionEvent.ACTION_DOWN, from, 0, 0);
        // Waits the tap timeout plus the long-press timeout so the long press fires before the
        // finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
        // A single move event jumps straight onto the target; no steps in between are sent.
        touch(main, MotionEvent.ACTION_MOVE, to, 0, 0);
        touch(main, MotionEvent.ACTION_UP, to, 0, 0);
        idle();
    }

    /** Puts a finger on the middle of a view, slides it dx sideways in ten steps and lifts it (0: a tap). */
    private static void swipe(MainActivity main, View view, float dx) {
        // Sends 11 events: DOWN at i = 0, MOVE for i = 1 to 9, UP at i = 10. With dx = 70 the
        // offsets are 0, 7, ..., 70 and the times 0 to 100 ms.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(main, action, view, dx * i / 10, i * 10);
        }
        // Gives a second of looper time so pager scrolls, tap handling and page loads finish
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Touches the middle of a view, dx to the side, ms into the gesture. */
    private static void touch(MainActivity main, int action, View view, float dx, long ms) {
        int[] at = new int[2];
        // Window coordinates match what the decor view expects, so the event reaches whichever
        // view lies under that point.
        view.getLocationInWindow(at);
        // Each call takes a new base time, and ms is added to it as the event time.
        long now = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + ms, action,
                at[0] + view.getWidth() / 2f + dx, at[1] + view.getHeight() / 2f, 0));
    }

    @Test
    public void speedDialDragMovesAndEmptyFieldsAreRefused() {
        AppSettings2.getInstance().setNavigationPageEnable(true);
        // Dashboard index 1 is the speed-dial page; with the navigation page enabled, page 0 is
        // navigation.
        AppSettings2.getInstance().setDashboardIndex(1);
        for (String name : new String[]{"A", "B", "C", "D"}) {
            SpeedDialManager.add(RuntimeEnvironment.getApplication(), new SpeedDialItem(name, "https://" + name + ".org/"));
        }
        MainActivity main = start();
        ViewPager pager = (ViewPager) main.findViewById(R.id.dashboard_viewpager);
        GridView grid = (GridView) main.findViewById(R.id.speed_dial);
        // Sideways along the row from a title, inside the pager: the cells swap, the pager stays
        // and the stored order (read again, as after a restart) follows.
        drag(main, title(grid, 0), title(grid, 1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[B, A, C, D]", titles().toString());
        // The grid shows the new order too, not just storage.
        assertEquals("A", ((SpeedDialItem) grid.getAdapter().getItem(1)).getTitle());

        // A drop on the add cell moves nothing.
        drag(main, grid.getChildAt(0), grid.getChildAt(4));
        assertEquals("[B, A, C, D]", titles().toString());

        // A swipe to the right from a title turns to the navigation page and opens nothing.
        String url = lastUrl();
        // A rightward slide of 70% of the page width is expected to turn the pager rather than
        // open the speed-dial item.
        swipe(main, title(grid, 0), pager.getWidth() * 0.7f);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(url, lastUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dashboard_slot).getVisibility());
        // Returns to the speed-dial page without animation so the next click hits the grid.
        pager.setCurrentItem(1, false);

        grid.performItemClick(null, 4, 4);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SpeedDialEditActivity edit = Robolectric.buildActivity(SpeedDialEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_title)).setText("No URL");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.btn_save_changes));
        // A save with a title but no URL is refused with a toast and the edit screen stays open,
        // so nothing is stored.
        assertEquals(main.getString(R.string.speed_dial_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(4, titles().size());
    }

    @Test
    public void overflowAddToSpeedDialShowsOnTheDashboard() {
        MainActivity main = start();
        GridView grid = (GridView) main.findViewById(R.id.speed_dial);
        String page = "http://127.0.0.1:9/page.html";
        PrivateDataCleaner.getInstance().loadUrl(page);
        main.putHeader(page, "A page");
        main.findViewById(R.id.menu_button_overflow).performClick();
        // Lets the overflow popup finish opening before its list is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.popmenu_overflow).findViewById(R.id.list);
        OverflowAdapter adapter = (OverflowAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Finds the entry by its title resource, not its position, so the order of the menu
            // doesn't matter here.
            if (adapter.getMenuItem(i).getTitleRes() == R.string.add_to_speeddial) {
                list.performItemClick(null, i, i);
            }
        }
        // The menu's closing animation ends before the test does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The speed dial hears of the addition; a new tab shows it on the Dashboard.
        assertEquals("A page", ((SpeedDialItem) grid.getAdapter().getItem(0)).getTitle());
        PrivateDataCleaner.getInstance().addTab();
        // A new tab has no page loaded, so the Dashboard slot shows again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.dashboard_slot).getVisibility());
    }

    @Test
    public void newItemHandedOverWithNegativePositionIsAdded() {
        SpeedDialManager.add(RuntimeEnvironment.getApplication(), new SpeedDialItem("Kept", "https://kept.org/"));
        // Hands the edit screen a new item with position -1. The test expects this to be treated
        // as an addition, appended after the existing item.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeedDialEditActivity.class)
                .putExtra("item", new SpeedDialItem("", "https://page.org/")).putExtra("position", -1);
        SpeedDialEditActivity edit = Robolectric.buildActivity(SpeedDialEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_title)).setText("Page");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.btn_save_changes));
        // The typed title replaces the empty one, and the order becomes [Kept, Page].
        assertEquals("[Kept, Page]", titles().toString());
    }

    @Test
    public void navigationGridOpensAndOffersItsMenu() throws Exception {
        server = SyncTestSupport.startServer();
        AppSettings2.getInstance().setNavigationPageEnable(true);
        final MainActivity main = start();
        final GridView grid = (GridView) main.findViewById(R.id.session_grid);
        // The navigation grid fills only once the server's data has arrived, so the test polls for
        // more than three cells.
        SyncTestSupport.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 3);
        idle();
        // Three columns: a header row, the two "Search" sites, a filler, the "News" header row...
        // A swipe to the left from a site turns to the speed dial and opens nothing; a tap opens it.
        ViewPager pager = (ViewPager) main.findViewById(R.id.dashboard_viewpager);
        String url = lastUrl();
        // Child 4 is the second "Search" site in the layout described above. A leftward slide from
        // it turns to page 1 and loads nothing.
        swipe(main, grid.getChildAt(4), -pager.getWidth() * 0.7f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(url, lastUrl());
        pager.setCurrentItem(0, false);
        idle();
        // Child 3 is the first "Search" site; a tap with no sideways motion opens it.
        swipe(main, grid.getChildAt(3), 0);
        assertEquals("https://www.wikipedia.org/", lastUrl());

        // Calls the long-click listener directly for position 9, the first site after the "News"
        // header row, which fills positions 6 to 8.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 9, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The site's menu has three entries. The test takes entry 1 as opening in a new tab (two
        // tabs afterwards) and entry 2 as adding to the speed dial.
        assertEquals(3, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(1);
        assertEquals(2, PrivateDataCleaner.getInstance().getTabCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 9, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("[Reuters]", titles().toString());
        // Headers and fillers open nothing.
        grid.performItemClick(null, 0, 0);
        // Position 5 is the filler after the two "Search" sites. Neither it nor header 0 changes
        // the last loaded URL.
        grid.performItemClick(null, 5, 0);
        assertEquals("https://www.wikipedia.org/", lastUrl());
    }

    @Test
    public void dashboardListShowsAndRefreshes() throws Exception {
        // Copies the stub data into a temporary directory so the test can rewrite
        // dashboard_list.json without touching the shared files.
        File data = Files.createTempDirectory("cloud").toFile();
        for (File file : new File("stubs/server/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        server = new SyncServer(data);
        // Port 0 lets the server take any free port; getBaseUrl then reports the one it chose.
        server.start(0);
        AppSettings2.getInstance().setCloudServer(server.getBaseUrl());
        AppSettings2.getInstance().setDashboardIndex(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.dashboard_list);
        SyncTestSupport.await(() -> list.getAdapter().getCount() > 0);
        int shown = list.getAdapter().getCount();

        Files.write(new File(data, "dashboard_list.json").toPath(),
                "{\"items\":[{\"title\":\"Only\",\"url\":\"https://only.org/\"}]}".getBytes(StandardCharsets.UTF_8));
        // Pausing and resuming the activity is expected to fetch the list again.
        controller.pause().resume();
        SyncTestSupport.await(() -> list.getAdapter().getCount() == 1);
        // Checked after the reload: the stub list had more than one entry, so a count of 1 shows
        // the new file was read.
        assertTrue(shown > 1);
        // Builds a fresh row view for item 0 and clicks it. The row's own click handling is
        // expected to open its URL.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("https://only.org/", lastUrl());
    }

    @Test
    public void pagerFollowsSettingsRemoteConfigAndLabels() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.dashboard_viewpager);
        // Without the server: the apps and list pages only.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Turning the pager stores the page index in the settings.
        assertEquals(1, AppSettings2.getInstance().getDashboardIndex());
        assertEquals(View.GONE, main.findViewById(R.id.toggle_label).getVisibility());
        main.findViewById(R.id.settings_label).performClick();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Back from Settings with the list page turned off.
        AppSettings2.getInstance().getPreferences().edit().putBoolean(AppSettings2.KEY_DASHBOARD_LIST, false).commit();
        controller.pause().resume();
        idle();
        assertEquals(1, pager.getAdapter().getCount());
        // Restores the preference so the second activity below has the list page again.
        AppSettings2.getInstance().getPreferences().edit().putBoolean(AppSettings2.KEY_DASHBOARD_LIST, true).commit();

        // The server's config turns the navigation page on; the page index is kept.
        server = SyncTestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager second = (ViewPager) main.findViewById(R.id.dashboard_viewpager);
        // After the server's config arrives, the second activity's pager grows to three pages.
        SyncTestSupport.await(() -> second.getAdapter().getCount() == 3);
        idle();
        assertTrue(AppSettings2.getInstance().isFirstPageEnabled());
        assertEquals("default", AppSettings2.getInstance().getCarp());
        // Page 1 was saved earlier and is still selected after the navigation page is added in
        // front.
        assertEquals(1, second.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toggle_label).getVisibility());
        assertTrue(second.findViewById(R.id.session_grid) != null);
    }

    @Test
    public void remoteConfigArrivingAfterTheUserLeftStillTurnsPages() throws Exception {
        server = SyncTestSupport.startServer();
        // The user leaves before the config arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().pause()
                .saveInstanceState(new Bundle()).stop().get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.dashboard_viewpager);
        // The pager still grows to three pages, so the config is applied even though the activity
        // is stopped.
        SyncTestSupport.await(() -> pager.getAdapter().getCount() == 3);
    }
}
