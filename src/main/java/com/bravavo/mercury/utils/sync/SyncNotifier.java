package com.bravavo.mercury.utils.sync;

import android.os.Handler;
import android.os.Looper;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.utils.reading.ServiceHelper;

/**
 * Tells the reading-list screens that a sync changed the reading data (on the main thread, from
 * whichever thread syncs).
 */
public class SyncNotifier {

    public static void notifyChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ServiceHelper.getInstance(MercuryApplication.getInstance()).notifyReadingChanged();
            }
        });
    }
}
