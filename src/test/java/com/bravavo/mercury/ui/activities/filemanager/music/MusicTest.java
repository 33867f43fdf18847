/*
 * Covers the file manager's music page, the player screen, its queue and track-picker screens, and
 * the MediaPlaybackService behind them. setUp makes three empty mp3 files in Music and registers
 * each with ShadowMediaPlayer as 60 s of media, so the player can prepare them. It also clears the
 * static PlaybackManager.service so nothing from an earlier test carries over. Tests that need
 * playback call startService(), which makes the screens' bind calls reach that instance, and
 * tearDown destroys it.
 */
package com.bravavo.mercury.ui.activities.filemanager.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.filemanager.FileManagerActivity;
import com.bravavo.mercury.ui.activities.filemanager.FileManagerTest;
import com.bravavo.mercury.ui.activities.filemanager.MusicBrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Absolute paths of track0.mp3 to track2.mp3, in the order created; the assertions compare
     * queues against this order.
     */
    private String[] tracks;
    /**
     * Kept so tearDown, and the restore test midway, can destroy the service that startService()
     * created.
     */
    private ServiceController<MediaPlaybackService> service;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        tracks = new String[3];
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, "track" + i + ".mp3");
            file.createNewFile();
            tracks[i] = file.getAbsolutePath();
            // MediaInfo gives a duration of 60000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tracks[i]), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        PlaybackManager.service = null;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** A new playback service, the one the screens bind to. */
    private MediaPlaybackService startService() {
        // The service is created but not bound here; registering its binder below makes any later
        // bindService for its component receive this binder.
        service = Robolectric.buildService(MediaPlaybackService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlaybackService.class),
                service.get().onBind(null));
        return service.get();
    }

    /** Main menu, "files", then the file manager's music page. */
    private static FileManagerActivity openMusicPage() {
        // Reuses the file manager's route from the main menu with a fresh main screen, then moves
        // the pager to index 2, the music page.
        FileManagerActivity manager = FileManagerTest.open(Robolectric.buildActivity(MainActivity.class).setup().get());
        ((ViewPager) manager.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        return manager;
    }

    private static void idle() {
        // Runs only tasks already due, without moving the clock forward, unlike the file manager
        // tests' 400 ms idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.view.MenuItem menuItem(Activity activity, int menu, int id) {
        // Inflating the menu resource into a throwaway PopupMenu yields a real MenuItem, which
        // tests pass straight to onActionItemClicked with no ActionMode.
        PopupMenu popup = new PopupMenu(activity, new View(activity));
        popup.inflate(menu);
        return popup.getMenu().findItem(id);
    }

    private static String title(Activity activity) {
        return ((ActionBarActivity) activity).getSupportActionBar().getTitle().toString();
    }

    @Test
    public void musicPageListsTracksAndPlaysTheOneTapped() {
        FileManagerActivity host = openMusicPage();
        ListView list = (ListView) host.findViewById(R.id.activity_music_list);
        // One row for each of the three files made in setUp.
        assertEquals(3, list.getCount());

        // Tapping row 1 starts the player with every track's path, in order, and the tapped
        // position 1.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(tracks, started.getStringArrayExtra(MusicPlayerActivity.EXTRA_PATHS));
        assertEquals(1, started.getIntExtra(MusicPlayerActivity.EXTRA_POSITION, -1));
    }

    @Test
    public void musicPageSwitchesToAGridFromTheFileManagersMenu() {
        FileManagerActivity host = openMusicPage();
        // The file manager's view item also switches the music page to its grid, whose positions
        // are passed on the same way: row 2 gives position 2.
        shadowOf(host).clickMenuItem(R.id.file_manager_menu_view);
        GridView grid = (GridView) host.findViewById(R.id.activity_music_grid);
        assertEquals(3, grid.getCount());
        shadowOf(grid).performItemClick(2);
        assertEquals(2, shadowOf(host).getNextStartedActivity().getIntExtra(MusicPlayerActivity.EXTRA_POSITION, -1));
    }

    @Test
    public void musicPageSelectionShowsInfoAndDeletesAfterConfirming() {
        FileManagerActivity host = openMusicPage();
        MusicBrowserFragment page = (MusicBrowserFragment) host.getPage(2);
        BaseMusicFragment child = (BaseMusicFragment) page.getChildFragmentManager().findFragmentById(R.id.music_browser_container);
        ListView list = (ListView) host.findViewById(R.id.activity_music_list);
        int menu = R.menu.activity_fileexplorer_list_action_mode_menu;

        // A long click on row 0 starts selection with only the first track, so the info dialog
        // names tracks[0] and not tracks[1].
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        child.onActionItemClicked(null, menuItem(host, menu, R.id.item_list_action_mode_info));
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(info, info.contains(tracks[0]) && !info.contains(tracks[1]));

        child.onActionItemClicked(null, menuItem(host, menu, R.id.item_list_action_mode_selectAll));
        // Select-all checks all three rows; tapping row 2 then leaves tracks 0 and 1 selected for
        // the delete.
        assertEquals(3, child.getAdapter().getSelectedPositions().size());
        shadowOf(list).performItemClick(2); // unchecks the last track
        child.onActionItemClicked(null, menuItem(host, menu, R.id.item_list_action_mode_delete));
        assertTrue(new File(tracks[0]).exists()); // not before the answer
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the confirmation the two selected files are gone from disk, the third remains, and
        // the list shrinks to that one row.
        assertFalse(new File(tracks[0]).exists());
        assertFalse(new File(tracks[1]).exists());
        assertTrue(new File(tracks[2]).exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void playerPlaysTheTracksAndFollowsItsButtons() {
        MediaPlaybackService playback = startService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class)
                .putExtra(MusicPlayerActivity.EXTRA_PATHS, tracks).putExtra(MusicPlayerActivity.EXTRA_POSITION, 1);
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        idle();
        // Opening the player with position 1 hands the whole path list to the service, starts
        // playback and titles the screen with the file name.
        assertEquals(Arrays.asList(tracks), playback.getPaths());
        assertTrue(playback.isPlaying());
        TextView title = (TextView) player.findViewById(R.id.music_title);
        assertEquals("track1.mp3", title.getText().toString());
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        // While playing, a notification is posted under tag "music_status_notification" with id
        // 1000; pausing removes it.
        assertNotNull(shadowOf(notifications).getNotification("music_status_notification", 1000));

        player.findViewById(R.id.music_next).performClick();
        idle();
        assertEquals("track2.mp3", title.getText().toString());
        // The play button toggles, so pressing it during playback pauses.
        player.findViewById(R.id.music_play).performClick();
        assertFalse(playback.isPlaying());
        assertNull(shadowOf(notifications).getNotification("music_status_notification", 1000));
        player.findViewById(R.id.music_repeat).performClick();
        // From the start state, one press of repeat gives REPEAT_ALL and one press of shuffle
        // gives SHUFFLE_NORMAL.
        assertEquals(MediaPlaybackService.REPEAT_ALL, playback.getRepeatMode());
        player.findViewById(R.id.music_shuffle).performClick();
        assertEquals(MediaPlaybackService.SHUFFLE_NORMAL, playback.getShuffleMode());
    }

    @Test
    public void playerShowsTheCoverInTheTracksFolder() throws Exception {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(new File(tracks[0]).getParent(), "cover.png"))) {
            // A 7 by 5 PNG named cover.png in the tracks' folder; width 7 tells the loaded cover
            // apart from whatever image the screen shows first.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        startService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class)
                .putExtra(MusicPlayerActivity.EXTRA_PATHS, tracks);
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        ImageView art = (ImageView) player.findViewById(R.id.music_album_art);
        // The cover arrives asynchronously, so the test polls up to 200 times with 10 ms sleeps
        // and an idle each round.
        for (int i = 0; i < 200 && ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth() != 7; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(7, ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void queueScreenAddsAndRemovesTracks() throws Exception {
        MediaPlaybackService playback = startService();
        // The service already holds a one-track queue, and the player is built with no intent, so
        // the screens show the service's queue.
        playback.open(new String[]{tracks[0]}, 0);
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        idle();
        player.findViewById(R.id.music_playlist).performClick();
        Intent started = shadowOf(player).getNextStartedActivity();
        assertEquals(MusicPlayListActivity.class.getName(), started.getComponent().getClassName());

        MusicPlayListActivity queue = Robolectric.buildActivity(MusicPlayListActivity.class, started).setup().get();
        ListView list = (ListView) queue.findViewById(R.id.playlist_list);
        // The queue's adapter is set only after its tracks load, so the test waits for it before
        // reading the title.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        // The queue screen's title is the track count in parentheses.
        assertEquals("(1)", title(queue));

        shadowOf(queue).clickMenuItem(R.id.playlist_app_add_tracks);
        Intent add = shadowOf(queue).getNextStartedActivityForResult().intent;
        MusicAddActivity picker = Robolectric.buildActivity(MusicAddActivity.class, add).setup().get();
        ListView pickList = (ListView) picker.findViewById(R.id.listView);
        // Rows 1 and 2 are checked, and done returns result code 10, which is delivered to the
        // queue by hand; the picked tracks are appended after track0.
        shadowOf(pickList).performItemClick(1);
        shadowOf(pickList).performItemClick(2);
        shadowOf(picker).clickMenuItem(R.id.addtracks_app_done);
        assertEquals(10, shadowOf(picker).getResultCode());
        shadowOf(queue).receiveResult(add, 10, shadowOf(picker).getResultIntent());
        idle();
        assertEquals(Arrays.asList(tracks), playback.getPaths());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("(3)", title(queue));

        // A long click on row 1 selects the middle track; removing it leaves tracks[0] and
        // tracks[2] in both the service and the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        queue.onActionItemClicked(null, menuItem(queue, R.menu.actionmode_playlist_group_item, R.id.action_mode_remove_from_playlist));
        idle();
        assertEquals(Arrays.asList(tracks[0], tracks[2]), playback.getPaths());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("(2)", title(queue));
    }

    @Test
    public void queueScreenClosedBeforeItsTracksAreIndexedHoldsNothing() throws Exception {
        startService();
        // The queue screen is only created, then backed out and torn down before its tracks can
        // load.
        ActivityController<MusicPlayListActivity> screen = Robolectric.buildActivity(MusicPlayListActivity.class).create();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // About half a second of real sleeps with idles lets any background loading finish.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idle();
        }
        // No service connection or receiver may outlive the screen, even when it closes before
        // loading completes.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void pickerAsksBeforeDroppingCheckedTracksOnBack() {
        MusicAddActivity picker = Robolectric.buildActivity(MusicAddActivity.class).setup().get();
        // The picker is opened with no intent and track0 is checked before back is pressed.
        shadowOf((ListView) picker.findViewById(R.id.listView)).performItemClick(0);
        picker.onBackPressed();
        // Back with checked tracks asks first instead of finishing; confirming returns result 10
        // with the checked path in "track_list_add".
        assertFalse(picker.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(10, shadowOf(picker).getResultCode());
        assertArrayEquals(new String[]{tracks[0]}, shadowOf(picker).getResultIntent().getStringArrayExtra("track_list_add"));
    }

    @Test
    public void queueIsSavedAndRestoredWithModesAndShuffleHistory() {
        MediaPlaybackService first = startService();
        // Starts at track 2 with repeat all and shuffle on, then moves once so there is shuffle
        // history to restore.
        first.open(tracks, 2);
        first.setRepeatMode(MediaPlaybackService.REPEAT_ALL);
        first.setShuffleMode(MediaPlaybackService.SHUFFLE_NORMAL);
        first.next();
        String shuffledTo = first.getPlayingPath();
        // Destroying the first service and starting another must bring back the queue, the current
        // path and both modes.
        service.destroy();

        MediaPlaybackService second = startService();
        assertEquals(Arrays.asList(tracks), second.getPaths());
        assertEquals(shuffledTo, second.getPlayingPath());
        assertEquals(MediaPlaybackService.REPEAT_ALL, second.getRepeatMode());
        assertEquals(MediaPlaybackService.SHUFFLE_NORMAL, second.getShuffleMode());
        second.prev(); // back along the restored shuffle history
        assertEquals(tracks[2], second.getPlayingPath());
    }

    @Test
    public void queueInsertsAppendsReplacesAndComparesByPath() {
        MusicPlaybackQueue queue = new MusicPlaybackQueue(startService());
        // Index -1 on the empty queue fills it: [t0, t2]. Index 1 inserts t1 before t2: [t0, t1,
        // t2]. Index 99, past the end, appends: [t0, t1, t2, t0].
        queue.addPaths(new String[]{tracks[0], tracks[2]}, -1);
        queue.addPaths(new String[]{tracks[1]}, 1);
        queue.addPaths(new String[]{tracks[0]}, 99);
        assertEquals(Arrays.asList(tracks[0], tracks[1], tracks[2], tracks[0]), queue.getPaths());
        // indexesOf returns every position holding the path, here 0 and 3. differsFrom compares
        // paths in order, so the same tracks in another order differ.
        assertEquals(Arrays.asList(0, 3), queue.indexesOf(tracks[0]));
        assertFalse(queue.differsFrom(new String[]{tracks[0], tracks[1], tracks[2], tracks[0]}));
        assertTrue(queue.differsFrom(new String[]{tracks[1], tracks[2], tracks[0], tracks[1]}));
        // Index -1 on a queue that is not empty replaces it entirely, leaving only t2.
        queue.addPaths(new String[]{tracks[2]}, -1);
        assertEquals(Arrays.asList(tracks[2]), queue.getPaths());
    }

    @Test
    public void endOfTrackFollowsTheRepeatMode() {
        MediaPlaybackService playback = startService();
        // Starting at track 2, the last of three, shows what each repeat mode does at the end of
        // the queue; completion is called directly on the service's player.
        playback.open(tracks, 2);
        playback.player.onCompletion(null);
        assertFalse(playback.isPlaying()); // no repeat: the queue ends
        assertEquals(tracks[2], playback.getPlayingPath());

        playback.setRepeatMode(MediaPlaybackService.REPEAT_CURRENT);
        playback.play();
        playback.player.onCompletion(null);
        // REPEAT_CURRENT plays track 2 again and keeps playing.
        assertEquals(tracks[2], playback.getPlayingPath());
        assertTrue(playback.isPlaying());

        playback.setRepeatMode(MediaPlaybackService.REPEAT_ALL);
        playback.player.onCompletion(null);
        // REPEAT_ALL wraps from the last track to the first.
        assertEquals(tracks[0], playback.getPlayingPath());
        assertTrue(playback.isPlaying());
    }
}
