/*
 * Checks that the tablet tab strip in MainActivity stays in step with the tab list held by the
 * PrivateDataCleaner singleton, with the sw600dp qualifier applied. Each test gets a freshly
 * set-up activity, and every item in the strip is read by the same index as its tab. The main
 * looper is advanced after any change to the tabs, so that posted strip updates land before the
 * assertions. Page events come from calling the web view's clients directly through ShadowWebView,
 * so no real content loads.
 */
package com.bravavo.mercury.ui.widget;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.FlipTabsActivity;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classic tab strip of a tablet: items per tab, tap, close, new tab and the long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabStripTest {

    private MainActivity activity;
    private PrivateDataCleaner tabs;
    private ViewGroup strip;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the strip is looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs = PrivateDataCleaner.getInstance();
        // The strip is the first child of the address bar's tab container, and its children are
        // read as one item per tab, in tab order.
        strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.address_bar_tab)).getChildAt(0);
        // Flushes work posted during startup so that the strip holds its first item before any
        // test counts children.
        idle();
    }

    static void idle() {
        // Advances the paused main looper's clock by 600 ms, running everything posted or delayed
        // within that window, so that strip changes are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private View item(int i) {
        // getChildAt returns null for an index with no item, so title(i) on such an index throws.
        return strip.getChildAt(i);
    }

    private String title(int i) {
        return ((TextView) item(i).findViewById(R.id.tab_title)).getText().toString();
    }

    private void longPressMenu(int i, int entry) {
        // The long press opens an AlertDialog; taking the latest dialog assumes this press created
        // it.
        item(i).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Entries are chosen by list position, and idle then lets tab removal or activity start
        // settle.
        shadowOf(dialog).clickOnItem(entry);
        idle();
    }

    @Test
    public void stripFollowsTheTabs() {
        // Only the tab MainActivity opens at start exists, so there is one item.
        assertEquals(1, strip.getChildCount());
        activity.findViewById(R.id.new_tab_button).performClick();
        idle();
        assertEquals(2, strip.getChildCount());
        // The added tab becomes current at index 1, and its item alone is selected.
        assertEquals(1, tabs.getCurrentIndex());
        assertTrue(item(1).isSelected());

        // A page loads in the new tab: the item shows the spinner, then the title.
        tabs.loadUrl("http://example.com/");
        CustomWebView webView = tabs.getCurrentWebView();
        ShadowWebView page = shadowOf(webView);
        page.getWebViewClient().onPageStarted(webView, "http://example.com/", null);
        page.getWebChromeClient().onProgressChanged(webView, 40);
        // Page start plus progress 40 shows the item's spinner.
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.tab_progress).getVisibility());
        page.getWebChromeClient().onReceivedTitle(webView, "Example Domain");
        assertEquals("Example Domain", title(1));
        // Only the loading tab's item takes the page title; item 0 keeps the new-tab string.
        assertEquals(activity.getString(R.string.new_tab), title(0));
        page.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, item(1).findViewById(R.id.tab_progress).getVisibility());

        // Tapping switches tabs at once, with no looper advance needed before the assertions.
        item(0).performClick();
        assertEquals(0, tabs.getCurrentIndex());
        assertTrue(item(0).isSelected());

        item(0).findViewById(R.id.tab_close).performClick();
        idle();
        assertEquals(1, strip.getChildCount());
        assertEquals(1, tabs.getTabCount());
        // Closing the selected first tab leaves the second, whose web view is the same instance
        // loaded above and whose item is now at index 0.
        assertEquals(webView, tabs.getCurrentWebView());
        assertTrue(item(0).isSelected());
    }

    @Test
    public void longPressMenu() {
        // The one starting tab plus two added makes three; entry 0 on item 1 takes the count to
        // two, then entry 1 on item 0 takes it to one.
        tabs.addTab();
        tabs.addTab();
        idle();
        longPressMenu(1, 0);
        assertEquals(2, tabs.getTabCount());
        assertEquals(2, strip.getChildCount());

        longPressMenu(0, 1);
        assertEquals(1, tabs.getTabCount());
        assertEquals(1, strip.getChildCount());

        tabs.addTab();
        idle();
        CookieManager.getInstance().setCookie("http://example.com/", "a=b");
        activity.putHeader("http://example.com/", "Example");
        // Entry 2 also removes the tab here (two to one), and the cookie and header stored for the
        // address must be gone afterwards.
        longPressMenu(1, 2);
        assertEquals(1, tabs.getTabCount());
        assertEquals(1, strip.getChildCount());
        assertNull(CookieManager.getInstance().getCookie("http://example.com/"));
        assertNull(activity.getHeader("http://example.com/"));

        // One tab: the menu holds only "close tab", which leaves a new empty tab.
        item(0).performLongClick();
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

        // With a second tab the menu again has a fourth entry, and choosing it starts
        // FlipTabsActivity.
        tabs.addTab();
        idle();
        longPressMenu(0, 3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlipTabsActivity.class.getName(), started.getComponent().getClassName());
    }
}
