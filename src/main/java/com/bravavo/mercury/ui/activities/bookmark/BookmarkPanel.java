package com.bravavo.mercury.ui.activities.bookmark;

/**
 * The open bookmark screen as the cloud sync sees it.
 */
public interface BookmarkPanel {

    void reloadBookmarks();

    void onBookmarkSyncRequested();
}
