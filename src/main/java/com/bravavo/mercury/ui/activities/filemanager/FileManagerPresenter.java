/*
 * Keeps the folder a file browser page shows and carries out what is done to its entries. refresh
 * lists the folder, leaves out names starting with a dot, attaches any matching download from
 * SyncManager, sorts the entries and redraws the page. Each operation asks for a name or target in
 * a one-line dialog, does the file work, and ends in done, which shows a toast on failure, closes
 * the action mode and reads the folder again. Copy and move take two calls: copyOrMove records the
 * sources and the mode, and handleTargetPathResult uses and clears them.
 */
package com.bravavo.mercury.ui.activities.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.Toast;

import com.bravavo.mercury.R;
import com.bravavo.mercury.download.DownloadTask;
import com.bravavo.mercury.download.SyncManager;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.browse.model.FileItemComparable;
import com.bravavo.mercury.ui.activities.filemanager.drive.DriveManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The folder a file browser page shows (hidden entries left out) and what is done to its
 * entries: new folder, rename, copy, move, delete, compress, properties.
 */
public class FileManagerPresenter {

    /**
     * The page this presenter redraws through refreshView and finishActionMode; its activity hosts
     * every dialog and toast.
     */
    private final BaseFileManagerFragment fragment;
    /**
     * Folder shown; only handlePathResult changes it after construction.
     */
    private String path;
    /**
     * getItems returns this list itself, so callers see refresh clear and refill it in place.
     */
    private final List<FileItem> items = new ArrayList<FileItem>();
    /**
     * Starts in ascending name order with folders first.
     */
    private Comparator<FileItemComparable> comparator = FileItemComparable.comparator(false, false);
    /**
     * Sources captured when copyOrMove is called, so selection changes while the target dialog is
     * open do not change what is copied; emptied after use.
     */
    private final List<File> pending = new ArrayList<File>();
    /**
     * True copies the pending entries; false moves them.
     */
    private boolean pendingCopy;

    public FileManagerPresenter(BaseFileManagerFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    public List<FileItem> getItems() {
        return items;
    }

    /**
     * Builds a new list on each call, in the entries' current sorted order.
     */
    public List<FileItem> getSelectedItems() {
        List<FileItem> selected = new ArrayList<FileItem>();
        for (FileItem item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    public boolean hasSelection() {
        return !getSelectedItems().isEmpty();
    }

    /** Selects or clears every entry; returns the number of entries. */
    public int setAllSelected(boolean selected) {
        for (FileItem item : items) {
            item.setSelected(selected);
        }
        // Returns the count of all entries, not the number whose state changed.
        return items.size();
    }

    public void clearSelection() {
        setAllSelected(false);
        // False because the entries are the same; only their selection changed.
        fragment.refreshView(false);
    }

    public void setComparator(Comparator<FileItemComparable> comparator) {
        this.comparator = comparator;
        // Re-sorts the current entries at once and keeps the order for later refreshes.
        Collections.sort(items, comparator);
    }

    public void onResume() {
        refresh();
    }

    public void onPause() {
    }

    /** Reads the folder again; files still being downloaded carry their download. */
    public void refresh() {
        items.clear();
        // listFiles returns null when the path is not a readable folder; the list then stays
        // empty.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                // Hidden entries are those whose name starts with a dot, such as ".nomedia".
                if (!file.getName().startsWith(".")) {
                    items.add(new FileItem(file));
                }
            }
        }
        for (DownloadTask task : SyncManager.getInstance().getTasks()) {
            for (FileItem item : items) {
                // Matches by exact path equality; if several tasks share a path, the last one set
                // wins.
                if (item.getPath().equals(task.getSavePath())) {
                    item.setDownloadTask(task);
                }
            }
        }
        // Sorts before redrawing with true, so the page sees the new entries in order.
        Collections.sort(items, comparator);
        fragment.refreshView(true);
    }

    public void notifyDataChanged() {
        fragment.refreshView(false);
    }

    private Activity activity() {
        return fragment.getActivity();
    }

    private interface Answer {
        void given(String text);
    }

    /**
     * The answer is trimmed, and a blank answer closes the dialog without calling back, so no
     * operation runs on it.
     */
    private void ask(int title, String text, final Answer answer) {
        final EditText input = new EditText(activity());
        input.setSingleLine(true);
        input.setText(text);
        new AlertDialog.Builder(activity()).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String given = input.getText().toString().trim();
                        if (!given.isEmpty()) {
                            answer.given(given);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Ends the selection and shows the folder again; a failure is told. */
    private void done(boolean ok) {
        if (!ok) {
            Toast.makeText(activity(), R.string.filemanager_operation_failed, Toast.LENGTH_SHORT).show();
        }
        fragment.finishActionMode();
        refresh();
    }

    public void createFolder() {
        ask(R.string.filemanager_new_folder, "", new Answer() {
            @Override
            public void given(String name) {
                applyFolderResult(name, path, null);
            }
        });
    }

    /** Makes the folder in the path; folders here take no password. */
    public void applyFolderResult(String folder, String path, String password) {
        // Fails when the name contains "/", when a password is given, or when mkdir returns false,
        // for example because the folder already exists. A name such as "a/b" gets the failure
        // toast and creates nothing.
        done(!folder.contains("/") && password == null && new File(path, folder).mkdir());
    }

    public void rename() {
        // Acts on the first selected entry; with nothing selected, get(0) throws.
        final File file = new File(getSelectedItems().get(0).getPath());
        ask(R.string.filemanager_rename, file.getName(), new Answer() {
            @Override
            public void given(String name) {
                File target = new File(file.getParentFile(), name);
                // Names with "/" and names already taken are refused, so a rename cannot move the
                // entry or replace another.
                done(!name.contains("/") && !target.exists() && file.renameTo(target));
            }
        });
    }

    public void delete() {
        // The selection is captured before the dialog opens; confirming deletes exactly those
        // entries.
        final List<FileItem> selected = getSelectedItems();
        new AlertDialog.Builder(activity()).setTitle(R.string.filemanager_ac_delete_file)
                .setMessage(R.string.filemanager_ac_delete_file_warning)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean ok = true;
                        for (FileItem item : selected) {
                            // The &= keeps deleting the remaining entries after one fails and
                            // reports a single failure at the end.
                            ok &= delete(new File(item.getPath()));
                        }
                        done(ok);
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    private static boolean delete(File file) {
        // Children are removed first because File.delete removes only empty folders. A failure on
        // a child is not returned from here, but it makes the folder's own delete fail.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Asks for the folder the selection is copied or moved to. */
    public void copyOrMove(boolean copy) {
        pending.clear();
        for (FileItem item : getSelectedItems()) {
            pending.add(new File(item.getPath()));
        }
        pendingCopy = copy;
        // The dialog is pre-filled with the current folder's path.
        ask(copy ? R.string.filemanager_copy_to : R.string.filemanager_move_to, path, new Answer() {
            @Override
            public void given(String target) {
                handleTargetPathResult(target);
            }
        });
    }

    /** Copies or moves the entries chosen in copyOrMove into the target folder. */
    public void handleTargetPathResult(String target) {
        // The target must be an existing folder, or nothing is copied or moved.
        boolean ok = new File(target).isDirectory();
        for (File file : pending) {
            File to = new File(target, file.getName());
            // Refuses to overwrite, and refuses a target inside the source: moving /sdcard/a into
            // /sdcard/a/b gives /sdcard/a/b/a, which starts with "/sdcard/a/". The trailing "/"
            // keeps /sdcard/ab from matching. Once ok is false, every later entry is skipped.
            if (!ok || to.exists() || to.getAbsolutePath().startsWith(file.getAbsolutePath() + "/")) {
                ok = false;
            } else if (pendingCopy) {
                ok = copy(file, to);
            } else {
                // Tries renameTo first. If that fails, it copies and then deletes, and the
                // short-circuit deletes the source only after a successful copy.
                ok = file.renameTo(to) || (copy(file, to) && delete(file));
            }
        }
        pending.clear();
        done(ok);
    }

    public static boolean copy(File from, File to) {
        if (from.isDirectory()) {
            // mkdir fails when the target already exists. Copying stops at the first failed child,
            // and what was already copied stays.
            boolean ok = to.mkdir();
            File[] children = from.listFiles();
            for (int i = 0; ok && children != null && i < children.length; i++) {
                ok = copy(children[i], new File(to, children[i].getName()));
            }
            return ok;
        }
        // try-with-resources closes both streams; any IOException makes the copy report false.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            pipe(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop; each pass writes only the
        // n bytes actually read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /** Shows another folder. */
    public void handlePathResult(String path) {
        this.path = path;
        refresh();
    }

    public void compress() {
        // The default archive name is the first selected entry's name plus ".zip", so "Photos"
        // becomes "Photos.zip".
        String first = getSelectedItems().get(0).getName();
        ask(R.string.filemanager_compress, first + ".zip", new Answer() {
            @Override
            public void given(String name) {
                applyFileResult(name, path, null);
            }
        });
    }

    /** Zips the selection into the file in the path; archives here take no password. */
    public void applyFileResult(String filename, String path, String password) {
        File zip = new File(path, filename);
        // Refuses an existing file and any password before anything is written.
        boolean ok = password == null && !zip.exists();
        if (ok) {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (FileItem item : getSelectedItems()) {
                    File file = new File(item.getPath());
                    zip(out, file, file.getName());
                }
            } catch (IOException e) {
                // After an IOException, the partly written archive is removed.
                zip.delete();
                ok = false;
            }
        }
        done(ok);
    }

    private static void zip(ZipOutputStream out, File file, String name) throws IOException {
        File[] children = file.listFiles();
        // A folder (listFiles not null) becomes an entry ending in "/", followed by its children
        // under that prefix. A folder "a" holding "b.txt" gives the entries "a/" and "a/b.txt".
        if (children != null) {
            out.putNextEntry(new ZipEntry(name + "/"));
            for (File child : children) {
                zip(out, child, name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            pipe(in, out);
        }
    }

    public void showProperties() {
        // Shows the folder that holds the first selected entry, its total size and its modified
        // date.
        File file = new File(getSelectedItems().get(0).getPath());
        String message = activity().getString(R.string.filemanager_properties_text, file.getParent(),
                Formatter.formatFileSize(activity(), size(file)),
                DateFormat.getDateFormat(activity()).format(new Date(file.lastModified())));
        new AlertDialog.Builder(activity()).setTitle(file.getName()).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        // A file counts its own length; a folder counts 0 for itself plus the recursive size of
        // everything in it.
        long size = file.isDirectory() ? 0 : file.length();
        for (int i = 0; children != null && i < children.length; i++) {
            size += size(children[i]);
        }
        return size;
    }

    public void driveUpload(String path) {
        DriveManager.showUnavailable(activity());
    }

    public void driveDownload(String path) {
        DriveManager.showUnavailable(activity());
    }

    public void driveBackup(String path) {
        DriveManager.showUnavailable(activity());
    }

    public void driveSync(String path) {
        DriveManager.showUnavailable(activity());
    }
}
