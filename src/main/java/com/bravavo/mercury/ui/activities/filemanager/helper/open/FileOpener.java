/*
 * Chooses where a file opens: PDFs in PdfViewerActivity, and other known types in whatever app
 * handles an ACTION_VIEW intent with the file's MIME type. Unknown types, and known ones that no
 * app handles, go to UnknownViewerActivity.
 */
package com.bravavo.mercury.ui.activities.filemanager.helper.open;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.common.type.FileType;
import com.bravavo.mercury.ui.activities.filemanager.document.viewer.PdfViewerActivity;
import com.bravavo.mercury.ui.activities.filemanager.document.viewer.UnknownViewerActivity;
import com.bravavo.mercury.utils.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file: PDFs in the app's viewer, other known types in an app that views them, and what
 * no app views in the viewer for unknown files (which offers to share it).
 */
public class FileOpener {

    public static void open(Activity activity, FileType type, String path) {
        if (type == FileType.pdf) {
            activity.startActivity(new Intent(activity, PdfViewerActivity.class).putExtra("path", path));
            return;
        }
        if (type != FileType.unknown) {
            String mime = type == FileType.apk ? "application/vnd.android.package-archive"
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(path).toLowerCase(Locale.US));
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), mime != null ? mime : "*/*");
            // resolveActivity is null when no installed app handles the intent, and the file then
            // goes to the unknown-file viewer.
            if (view.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(view);
                return;
            }
        }
        activity.startActivity(new Intent(activity, UnknownViewerActivity.class).putExtra("path", path));
    }

    public static void open(Activity activity, FileItem item) {
        // The type comes from the path's extension through FileTypeUtils.
        open(activity, FileTypeUtils.getFileType(item.getPath()), item.getPath());
    }
}
