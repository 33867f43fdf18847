package com.bravavo.mercury.ui.activities.filemanager.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.filemanager.common.type.FileType;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.FileUtils;

import java.io.File;

/**
 * Opens a file in the app the system picks for its type.
 */
public class FileOpener {

    public static void openFile(Activity activity, String path) {
        openFile(activity, FileTypeUtils.getFileType(path), path);
    }

    public static void openFile(Activity activity, FileType type, String path) {
        String mime = FileUtils.getMimeCategory(path);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(path)), mime != null ? mime : type.getMimeType());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(R.string.download_no_app);
        }
    }
}
