/*
 * A process-wide download manager. getInstance builds it on the application context and brings
 * back unfinished downloads from the provider as paused tasks; addTask hands a task to a pool of
 * three worker threads. Running tasks call back through the ConnectionChecker methods to move
 * themselves between the running and paused lists and to report events and progress. Each listener
 * callback is posted to a main-thread handler, so listeners run on the UI thread though tasks
 * report from workers. The lists are copy-on-write, so the main thread can iterate them while
 * workers change them without ConcurrentModificationException.
 */
package com.bravavo.mercury.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.ui.activities.filemanager.FileManagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download manager: runs download tasks on worker threads, keeps the running and paused
 * ones, and tells its listeners (on the main thread) what happens to them.
 */
public class SyncManager extends DownloadDispatcher implements ConnectionChecker {

    /**
     * Replaced by getInstance whenever the application object differs from the one it was built
     * with.
     */
    private static SyncManager instance;

    /**
     * Bound to the main looper, so every posted listener call runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most three downloads run at once; further tasks wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final List<DownloadTask> tasks = new CopyOnWriteArrayList<DownloadTask>();
    private final List<DownloadTask> pausedTasks = new CopyOnWriteArrayList<DownloadTask>();
    private final List<DownloadListener> downloadListeners = new CopyOnWriteArrayList<DownloadListener>();
    private final List<DownloadStateListener> stateListeners = new CopyOnWriteArrayList<DownloadStateListener>();

    private SyncManager(DownloadConfig config) {
        super(config);
    }

    /** Downloads left unfinished by an earlier run come back as paused tasks. */
    private void restorePending() {
        // Each restored task is shown (taskType 0), reports to this manager, and gets
        // notifications that open the file manager.
        for (DownloadInfo item : DownloadProviderUtils.getPendingItems(config.context)) {
            DownloadRequest request = new DownloadRequest();
            request.taskType = 0;
            request.checker = this;
            request.item = item;
            request.notifierClass = FileManagerActivity.class;
            DownloadTask task = new DownloadTask(this, request, handler);
            // Marked PAUSED and kept only in pausedTasks until it is added again.
            task.setStatus(DownloadStatus.PAUSED);
            pausedTasks.add(task);
        }
    }

    /** The manager of the running application. */
    public static synchronized SyncManager getInstance() {
        Context app = MercuryApplication.getInstance();
        // A manager built before onCreate set the instance (context null) or for another
        // application object is replaced, and the new one restores pending downloads again.
        if (instance == null || instance.config.context != app) {
            instance = new SyncManager(new DownloadConfig(app));
            instance.restorePending();
        }
        return instance;
    }

    /** Starts the task on a worker thread, unless it is running or done. */
    public void addTask(final DownloadTask task) {
        // Skips a task whose canStart is false or that is already in the running list.
        if (!task.canStart() || tasks.contains(task)) {
            return;
        }
        executor.execute(task);
        // The name is read now, so the posted runnable does not touch the task.
        final String name = task.getItem().getName();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadStateListener listener : stateListeners) {
                    listener.onTaskAdded(name);
                }
            }
        });
    }

    /** The running and the paused tasks. */
    public List<DownloadTask> getTasks() {
        // A fresh copy, running tasks first and then paused ones; changing it does not change the
        // manager's lists.
        List<DownloadTask> all = new ArrayList<DownloadTask>(tasks);
        all.addAll(pausedTasks);
        return all;
    }

    public void addDownloadListener(DownloadListener listener) {
        // A listener already in the list is not added again, so it is not called twice for one
        // event.
        if (!downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public void addStateListener(DownloadStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    /** Drops the listener from both lists. */
    public void removeListener(Object listener) {
        // Takes Object because one object may implement both listener types; removing one that is
        // absent from a list leaves that list unchanged.
        downloadListeners.remove(listener);
        stateListeners.remove(listener);
    }

    @Override
    public void registerTask(DownloadTask task) {
        // Drops paused entries for the same DownloadInfo object (compared by identity), so a
        // resumed download replaces its paused copy instead of showing twice in getTasks; removing
        // while iterating works because the iterator reads a snapshot.
        for (DownloadTask paused : pausedTasks) {
            if (paused.getItem() == task.getItem()) {
                pausedTasks.remove(paused);
            }
        }
        tasks.add(task);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadStateListener listener : stateListeners) {
                    listener.onTasksChanged();
                }
            }
        });
    }

    @Override
    public void removeTask(DownloadTask task) {
        // Removed from both lists, since the task may be in either one.
        tasks.remove(task);
        pausedTasks.remove(task);
        final String name = task.getItem().getName();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadStateListener listener : stateListeners) {
                    listener.onTaskRemoved(name);
                }
            }
        });
    }

    @Override
    public void addToPaused(DownloadTask task) {
        pausedTasks.add(task);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadStateListener listener : stateListeners) {
                    listener.onTasksUpdated();
                }
            }
        });
    }

    @Override
    public void dispatchEvent(final DownloadEvent event, final String name, final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : downloadListeners) {
                    // STARTED and PAUSED have no method of their own and fall to onTaskUpdated.
                    switch (event) {
                    case COMPLETED:
                        listener.onTaskCompleted(name, file);
                        break;
                    case CANCELED:
                        listener.onTaskCanceled(name, file);
                        break;
                    case FAILED:
                        listener.onTaskFailed(name, file);
                        break;
                    default:
                        listener.onTaskUpdated(name);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void dispatchProgress(final String name, final double percent, final double remaining,
            final int speed, final File file) {
        // Each progress report becomes its own post to the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : downloadListeners) {
                    listener.onTaskProgress(name, percent, remaining, speed, file);
                }
            }
        });
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) config.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
