/*
 * Drives the file manager through its real screens under Robolectric. start() writes a small tree
 * into emulated external storage and builds the main screen. open() reaches the file manager
 * through the main menu's "files" entry, then rebuilds it from the intent the main screen started
 * for a result. Each test then works the documents page, the storage page (pager index 1) or a
 * download's entry under Mercury/Download. The static helpers share the main looper: idle() moves
 * its clock 400 ms, tap() and action() click rows and action-mode items, and waitUntil() polls
 * with real sleeps for work on other threads.
 */
package com.bravavo.mercury.ui.activities.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.download.DownloadTask;
import com.bravavo.mercury.download.SyncManager;
import com.bravavo.mercury.ui.activities.download.NewDownloadTaskActivity;
import com.bravavo.mercury.ui.widget.popview.MenuEntry;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.file.FileEditActivity;
import com.bravavo.mercury.ui.activities.filemanager.document.viewer.PdfViewerActivity;
import com.bravavo.mercury.ui.activities.filemanager.document.viewer.UnknownViewerActivity;
import com.bravavo.mercury.ui.widget.listview.ListViewCompat;

import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The file manager opened from the main menu: the documents page, its viewers and file actions. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /**
     * A minimal PDF whose page tree declares Count 2 with two page objects, so the PDF viewer's
     * page indicator is expected to read "1 / 2".
     */
    static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type/Page /Parent 2 0 R >> endobj\n%%EOF\n";

    /**
     * Built fresh by start() before every test, so each test begins from a new main screen.
     */
    private MainActivity main;
    /**
     * External storage root; every fixture path given to write() is relative to it.
     */
    private File root;
    /**
     * Null until openFileManager() runs; the grid-and-sort test replaces it with a second visit
     * built without an intent.
     */
    private FileManagerActivity manager;

    @Before
    public void start() throws IOException {
        // The fixture holds two documents in docs, one in Download, one inside the dot-folder
        // Download/.cache and an mp3. The documents page is expected to show only a.txt, b.pdf and
        // c.doc, leaving out the hidden folder's file and the music.
        root = Environment.getExternalStorageDirectory();
        write("docs/b.pdf", PDF);
        write("docs/a.txt", "text");
        write("Download/c.doc", "doc");
        write("Download/.cache/d.txt", "hidden");
        write("Music/song.mp3", "mp3");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * idleFor advances the fake clock as well as running due tasks, so work posted with a delay of
     * up to 400 ms also runs; a plain idle() would only run what is already due.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Creates missing parent folders and overwrites any file already at the path, so a test can
     * call it again to replace a fixture.
     */
    File write(String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ISO-8859-1 turns each character into one byte, so "mp3" gives a 3-byte file, which
            // the properties dialog must report as "Size: 3 B".
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    FileManagerActivity openFileManager() {
        manager = open(main);
        return manager;
    }

    /** Main menu, "files": the file manager for the main screen's request 1. */
    public static FileManagerActivity open(MainActivity main) {
        // The function button opens a popup menu; idling lets it be added to menu_slot before the
        // grid is looked up.
        main.findViewById(R.id.menu_button_function).performClick();
        idle();
        // The grid is found as the first child of menu_slot, then inside popmenu_function. Its
        // items are compared with the string "files", unlike the plugin menu's MenuEntry items.
        AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) main.findViewById(R.id.menu_slot)).getChildAt(0)
                .findViewById(R.id.popmenu_function).findViewById(R.id.grid);
        // Every entry equal to "files" is clicked. If there is none, nothing is started and
        // reading started.requestCode below fails.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("files".equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        idle();
        // Robolectric records started activities without launching them, so the file manager is
        // built by hand from the recorded intent after checking that it was requested with code 1.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, started.intent).setup().get();
        idle();
        return manager;
    }

    /**
     * Every item must be a FileItem or the cast fails. Names are joined by single spaces and the
     * trailing space trimmed, so an empty list gives "".
     */
    static String names(AdapterView<?> list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            names.append(((FileItem) list.getItemAtPosition(i)).getName()).append(' ');
        }
        return names.toString().trim();
    }

    static void tap(AdapterView<?> list, int position) {
        // The row view comes from the adapter with no view to reuse, and the position doubles as
        // the row id; the looper is idled so the click's posted work finishes before the caller
        // asserts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Reads the list's private selectionMode field, then that object's actionMode field, to reach
     * the action mode's menu. getDeclaredField searches only the runtime class itself, and the
     * list must already be in selection mode with an action mode open.
     */
    static void action(AdapterView<?> list, int id) throws Exception {
        Field field = list.getClass().getDeclaredField("selectionMode");
        field.setAccessible(true);
        Object selectionMode = field.get(list);
        Field mode = selectionMode.getClass().getDeclaredField("actionMode");
        mode.setAccessible(true);
        Menu menu = ((ActionMode) mode.get(selectionMode)).getMenu();
        // The item must be visible before it is run, so an action hidden for the current selection
        // fails the test instead of running anyway.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void documentsPageListsDocumentsAndOpensThemInTheirViewers() {
        openFileManager();
        ListViewCompat list = (ListViewCompat) manager.findViewById(R.id.list_file_list);
        // Documents from different folders come in one list, ordered by name.
        assertEquals("a.txt b.pdf c.doc", names(list));

        // A .txt file has no dedicated viewer: tapping it starts UnknownViewerActivity with the
        // file's full path in the "path" extra.
        tap(list, 0);
        Intent unknown = shadowOf(manager).getNextStartedActivity();
        assertEquals(UnknownViewerActivity.class.getName(), unknown.getComponent().getClassName());
        assertEquals(new File(root, "docs/a.txt").getPath(), unknown.getStringExtra("path"));
        UnknownViewerActivity viewer = Robolectric.buildActivity(UnknownViewerActivity.class, unknown).setup().get();
        // Each viewer's action bar title is the file name without its folder.
        assertEquals("a.txt", viewer.getSupportActionBar().getTitle());

        tap(list, 1);
        Intent pdf = shadowOf(manager).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        PdfViewerActivity reader = Robolectric.buildActivity(PdfViewerActivity.class, pdf).setup().get();
        assertEquals("b.pdf", reader.getSupportActionBar().getTitle());
        // The PDF screen's first content child holds the page indicator as its own first child; "1
        // / 2" follows from the two pages declared in PDF.
        View page = ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("1 / 2", ((TextView) ((ViewGroup) page).getChildAt(0)).getText().toString());
    }

    @Test
    public void documentsPageRenamesSharesAndDeletesTheSelection() throws Exception {
        openFileManager();
        ListViewCompat list = (ListViewCompat) manager.findViewById(R.id.list_file_list);
        // The select menu item switches the list into selection mode; tapping row 0 then selects
        // a.txt.
        shadowOf(manager).clickMenuItem(R.id.file_manager_menu_select);
        idle();
        assertTrue(list.isSelectionMode());
        tap(list, 0);

        // Editing opens FileEditActivity for a result, which is built by hand from the recorded
        // intent.
        action(list, R.id.action_edit_onefile);
        ShadowActivity.IntentForResult edit = shadowOf(manager).getNextStartedActivityForResult();
        FileEditActivity editor = Robolectric.buildActivity(FileEditActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.file_edit_name)).setText("notes");
        EditText extension = (EditText) editor.findViewById(R.id.file_edit_extension);
        // An empty extension makes the save fail with a toast and leaves a.txt in place; the same
        // editor then saves again with "txt".
        extension.setText("");
        editor.findViewById(R.id.file_edit_save).performClick();
        assertEquals(editor.getString(R.string.filemanager_rename_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "docs/a.txt").exists());
        extension.setText("txt");
        editor.findViewById(R.id.file_edit_save).performClick();
        assertTrue(new File(root, "docs/notes.txt").exists());
        assertFalse(new File(root, "docs/a.txt").exists());
        // The manager only sees the rename once the editor's result is delivered by hand. The
        // renamed entry keeps its position, giving "notes.txt b.pdf c.doc" rather than a re-sorted
        // list.
        shadowOf(manager).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        assertEquals("notes.txt b.pdf c.doc", names(list));

        // The selection is still active after the rename, so the share action applies to
        // notes.txt. It is sent through a chooser wrapping an ACTION_SEND intent whose stream ends
        // in the file's path.
        action(list, R.id.action_share_onefile);
        Intent chooser = shadowOf(manager).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("docs/notes.txt"));

        action(list, R.id.action_delete_onefile);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is not done by the time the dialog closes, so the test polls until selection
        // mode ends and the list holds 2 entries.
        waitUntil(() -> !list.isSelectionMode() && list.getAdapter().getCount() == 2);
        assertFalse(new File(root, "docs/notes.txt").exists());
        assertEquals("b.pdf c.doc", names(list));
        assertFalse(list.isSelectionMode());
    }

    @Test
    public void documentsPageSwitchesToGridAndSorts() throws Exception {
        // Times are set before the manager opens: a.txt 3,000,000 ms, c.doc 2,000,000 ms, b.pdf
        // 1,000,000 ms. Sort choice 3 is expected to order them newest first, giving a.txt c.doc
        // b.pdf.
        new File(root, "docs/a.txt").setLastModified(3_000_000L);
        new File(root, "docs/b.pdf").setLastModified(1_000_000L);
        new File(root, "Download/c.doc").setLastModified(2_000_000L);
        openFileManager();
        View list = manager.findViewById(R.id.list_file_list);
        AdapterView<?> grid = (AdapterView<?>) manager.findViewById(R.id.grid_file_list);
        // The view menu item swaps the list for the grid; only one of the two is shown at a time.
        shadowOf(manager).clickMenuItem(R.id.file_manager_menu_view);
        idle();
        assertTrue(grid.isShown());
        assertFalse(list.isShown());

        shadowOf(manager).clickMenuItem(R.id.file_manager_menu_sort);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals("a.txt c.doc b.pdf", names(grid));

        // The choice is kept: a new visit shows the grid in the same order.
        manager = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        // The second visit is built without the main screen's intent and must show the grid and
        // the time order again.
        idle();
        grid = (AdapterView<?>) manager.findViewById(R.id.grid_file_list);
        assertTrue(grid.isShown());
        assertEquals("a.txt c.doc b.pdf", names(grid));
    }

    @Test
    public void documentsPageKeepsEqualNamesAndTimesInOrderWhenSortedAgain() throws Exception {
        // A second a.txt under Download, and the same time on all four documents, make names and
        // times tie. Sorting twice by choice 0 and twice by choice 2 must leave the first entry
        // unchanged each time.
        write("Download/a.txt", "other");
        for (String doc : new String[]{"docs/a.txt", "docs/b.pdf", "Download/a.txt", "Download/c.doc"}) {
            new File(root, doc).setLastModified(1_000_000L);
        }
        openFileManager();
        AdapterView<?> list = (AdapterView<?>) manager.findViewById(R.id.list_file_list);
        for (int order : new int[]{0, 0, 2, 2}) {
            Object first = list.getItemAtPosition(0);
            shadowOf(manager).clickMenuItem(R.id.file_manager_menu_sort);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(order);
            idle();
            assertEquals(first, list.getItemAtPosition(0));
        }
    }

    static void answer(String text) {
        // The dialog's custom view must be an EditText holding the name to enter; the positive
        // button confirms it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void storagePageOpensFoldersAndCreatesRenamesDeletes() throws Exception {
        // The readme at the storage root shows folders listed before files and names compared
        // without case: "docs" comes before "Download" although a case-sensitive compare would put
        // "D" first.
        write("readme.txt", "root");
        openFileManager();
        ((ViewPager) manager.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        FileBrowserFragment page = (FileBrowserFragment) manager.getPage(1);
        AdapterView<?> list = (AdapterView<?>) page.getView().findViewById(R.id.list_file_list);
        assertEquals("docs Download Music readme.txt", names(list));
        // The view menu item toggles the storage page between list and grid and back, and both
        // show the same entries in the same order.
        shadowOf(manager).clickMenuItem(R.id.file_manager_menu_view);
        idle();
        AdapterView<?> grid = (AdapterView<?>) page.getView().findViewById(R.id.grid_file_list);
        assertTrue(grid.isShown() && !list.isShown());
        assertEquals("docs Download Music readme.txt", names(grid));
        shadowOf(manager).clickMenuItem(R.id.file_manager_menu_view);
        idle();
        assertTrue(list.isShown() && !grid.isShown());

        // Properties: the folder, size and date of a folder's one file, all selected.
        File song = new File(root, "Music/song.mp3");
        // The Music folder holds only song.mp3, so tapping row 0 in selection mode selects it for
        // the properties action.
        SubFolderActivity music = openFolder(manager, list, "Music");
        AdapterView<?> songs = (AdapterView<?>) music.findViewById(R.id.list_file_list);
        shadowOf(music).clickMenuItem(R.id.file_manager_menu_select);
        idle();
        tap(songs, 0);
        action(songs, R.id.browser_action_properties);
        ShadowAlertDialog properties = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("song.mp3", properties.getTitle());
        // The message gives the parent folder, the size in bytes (3, from the three ISO-8859-1
        // characters written) and the date in the screen's locale date format.
        assertEquals("Folder: " + song.getParent() + "\nSize: 3 B\nModified: "
                + DateFormat.getDateFormat(music).format(new Date(song.lastModified())), properties.getMessage());

        // docs is opened from the storage page's list, which the variable still refers to; the
        // folder screen lists only docs' own files.
        SubFolderActivity folder = openFolder(manager, list, "docs");
        assertEquals("docs", folder.getSupportActionBar().getTitle());
        list = (AdapterView<?>) folder.findViewById(R.id.list_file_list);
        assertEquals("a.txt b.pdf", names(list));

        shadowOf(folder).clickMenuItem(R.id.file_manager_menu_new_folder);
        // The new folder is listed ahead of the files because folders sort first.
        answer("new");
        assertTrue(new File(root, "docs/new").isDirectory());
        assertEquals("new a.txt b.pdf", names(list));

        shadowOf(folder).clickMenuItem(R.id.file_manager_menu_select);
        idle();
        // Row 1 is a.txt, which is renamed to c.txt; unlike the documents page, this list is
        // re-sorted afterwards, giving "new b.pdf c.txt".
        tap(list, 1);
        action(list, R.id.browser_action_rename);
        answer("c.txt");
        assertTrue(new File(root, "docs/c.txt").exists());
        assertEquals("new b.pdf c.txt", names(list));

        // Selection mode is entered again before the delete, and row 0 is now the new folder.
        shadowOf(folder).clickMenuItem(R.id.file_manager_menu_select);
        idle();
        tap(list, 0);
        action(list, R.id.browser_action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(root, "docs/new").exists());
        assertEquals("b.pdf c.txt", names(list));
    }

    /**
     * Linear search by exact name; the first match is tapped, and an AssertionError names the
     * entry when there is no match.
     */
    static void tap(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileItem) list.getAdapter().getItem(i)).getName().equals(name)) {
                tap(list, i);
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** Taps the folder on the page's list and returns the folder's screen. */
    static SubFolderActivity openFolder(Activity screen, AdapterView<?> list, String name) {
        // Makes the shadow application check that started activities resolve, so an undeclared
        // SubFolderActivity fails at the tap.
        shadowOf(screen.getApplication()).checkActivities(true);
        tap(list, name);
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SubFolderActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The support library puts a fragment's index in the upper 16 bits of requests started
        // from a fragment, as from the storage page, so only the low 16 bits are compared. This
        // lets the same check work for requests started from a folder screen.
        assertEquals(6, opened.requestCode & 0xffff);
        SubFolderActivity folder = Robolectric.buildActivity(SubFolderActivity.class, opened.intent).setup().get();
        idle();
        return folder;
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms real sleep, about 5 s, with the looper idled each round to
        // deliver results posted from other threads. It returns quietly on timeout, so callers
        // assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void storagePagePausesResumesAndCancelsARunningDownload() throws Exception {
        // Starts with no permits: the server's handler blocks halfway until the test releases one.
        Semaphore release = new Semaphore(0);
        // Port 0 lets the system choose a free local port, which is read back when building the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/big.bin", exchange -> {
            // Announces 2000 bytes but sends only 1000, then waits up to 10 s for a permit before
            // the rest, so the download stays running and partial while the test works the file
            // manager.
            exchange.sendResponseHeaders(200, 2000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1000]);
                out.flush();
                release.tryAcquire(10, TimeUnit.SECONDS);
                out.write(new byte[1000]);
            } catch (InterruptedException e) {
                // the test is over
            }
        });
        server.start();
        try {
            main.findViewById(R.id.menu_button_plugin).performClick();
            idle();
            AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) main.findViewById(R.id.menu_slot)).getChildAt(0)
                    .findViewById(R.id.popmenu_plugin).findViewById(R.id.grid);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Plugin menu items are MenuEntry objects, matched by id rather than by text.
                if (((MenuEntry) grid.getAdapter().getItem(i)).getId() == MenuEntry.NEW_DOWNLOAD) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                }
            }
            NewDownloadTaskActivity start = Robolectric.buildActivity(NewDownloadTaskActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ((EditText) start.findViewById(R.id.download_url)).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/big.bin");
            start.findViewById(R.id.download_start).performClick();
            // Waits until a task exists and has received at least the first 1000 bytes, which is
            // all the server sends before blocking.
            waitUntil(() -> !SyncManager.getInstance().getTasks().isEmpty()
                    && SyncManager.getInstance().getTasks().get(0).getItem().getCurrentBytes() >= 1000);
            DownloadTask task = SyncManager.getInstance().getTasks().get(0);

            openFileManager();
            ((ViewPager) manager.findViewById(R.id.view_pager)).setCurrentItem(1);
            idle();
            // The partial file is found by opening Mercury then Download from the storage page,
            // each folder through openFolder.
            SubFolderActivity mercury = openFolder(manager, (AdapterView<?>) manager.getPage(1).getView()
                    .findViewById(R.id.list_file_list), "Mercury");
            SubFolderActivity downloads = openFolder(mercury, (AdapterView<?>) mercury.findViewById(R.id.list_file_list), "Download");
            AdapterView<?> list = (AdapterView<?>) downloads.findViewById(R.id.list_file_list);
            tap(list, "big.bin");
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            // Tapping a running download offers pause as item 0.
            assertEquals(downloads.getString(R.string.filemanager_download_pause), dialog.getItems()[0].toString());
            dialog.clickOnItem(0);
            // A permit lets the server send its second 1000 bytes, so the blocked read returns;
            // the test then waits for the pending pause to settle.
            release.release();
            waitUntil(() -> !task.isPausePending());
            assertTrue(task.isPaused());

            tap(list, "big.bin");
            dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(downloads.getString(R.string.filemanager_download_resume), dialog.getItems()[0].toString());
            // Resuming replaces the task: the old object leaves SyncManager's list and a new,
            // unpaused task takes index 0.
            dialog.clickOnItem(0);
            waitUntil(() -> !SyncManager.getInstance().getTasks().contains(task));
            DownloadTask resumed = SyncManager.getInstance().getTasks().get(0);
            assertFalse(resumed.isPaused());

            tap(list, "big.bin");
            dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            // The cancel choice is item 1. The resumed request reaches the handler again and
            // blocks at the half, so another permit lets it end before the test waits for the list
            // to empty.
            assertEquals(downloads.getString(R.string.filemanager_download_cancel), dialog.getItems()[1].toString());
            dialog.clickOnItem(1);
            release.release();
            waitUntil(() -> SyncManager.getInstance().getTasks().isEmpty());
            assertTrue(SyncManager.getInstance().getTasks().isEmpty());
        } finally {
            // Two spare permits free any handler still blocked, so the server stops at once
            // instead of waiting out the 10 s.
            release.release(2);
            server.stop(0);
        }
    }
}
