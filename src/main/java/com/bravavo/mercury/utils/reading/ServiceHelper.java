package com.bravavo.mercury.utils.reading;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.bravavo.mercury.providers.ProviderUris;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hands reading-list news to the screens that listen: sync started or ended, and data changed in
 * the provider's reading lists. Listeners are held weakly, so a closed screen drops out.
 */
public class ServiceHelper {

    private static ServiceHelper instance;

    private final Context context;
    private final List<WeakReference<ReadingStateListener>> stateListeners = new ArrayList<>();
    private final List<WeakReference<ReadingItemListener>> itemListeners = new ArrayList<>();
    private ContentObserver observer;

    private ServiceHelper(Context context) {
        this.context = context;
    }

    public static synchronized ServiceHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ServiceHelper(app);
        }
        return instance;
    }

    public void addStateListener(ReadingStateListener listener) {
        stateListeners.add(new WeakReference<>(listener));
    }

    public void addItemListener(ReadingItemListener listener) {
        itemListeners.add(new WeakReference<>(listener));
    }

    /** Stops telling the listener of either kind; a screen calls it as it closes. */
    public void removeListener(Object listener) {
        for (List<? extends WeakReference<?>> refs : Arrays.asList(stateListeners, itemListeners)) {
            for (int i = refs.size() - 1; i >= 0; i--) {
                if (refs.get(i).get() == listener) {
                    refs.remove(i);
                }
            }
        }
    }

    /** From now on a change in either reading list tells the item listeners (once). */
    void watchProvider() {
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                notifyReadingChanged();
            }
        };
        context.getContentResolver().registerContentObserver(ProviderUris.readingListUri, true, observer);
        context.getContentResolver().registerContentObserver(ProviderUris.pocketReadingListTempUri, true, observer);
    }

    public void notifySyncState(boolean syncing) {
        for (WeakReference<ReadingStateListener> ref : new ArrayList<>(stateListeners)) {
            if (ref.get() != null) {
                ref.get().onSyncStateChanged(syncing);
            }
        }
    }

    public void notifyReadingChanged() {
        for (WeakReference<ReadingItemListener> ref : new ArrayList<>(itemListeners)) {
            if (ref.get() != null) {
                ref.get().onReadingChanged();
            }
        }
    }
}
