/*
 * Robolectric tests for the tab switcher FlipTabsActivity, run as a large screen (sw600dp) so
 * MainActivity shows a tab strip. openSwitcher opens extra tabs through the PrivateDataCleaner
 * singleton and opens the switcher from the first strip tab's long-click dialog. The tests then
 * check tapping, closing, swiping, undo and done against the singleton's tab count and index and
 * the strip's children. The phone test switches to a narrow qualifier, where a counting tabs
 * button replaces the strip.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.FlipTabsActivity;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.webview.ContentView;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.sync.SyncTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import syncserver.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tab switcher opened from the strip's "manage" or a phone's tabs button: tap, close, swipe,
 * undo, done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class FlipTabsTest {

    /**
     * The tab state all assertions read; the strip and switcher rows are checked against it.
     */
    private final PrivateDataCleaner tabs = PrivateDataCleaner.getInstance();
    private MainActivity main;
    private ViewGroup strip;

    /**
     * Starts from MainActivity's single tab and opens tabCount - 1 more, so openSwitcher(3) shows
     * three rows. It then long-clicks the first strip tab and picks dialog item 3, which starts
     * the switcher.
     */
    private FlipTabsActivity openSwitcher(int tabCount) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.address_bar_tab)).getChildAt(0);
        for (int i = 1; i < tabCount; i++) {
            tabs.openInNewTab("http://example.com/" + i, true);
            TabStripTest.idle();
        }
        strip.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        return startedSwitcher();
    }

    private FlipTabsActivity startedSwitcher() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        FlipTabsActivity switcher = Robolectric.buildActivity(FlipTabsActivity.class, intent).setup().get();
        TabStripTest.idle();
        return switcher;
    }

    /**
     * Sends a single-pointer event straight to the list view, so its own touch handling sees taps
     * and swipes; the event is recycled afterwards.
     */
    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * Touches down and up at the same point, 20 px inside the row's left edge and halfway down,
     * which the list treats as a tap.
     */
    private static void tapRow(ViewGroup list, int i) {
        View row = list.getChildAt(i);
        float x = row.getLeft() + 20, y = (row.getTop() + row.getBottom()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void tapSwitchesToTheTab() {
        FlipTabsActivity switcher = openSwitcher(3);
        ViewGroup list = (ViewGroup) switcher.findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        // Tapping the third row makes tab 2 current, selects its strip tab and closes the
        // switcher.
        tapRow(list, 2);
        assertEquals(2, tabs.getCurrentIndex());
        assertTrue(strip.getChildAt(2).isSelected());
        assertTrue(switcher.isFinishing());
    }

    @Test
    public void closeSwipeUndoDone() {
        FlipTabsActivity switcher = openSwitcher(3);
        ViewGroup list = (ViewGroup) switcher.findViewById(R.id.list);
        View undo = switcher.findViewById(R.id.undo);
        // Nothing has been closed yet, so undo starts disabled.
        assertFalse(undo.isEnabled());
        // Kept to prove that undo restores the very same tab object at index 1.
        ContentView second = tabs.getTab(1);

        list.getChildAt(1).findViewById(R.id.tab_close).performClick();
        TabStripTest.idle();
        assertEquals(2, tabs.getTabCount());
        assertEquals(2, list.getChildCount());
        assertEquals(2, strip.getChildCount());
        assertTrue(undo.isEnabled());

        // Swiping the first card sideways closes it too.
        View row = list.getChildAt(0);
        float y = (row.getTop() + row.getBottom()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_MOVE, 60, y);
        touch(list, MotionEvent.ACTION_MOVE, row.getWidth() * 0.8f, y);
        touch(list, MotionEvent.ACTION_UP, row.getWidth() * 0.8f, y);
        TabStripTest.idle();
        assertEquals(1, tabs.getTabCount());
        assertEquals(1, strip.getChildCount());

        // Undo brings back the last closed tab first, where it was.
        undo.performClick();
        undo.performClick();
        TabStripTest.idle();
        assertEquals(3, tabs.getTabCount());
        assertEquals(3, strip.getChildCount());
        assertSame(second, tabs.getTab(1));
        assertFalse(undo.isEnabled());

        switcher.findViewById(R.id.done).performClick();
        assertTrue(switcher.isFinishing());
        // After Done, the tab container shows the current tab.
        assertEquals(tabs.getCurrentIndex(), ((TabContainer) main.findViewById(R.id.tab_container)).getDisplayedChild());
    }

    @Test
    public void closingTheLastTabClosesTheSwitcher() {
        FlipTabsActivity switcher = openSwitcher(1);
        ContentView only = tabs.getTab(0);
        ((ViewGroup) switcher.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.tab_close).performClick();
        // Closing the only tab finishes the switcher; a new tab takes its place, so the count
        // stays 1 with a different object.
        assertTrue(switcher.isFinishing());
        assertEquals(1, tabs.getTabCount());
        assertFalse(only == tabs.getTab(0));
    }

    /** A phone has no strip: the toolbar's tabs button counts the tabs and opens the switcher. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void phoneTabsButton() throws Exception {
        // The server is stopped in finally, before the assertions, once the navigation grid has
        // loaded more than three entries.
        SyncServer server = SyncTestSupport.startServer();
        try {
            AppSettings2.getInstance().setNavigationPageEnable(true);
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            final GridView grid = (GridView) main.findViewById(R.id.session_grid);
            SyncTestSupport.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 3);
            // Long-clicks grid entry 3 and picks dialog item 1; the assertions below show this
            // leaves two tabs.
            grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        } finally {
            server.stop();
        }
        // On a phone the tab bar slot stays empty, and the tabs button shows the count "2".
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.tab_bar_slot)).getChildCount());
        Button button = (Button) main.findViewById(R.id.tabs_button);
        assertTrue(button.isShown());
        assertEquals("2", button.getText().toString());

        button.performClick();
        FlipTabsActivity switcher = startedSwitcher();
        ViewGroup list = (ViewGroup) switcher.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        tapRow(list, 1);
        assertTrue(switcher.isFinishing());
        // Tapping the second row displays tab 1.
        assertEquals(1, ((TabContainer) main.findViewById(R.id.tab_container)).getDisplayedChild());

        button.performClick();
        list = (ViewGroup) startedSwitcher().findViewById(R.id.list);
        list.getChildAt(0).findViewById(R.id.tab_close).performClick();
        assertEquals(1, tabs.getTabCount());
        // Closing a tab from a fresh switcher drops the count to 1, and the button text follows.
        assertEquals("1", button.getText().toString());
    }
}
