package com.bravavo.mercury.model;

import android.content.Context;

import com.bravavo.mercury.model.items.FileItem;

/**
 * An audio file in the music library or the play queue.
 */
public class MusicTrack extends FileItem {

    public MusicTrack(Context context) {
    }
}
