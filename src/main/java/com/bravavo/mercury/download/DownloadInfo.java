/*
 * Copies one row of the downloads table into fields and back. The Cursor constructor reads each
 * column by name, and toContentValues builds the values for an insert or update. The _id column is
 * read but never written, so the table keeps assigning row ids. The file_name column is not held
 * in a field; it is derived from file_path on every write.
 */
package com.bravavo.mercury.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

/**
 * One row of the downloads table.
 * Status: 0 new, 1 paused, 2 finished, 3 failed, 5 hidden from the list.
 */
public class DownloadInfo {

    /**
     * Query columns for rows passed to the Cursor constructor; every column it reads must be
     * listed here, or getColumnIndexOrThrow throws IllegalArgumentException. file_name is listed
     * but not read back.
     */
    public static final String[] PROJECTION = {"_id", "download_id", "name", "url", "file_path", "file_name",
            "total_bytes", "current_bytes", "accept_ranges", "status", "create_time", "finish_time"};

    private long rowId;
    private String downloadId;
    private String name;
    private String url;
    private String filePath;
    private long totalBytes;
    private long currentBytes;
    private int acceptRanges;
    private int status;
    private long createTime;
    private long finishTime;

    public DownloadInfo() {
    }

    /**
     * The cursor must already be positioned on a row.
     */
    public DownloadInfo(Cursor cursor) {
        rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        downloadId = cursor.getString(cursor.getColumnIndexOrThrow("download_id"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
        totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
        currentBytes = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
        acceptRanges = cursor.getInt(cursor.getColumnIndexOrThrow("accept_ranges"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
        finishTime = cursor.getLong(cursor.getColumnIndexOrThrow("finish_time"));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("download_id", downloadId);
        values.put("name", name);
        values.put("url", url);
        values.put("file_path", filePath);
        // Derived from the path, so "/sdcard/Download/a.zip" stores "a.zip"; a null or empty path
        // stores null.
        values.put("file_name", TextUtils.isEmpty(filePath) ? null : new File(filePath).getName());
        values.put("total_bytes", totalBytes);
        values.put("current_bytes", currentBytes);
        values.put("accept_ranges", acceptRanges);
        values.put("status", status);
        values.put("create_time", createTime);
        values.put("finish_time", finishTime);
        return values;
    }

    /** The saved file's name once known, else the download's name. */
    public String getTitle() {
        // With file path "/sdcard/Download/a.zip" this gives "a.zip"; before the path is set it
        // falls back to the name.
        return TextUtils.isEmpty(filePath) ? name : new File(filePath).getName();
    }

    public long getRowId() {
        return rowId;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns totalBytes; DownloadNotifier treats a value of 0 or less as an unknown size.
     */
    public long getFileSize() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    /** 1: the server takes byte ranges; 2: it does not. */
    public int getAcceptRanges() {
        return acceptRanges;
    }

    public void setAcceptRanges(int acceptRanges) {
        this.acceptRanges = acceptRanges;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    @Override
    public String toString() {
        // Shows the progress as current over total bytes, for example "bytes=512/2048".
        return "DownloadInfo{id=" + downloadId + ", url=" + url + ", file=" + filePath + ", bytes=" + currentBytes
                + "/" + totalBytes + ", status=" + status + "}";
    }
}
