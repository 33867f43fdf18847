/*
 * Finds a picture for a song by turning its path id into a file path through the app's path-id
 * map. loadArtwork returns the picture embedded in that file. loadFallbackArtwork returns the
 * first cover image in the same folder that decodes. Either method returns null when it finds
 * nothing.
 */
package com.bravavo.mercury.ui.activities.filemanager.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.bravavo.mercury.settings.AppSettings2;

import java.io.File;

/**
 * Finds a track's art: the picture inside the file, else a cover image in its folder.
 */
class AlbumArtLoader {

    /**
     * The names are tried in this order, so cover.jpg wins over folder.jpg when both are there.
     */
    private static final String[] COVERS = {"cover.jpg", "folder.jpg", "cover.png", "folder.png", "albumart.jpg"};

    /** The picture embedded in the song's file, or null. */
    static Bitmap loadArtwork(Context context, long songId, long albumId, boolean allowDefault) {
        String path = AppSettings2.getPathIdMap(context).toPath((int) songId);
        // With no path, or a file that no longer exists, the method returns null before any
        // retriever is made, so nothing needs releasing.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            // A file with no embedded picture gives null, and so do bytes that BitmapFactory
            // cannot decode.
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // release runs after every return and catch, and a failure inside it is swallowed so
            // it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** A cover image next to the song's file, or null. */
    static Bitmap loadFallbackArtwork(Context context, long songId, long albumId) {
        String path = AppSettings2.getPathIdMap(context).toPath((int) songId);
        if (path == null) {
            return null;
        }
        File dir = new File(path).getParentFile();
        for (String name : COVERS) {
            File cover = new File(dir, name);
            // isFile skips a directory with a cover's name, and a cover that does not decode moves
            // the search on to the next name.
            if (cover.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(cover.getAbsolutePath());
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }
}
