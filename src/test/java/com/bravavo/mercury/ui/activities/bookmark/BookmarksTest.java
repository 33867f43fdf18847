/*
 * Tests the bookmark screen under Robolectric. Each test starts MainActivity, seeds the bookmark
 * provider through add(), and opens BookmarksActivity from the intent MainActivity fires, then
 * drives its ListView the way a user would. The tests hand each activity result back themselves
 * with receiveResult: finishEditor builds the started editor, presses save and returns its result,
 * and a tapped bookmark's result is passed on to MainActivity. Every read of the list goes through
 * titles(), which first drains the main looper so that pending reloads have finished. The
 * selection-mode tests reach the list's action mode through private fields by reflection.
 */
package com.bravavo.mercury.ui.activities.bookmark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.model.menu.MenuModule;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.listview.ListViewCompat;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.CacheKeyUtils;
import com.bravavo.mercury.utils.bookmarksync.BookmarkManager;
import com.bravavo.mercury.utils.bookmarksync.BookmarkProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /**
     * A fresh MainActivity for each test, built in setUp. Its content resolver is the store that
     * every add() and every assertion on the provider goes through.
     */
    private MainActivity main;
    /**
     * Stays null until openBookmarks runs, so tearDown destroys the bookmark screen only in tests
     * that opened it.
     */
    private ActivityController<BookmarksActivity> controller;
    private BookmarksActivity screen;
    /**
     * The screen's bookmark list. actionMode() reads a ListViewCompat field from it, so it has to
     * be a ListViewCompat.
     */
    private ListView list;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the toolbar's bookmarks button exists before
        // any test clicks it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The screen closes, so the sync no longer sees it open. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Inserts a record straight into the provider and passes the title in two places. The
     * storeUpserts test shows that the seventh argument is the UUID that inserts match on, so a
     * folder's title doubles as its id, and children name their parent by that title (for example
     * "Hidden" under "Secret"). In these tests type 1 marks a bookmark and type 2 a folder.
     */
    private BookmarkRecord add(String title, String url, String parent, int type, String passcode) {
        // System.nanoTime() gives each seeded record a different value for that field.
        BookmarkRecord record = new BookmarkRecord(0, title, url, System.nanoTime(), parent, type, title, 1, "", passcode, 0);
        BookmarkProvider.insert(main.getContentResolver(), record);
        return record;
    }

    /** Opens the bookmark screen the way a person does: the toolbar's bookmarks button. */
    private void openBookmarks() {
        main.findViewById(R.id.bookmarks_button).performClick();
        // Reuses the exact intent MainActivity started, so the bookmark screen gets the same
        // extras it would get in the app.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(BookmarksActivity.class, intent).setup();
        screen = controller.get();
        list = (ListView) screen.findViewById(R.id.bookmarksList);
    }

    /**
     * Returns the titles in adapter order, for example ["Bookmarks bar", "Other bookmarks"] at the
     * root.
     */
    private List<String> titles() {
        // Drains queued main-looper work first, so the adapter reflects any reload that an earlier
        // click or result posted.
        idle();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((BookmarkRecord) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Finds the row by its title, so tests don't depend on the order of the list. In edit mode
     * this checks the row instead of opening it.
     */
    private void tap(String title) {
        shadowOf(list).performItemClick(titles().indexOf(title));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the editor the screen asked for, saves it, and hands its result back. */
    private void finishEditor(Activity from, String... fields) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The class name decides which form is being filled. A name ending in "AddActivity" takes
        // title then URL; any other editor (here the folder editor) takes title then passcode.
        boolean bookmark = started.intent.getComponent().getClassName().endsWith("AddActivity");
        Activity editor = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        int[] ids = bookmark ? new int[]{R.id.bookmark_title, R.id.bookmark_url} : new int[]{R.id.category_title, R.id.category_passcode};
        // Fills only as many fields as were given. finishEditor(screen, "Work") sets the folder
        // title and leaves the passcode field as it was.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) editor.findViewById(ids[i])).setText(fields[i]);
        }
        editor.findViewById(R.id.bookmark_save).performClick();
        // Delivers the editor's result code and data to the screen that started it, which is how
        // the list learns about the save.
        shadowOf(from).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    private void typePasscode(String passcode) {
        // Works on whichever dialog opened last, so it has to follow the action that showed the
        // passcode prompt.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.categoryPrivacyPassword)).setText(passcode);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads the list's private selectionMode object and then its actionMode field by reflection.
     * This stops working if either field is renamed, or if no selection mode is active, in which
     * case the result is null.
     */
    private ActionMode actionMode() throws Exception {
        Field field = ListViewCompat.class.getDeclaredField("selectionMode");
        field.setAccessible(true);
        Object selectionMode = field.get(list);
        Field mode = selectionMode.getClass().getDeclaredField("actionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(selectionMode);
    }

    private void action(int id) throws Exception {
        // Fires a contextual action item as if it were tapped, then idles so its effects settle
        // before the next assertion.
        actionMode().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void listOpensFoldersAndReturnsTheTappedUrl() {
        add("Example", "http://example.com/", "UUID_BAR_ID", 1, "");
        openBookmarks();
        // Only a bookmark inside the bar was added, but the root shows the two built-in folders
        // and nothing else.
        assertEquals(Arrays.asList("Bookmarks bar", "Other bookmarks"), titles());

        tap("Bookmarks bar");
        assertEquals(Arrays.asList("Example"), titles());
        // Back inside a folder climbs one level and keeps the screen open, as the next two
        // assertions check.
        screen.onBackPressed();
        assertEquals(Arrays.asList("Bookmarks bar", "Other bookmarks"), titles());
        assertFalse(screen.isFinishing());

        tap("Bookmarks bar");
        tap("Example");
        assertTrue(screen.isFinishing());
        // Forwards the finished screen's result to MainActivity, which is expected to load the
        // tapped URL in the current web view.
        shadowOf(main).receiveResult(new Intent(main, BookmarksActivity.class), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        assertEquals("http://example.com/",
                shadowOf(PrivateDataCleaner.getInstance().getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void optionsMenuAddsBookmarksAndFolders() throws Exception {
        openBookmarks();
        shadowOf(screen).clickMenuItem(R.id.bookmarksMenuAddFolder);
        // The folder is created at the level currently shown; tapping it next opens it, so the
        // bookmark saved afterwards lands inside "Work".
        finishEditor(screen, "Work");
        tap("Work");
        shadowOf(screen).clickMenuItem(R.id.bookmarksMenuAdd);
        finishEditor(screen, "Docs", "http://docs.example/");
        assertEquals(Arrays.asList("Docs"), titles());

        // The overflow menu's "add to bookmarks" puts the current page in the bookmarks bar.
        PrivateDataCleaner.getInstance().loadUrl("http://example.com/page");
        main.putHeader("http://example.com/page", "Example");
        // The overflow action starts the add screen with a plain startActivity, which is why it is
        // read with getNextStartedActivity rather than the for-result variant.
        MenuModule.handleMenu(main, "add_to_bookmark");
        Intent intent = shadowOf(main).getNextStartedActivity();
        BookmarksAddActivity add = Robolectric.buildActivity(BookmarksAddActivity.class, intent).setup().get();
        // Saving without typing keeps the URL and title that putHeader registered for the loaded
        // page.
        add.findViewById(R.id.bookmark_save).performClick();
        List<BookmarkRecord> bar = BookmarkProvider.getChildren(main.getContentResolver(), "UUID_BAR_ID");
        assertEquals("http://example.com/page", bar.get(0).getUrl());
        assertEquals("Example", bar.get(0).getTitle());
    }

    @Test
    public void folderWithPasscodeOpensOnlyOnTheRightOne() {
        // The folder stores the hash of the passcode; the test types the plain "1234" into the
        // dialog.
        add("Secret", "", "UUID_ROOT_ID", 2, CacheKeyUtils.hash("1234"));
        add("Hidden", "http://hidden.example/", "Secret", 1, "");
        openBookmarks();
        tap("Secret");
        typePasscode("9999");
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        // A wrong passcode leaves the list at the root, so the locked folder is still listed.
        assertTrue(titles().contains("Secret"));

        // A second try goes through the latest dialog without tapping the folder again.
        typePasscode("1234");
        assertEquals(Arrays.asList("Hidden"), titles());
    }

    @Test
    public void selectionModeEditsMovesOpensAndDeletes() throws Exception {
        add("Secret", "", "UUID_ROOT_ID", 2, CacheKeyUtils.hash("1234"));
        add("One", "http://one.example/", "Secret", 1, "");
        add("Two", "http://two.example/", "Secret", 1, "");
        add("Loose", "http://loose.example/", "UUID_ROOT_ID", 1, "");
        openBookmarks();
        // Entering edit mode makes the taps below check rows instead of opening them.
        shadowOf(screen).clickMenuItem(R.id.bookmarksMenuEditMode);

        // Edit: the one checked bookmark.
        tap("Loose");
        action(R.id.bookmarksMenuEdit);
        finishEditor(screen, "Renamed", "http://loose.example/");
        assertTrue(titles().contains("Renamed"));
        // Ends the action mode so that the next edit-mode click starts a new selection.
        actionMode().finish();

        // Open all: after the folder's passcode each of its bookmarks opens in a tab.
        shadowOf(screen).clickMenuItem(R.id.bookmarksMenuEditMode);
        tap("Secret");
        int tabs = PrivateDataCleaner.getInstance().getTabCount();
        // The folder is locked, so opening all first asks for its passcode. Its two bookmarks then
        // add exactly two tabs.
        action(R.id.bookmarksMenuOpenAll);
        typePasscode("1234");
        assertEquals(tabs + 2, PrivateDataCleaner.getInstance().getTabCount());
        assertEquals("2 bookmarks opened in tabs", ShadowToast.getTextOfLatestToast());

        // Move: to "Other bookmarks", the third folder of the chooser (root, bar, others, ...).
        shadowOf(screen).clickMenuItem(R.id.bookmarksMenuEditMode);
        tap("Renamed");
        action(R.id.bookmarksMenuMove);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answers the folder chooser with position 2; the test expects that position to be the
        // "Other bookmarks" folder.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("position", 2));
        idle();
        assertEquals("Renamed", BookmarkProvider.getChildren(main.getContentResolver(), "UUID_OTHERS_ID").get(0).getTitle());

        // Select all, then delete: the two root folders stay.
        shadowOf(screen).clickMenuItem(R.id.bookmarksMenuEditMode);
        action(R.id.bookmarksMenuSelectAll);
        // After "select all", every row in the list counts as checked.
        assertEquals(list.getCount(), list.getCheckedItemCount());
        action(R.id.bookmarksMenuDelete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Bookmarks bar", "Other bookmarks"), titles());
    }

    @Test
    public void draggingMovesTheCheckedItemsIntoAFolder() {
        add("A", "http://a.example/", "UUID_ROOT_ID", 1, "");
        add("B", "http://b.example/", "UUID_ROOT_ID", 1, "");
        openBookmarks();
        shadowOf(screen).clickMenuItem(R.id.bookmarksMenuEditMode);
        // "A" is checked before "B" is dragged, so the drop is expected to carry both checked
        // rows.
        tap("A");
        idle();
        View from = list.getChildAt(titles().indexOf("B"));
        View handle = from.findViewById(R.id.bookmarksListHandle);
        View to = list.getChildAt(titles().indexOf("Bookmarks bar"));
        // Finds the centre of the handle in list coordinates: the row's offset plus the handle's
        // offset within the row, plus half its width or height.
        float x = from.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = from.getTop() + handle.getTop() + handle.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down on the handle and an up over the "Bookmarks bar" row 10 ms later, with no move
        // events between them.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, to.getTop() + to.getHeight() / 2f, 0));
        idle();

        List<String> moved = new ArrayList<String>();
        for (BookmarkRecord record : BookmarkProvider.getChildren(main.getContentResolver(), "UUID_BAR_ID")) {
            moved.add(record.getTitle());
        }
        // Both items end up in the bar, with "A" before "B".
        assertEquals(Arrays.asList("A", "B"), moved);
    }

    /** The store's rules the merge and the move rest on. */
    @Test
    public void storeUpsertsByUuidAndKnowsSubtrees() {
        add("Work", "", "UUID_BAR_ID", 2, "");
        add("Inner", "", "Work", 2, "");
        // Has the same UUID "Work" as the folder added above, so the insert replaces that folder
        // instead of adding a second one. The bar then holds one child, titled "Job".
        BookmarkProvider.insert(main.getContentResolver(),
                new BookmarkRecord(0, "Job", "", 5, "UUID_BAR_ID", 2, "Work", 1, "v2", "", 0));
        List<BookmarkRecord> bar = BookmarkProvider.getChildren(main.getContentResolver(), "UUID_BAR_ID");
        assertEquals(1, bar.size());
        assertEquals("Job", bar.get(0).getTitle());

        BookmarkManager manager = BookmarkManager.getInstance();
        // Rebuilds the manager's tree from the store, so the subtree checks see the records
        // inserted above.
        manager.reloadFromDatabase();
        assertTrue(manager.isInSubtree("Work", "Inner"));
        // The first argument is the ancestor: "Inner" lies under "Work", but not the other way
        // round.
        assertFalse(manager.isInSubtree("Inner", "Work"));
    }
}
