package com.bravavo.mercury.ui.activities.filemanager.music;

import android.content.Context;
import android.content.ServiceConnection;

/**
 * A screen's binding to the playback service, as PlaybackManager.bind made it.
 */
public class PlaybackConnection {

    final Context context;
    final ServiceConnection connection;

    PlaybackConnection(Context context, ServiceConnection connection) {
        this.context = context;
        this.connection = connection;
    }
}
