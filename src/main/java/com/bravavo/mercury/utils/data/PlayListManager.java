/*
 * Wraps each audio file, in path order, as a MusicTrack inside a SelectableItem.
 */
package com.bravavo.mercury.utils.data;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.model.MusicTrack;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.music.SelectableItem;

import java.util.ArrayList;

/**
 * The tracks that can go into the play queue: every audio file.
 */
public class PlayListManager {

    public static ArrayList<SelectableItem<FileItem>> load(MercuryApplication app) {
        ArrayList<SelectableItem<FileItem>> tracks = new ArrayList<SelectableItem<FileItem>>();
        // The order is the path order that FileManager.getFiles sorts into.
        for (FileItem file : FileManager.getInstance().getFiles(FileCategory.TYPE_AUDIO)) {
            // Each track is new and given only the file's path.
            MusicTrack track = new MusicTrack(app);
            track.setPath(file.getPath());
            tracks.add(new SelectableItem<FileItem>(track));
        }
        return tracks;
    }
}
