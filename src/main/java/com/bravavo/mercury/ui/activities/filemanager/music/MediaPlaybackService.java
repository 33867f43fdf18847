package com.bravavo.mercury.ui.activities.filemanager.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.bravavo.mercury.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Plays the play queue with Android's MediaPlayer. Queue changes are saved and broadcast as
 * queuechanged, track changes as metachanged; while a track plays, a status notification shows it.
 */
public class MediaPlaybackService extends Service {

    public static final String QUEUE_CHANGED = "com.bravavo.mercury.queuechanged";
    public static final String META_CHANGED = "com.bravavo.mercury.metachanged";
    static final String NOTIFICATION_TAG = "music_status_notification";
    static final int NOTIFICATION_ID = 1000;

    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;

    public class LocalBinder extends Binder {
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    /** A MediaPlayer that knows whether it holds a prepared track. */
    class Player implements MediaPlayer.OnCompletionListener {
        private final MediaPlayer mediaPlayer = new MediaPlayer();
        private boolean initialized;

        Player() {
            mediaPlayer.setOnCompletionListener(this);
        }

        boolean open(String path) {
            initialized = false;
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                initialized = true;
            } catch (Exception e) {
                mediaPlayer.reset();
            }
            return initialized;
        }

        boolean isInitialized() {
            return initialized;
        }

        long position() {
            return mediaPlayer.getCurrentPosition();
        }

        long duration() {
            return mediaPlayer.getDuration();
        }

        void seek(long ms) {
            mediaPlayer.seekTo((int) ms);
        }

        void start() {
            mediaPlayer.start();
        }

        void pause() {
            mediaPlayer.pause();
        }

        boolean isPlaying() {
            return initialized && mediaPlayer.isPlaying();
        }

        void release() {
            initialized = false;
            mediaPlayer.release();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (repeatMode == REPEAT_CURRENT) {
                seek(0);
                play();
            } else if (!moveTo(nextPosition(false))) {
                stopPlaying();
            }
        }
    }

    boolean queueSaveable;
    int shuffleMode = SHUFFLE_NONE;
    int repeatMode = REPEAT_NONE;
    /** The queue position chosen to play. */
    int playPos = -1;
    /** The queue position of the track the player holds. */
    int currentPos = -1;
    /** How many following tracks openCurrent tries when one does not open. */
    int openRetries;
    /** Set while restoring: no broadcasts. */
    boolean quietMode;
    Player player;
    private MusicPlaybackQueue queue;
    private final Random random = new Random();
    private final IBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        player = new Player();
        queue = new MusicPlaybackQueue(this);
        queue.restoreState();
        queueSaveable = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        queue.saveState(false);
        player.release();
        cancelNotification();
        super.onDestroy();
    }

    public ArrayList<String> getPaths() {
        return queue.getPaths();
    }

    /** Plays the tracks from the given one; the queue becomes these tracks unless it already is. */
    public void open(String[] paths, int position) {
        if (queue.differsFrom(paths)) {
            queue.addPaths(paths, -1);
            queue.history.clear();
            queue.saveState(true);
            notifyChange(QUEUE_CHANGED);
        }
        moveTo(position);
    }

    /** Appends the tracks; with nothing queued before, the first of them is opened. */
    public void addPaths(String[] paths) {
        boolean wasEmpty = queue.size() == 0;
        queue.addPaths(paths, Integer.MAX_VALUE);
        queue.saveState(true);
        notifyChange(QUEUE_CHANGED);
        if (wasEmpty) {
            playPos = 0;
            openCurrent();
        }
    }

    /** Takes the tracks out of the queue; when the playing one goes, the next one in line is opened. */
    public void removePaths(List<String> paths) {
        String playing = queue.getPlayingPath();
        Set<Integer> indexes = new HashSet<Integer>();
        for (String path : paths) {
            indexes.addAll(queue.indexesOf(path));
        }
        int removedBefore = 0;
        boolean removedPlaying = false;
        Iterator<Integer> ids = queue.queueIterator();
        int index = 0;
        while (ids.hasNext()) {
            ids.next();
            if (indexes.contains(index)) {
                ids.remove();
                if (index < playPos) {
                    removedBefore++;
                } else if (index == playPos) {
                    removedPlaying = true;
                }
            }
            index++;
        }
        playPos -= removedBefore;
        queue.history.clear();
        queue.saveState(true);
        notifyChange(QUEUE_CHANGED);
        if (queue.size() == 0) {
            stopPlaying();
            playPos = -1;
            currentPos = -1;
        } else if (removedPlaying || !playing.equals(queue.getPlayingPath())) {
            boolean wasPlaying = isPlaying();
            if (playPos >= queue.size()) {
                playPos = 0;
            }
            openCurrent();
            if (wasPlaying) {
                play();
            }
        } else {
            currentPos = playPos;
        }
        notifyChange(META_CHANGED);
    }

    /**
     * Opens the track at playPos; a track that does not open is skipped for the next one, up to
     * openRetries times.
     */
    void openCurrent() {
        currentPos = -1;
        for (int tries = 0; tries <= openRetries && queue.size() > 0; tries++) {
            if (playPos < 0 || playPos >= queue.size()) {
                playPos = 0;
            }
            String path = queue.getPlayingPath();
            if (path != null && new File(path).exists() && player.open(path)) {
                currentPos = playPos;
                break;
            }
            playPos = (playPos + 1) % queue.size();
        }
        if (!quietMode) {
            notifyChange(META_CHANGED);
        }
    }

    public void play() {
        if (player.isInitialized()) {
            player.start();
            showNotification();
            notifyChange(META_CHANGED);
        }
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
            cancelNotification();
            queue.saveState(false);
            notifyChange(META_CHANGED);
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void next() {
        int position = nextPosition(true);
        if (position >= 0) {
            moveTo(position);
        }
    }

    /** The track before this one: the last one shuffled to, or the previous in the queue. */
    public void prev() {
        int position;
        if (shuffleMode == SHUFFLE_NORMAL && !queue.history.isEmpty()) {
            position = queue.history.remove(queue.history.size() - 1);
        } else {
            position = playPos > 0 ? playPos - 1 : (repeatMode == REPEAT_ALL ? queue.size() - 1 : 0);
        }
        play(position, false);
    }

    /**
     * The position to play after this one, or -1 at the end of the queue. In shuffle mode it is a
     * random other track; otherwise the next one, wrapping round with repeat all (or when asked
     * by the user).
     */
    int nextPosition(boolean byUser) {
        int size = queue.size();
        if (size == 0) {
            return -1;
        }
        if (shuffleMode == SHUFFLE_NORMAL) {
            if (size == 1 || playPos < 0) {
                return random.nextInt(size);
            }
            int position = random.nextInt(size - 1);
            return position >= playPos ? position + 1 : position;
        }
        if (playPos + 1 < size) {
            return playPos + 1;
        }
        return repeatMode == REPEAT_ALL || byUser ? 0 : -1;
    }

    /** Plays the track at the position, recording the one left in the shuffle history. */
    boolean moveTo(int position) {
        return play(position, true);
    }

    private boolean play(int position, boolean remember) {
        if (position < 0 || position >= queue.size()) {
            return false;
        }
        if (remember && shuffleMode == SHUFFLE_NORMAL && playPos >= 0) {
            queue.history.add(playPos);
        }
        playPos = position;
        openCurrent();
        // the shuffle history is saved along with the queue
        queue.saveState(shuffleMode == SHUFFLE_NORMAL);
        play();
        return player.isInitialized();
    }

    void stopPlaying() {
        if (player.isPlaying()) {
            player.pause();
        }
        player.seek(0);
        cancelNotification();
        queue.saveState(false);
        notifyChange(META_CHANGED);
    }

    public void seek(long ms) {
        if (player.isInitialized()) {
            player.seek(ms);
        }
    }

    public long duration() {
        return player.isInitialized() ? player.duration() : 0;
    }

    public long position() {
        return player.isInitialized() ? player.position() : 0;
    }

    public String getPlayingPath() {
        return queue.getCurrentPath();
    }

    /** The path id of the playing track, or -1. */
    public int getPlayingId() {
        String path = queue.getCurrentPath();
        return path.isEmpty() ? -1 : queue.idOf(path);
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(int mode) {
        shuffleMode = mode;
        queue.history.clear();
        queue.saveState(true);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
        queue.saveState(false);
    }

    private void notifyChange(String action) {
        if (!quietMode) {
            sendBroadcast(new Intent(action).setPackage(getPackageName()));
        }
    }

    private void showNotification() {
        Intent intent = new Intent(this, MusicPlayerActivity.class);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.music_notification)
                .setContentTitle(new File(queue.getCurrentPath()).getName())
                .setContentText(getString(R.string.music_playing))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
    }

    private void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }
}
