/*
 * Loads album artwork on this handler's looper and posts the bitmap to the activity's UI handler
 * as a what-4 message. A what-3 request carrying an AlbumArtRequest is skipped when its album id
 * equals the last one loaded. Otherwise a what-4 message with no bitmap is scheduled for 300 ms
 * later, and a found bitmap replaces it at once.
 */
package com.bravavo.mercury.ui.activities.filemanager.music;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AlbumArtHandler extends Handler {
    final MusicPlayerActivity activity;
	long lastAlbumId = -1;

    public AlbumArtHandler(MusicPlayerActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }
 
    @Override
    public void handleMessage(Message msg) {
    	long albumId = ((AlbumArtRequest)msg.obj).albumId;
        long songId = ((AlbumArtRequest)msg.obj).songId;
        if (msg.what == 3) {
        	// A negative album id always reloads, so the initial -1 never suppresses a request.
        	if (lastAlbumId != albumId || albumId < 0) {
        		Message emptyMessage = activity.uiHandler.obtainMessage(4);
        		activity.uiHandler.removeMessages(4);
        		activity.uiHandler.sendMessageDelayed(emptyMessage, 300);
        		
        		// look up the album art first, then fall back to a lookup without an album id
            	Bitmap bm = AlbumArtLoader.loadArtwork(activity, songId, albumId, false);
        		if (bm == null) {
        		    bm = AlbumArtLoader.loadFallbackArtwork(activity, songId, -1);
        			// Recording -1 after the fallback makes the next request for the same album
        			// load again.
        			albumId = -1;
        		}
        		if (bm != null) {
        			Message albumMessage = activity.uiHandler.obtainMessage(4, bm);
        			activity.uiHandler.removeMessages(4);
        			activity.uiHandler.sendMessage(albumMessage);
        		}
        		
        		lastAlbumId = albumId;
        	}
        }
    }
}
