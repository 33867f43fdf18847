package com.bravavo.mercury.ui.widget;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.FlipTabsActivity;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.webview.ContentView;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tab switcher opened from the strip's "manage": tap, close, swipe, undo, done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class FlipTabsTest {

    private final PrivateDataCleaner tabs = PrivateDataCleaner.getInstance();
    private MainActivity main;
    private ViewGroup strip;

    private FlipTabsActivity openSwitcher(int tabCount) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.address_bar_tab)).getChildAt(0);
        for (int i = 1; i < tabCount; i++) {
            tabs.openInNewTab("http://example.com/" + i, true);
            TabStripTest.idle();
        }
        strip.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        FlipTabsActivity switcher = Robolectric.buildActivity(FlipTabsActivity.class, intent).setup().get();
        TabStripTest.idle();
        return switcher;
    }

    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void tapSwitchesToTheTab() {
        FlipTabsActivity switcher = openSwitcher(3);
        ViewGroup list = (ViewGroup) switcher.findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(2);
        float x = row.getLeft() + 20, y = (row.getTop() + row.getBottom()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        assertEquals(2, tabs.getCurrentIndex());
        assertTrue(strip.getChildAt(2).isSelected());
        assertTrue(switcher.isFinishing());
    }

    @Test
    public void closeSwipeUndoDone() {
        FlipTabsActivity switcher = openSwitcher(3);
        ViewGroup list = (ViewGroup) switcher.findViewById(R.id.list);
        View undo = switcher.findViewById(R.id.undo);
        assertFalse(undo.isEnabled());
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
        assertEquals(tabs.getCurrentIndex(), ((TabContainer) main.findViewById(R.id.tab_container)).getDisplayedChild());
    }

    @Test
    public void closingTheLastTabClosesTheSwitcher() {
        FlipTabsActivity switcher = openSwitcher(1);
        ContentView only = tabs.getTab(0);
        ((ViewGroup) switcher.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.tab_close).performClick();
        assertTrue(switcher.isFinishing());
        assertEquals(1, tabs.getTabCount());
        assertFalse(only == tabs.getTab(0));
    }

    @Test
    @Config(qualifiers = "sw360dp")
    public void phoneHasNoStrip() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.tab_bar_slot)).getChildCount());
    }
}
