package com.bravavo.mercury.ui.activities.filemanager.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * The screens' way to the playback service: binds it and hands queue changes on to it.
 */
public class PlaybackManager {

    /** The bound service; null while no screen is bound to it. */
    public static MediaPlaybackService service;

    /**
     * Starts the service (it keeps playing after the screens go) and binds it. The service is set
     * before the caller's onServiceConnected runs.
     */
    public static PlaybackConnection bind(Activity activity, final ServiceConnection callback) {
        ContextWrapper context = new ContextWrapper(activity.getApplicationContext());
        context.startService(new Intent(context, MediaPlaybackService.class));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((MediaPlaybackService.LocalBinder) binder).getService();
                callback.onServiceConnected(name, binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                callback.onServiceDisconnected(name);
            }
        };
        context.bindService(new Intent(context, MediaPlaybackService.class), connection, Context.BIND_AUTO_CREATE);
        return new PlaybackConnection(context, connection);
    }

    public static void unbind(PlaybackConnection connection) {
        if (connection != null) {
            connection.context.unbindService(connection.connection);
        }
    }

    /** Appends the tracks to the queue (nothing when there are none). */
    public static void addPaths(String[] paths) {
        if (service != null && paths != null && paths.length > 0) {
            service.addPaths(paths);
        }
    }

    public static void removePaths(Context context, ArrayList<String> paths) {
        if (service != null) {
            service.removePaths(paths);
        }
    }
}
