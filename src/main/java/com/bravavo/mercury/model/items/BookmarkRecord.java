/*
 * Holds one bookmark-table row in memory. The row is a bookmark or a folder, told apart by its
 * type, and carries its parent link, sort order, sync fields and folder lock data. The row id is
 * not a constructor parameter: it stays 0 until setId assigns it. The sort order is written
 * through setSortOrder and read through getIndex.
 */
package com.bravavo.mercury.model.items;

/**
 * One row of the bookmark table: a bookmark (type 1) or a folder (type 2). Folders may hold a
 * passcode, stored hashed; lock state 1 means the folder was unlocked once and opens directly.
 */
public class BookmarkRecord {

    public static final int TYPE_BOOKMARK = 1;
    public static final int TYPE_FOLDER = 2;

    /** Gap between the sort orders of neighbouring items of a folder. */
    public static final long SORT_STEP = 10;

    private long id;
    /**
     * time, uuid and version have no setters, so they keep their constructor values.
     */
    private long time;
    private String title;
    private String url;
    /**
     * Read as getIndex and written as setSortOrder, so one value goes by both names.
     */
    private long index;
    /**
     * getParentId and getParentUuid return this same value, and setParentUuid is its only setter.
     */
    private String parentId;
    /**
     * TYPE_BOOKMARK or TYPE_FOLDER, fixed at construction.
     */
    private int type;
    private String uuid;
    private int status;
    private String version;
    private String passcode;
    /**
     * 1 means the folder was unlocked once; this class gives no other value a meaning.
     */
    private int lockState;

    public BookmarkRecord(long time, String title, String url, long index, String parentId, int type,
                          String uuid, int status, String version, String passcode, int lockState) {
        this.time = time;
        this.title = title;
        this.url = url;
        this.index = index;
        this.parentId = parentId;
        this.type = type;
        this.uuid = uuid;
        this.status = status;
        this.version = version;
        this.passcode = passcode;
        this.lockState = lockState;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getIndex() {
        return index;
    }

    public void setSortOrder(long index) {
        this.index = index;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentUuid() {
        return parentId;
    }

    public void setParentUuid(String parentId) {
        this.parentId = parentId;
    }

    public int getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public int getLockState() {
        return lockState;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }
}
