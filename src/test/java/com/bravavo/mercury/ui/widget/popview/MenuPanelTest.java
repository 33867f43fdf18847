/*
 * Works the toolbar's three pop-up menus, hosted in a MenuPanel, the way a user would: open one
 * with its button, tap an entry, then check the toast, started intent, clipboard, content provider
 * row or setting that results. The panel is the first child of the menu slot view. tap and tapItem
 * find an entry by id, title resource or string key in whichever adapter view the open menu uses,
 * and click it. idle advances the main looper so that fades and posted work finish before
 * assertions. openPage loads a fixed address into the current tab and stores its title through
 * putHeader, giving page-bound items something to act on. PrintSpy stands in for PrintManager and
 * captures the adapter that the save-page item hands to printing.
 */
package com.bravavo.mercury.ui.widget.popview;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.SeekBar;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapter.OverflowAdapter;
import com.bravavo.mercury.model.items.SpeedDialItem;
import com.bravavo.mercury.model.menu.MenuModule;
import com.bravavo.mercury.providers.ProviderUris;
import com.bravavo.mercury.utils.AnalyticsKeys;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.data.SpeedDialManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The toolbar's three menus, the overflow items and the tools, as a person uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPanelTest {

    /**
     * The page address every page-bound test loads and later expects back in intents, the
     * clipboard, the reading list and settings.
     */
    static final String PAGE = "http://127.0.0.1:9/page.html";

    MainActivity activity;
    MenuPanel panel;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Assumes the slot holds the panel as its first child from activity setup onward.
        panel = (MenuPanel) ((ViewGroup) activity.findViewById(R.id.menu_slot)).getChildAt(0);
    }

    void press(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // The 400 ms advance covers the panel's open and close fade, so its visibility reflects
        // the end state.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    void openPage() {
        PrivateDataCleaner.getInstance().loadUrl(PAGE);
        // Registers the title "A page" for the address; the speed dial and bookmark checks expect
        // exactly that title.
        activity.putHeader(PAGE, "A page");
    }

    /**
     * Opens the menu and taps the item whose title or id matches.
     */
    void tap(int buttonId, int menuId, Object item) {
        press(buttonId);
        tapItem(menuId, item);
    }

    void tapItem(int menuId, Object item) {
        // The overflow menu shows its entries in R.id.list, the other two menus in R.id.grid.
        AdapterView<?> list = (AdapterView<?>) panel.findViewById(menuId)
                .findViewById(menuId == R.id.popmenu_overflow ? R.id.list : R.id.grid);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object entry = list.getAdapter().getItem(i);
            // The key is resolved in order: a MenuEntry's id, else an OverflowAdapter row's title
            // resource, else the adapter item itself.
            Object key = entry instanceof MenuEntry ? ((MenuEntry) entry).getId()
                    : list.getAdapter() instanceof OverflowAdapter ? ((OverflowAdapter) list.getAdapter()).getMenuItem(i).getTitleRes()
                    : entry;
            // Matching uses equals, so item must box to the key's type: an int id matches an
            // Integer key, and a String such as "night" can match only through the third branch,
            // where the adapter item itself is compared.
            if (key.equals(item)) {
                // Passes a fresh view from getView, because no layout pass has created row views
                // to click.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // Reached only after every row was compared, so a missing entry fails the test instead of
        // silently doing nothing.
        throw new AssertionError("no menu item " + item);
    }

    Intent next() {
        // Pops the oldest started intent not yet read, or returns null when the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachMenuOpensAndClosesAgain() {
        int[] buttons = {R.id.menu_button_overflow, R.id.menu_button_function, R.id.menu_button_plugin};
        int[] menus = {R.id.popmenu_overflow, R.id.popmenu_function, R.id.popmenu_plugin};
        for (int i = 0; i < 3; i++) {
            press(buttons[i]);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertNotNull(panel.findViewById(menus[i]));
            // A second press on the same button closes that menu again.
            press(buttons[i]);
            assertEquals(View.GONE, panel.getVisibility());
        }
        // Back closes an open menu and leaves the browser open.
        press(R.id.menu_button_plugin);
        // Back is consumed by the open menu: the panel hides and the activity does not finish.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());

        // One menu opens over another, and one opens again while its fade runs.
        press(R.id.menu_button_overflow);
        press(R.id.menu_button_function);
        // Opening the function menu over the overflow menu replaces the panel's content, so the
        // overflow view is gone.
        assertNull(panel.findViewById(R.id.popmenu_overflow));
        // This click starts closing the menu with no looper advance, so the following press
        // reopens it during the fade, and it must end up visible with the function menu shown.
        activity.findViewById(R.id.menu_button_function).performClick();
        press(R.id.menu_button_function);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(panel.findViewById(R.id.popmenu_function));
    }

    /** The print framework: it takes the job's adapter. */
    @Implements(PrintManager.class)
    public static class PrintSpy {
        /**
         * Static, so the captured adapter outlives the test; savePageThatFailsIsNotToldSaved sets
         * it by tapping save before reading it.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            // Returning null instead of a PrintJob is enough here, because only the adapter is
            // inspected.
            return null;
        }
    }

    @Test
    @Config(shadows = PrintSpy.class)
    public void savePageThatFailsIsNotToldSaved() {
        openPage();
        tapExpanded(R.string.save_web_page);
        // Here the page's own print adapter is missing, so its layout and finish fail.
        PrintSpy.adapter.onLayout(null, new PrintAttributes.Builder().build(), null, null, null);
        PrintSpy.adapter.onFinish();
        assertEquals(activity.getString(R.string.toast_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overflowItemsActOnTheCurrentPage() {
        // Without a page the page-bound items only say so.
        tap(R.id.menu_button_overflow, R.id.popmenu_overflow, R.string.add_to_reading_list);
        // With no page loaded, a page-bound item only raises the "no web view" toast.
        assertEquals(activity.getString(R.string.message_webview_null), ShadowToast.getTextOfLatestToast());

        openPage();
        // A settings change keeps the page: its items still act on it.
        key("font_size");
        choose(4);
        tap(R.id.menu_button_overflow, R.id.popmenu_overflow, R.string.add_to_speeddial);
        // Keeps the last speed dial item, taken to be the one just added; an empty list would
        // leave it null and fail below.
        SpeedDialItem added = null;
        for (SpeedDialItem item : SpeedDialManager.getItems(activity, true)) {
            added = item;
        }
        assertEquals(PAGE, added.getUrl());
        assertEquals("A page", added.getTitle());

        tap(R.id.menu_button_overflow, R.id.popmenu_overflow, R.string.add_to_bookmark);
        Intent bookmark = next();
        assertEquals("com.bravavo.mercury.ui.activities.bookmark.BookmarksAddActivity", bookmark.getComponent().getClassName());
        assertEquals(PAGE, bookmark.getStringExtra("url"));
        assertEquals("A page", bookmark.getStringExtra("title"));

        tap(R.id.menu_button_overflow, R.id.popmenu_overflow, R.string.add_to_reading_list);
        // The row is looked up by article_url, and exactly one row must match the page.
        Cursor reading = activity.getContentResolver().query(ProviderUris.readingListUri, null,
                "article_url = ?", new String[]{PAGE}, null);
        assertEquals(1, reading.getCount());
        reading.close();

        // The rest sit behind "forward", which expands the list and keeps the menu open.
        tap(R.id.menu_button_overflow, R.id.popmenu_overflow, R.string.forward);
        // Forward keeps the panel open, so the expanded entry is tapped directly with no further
        // button press.
        assertEquals(View.VISIBLE, panel.getVisibility());
        tapItem(R.id.popmenu_overflow, R.string.copy_url);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tapExpanded(R.string.set_as_homepage);
        assertEquals(PAGE, AppSettings2.getInstance().getHomePage());

        tapExpanded(R.string.send_link);
        assertEquals("com.bravavo.mercury.ui.activities.zcloud.PushUrlActivity", next().getComponent().getClassName());

        tapExpanded(R.string.save_web_page);
        // Without PrintSpy the save goes through Robolectric's own print handling, and the failure
        // toast must not be the latest.
        assertFalse(activity.getString(R.string.toast_save_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void tapExpanded(int title) {
        // Reopens the overflow menu and expands it before each hidden item is tapped.
        tap(R.id.menu_button_overflow, R.id.popmenu_overflow, R.string.forward);
        tapItem(R.id.popmenu_overflow, title);
    }

    @Test
    public void toolsOpenTheirScreens() {
        // Reload and open-with need a page.
        for (int id : new int[]{MenuEntry.RELOAD, MenuEntry.OPEN_WITH}) {
            // Clearing toasts first means the assertion reads the toast from this tap, not from
            // the previous loop pass.
            ShadowToast.reset();
            tap(R.id.menu_button_plugin, R.id.popmenu_plugin, id);
            assertEquals(activity.getString(R.string.message_webview_null), ShadowToast.getTextOfLatestToast());
        }
        // Neither page-bound tool started anything while no page was loaded.
        assertNull(next());
        openPage();
        tap(R.id.menu_button_plugin, R.id.popmenu_plugin, MenuEntry.RELOAD);
        // Reload reaches the current tab's web view exactly once.
        assertEquals(1, shadowOf(PrivateDataCleaner.getInstance().getCurrentWebView()).getReloadInvocations());
        tap(R.id.menu_button_plugin, R.id.popmenu_plugin, MenuEntry.OPEN_WITH);
        // Open-with starts an intent whose EXTRA_INTENT is a VIEW intent for the page.
        Intent view = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PAGE, view.getDataString());

        tap(R.id.menu_button_plugin, R.id.popmenu_plugin, MenuEntry.AD_BLOCK);
        ShadowActivity.IntentForResult adBlock = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.bravavo.mercury.ui.activities.AdBlockActivity", adBlock.intent.getComponent().getClassName());
        // The ad block screen is started for a result with this exact request code.
        assertEquals(17476, adBlock.requestCode);
        // Empties the queue so the next() calls below see only the intents started by the
        // following taps.
        shadowOf(activity).clearNextStartedActivities();

        // Pairs plugin entry ids, written as decimal strings, with the activity class each must
        // start; Integer.valueOf boxes them to match MenuEntry ids in tapItem.
        String[][] screens = {
                {"1100", "com.bravavo.mercury.ui.activities.download.NewDownloadTaskActivity"},
                {"1200", "com.bravavo.mercury.ui.activities.reading.gallery.GalleryActivity"},
                {"1500", "com.bravavo.mercury.ui.activities.reading.gallery.SourceViewerActivity"},
                {"500", "com.bravavo.mercury.external.wfm.ui.WFMActivity2"},
        };
        for (String[] screen : screens) {
            tap(R.id.menu_button_plugin, R.id.popmenu_plugin, Integer.valueOf(screen[0]));
            assertEquals(screen[1], next().getComponent().getClassName());
        }

        // The screenshot goes to the doodle screen through the app's bitmap cache.
        tap(R.id.menu_button_plugin, R.id.popmenu_plugin, MenuEntry.SCREENSHOT);
        Intent doodle = next();
        assertEquals("com.bravavo.mercury.ui.activities.DoodleActivity", doodle.getComponent().getClassName());
        // The screenshot is passed by cache key rather than in the intent, so the bitmap must be
        // found in the app's bitmap cache under the key the intent carries.
        assertNotNull(MercuryApplication.getImageManager().getBitmapCache().getBitmap(doodle.getStringExtra("extra:cache_key")));
        // One screenshot tap leaves the click counter at 1.
        assertEquals(1, AppSettings2.getInstance().getScreenshotClickCount());

        tap(R.id.menu_button_plugin, R.id.popmenu_plugin, MenuEntry.FIND_IN_PAGE);
        // Find-in-page closes the panel instead of starting a screen.
        assertEquals(View.GONE, panel.getVisibility());
    }

    void key(String name) {
        // Taps the function menu entry whose adapter item equals the string key.
        tap(R.id.menu_button_function, R.id.popmenu_function, name);
    }

    static void choose(int item) {
        // Clicks a list row by position in the most recent dialog, then lets its handlers run.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void mainMenuDialogsChangeThePage() {
        openPage();
        WebSettings settings = PrivateDataCleaner.getInstance().getCurrentWebView().getSettings();
        key("user_agent");
        choose(1);
        // Dialog position 1 selects the agent string at index 1 of getUserAgentKeys, so the
        // positions follow that array.
        assertEquals(AnalyticsKeys.getUserAgentKeys(activity)[1], settings.getUserAgentString());
        key("font_size");
        choose(4);
        // The fifth font size choice (position 4) sets text zoom to 200.
        assertEquals(200, settings.getTextZoom());
        key("lock_rotation");
        choose(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Position 1 locks landscape, and the choice is stored by name as well as applied to the
        // window.
        assertEquals("LANDSCAPE", AppSettings2.getInstance().getScreenOrientation());

        // Brightness follows the bar at once; cancel restores the automatic level.
        key("brightness");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.brightness_bar)).setProgress(100);
        // The window brightness changes while the bar moves, before any button is pressed:
        // progress 100 gives 0.4.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // A negative screenBrightness tells Android to use the system level, which is what
        // cancelling restores.
        assertTrue(activity.getWindow().getAttributes().screenBrightness < 0);
    }

    @Test
    public void mainMenuModesSwitch() {
        openPage();
        WebSettings settings = PrivateDataCleaner.getInstance().getCurrentWebView().getSettings();
        key("night");
        assertTrue(AppSettings2.getInstance().isNightMode());
        assertEquals(R.drawable.ic_menu_night_on,
                MenuModule.getInstance().getStateMenus().get("night").getIcon().getDrawableRes());
        key("no_image");
        // No-image mode turns off automatic image loading on the current page's settings and
        // announces this with a toast.
        assertFalse(settings.getLoadsImagesAutomatically());
        assertEquals(activity.getString(R.string.toast_noImage_open), ShadowToast.getTextOfLatestToast());

        // Leaving private mode offers to clear what it left behind.
        key("private_mode");
        assertTrue(AppSettings2.getInstance().isPrivateMode());
        CookieManager.getInstance().setCookie(PAGE, "a=b");
        key("private_mode");
        assertFalse(AppSettings2.getInstance().isPrivateMode());
        // The second toggle leaves private mode, and confirming the dialog that follows clears the
        // cookie set while it was on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(null, CookieManager.getInstance().getCookie(PAGE));
    }

    @Test
    public void mainMenuScreensAndActions() {
        openPage();
        key("files");
        ShadowActivity.IntentForResult files = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.bravavo.mercury.ui.activities.filemanager.FileManagerActivity", files.intent.getComponent().getClassName());
        // The file manager is started for a result with request code 1.
        assertEquals(1, files.requestCode);
        shadowOf(activity).clearNextStartedActivities();
        String[][] screens = {
                {"settings", "com.bravavo.mercury.ui.activities.settings.Settings"},
                {"reading_list", "com.bravavo.mercury.ui.activities.reading.ReadingListActivity"},
                {"theme_skin", "com.bravavo.mercury.ui.activities.skin.ThemeSkinActivity"},
        };
        for (String[] screen : screens) {
            key(screen[0]);
            assertEquals(screen[1], next().getComponent().getClassName());
        }
        key("share");
        // Share sends the page address as EXTRA_TEXT of the intent wrapped in EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        key("copy_link");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Home is the chosen home page, else the dashboard.
        AppSettings2.getInstance().setHomePage("http://127.0.0.1:9/home.html");
        PrivateDataCleaner.getInstance().loadUrl("http://127.0.0.1:9/other.html");
        key("home");
        // With a home page set, home loads it in the current tab.
        assertEquals("http://127.0.0.1:9/home.html", PrivateDataCleaner.getInstance().getCurrentWebView().getUrl());
        AppSettings2.getInstance().setHomePage(null);
        key("home");
        // With the home page cleared, home loads the dashboard address, read as the shadow web
        // view's last load.
        assertEquals(PrivateDataCleaner.DASHBOARD_URL, shadowOf(PrivateDataCleaner.getInstance().getCurrentWebView()).getLastLoadedUrl());

        key("exit");
        // Exit finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
