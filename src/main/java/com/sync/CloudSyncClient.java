/*
 * Keeps weak references to account and sync listeners in two lists and calls them back when
 * notifySignIn, notifySignOut or notifySyncCompleted runs. Login state itself is read from
 * CloudApi. Callbacks run on the thread that calls the notify method, outside the lock, over a
 * snapshot taken by live.
 */
package com.sync;

import com.bravavo.mercury.utils.sync.CloudApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud account's login state and sync events for screens that show them. Listeners are held
 * weakly, so a screen that never removes itself is not kept alive.
 */
public class CloudSyncClient {

    private static final CloudSyncClient instance = new CloudSyncClient();

    private final List<WeakReference<AccountListener>> accountListeners = new ArrayList<>();
    private final List<WeakReference<SyncListener>> syncListeners = new ArrayList<>();

    public static CloudSyncClient getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return CloudApi.isLoggedIn();
    }

    public synchronized void addAccountListener(AccountListener listener) {
        accountListeners.add(new WeakReference<>(listener));
    }

    public synchronized void addSyncListener(SyncListener listener) {
        syncListeners.add(new WeakReference<>(listener));
    }

    public synchronized void removeAccountListener(AccountListener listener) {
        remove(accountListeners, listener);
    }

    public synchronized void removeSyncListener(SyncListener listener) {
        remove(syncListeners, listener);
    }

    private static <T> void remove(List<WeakReference<T>> refs, T listener) {
        // Walks backwards so that removing an entry does not shift the ones still to be checked.
        // Every entry holding this same object is removed, so duplicate adds are all undone.
        for (int i = refs.size() - 1; i >= 0; i--) {
            if (refs.get(i).get() == listener) {
                refs.remove(i);
            }
        }
    }

    public void notifySignIn() {
        for (AccountListener l : live(accountListeners)) {
            l.onSignIn();
        }
    }

    public void notifySignOut() {
        for (AccountListener l : live(accountListeners)) {
            l.onSignOut();
        }
    }

    public void notifySyncCompleted() {
        for (SyncListener l : live(syncListeners)) {
            l.onSyncCompleted();
        }
    }

    private synchronized <T> List<T> live(List<WeakReference<T>> refs) {
        List<T> out = new ArrayList<>();
        // Drops cleared references while collecting the rest in registration order. For refs [A,
        // cleared, B] it adds B, removes index 1, then inserts A first, returning [A, B] and
        // leaving refs as [A, B].
        for (int i = refs.size() - 1; i >= 0; i--) {
            T l = refs.get(i).get();
            if (l == null) {
                refs.remove(i);
            } else {
                out.add(0, l);
            }
        }
        return out;
    }
}
