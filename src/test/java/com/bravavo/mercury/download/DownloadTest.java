/*
 * Drives the browser's new-download flow under Robolectric against a JDK HttpServer on a free
 * local port. It then checks the files in the download directory, the rows in the download
 * provider, and the toasts. The /big.bin handler sends half of a 200 KiB body and blocks on a
 * latch, which gives each test a fixed point at which to pause or cancel; it can honour or ignore
 * Range. Helpers open the function menu, start a download, wait by polling while running the main
 * looper, and read a row's stored status. Tests find the running download through SyncManager's
 * task list.
 */
package com.bravavo.mercury.download;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bravavo.mercury.R;
import com.bravavo.mercury.providers.DownloadProvider;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.download.NewDownloadTaskActivity;
import com.bravavo.mercury.ui.activities.filemanager.FileManagerActivity;
import com.bravavo.mercury.ui.widget.popview.MenuEntry;
import com.bravavo.mercury.utils.StorageUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads from the function menu's "new download", served by a local server: finish, pause and
 * resume with a byte range, cancel, and the rules for names and failures.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * 204800 bytes, so half is 102400. start() fills it with 'a' and ends it with 'z', so a file
     * whose tail is missing or shifted does not match it.
     */
    static final byte[] BODY = new byte[200 * 1024];

    HttpServer server;
    String base;
    /** Holds the second half of /big until released. */
    CountDownLatch release = new CountDownLatch(1);
    /** Whether /big honours Range. */
    boolean ranges = true;
    /**
     * The Range header of the latest /big.bin request, or null when that request had none.
     */
    String lastRange;
    ActivityController<MainActivity> main;

    @Before
    public void start() throws IOException {
        // BODY is static, so it is refilled before each test.
        Arrays.fill(BODY, (byte) 'a');
        BODY[BODY.length - 1] = 'z';
        // Port 0 lets the system pick a free port, which is read back for base; backlog 0 means
        // the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Contexts match by path prefix and ignore the query, so "/big.bin?again" also reaches
        // big.
        server.createContext("/files/report.txt", exchange -> send(exchange, 200, "hello".getBytes(), null));
        server.createContext("/named", exchange -> send(exchange, 200, "x".getBytes(),
                "attachment; filename=\"notes.txt\""));
        server.createContext("/missing.txt", exchange -> send(exchange, 404, "no".getBytes(), null));
        server.createContext("/big.bin", this::big);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop() {
        // Frees any big handler still waiting on the latch, so it does not sit out its 10 seconds
        // after the test.
        release.countDown();
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String disposition) throws IOException {
        // Headers must be added before sendResponseHeaders, which sends them together with the
        // fixed body length.
        if (disposition != null) {
            exchange.getResponseHeaders().add("Content-Disposition", disposition);
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void big(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        lastRange = range;
        if (ranges) {
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        }
        if (range != null && ranges) {
            // Keeps only the digits, so "bytes=102400-" gives 102400; this fits the open-ended
            // form the resume sends.
            int from = Integer.parseInt(range.replaceAll("\\D", ""));
            // For 102400 this is "bytes 102400-204799/204800", followed by a 206 carrying 102400
            // bytes.
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
            exchange.sendResponseHeaders(206, BODY.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, from, BODY.length - from);
            }
            return;
        }
        // Also reached when Range is sent but ranges is false, giving a full 200 reply as a server
        // that ignores Range would.
        exchange.sendResponseHeaders(200, BODY.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(BODY, 0, BODY.length / 2);
            // The flush makes the first half reach the client now, and downloadHalfway waits for
            // that before it pauses or cancels.
            out.flush();
            try {
                // Returns on release or after 10 seconds, and the rest of the body is written
                // either way.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            out.write(BODY, BODY.length / 2, BODY.length - BODY.length / 2);
        }
    }

    /** Function menu, "new download", the address typed in and started; back on the browser. */
    private void download(String url) {
        MainActivity activity = main.get();
        // Opens the function menu; idling the looper lets the panel inflate into menu_slot.
        activity.findViewById(R.id.menu_button_plugin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.menu_slot)).getChildAt(0);
        AdapterView<?> grid = (AdapterView<?>) panel.findViewById(R.id.popmenu_plugin).findViewById(R.id.grid);
        // Clicks the entry whose id is NEW_DOWNLOAD; Robolectric only records the activity this
        // asks to start.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object entry = grid.getAdapter().getItem(i);
            if (entry instanceof MenuEntry && ((MenuEntry) entry).getId() == MenuEntry.NEW_DOWNLOAD) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        // The recorded intent is used to build the new-download screen by hand, with the browser
        // paused as it would be behind that screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        main.pause();
        ActivityController<NewDownloadTaskActivity> screen =
                Robolectric.buildActivity(NewDownloadTaskActivity.class, intent).setup();
        ((EditText) screen.get().findViewById(R.id.download_url)).setText(url);
        screen.get().findViewById(R.id.download_start).performClick();
        // The screen finishes once it accepts the address. It is then torn down and the browser
        // resumed, so later toasts and dialogs come from the browser.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        main.resume();
    }

    /** Starts the download of url (/big.bin) and returns its task when half of it is in. */
    private DownloadTask downloadHalfway(String url) throws InterruptedException {
        download(url);
        // Exactly one task at exactly half the body holds here because the server stops at half
        // until release.
        waitFor(() -> SyncManager.getInstance().getTasks().size() == 1
                && SyncManager.getInstance().getTasks().get(0).getItem().getCurrentBytes() == BODY.length / 2);
        return SyncManager.getInstance().getTasks().get(0);
    }

    /** Starts the download of url (/big.bin) and pauses it when half of it is in. */
    private DownloadTask downloadAndPauseHalfway(String url) throws InterruptedException {
        DownloadTask task = downloadHalfway(url);
        // The pause is requested first and only then is the rest released, so the task's next read
        // can see the pause; the paused toast marks the stop.
        task.pause();
        release.countDown();
        waitFor(() -> toast(R.string.download_paused).equals(ShadowToast.getTextOfLatestToast()));
        return task;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 seconds, idling the main looper each round so posted
        // toasts and dialogs run; the final assert fails the test on timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The stored status of the download of url, or -1 when it has no row. */
    private int status(String url) {
        Cursor cursor = main.get().getContentResolver().query(DownloadProvider.CONTENT_URI, null, "url = ?",
                new String[]{url}, null);
        try {
            // The tests read status 1 as paused and 2 as finished.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("status")) : -1;
        } finally {
            cursor.close();
        }
    }

    private String toast(int id) {
        return main.get().getString(id);
    }

    @Test
    public void newDownloadIsSavedRecordedAndOffered() throws Exception {
        String url = base + "/files/report.txt";
        download(url);
        File file = new File(StorageUtils.getDownloadDir(), "report.txt");
        // The finished dialog appears when the download ends, so the test waits for it before
        // checking the file and the row.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(2, status(url));
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));

        // Its notification says so and opens the file manager.
        NotificationManager notifications = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("report.txt", shadowOf(done).getContentTitle());
        assertEquals(FileManagerActivity.class.getName(),
                shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());

        // The browser offers to open the file.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(toast(R.string.download_finished), shadowOf(popup).getMessage());
        // The positive button opens the file manager with the file's path.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(file.getAbsolutePath(), open.getStringExtra("path"));
    }

    @Test
    public void pauseResumesWithRangeAndCancelDeletes() throws Exception {
        String url = base + "/big.bin";
        DownloadTask task = downloadAndPauseHalfway(url);
        assertTrue(task.isPaused());
        assertEquals(1, status(url));

        // A new task built from the paused one is added in order to resume it, and its request
        // must ask for the second half.
        DownloadTask resumed = new DownloadTask(task);
        SyncManager.getInstance().addTask(resumed);
        waitFor(() -> status(url) == 2);
        // 102400 bytes were already in, so the resume asks for the rest from there.
        assertEquals("bytes=" + BODY.length / 2 + "-", lastRange);
        assertArrayEquals(BODY, Files.readAllBytes(new File(resumed.getSavePath()).toPath()));
        assertTrue(resumed.isFinished());

        // A second download of the same address gets its own file, and cancelling removes it.
        release = new CountDownLatch(1);
        download(url + "?again");
        waitFor(() -> SyncManager.getInstance().getTasks().size() == 1
                && SyncManager.getInstance().getTasks().get(0).getItem().getCurrentBytes() > 0);
        DownloadTask second = SyncManager.getInstance().getTasks().get(0);
        String path = second.getSavePath();
        // The name comes from the path, and big.bin already exists, so this download gets the (1)
        // suffix.
        assertTrue(path.endsWith("big(1).bin"));
        second.cancel();
        release.countDown();
        waitFor(() -> toast(R.string.download_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SyncManager.getInstance().getTasks().isEmpty());
        assertFalse(new File(path).exists());
        assertEquals(-1, status(url + "?again"));
    }

    /** Left by an earlier run: current of total bytes of url in file, and its paused row; resumed. */
    private DownloadTask resumeEarlier(String url, File file, long total, long current) throws InterruptedException {
        // A paused row with ranges accepted, as an earlier run would leave it.
        DownloadInfo item = new DownloadInfo();
        item.setName(url);
        item.setUrl(url);
        item.setFilePath(file.getAbsolutePath());
        item.setTotalBytes(total);
        item.setCurrentBytes(current);
        item.setAcceptRanges(1);
        item.setStatus(1);
        DownloadProviderUtils.insertItem(main.get(), item);

        // The inserted row is expected to appear as SyncManager's first task.
        DownloadTask earlier = SyncManager.getInstance().getTasks().get(0);
        assertTrue(earlier.isPaused());
        // The earlier task is returned, and the caller checks its item after the resume.
        SyncManager.getInstance().addTask(new DownloadTask(earlier));
        waitFor(() -> status(url) == 2);
        return earlier;
    }

    @Test
    public void unfinishedDownloadOfAnEarlierRunResumes() throws Exception {
        String url = base + "/big.bin";
        File file = new File(StorageUtils.getDownloadDir(), "earlier.bin");
        // The file holds the first 102400 bytes, which matches the row's current bytes.
        Files.write(file.toPath(), Arrays.copyOf(BODY, BODY.length / 2));
        resumeEarlier(url, file, BODY.length, BODY.length / 2);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void fileOverTwoGigabytesResumesAtItsOffset() throws Exception {
        // 3,000,000,000 is past Integer.MAX_VALUE (2,147,483,647), so the offset and sizes only
        // fit in a long.
        long half = 3_000_000_000L;
        // Answers 206 with the 4 bytes "tail" whatever the Range, which is exactly the remainder
        // after half.
        server.createContext("/huge.bin", exchange -> send(exchange, 206, "tail".getBytes(), null));
        File file = new File(StorageUtils.getDownloadDir(), "huge.bin");
        try {
            DownloadTask earlier = resumeEarlier(base + "/huge.bin", file, half + 4, half);
            assertEquals(half + 4, earlier.getItem().getCurrentBytes());
            // The 4 bytes land at offset 3,000,000,000, so the file is half + 4 long; the finally
            // deletes it.
            assertEquals(half + 4, file.length());
        } finally {
            file.delete();
        }
    }

    @Test
    public void cancelWhileThePauseIsPendingStopsTheDownloadThere() throws Exception {
        DownloadTask task = downloadHalfway(base + "/big.bin");
        // Both requests are made while the server still holds the second half, so the task stops
        // at half and the cancel removes the file.
        task.pause();
        task.cancel();
        release.countDown();
        waitFor(() -> toast(R.string.download_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(BODY.length / 2, task.getItem().getCurrentBytes());
        assertFalse(new File(task.getSavePath()).exists());
    }

    @Test
    public void namesFailuresAndServersWithoutRanges() throws Exception {
        // Only http and https addresses start a download.
        NewDownloadTaskActivity screen = Robolectric.buildActivity(NewDownloadTaskActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.download_url)).setText("ftp://127.0.0.1/a.txt");
        screen.findViewById(R.id.download_start).performClick();
        assertFalse(screen.isFinishing());

        // The Content-Disposition name wins over the address.
        download(base + "/named");
        waitFor(() -> status(base + "/named") == 2);
        assertTrue(new File(StorageUtils.getDownloadDir(), "notes.txt").isFile());

        // An error reply is a failed download: no row, no file.
        download(base + "/missing.txt");
        waitFor(() -> toast(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, status(base + "/missing.txt"));
        assertFalse(new File(StorageUtils.getDownloadDir(), "missing.txt").exists());

        // A server that ignores Range sends the whole file again on resume: the file is whole.
        ranges = false;
        String url = base + "/big.bin";
        DownloadTask task = downloadAndPauseHalfway(url);
        // release is already counted down, so the resumed request gets the whole body at once. The
        // file must equal BODY, not a half followed by a whole.
        DownloadTask resumed = new DownloadTask(task);
        SyncManager.getInstance().addTask(resumed);
        waitFor(() -> status(url) == 2);
        assertArrayEquals(BODY, Files.readAllBytes(new File(resumed.getSavePath()).toPath()));
    }
}
