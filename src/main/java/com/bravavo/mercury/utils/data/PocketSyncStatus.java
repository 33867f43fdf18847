package com.bravavo.mercury.utils.data;

import android.os.Handler;
import android.os.Looper;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.utils.reading.ServiceHelper;

/**
 * Whether the Pocket list is being synced and whether the last sync read it to its end; the
 * reading-list screens hear when a sync starts and stops.
 */
public class PocketSyncStatus {

    private static final PocketSyncStatus instance = new PocketSyncStatus();

    private volatile boolean syncing;
    private volatile boolean finished;

    public static PocketSyncStatus getInstance() {
        return instance;
    }

    /** False when a sync is already running. */
    public synchronized boolean startSyncing() {
        if (syncing) {
            return false;
        }
        syncing = true;
        finished = false;
        notifyState(true);
        return true;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void markFinished() {
        finished = true;
    }

    public synchronized void stopSyncing() {
        syncing = false;
        notifyState(false);
    }

    private static void notifyState(final boolean state) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ServiceHelper.getInstance(MercuryApplication.getInstance()).notifySyncState(state);
            }
        });
    }
}
