package com.bravavo.mercury.model.items;

/**
 * One bookmark or folder as the bookmark merge sees it, local or from the server. Status: 0
 * deleted, 1 normal, 2 parent changed locally, 3 changed locally.
 */
public class BookmarkItem {

    private final String uuid;
    private int status;
    private final int folderFlag;
    private String url;
    private String parentId;
    private long index;
    private String title;
    private String version;
    private String passcode;
    private boolean merged;
    /** Set when the merge moved the item to another parent. */
    private boolean modified;

    public BookmarkItem(String uuid, int status, int kind, int folderFlag, String url, String parentId, long index,
                        String created, String modifiedTime, String title, String version, String passcode) {
        this.uuid = uuid;
        this.status = status;
        this.folderFlag = folderFlag;
        this.url = url;
        this.parentId = parentId;
        this.index = index;
        this.title = title;
        this.version = version;
        this.passcode = passcode;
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

    /** 1 for a folder, 0 for a bookmark. */
    public int getFolderFlag() {
        return folderFlag;
    }

    /** The folder flag, under the name SyncManager reads. */
    public int getType() {
        return folderFlag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    /** The three fixed root folders are never moved by the merge. */
    public boolean isReadOnly() {
        return "UUID_ROOT_ID".equals(uuid) || "UUID_BAR_ID".equals(uuid) || "UUID_OTHERS_ID".equals(uuid);
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
