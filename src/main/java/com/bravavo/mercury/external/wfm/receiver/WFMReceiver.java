/*
 * Registers one receiver per activity for connectivity changes and for media mounted, unmounted,
 * removed and ejected broadcasts. On each broadcast it checks network and storage afresh and calls
 * the listener's available or unavailable method. register and unregister must be called on the
 * same activity, since the static map holds the activity and its receiver until unregister removes
 * them.
 */
package com.bravavo.mercury.external.wfm.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bravavo.mercury.external.wfm.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the network and storage for a Wi-Fi transfer screen and tells it whether its server can
 * run.
 */
public class WFMReceiver extends BroadcastReceiver {

    /**
     * Activity to its receiver; entries stay until unregister, which needs the receiver to
     * unregister it.
     */
    private static final Map<Activity, WFMReceiver> registered = new HashMap<Activity, WFMReceiver>();

    private final OnWFMListener listener;

    private WFMReceiver(OnWFMListener listener) {
        this.listener = listener;
    }

    public static void register(Activity activity, OnWFMListener listener) {
        // Drops any earlier receiver for the activity first, so registering twice does not leave
        // two receivers calling back.
        unregister(activity);
        WFMReceiver receiver = new WFMReceiver(listener);
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter media = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        media.addAction(Intent.ACTION_MEDIA_REMOVED);
        media.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: data URI, so without this scheme the filter would not
        // match them.
        media.addDataScheme("file");
        activity.registerReceiver(receiver, media);
        registered.put(activity, receiver);
    }

    public static void unregister(Activity activity) {
        WFMReceiver receiver = registered.remove(activity);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtil util = CommonUtil.getSingleton();
        // Both checks are needed and are read at the time of the broadcast, not from the intent;
        // any broadcast where either fails reports unavailable.
        if (util.isNetworkAvailable() && util.isExternalStorageMounted()) {
            listener.onServAvailable();
        } else {
            listener.onServUnavailable();
        }
    }
}
