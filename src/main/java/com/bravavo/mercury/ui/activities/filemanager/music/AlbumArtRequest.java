package com.bravavo.mercury.ui.activities.filemanager.music;

/**
 * Asks AlbumArtHandler for the art of a song (its path id) in an album (its folder's path id).
 */
class AlbumArtRequest {

    long albumId;
    long songId;

    AlbumArtRequest(long albumId, long songId) {
        this.albumId = albumId;
        this.songId = songId;
    }
}
