/*
 * Checks the browser's main screen under Robolectric: the starting tab and toolbar layout, the
 * omnibox turning text into URLs or Google searches, opening, switching and closing tabs through
 * PrivateDataCleaner, and edge swipes that go back and forward or switch tabs depending on the
 * setting. Each test gets a freshly set-up MainActivity, the PrivateDataCleaner singleton that
 * holds the tabs, and the address field. lastUrl reads what the current web view last loaded
 * through its shadow. The touch helpers feed MotionEvents straight to the tab's ContentView, then
 * advance the main looper so animations end before the assertions run.
 */
package com.bravavo.mercury.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.gesture.EdgeSwipeMode;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.widget.TabContainer;
import com.bravavo.mercury.ui.widget.webview.ContentView;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private PrivateDataCleaner tabs;
    private EditText input;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs = PrivateDataCleaner.getInstance();
        input = (EditText) activity.findViewById(R.id.input);
    }

    private String lastUrl() {
        // The shadow records the last URL passed to load, so nothing has to be fetched.
        return shadowOf(tabs.getCurrentWebView()).getLastLoadedUrl();
    }

    private void send(String text) {
        input.setText(text);
        // Tapping the action button submits the text as typed.
        activity.findViewById(R.id.action).performClick();
    }

    @Test
    public void startsWithOneTabOnTheHomePageUnderTheToolbar() {
        assertSame(activity, MainActivity.instance);
        assertEquals(1, tabs.getTabCount());
        assertEquals(PrivateDataCleaner.DASHBOARD_URL, lastUrl());
        assertTrue(activity.findViewById(R.id.omnibox).isShown());
        assertEquals("", input.getText().toString());
        // The dashboard starts at or below the bottom of the bookmarks button, so the toolbar does
        // not cover it.
        assertTrue(top(R.id.dashboard_slot) >= bottom(R.id.bookmarks_button));
    }

    private int top(int id) {
        int[] location = new int[2];
        // Window coordinates let views under different parents be compared.
        activity.findViewById(id).getLocationInWindow(location);
        return location[1];
    }

    private int bottom(int id) {
        return top(id) + activity.findViewById(id).getHeight();
    }

    private void verticalDrag(float dy) {
        // The ContentView sits two levels above the web view.
        ContentView tab = (ContentView) tabs.getCurrentWebView().getParent().getParent();
        long t = SystemClock.uptimeMillis();
        // Events go only to onInterceptTouchEvent, as a parent sees them while a child holds the
        // touch: down at y 300, then move and up at 300 plus dy.
        tab.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        tab.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        tab.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        // One second lets the toolbar's slide finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * On a phone the address field keeps 120dp and every toolbar button its whole word; a typed
     * address loads below the whole toolbar, which slides away with the page's header and back.
     */
    private void typeAddressOnPhone() {
        // 120dp, converted to pixels by the display density.
        assertTrue(input.getWidth() >= 120 * activity.getResources().getDisplayMetrics().density);
        for (int id : new int[] {R.id.tabs_button, R.id.bookmarks_button, R.id.menu_button_overflow,
                R.id.menu_button_function, R.id.menu_button_plugin}) {
            Button button = (Button) activity.findViewById(id);
            int width = button.getWidth();
            // Measuring with UNSPECIFIED gives the width the full label needs; the laid-out width
            // must be at least that, so no word is cut.
            button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertTrue(button.isShown() && width >= button.getMeasuredWidth());
        }
        send("my.example.net/path");
        assertEquals("http://my.example.net/path", lastUrl());
        shadowOf(Looper.getMainLooper()).idle();
        int pageTop = top(R.id.webview);
        assertTrue(pageTop >= bottom(R.id.bookmarks_button));

        View bar = activity.findViewById(R.id.toolbar_container);
        verticalDrag(-100);
        // Dragging up by 100 pixels moves the toolbar up by its whole height, out of view.
        assertEquals(-bar.getHeight(), bar.getTranslationY(), 0);
        verticalDrag(100);
        assertEquals(0, bar.getTranslationY(), 0);
        // Once the toolbar is back, the page sits where it did before, so the slide did not move
        // the page's layout.
        assertEquals(pageTop, top(R.id.webview));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void omniboxLoadsUrlsSearchesWordsAndResetsWhenEmpty() {
        typeAddressOnPhone();
        send("example.com/page");
        assertEquals("http://example.com/page", lastUrl());

        send("https://example.org/");
        assertEquals("https://example.org/", lastUrl());

        send("mercury browser");
        // Text with a space goes to Google search, with the space encoded as a plus.
        assertEquals("https://www.google.com/search?q=mercury+browser", lastUrl());

        input.setText("");
        activity.findViewById(R.id.action).performClick();
        // An empty submit puts the current URL back in the field.
        assertEquals("https://www.google.com/search?q=mercury+browser", input.getText().toString());

        // Switches to a portrait phone configuration and rebuilds the activity, so the phone
        // layout checks run again there.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port");
        setUp();
        typeAddressOnPhone();
    }

    @Test
    public void tabsOpenSwitchAndClose() {
        TabContainer container = (TabContainer) activity.findViewById(R.id.tab_container);
        tabs.openInNewTab("http://second.example/", false);
        assertEquals(2, tabs.getTabCount());
        // The new tab becomes current, the container shows it, and its URL fills the field.
        assertEquals(1, tabs.getCurrentIndex());
        assertEquals(1, container.getDisplayedChild());
        assertEquals("http://second.example/", input.getText().toString());

        tabs.selectTab(0);
        assertEquals(0, container.getDisplayedChild());
        // The first tab, on the dashboard, shows an empty field.
        assertEquals("", input.getText().toString());

        // Closing the first tab leaves the remaining one current at index 0, still on its URL.
        tabs.closeTab(0);
        assertEquals(1, tabs.getTabCount());
        assertEquals(0, tabs.getCurrentIndex());
        assertEquals("http://second.example/", lastUrl());
        assertSame(tabs.getCurrentWebView(), ((ContentView) container.getCurrentView()).getWebView());

        // Closing the last tab leaves one tab back on the dashboard rather than none.
        tabs.closeTab(0);
        assertEquals(1, tabs.getTabCount());
        assertEquals(PrivateDataCleaner.DASHBOARD_URL, lastUrl());
    }

    /**
     * Drags from one screen edge to the other on the current tab, as the framework delivers it
     * while the page holds the touch: each event is offered to the tab until it intercepts.
     */
    private void edgeDrag(boolean fromLeft) {
        // Lets pending work finish before the new gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ContentView tab = (ContentView) tabs.getCurrentWebView().getParent().getParent();
        float width = tab.getWidth();
        // The drag starts one pixel in from the chosen edge.
        float from = fromLeft ? 1 : width - 1;
        long t = SystemClock.uptimeMillis();
        boolean intercepted = false;
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x moves in ten equal steps across width minus 2, so a tab 402 wide moves 40 pixels
            // per step from 1 to 401; Math.min keeps the up event at the far end.
            float x = from + (fromLeft ? 1 : -1) * (width - 2) * Math.min(i, 10) / 10;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, x, 300, 0);
            // Once the tab intercepts, the rest of the gesture goes to its onTouchEvent, as the
            // framework would route it.
            if (intercepted) {
                tab.onTouchEvent(event);
            } else {
                intercepted = tab.onInterceptTouchEvent(event);
            }
        }
        // Two seconds let the swipe's animation and the resulting navigation or tab change
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void edgeSwipesGoBackAndForwardOrSwitchTabs() {
        CustomWebView webView = tabs.getCurrentWebView();
        shadowOf(webView).pushEntryToHistory("http://a.example/");
        shadowOf(webView).pushEntryToHistory("http://b.example/");
        // Pushing the two entries leaves nothing forward, so a swipe from the right edge does not
        // call goForward.
        edgeDrag(false);
        assertEquals(0, shadowOf(webView).getGoForwardInvocations());
        // A swipe from the left edge goes back once, which makes forward available for the next
        // swipe.
        edgeDrag(true);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        edgeDrag(false);
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        AppSettings2.getInstance().setEdgeSwipeMode(EdgeSwipeMode.PREV_NEXT_TAB);
        tabs.openInNewTab("http://c.example/", false);
        // The new tab is at index 1; a left-edge swipe moves to 0, and a right-edge swipe moves
        // back to 1.
        edgeDrag(true);
        assertEquals(0, tabs.getCurrentIndex());
        edgeDrag(false);
        assertEquals(1, tabs.getCurrentIndex());

        AppSettings2.getInstance().setEdgeSwipeMode(EdgeSwipeMode.NONE);
        // With swipes turned off, the left-edge swipe leaves the current tab at 1.
        edgeDrag(true);
        assertEquals(1, tabs.getCurrentIndex());
    }
}
