package com.bravavo.mercury.ui.activities.filemanager.drive;

/**
 * Stand-in for the Google Drive service's listener (an outside service, not to be had here): a
 * screen that follows Drive transfers. The stand-in never reports any.
 */
public interface DriveListener {
}
