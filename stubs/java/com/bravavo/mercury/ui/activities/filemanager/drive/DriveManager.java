package com.bravavo.mercury.ui.activities.filemanager.drive;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.bravavo.mercury.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Drive service (an outside service, not to be had here): it reports that
 * no Drive action can be done, so the file browser hides them, and says so when one is asked.
 */
public class DriveManager {

    private static final List<DriveListener> listeners = new ArrayList<DriveListener>();

    public static boolean canUpload(Activity activity) {
        return false;
    }

    public static boolean canDownload(Activity activity) {
        return false;
    }

    public static boolean canBackup(Activity activity) {
        return false;
    }

    public static boolean canSync(Activity activity) {
        return false;
    }

    public static void startUpload(Fragment fragment, String account, int requestCode) {
        showUnavailable(fragment.getActivity());
    }

    public static void startDownload(Fragment fragment, String account, int requestCode) {
        showUnavailable(fragment.getActivity());
    }

    public static void startBackup(Fragment fragment, String account, int requestCode) {
        showUnavailable(fragment.getActivity());
    }

    public static void startSync(Fragment fragment, String account, int requestCode) {
        showUnavailable(fragment.getActivity());
    }

    public static void showUnavailable(Activity activity) {
        Toast.makeText(activity, R.string.filemanager_drive_unavailable, Toast.LENGTH_SHORT).show();
    }

    public static void addListener(DriveListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DriveListener listener) {
        listeners.remove(listener);
    }
}
