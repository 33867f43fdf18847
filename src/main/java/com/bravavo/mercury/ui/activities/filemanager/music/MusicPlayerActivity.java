/*
 * Shows the playback service's state and passes the player buttons on to it. onCreate finds the
 * views, starts a looper thread for art lookups, registers for the service's metachanged and
 * queuechanged broadcasts, and binds through PlaybackManager. Each broadcast, button click and
 * binding calls update. update redraws the title and labels from PlaybackManager.service and posts
 * an art request, message 3, to artHandler. Tracks passed in the intent reach the service only on
 * the first binding.
 */
package com.bravavo.mercury.ui.activities.filemanager.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;

import java.io.File;

/**
 * The player: the playing track with its art, play/pause, previous/next, shuffle and repeat, and
 * the way to the play queue. Started with tracks (EXTRA_PATHS, EXTRA_POSITION) it plays them.
 */
public class MusicPlayerActivity extends BaseActivity2 implements ServiceConnection, View.OnClickListener {

    /**
     * onServiceConnected reads these keys: a string array of track paths and the queue position to
     * start at, which is 0 when absent.
     */
    public static final String EXTRA_PATHS = "paths";
    public static final String EXTRA_POSITION = "position";

    /** Shows the art AlbumArtHandler found (message 4; no bitmap: the default art). */
    final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored. An obj that is not a Bitmap, null included, shows
            // the default art.
            if (msg.what == 4) {
                if (msg.obj instanceof Bitmap) {
                    albumArt.setImageBitmap((Bitmap) msg.obj);
                } else {
                    albumArt.setImageResource(R.drawable.music_default_art);
                }
            }
        }
    };

    private PlaybackConnection connection;
    private LooperThread artThread;
    private AlbumArtHandler artHandler;
    private ImageView albumArt;
    private TextView title;
    private Button playButton;
    private Button shuffleButton;
    private Button repeatButton;

    /**
     * Both broadcast actions redraw the whole screen. The receiver lives from onCreate to
     * onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_player);
        albumArt = (ImageView) findViewById(R.id.music_album_art);
        title = (TextView) findViewById(R.id.music_title);
        playButton = (Button) findViewById(R.id.music_play);
        shuffleButton = (Button) findViewById(R.id.music_shuffle);
        repeatButton = (Button) findViewById(R.id.music_repeat);
        // The playlist button is wired as well; onClick handles it before it checks for a service.
        for (int id : new int[]{R.id.music_play, R.id.music_prev, R.id.music_next, R.id.music_shuffle,
                R.id.music_repeat, R.id.music_playlist}) {
            findViewById(id).setOnClickListener(this);
        }
        // Art lookups run on this thread's looper, off the main thread. onDestroy quits the
        // thread.
        artThread = new LooperThread("album art");
        artHandler = new AlbumArtHandler(this, artThread.getLooper());
        IntentFilter filter = new IntentFilter(MediaPlaybackService.META_CHANGED);
        filter.addAction(MediaPlaybackService.QUEUE_CHANGED);
        registerReceiver(receiver, filter);
        // The views and art handler are set up before binding, so onServiceConnected and update
        // find them ready.
        connection = PlaybackManager.bind(this, this);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the service unbound before the art thread quits, so no
        // later broadcast or callback calls update.
        unregisterReceiver(receiver);
        PlaybackManager.unbind(connection);
        artThread.quit();
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        String[] paths = getIntent().getStringArrayExtra(EXTRA_PATHS);
        if (paths != null) {
            // the tracks are played once, not again when the screen is bound anew
            getIntent().removeExtra(EXTRA_PATHS);
            // getIntExtra gives 0 when no position came with the paths. open replaces the queue
            // only when it differs from these paths.
            PlaybackManager.service.open(paths, getIntent().getIntExtra(EXTRA_POSITION, 0));
        }
        update();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Losing the service ends the screen, because every control goes through
        // PlaybackManager.service, which is null by now.
        finish();
    }

    @Override
    public void onClick(View v) {
        MediaPlaybackService service = PlaybackManager.service;
        int id = v.getId();
        if (id == R.id.music_playlist) {
            // The queue screen opens even before the service is bound.
            startActivityForResult(new Intent(this, MusicPlayListActivity.class), 1);
            return;
        }
        // Until the binding completes, the other buttons do nothing.
        if (service == null) {
            return;
        }
        if (id == R.id.music_play) {
            if (service.isPlaying()) {
                service.pause();
            } else {
                service.play();
            }
        } else if (id == R.id.music_prev) {
            service.prev();
        } else if (id == R.id.music_next) {
            service.next();
        } else if (id == R.id.music_shuffle) {
            // Any mode other than SHUFFLE_NONE becomes SHUFFLE_NONE. setShuffleMode also clears
            // the shuffle history.
            service.setShuffleMode(service.getShuffleMode() == MediaPlaybackService.SHUFFLE_NONE
                    ? MediaPlaybackService.SHUFFLE_NORMAL : MediaPlaybackService.SHUFFLE_NONE);
        } else if (id == R.id.music_repeat) {
            // none, then all, then this track, then none again
            int mode = service.getRepeatMode();
            // A mode value that matches neither of the first two becomes REPEAT_NONE.
            service.setRepeatMode(mode == MediaPlaybackService.REPEAT_NONE ? MediaPlaybackService.REPEAT_ALL
                    : mode == MediaPlaybackService.REPEAT_ALL ? MediaPlaybackService.REPEAT_CURRENT
                    : MediaPlaybackService.REPEAT_NONE);
        }
        // The screen is redrawn here because setShuffleMode and setRepeatMode send no broadcast.
        update();
    }

    /** Shows the service's state and asks for the playing track's art. */
    private void update() {
        MediaPlaybackService service = PlaybackManager.service;
        if (service == null) {
            return;
        }
        String path = service.getPlayingPath();
        // An empty path means nothing is loaded: the title shows the nothing-playing text and no
        // art is requested.
        title.setText(path.isEmpty() ? getString(R.string.music_nothing_playing) : new File(path).getName());
        playButton.setText(service.isPlaying() ? R.string.music_pause : R.string.music_play);
        shuffleButton.setText(service.getShuffleMode() == MediaPlaybackService.SHUFFLE_NONE
                ? R.string.music_shuffle_off : R.string.music_shuffle_on);
        int repeat = service.getRepeatMode();
        repeatButton.setText(repeat == MediaPlaybackService.REPEAT_ALL ? R.string.music_repeat_all
                : repeat == MediaPlaybackService.REPEAT_CURRENT ? R.string.music_repeat_current
                : R.string.music_repeat_off);
        if (!path.isEmpty()) {
            // The album id is the path id of the track's folder, so /music/a/b.mp3 gives the id of
            // /music/a. The request also carries the song's path id.
            long albumId = AppSettings2.getPathIdMap(this).toId(new File(path).getParent());
            artHandler.obtainMessage(3, new AlbumArtRequest(albumId, service.getPlayingId())).sendToTarget();
        }
    }
}
