/*
 * Merges the device's bookmark tree with a JSON list of cloud bookmarks, keeping all working state
 * in static fields. loadLocalBookmarks and parseRemoteJson turn local records and remoteJson into
 * BookmarkItem lists. classifyBookmarks splits them into folders and bookmarks, drops remote
 * entries whose version is already known, and builds lookups by uuid and by parent.
 * mergeMatchedItems pairs items that share a uuid, mergeFolders and mergeBookmarks pair the rest
 * by title or url under one parent, and reconcile records each decision. remapParents moves
 * children of folded folders, and applyChanges writes the results out. The collections other than
 * the two item lists stay null until init runs.
 */
package com.bravavo.mercury.utils.bookmarksync;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.bravavo.mercury.model.items.BookmarkItem;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.sync.CloudApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is static, so two merges running at once would read and overwrite the same
 * collections.
 */
public class BookmarkMerger {

    /**
     * init does not reset these two lists; loadLocalBookmarks and parseRemoteJson clear them
     * before refilling.
     */
    private static ArrayList<BookmarkItem> localItems = new ArrayList(); // items on local
    private static ArrayList<BookmarkItem> remoteItems = new ArrayList(); // items on remote server

    private static List<BookmarkItem> localFolders; // folders on local
    private static List<BookmarkItem> localBookmarks; // bookmarks on local

    /**
     * Holds only remote folders that are not deleted and whose version no local item carries.
     */
    public static List<BookmarkItem> remoteFolders; // folders on remote server
    private static List<BookmarkItem> pendingFolders;
    private static List<BookmarkItem> remoteBookmarks; // bookmarks on remote server
    /**
     * Remote entries with status 0; they are never matched, and applyChanges removes their uuids
     * locally.
     */
    public static List<BookmarkItem> deletedItems; // items to delete
    public static List<BookmarkItem> localUpdated; // items to update on local by remote server
    /**
     * applyChanges either marks these deleted or removes them outright, depending on their version
     * length.
     */
    public static List<BookmarkItem> removedItems; // local items to remove (duplicate items)
    public static List<BookmarkItem> addedItems; // items to add


    /**
     * Local folders grouped by parent id; mergeFolders scans one group for same-title siblings of
     * a remote folder.
     */
    private static Map<String, ArrayList<BookmarkItem>> foldersByParent;
    private static Map<String, ArrayList<BookmarkItem>> bookmarksByParent;
    /**
     * Maps a remote folder uuid to the uuid of the folder that takes its place; remapParents
     * rewrites remote children's parent ids with it.
     */
    private static Map<String, String> idRemap;
    /**
     * Maps a local folder uuid to the uuid of the surviving folder; remapParents moves local
     * children with it and queues them in localUpdated.
     */
    private static Map<String, String> parentRemap;
    /**
     * Remote items kept by classifyBookmarks, by uuid; a later kept entry with the same uuid
     * replaces the earlier one.
     */
    private static Map<String, BookmarkItem> remoteById;
    /**
     * Key is parent id and title joined by a dot, for example "P.Work"; the folder holding a key
     * absorbs any later remote folder with the same key.
     */
    private static Map<String, BookmarkItem> foldersByKey;
    /**
     * Same as foldersByKey, but keyed by parent id and url, for bookmarks.
     */
    private static Map<String, BookmarkItem> bookmarksByKey;

    /**
     * Counts remote entries kept by classifyBookmarks, deleted ones included.
     */
    public static int remoteCount;

    /**
     * Uuid of every local item, handed to BookmarkStore together with the added items.
     */
    private static Set<String> allIds;
    /**
     * Serves as the set of parents that exist: a remote item with no local siblings is added only
     * if its parent id is here.
     */
    private static Set<String> folderIds; // folder ids

    public static ArrayList<BookmarkRecord> localRecords;
    /**
     * Input of parseRemoteJson: each element is an object with id, status, version, a data object
     * and an optional passcode.
     */
    public static JSONArray remoteJson;


    /**
     * Gives each working collection a new empty instance and zeroes remoteCount; the merge steps
     * use them without null checks.
     */
    public static void init() {

        allIds = new HashSet<>();
        folderIds = new HashSet<>();
        localFolders = new ArrayList<>();
        localBookmarks = new ArrayList<>();
        remoteFolders = new ArrayList<>();
        remoteBookmarks = new ArrayList<>();
        deletedItems = new ArrayList<>();
        pendingFolders = new ArrayList<>();
        localUpdated = new ArrayList<>();
        removedItems = new ArrayList<>();
        addedItems = new ArrayList<>();
        foldersByParent = new HashMap<>();
        bookmarksByParent = new HashMap<>();
        idRemap = new HashMap<>();
        parentRemap = new HashMap<>();
        remoteById = new HashMap<>();
        foldersByKey = new HashMap<>();
        bookmarksByKey = new HashMap<>();
        localRecords = new ArrayList<>();
        remoteJson = new JSONArray();

        remoteCount = 0;

    }

    /**
     * Pairs one local item with one remote item. An already-merged local item only absorbs the
     * remote one. Otherwise both are marked merged and the outcome depends on uuid and parent: a
     * shared uuid updates the local item in place, a shared parent makes the remote item replace
     * the local one, and anything else leaves both as they are.
     */
    public static void reconcile(BookmarkItem localItem, BookmarkItem remoteItem) {
        // The local item already absorbed a match: a remote folder is redirected to it through
        // idRemap and stops counting as an existing parent.
        if (localItem.isMerged()) {
            if (remoteItem.getFolderFlag() == 1) {
                idRemap.put(remoteItem.getUuid(), localItem.getUuid());
                folderIds.remove(remoteItem.getUuid());
            }
            // A second remote item with another uuid is set to status 0, which updateParents
            // skips.
            if (!localItem.getUuid().equals(remoteItem.getUuid())) {
                remoteItem.setStatus(0);
                pendingFolders.remove(remoteItem);
            }
            return;
        }
        //rewrite local
        if (localItem.getStatus() == 1 || localItem.getStatus() == 3) {
            localItem.setTitle(remoteItem.getTitle());
            localItem.setUrl(remoteItem.getUrl());
            localItem.setIndex(remoteItem.getIndex());
        }
        // Both flags let the later folder and bookmark passes recognise these items as taken.
        localItem.setMerged(true);
        remoteItem.setMerged(true);


        // Same uuid: the local item takes the remote version and stays in place instead of being
        // replaced.
        if (localItem.getUuid().equals(remoteItem.getUuid())) {
            localItem.setVersion(remoteItem.getVersion());
            // Status 2 keeps the local parent; otherwise a different remote parent is taken.
            if (localItem.getStatus() != 2 && !localItem.getParentId().equals(remoteItem.getParentId())) {
                localItem.setParentId(remoteItem.getParentId());
            }

            if (localItem.getStatus() == 3) {
                localItem.setStatus(1);
            }

            AppUtils.log("===== Add to localUpdated ==== "+ localItem.getTitle());

            // A shared uuid means remoteById holds the remote entry, so curItem is not null. An
            // empty remote passcode leaves the local one in place.
            BookmarkItem curItem = remoteById.get(localItem.getUuid());
            if (!TextUtils.isEmpty(curItem.getPasscode())) {
                localItem.setPasscode(curItem.getPasscode());
            }
            // applyChanges inserts each localUpdated item through BookmarkProvider with these
            // updated fields.
            localUpdated.add(localItem);
        } else if (localItem.getParentId().equals(remoteItem.getParentId()) ||
                (localItem.getParentId().equals("UUID_BAR_ID") && remoteItem.getParentId().equals("BookmarksBar")) ||
                (localItem.getParentId().equals("UUID_OTHERS_ID") && remoteItem.getParentId().equals("OtherBookmarks"))) {
            // Reached for different uuids under the same parent, the local bar and others roots
            // counting as equal to BookmarksBar and OtherBookmarks. A remote item that is not
            // deleted replaces the local one.
            if (remoteItem.getStatus() != 0) {
                if (localItem.getFolderFlag() == 1) {
                    // remapParents later moves the local folder's children under the remote
                    // folder.
                    parentRemap.put(localItem.getUuid(), remoteItem.getUuid());
                    AppUtils.log("==== allFolderIds remove [209] ===="+localItem.getTitle());
                    folderIds.remove(localItem.getUuid());
                    // The remote folder claims its parent-and-title key, so a later remote folder
                    // with the same key is folded into it by mergeFolders.
                    foldersByKey.put(String.format("%s.%s", remoteItem.getParentId(), remoteItem.getTitle()), remoteItem);
                } else {
                    bookmarksByKey.put(String.format("%s.%s", remoteItem.getParentId(), remoteItem.getUrl()), remoteItem);
                }
                // The local copy goes to removedItems and the remote item to addedItems, so
                // applyChanges swaps one for the other.
                removedItems.add(localItem);

                AppUtils.log("===== Add to added [merge] ==== "+ localItem.getTitle());
                addedItems.add(remoteItem);
            }
        } else if (remoteItem.getFolderFlag() == 1) {
            // Different uuid and different parent: the remote folder is not added by this call and
            // no longer counts as an existing parent.
            AppUtils.log("==== allFolderIds remove [231] ===="+remoteItem.getTitle());
            folderIds.remove(remoteItem.getUuid());
        }

    }

    /**
     * Deletes every descendant of parentId depth first, and only the descendants: for A with child
     * B and grandchild C, the call on B removes C, then the call on A removes B. A node without
     * children ends the recursion.
     */
    public static void deleteSubtree(String parentId) {
        // MainActivity.instance must be set; every provider call in this class goes through its
        // ContentResolver.
        ContentResolver cr = MainActivity.instance.getContentResolver();
        ArrayList<BookmarkRecord> records = BookmarkProvider.getChildren(cr, parentId);
        if (records == null || records.size() == 0) {
            return;
        }
        for(BookmarkRecord bookmarkRecord : records) {
            deleteSubtree(bookmarkRecord.getUuid());
        }
        BookmarkProvider.deleteByParent(cr, parentId);
    }

    public static void saveAll(List<BookmarkItem> items) {
        BookmarkStore.getInstance().save(items, allIds);
    }

    /**
     * Moves each live item whose parent id has an entry in parentIds to the mapped id, sets status
     * 2 and modified, and adds it to newItems when that is given. The new id is not looked up
     * again: with A→B and B→C an item under A ends under B.
     */
    public static void updateParents(List<BookmarkItem> lists, Map<String, String> parentIds, List<BookmarkItem> newItems) {
        if(parentIds.size() > 0) {
            for (BookmarkItem item : lists) {
                if(!item.isReadOnly() && item.getStatus() != 0) { // not read-only, not deleted
                    String newParentId = parentIds.get(item.getParentId());
                    if(newParentId != null) {
                        AppUtils.log(" ==== update parent ==== "+item.getTitle());
                        item.setParentId(newParentId);
                        // Status 2 is also the value reconcile reads as keeping the local parent.
                        item.setStatus(2);
                        item.setModified(true);
                        // The remote passes pass null: those items change in place, and because
                        // addedItems holds the same objects, the new parent reaches saveAll.
                        if(newItems != null){
                            newItems.add(item);
                        }
                    }
                }
            }
        }
    }

    //====================================================
    // Start Merge Bookmarks
    //====================================================

    public static void classifyBookmarks() {

        // Versions seen so far; a remote entry whose version is already here is taken as present
        // and skipped.
        Set<String> knownVersions = new HashSet<String>();

        // The three local root ids count as existing parents, so items directly under them can be
        // added.
        folderIds.add("UUID_ROOT_ID");
        folderIds.add("UUID_BAR_ID");
        folderIds.add("UUID_OTHERS_ID");

        for (BookmarkItem item : localItems) {
            // Null, empty and "0" versions are not collected, so a local item carrying one never
            // suppresses a remote entry.
            if (item.getVersion() != null && !item.getVersion().equals("") && !item.getVersion().equals("0")) {
                knownVersions.add(item.getVersion());
            }
            allIds.add(item.getUuid());
            if(item.getFolderFlag() == 1) {
                localFolders.add(item);

                AppUtils.log("==== allFolderIds add [91] ===="+item.getTitle());
                folderIds.add(item.getUuid());
                ArrayList<BookmarkItem> folders = foldersByParent.get(item.getParentId());
                if(folders == null) {
                    folders = new ArrayList<BookmarkItem>();
                    folders.add(item);
                    foldersByParent.put(item.getParentId(), folders);
                } else {
                    folders.add(item);
                }
            } else {
                localBookmarks.add(item);
                ArrayList<BookmarkItem> bookmarks = bookmarksByParent.get(item.getParentId());
                if(bookmarks == null) {
                    bookmarks = new ArrayList<BookmarkItem>();
                    bookmarks.add(item);
                    bookmarksByParent.put(item.getParentId(), bookmarks);
                } else {
                    bookmarks.add(item);
                }
            }
        }

        ArrayList<BookmarkItem> allCloudBookmarks = new ArrayList<BookmarkItem>();
        for (BookmarkItem item: remoteItems) {
            // This also thins the remote list itself: for versions [v1, v1, v2] the first and
            // third entries are kept. A null version behaves the same, since HashSet accepts null.
            if (knownVersions.contains(item.getVersion()) == false) {
                allCloudBookmarks.add(item);
                knownVersions.add(item.getVersion());
            }
        }

        for (BookmarkItem newItem : allCloudBookmarks) {
            remoteCount++;
            remoteById.put(newItem.getUuid(), newItem);
            // Deleted remote entries join neither list, so no merge pass ever matches them.
            if(newItem.getStatus() == 0) {
                deletedItems.add(newItem);
            } else if (newItem.getFolderFlag() == 1) {
                AppUtils.log("===== Add to tempFolders ===== "+ newItem.getTitle());
                remoteFolders.add(newItem);
            } else {
                AppUtils.log("===== Add to tempBookmarks ===== "+ newItem.getTitle());
                remoteBookmarks.add(newItem);
            }
        }
        // Remote folders count as existing parents from here on, before mergeFolders has decided
        // whether to add them; reconcile and mergeFolders may take them out again.
        for (BookmarkItem item : remoteFolders) {
            AppUtils.log("==== allFolderIds add [150] ===="+item.getTitle());
            folderIds.add(item.getUuid());
        }

    }

    /**
     * First pairing pass, needing classifyBookmarks first: every local folder, then every
     * bookmark, that shares a uuid with a remote item not deleted goes to reconcile. Items paired
     * here are marked merged, which the title and url passes later check.
     */
    public static void mergeMatchedItems() {

        for(BookmarkItem item : localFolders) {
            BookmarkItem matchItem = remoteById.get(item.getUuid());
            if (matchItem != null && matchItem.getStatus() != 0) {
                reconcile(item, matchItem);
            }
        }
        for(BookmarkItem item : localBookmarks) {
            BookmarkItem matchItem = remoteById.get(item.getUuid());
            if (matchItem != null && matchItem.getStatus() != 0) {
                reconcile(item, matchItem);
            }
        }

    }

    /**
     * Applies the remaps gathered by reconcile and mergeFolders; map entries added after this call
     * are not applied. Local items get new parents and go to localUpdated, remote ones are only
     * changed in place.
     */
    public static void remapParents() {
        updateParents(localFolders, parentRemap, localUpdated);
        updateParents(localBookmarks, parentRemap, localUpdated);

        updateParents(remoteFolders, idRemap, null);
        updateParents(remoteBookmarks, idRemap, null);
    }

    //====================================================
    // Load local bookmarks
    //====================================================
    public static void loadLocalBookmarks() {
        // Builds localItems from the manager's records, with both timestamps set to the current
        // time in milliseconds.
        localItems.clear();
        for (int i=0; i<BookmarkManager.getInstance().getRecords().size(); i++) {
            BookmarkRecord record = BookmarkManager.getInstance().getRecords().get(i);

            String now = String.valueOf(new Date().getTime());
            // Records with row id 1, 2 or 3 are left out and take no part in the merge.
            if (record.getId() != 1L
                    && record.getId() != 2L
                    && record.getId() != 3L) {

                // The record type becomes a folder flag of 1 for folders and 0 otherwise.
                localItems.add(new BookmarkItem(record.getUuid(),
                        record.getStatus(),
                        3,
                        ((record.getType() == BookmarkRecord.TYPE_FOLDER) ? 1 : 0),
                        record.getUrl(),
                        record.getParentId(),
                        record.getIndex(),
                        now,
                        now,
                        record.getTitle(),
                        record.getVersion(), // this version of record
                        record.getPasscode()));
            }
        }
    }

    //====================================================
    // Parse remote bookmarks
    //====================================================
    public static void parseRemoteJson() {
        // Rebuilds remoteItems from remoteJson, needing init first so remoteJson is not null.
        // Every item gets the same current timestamp.
        remoteItems.clear();
        String now = String.valueOf(new Date().getTime());
        // Holds the last data object read, used only in the error log; if reading "data" fails,
        // the log shows the previous entry's data.
        JSONObject oDataObj = new JSONObject();
        for (int i=0; i<remoteJson.length(); i++) {
            try {
                JSONObject cloudMainObj = remoteJson.getJSONObject(i);
                JSONObject dataObj = cloudMainObj.getJSONObject("data");
                oDataObj = dataObj;
                // The three cloud root entries become no items; CloudApi.localRootId maps their
                // ids when they appear as a child's pid.
                if (cloudMainObj.getString("id").equals("BookmarksRoot")
                        || cloudMainObj.getString("id").equals("BookmarksBar")
                        || cloudMainObj.getString("id").equals("OtherBookmarks")) {
                    // do nothing
                } else {
                    // data.isFolder may be a boolean or an integer
                    if ((dataObj.get("isFolder").getClass() == Boolean.class && !dataObj.getBoolean("isFolder")) ||
                            (dataObj.get("isFolder").getClass() == Integer.class && dataObj.getInt("isFolder") == 0)) {
                        // Bookmark: a missing pid puts it under BookmarksBar and the passcode is
                        // read from the top-level object. An isFolder that is neither a boolean
                        // nor the integer 0 or 1, for example 2, fits no branch and the entry is
                        // dropped.
                        BookmarkItem item = new BookmarkItem(
                                cloudMainObj.getString("id"), // uuid
                                cloudMainObj.getInt("status"),
                                3,
                                0,
                                dataObj.getString("url"),
                                CloudApi.localRootId(dataObj.has("pid") ? dataObj.getString("pid") : "BookmarksBar"), // parent id
                                dataObj.getLong("index"),
                                now, now,
                                dataObj.getString("title"),
                                cloudMainObj.getString("version"),
                                cloudMainObj.has("passcode") ? cloudMainObj.getString("passcode") : ""
                        );
                        AppUtils.log("========= add temp bookmark ==== " + dataObj.getString("title") + " | " + item.getVersion());
                        remoteItems.add(item);
                    } else if ((dataObj.get("isFolder").getClass() == Boolean.class && dataObj.getBoolean("isFolder")) ||
                            (dataObj.get("isFolder").getClass() == Integer.class && dataObj.getInt("isFolder") == 1)) {
                        AppUtils.log("========= add temp folder ==== " + dataObj.getString("title") + " | " + cloudMainObj.getString("version") + " | " + (dataObj.has("passcode") ? dataObj.getString("passcode") : ""));
                        // Folder: pid is required, so a missing one throws and drops the entry;
                        // unlike bookmarks, the passcode comes from the data object.
                        remoteItems.add(new BookmarkItem(
                                cloudMainObj.getString("id"), // uuid
                                cloudMainObj.getInt("status"),
                                3,
                                1,
                                "",
                                CloudApi.localRootId(dataObj.getString("pid")), // parent id
                                dataObj.getLong("index"),
                                now, now,
                                dataObj.getString("title"),
                                cloudMainObj.getString("version"),
                                dataObj.has("passcode") ? dataObj.getString("passcode") : ""
                        ));
                    }
                }
            } catch (JSONException e) {
                // A missing or mistyped field skips only the current entry; the loop goes on with
                // the next one.
                AppUtils.log("==== pid ==== " + e.getCause() + " ==== " + oDataObj.toString());
                e.printStackTrace();
            }
        }
    }

    //====================================================
    // Merge all folders
    //====================================================
    public static void mergeFolders() {
        // Pairs each remote folder with local folders by parent id and title. The outcome is to
        // skip it, reconcile it with a local match, remove extra local copies, or add it as new.
        // Needs classifyBookmarks and mergeMatchedItems first, and remapParents afterwards to move
        // children.
        for (BookmarkItem folder : remoteFolders) {
            AppUtils.log("======= mergeFolders() =========== "+folder.getTitle());
            // An unmerged remote folder is skipped when its uuid's entry is already merged or
            // another folder holds its key; the idRemap entry later moves its remote children
            // there.
            if (!folder.isMerged()) {
                BookmarkItem newFolder = remoteById.get(folder.getUuid());
                if (newFolder != null && newFolder.isMerged()) {
                    idRemap.put(folder.getUuid(), newFolder.getUuid());
                    continue;
                } else {
                    BookmarkItem existing = foldersByKey.get(String.format("%s.%s", folder.getParentId(), folder.getTitle()));
                    if (existing != null) {
                        idRemap.put(folder.getUuid(), existing.getUuid());
                        continue;
                    }
                }
            }

            ArrayList<BookmarkItem> parentMatches = foldersByParent.get(folder.getParentId());
            if (parentMatches != null && parentMatches.size() > 0) {

                // find local folders with the same title under the same parent
                ArrayList<BookmarkItem> duplicateFolders = new ArrayList<>();
                // bestFolder ends as the last same-title folder already merged and not deleted;
                // every other same-title folder is a duplicate candidate.
                BookmarkItem bestFolder = null;
                for (BookmarkItem localFolder : parentMatches) {
                    if (folder.getTitle().equals(localFolder.getTitle())) {
                        if (localFolder.isMerged() && localFolder.getStatus() != 0) {
                            bestFolder = localFolder;
                        } else {
                            duplicateFolders.add(localFolder);
                        }
                    }
                }
                // Deleted duplicates are ignored. For three unmerged live folders titled "Work",
                // the first becomes bestFolder and the other two are removed, their children
                // mapped to it.
                for (BookmarkItem localFolder : duplicateFolders) {
                    if (localFolder.getStatus() != 0) {
                        if (bestFolder == null) {
                            // the first remaining duplicate becomes the best match, later ones are removed
                            bestFolder = localFolder;
                        } else {
                            parentRemap.put(localFolder.getUuid(), bestFolder.getUuid());
                            removedItems.add(localFolder);

                            AppUtils.log("==== allFolderIds remove [408] ===="+localFolder.getTitle());
                            folderIds.remove(localFolder.getUuid());
                        }
                    }
                }

                // The remote folder is already merged, so an unmerged best local folder is a
                // leftover copy and is removed in its favour; its children move to the folder.
                if (folder.isMerged()) {
                    if (bestFolder != null && !bestFolder.isMerged()) {
                        parentRemap.put(bestFolder.getUuid(), folder.getUuid());
                        removedItems.add(bestFolder);

                        AppUtils.log("==== allFolderIds remove [423] ===="+bestFolder.getTitle());
                        folderIds.remove(bestFolder.getUuid());
                    }
                } else {
                    // An unmerged remote folder is reconciled with the best local match when there
                    // is one; otherwise it is added as new and claims its key.
                    if (bestFolder != null) {
                        AppUtils.log("======= merge folder ========== "+folder.getTitle());
                        reconcile(bestFolder, folder);
                    } else {
                        AppUtils.log("====== Add to added [mergeFolders 1] ====== "+folder.getTitle());
                        // remoteById holds every remote uuid, so curItem is not null.
                        BookmarkItem curItem = remoteById.get(folder.getUuid());
                        if (!TextUtils.isEmpty(curItem.getPasscode())) {
                            folder.setPasscode(curItem.getPasscode());
                        }
                        addedItems.add(folder);
                        // Later remote folders with the same parent and title are now folded into
                        // this one.
                        foldersByKey.put(String.format("%s.%s", folder.getParentId(), folder.getTitle()), folder);
                    }
                }
            } else { // else we need to create the folder (but only if their parent exists)
                AppUtils.log("====== mergeFolders LAST ====== "+folder.getTitle() + " / "+folder.getParentId());
                // The parent must be a local root, a local folder or a remote folder not dropped
                // earlier; otherwise this folder is left out of the result.
                if (!folder.isMerged() && folderIds.contains(folder.getParentId())) {
                    AppUtils.log("====== Add to added [mergeFolders 2] ====== "+folder.getTitle());
                    // A non-empty passcode comes from the remoteById entry, a different object
                    // when two kept remote entries share a uuid.
                    BookmarkItem curItem = remoteById.get(folder.getUuid());
                    if (!TextUtils.isEmpty(curItem.getPasscode())) {
                        folder.setPasscode(curItem.getPasscode());
                    }
                    addedItems.add(folder);
                    foldersByKey.put(String.format("%s.%s", folder.getParentId(), folder.getTitle()), folder);
                }
            }
        }
    }

    //====================================================
    // Merge all bookmarks
    //====================================================
    public static void mergeBookmarks() {
        // Same scheme as mergeFolders, keyed by url. Bookmarks have no children, so skipped or
        // removed ones need no remap entry.
        for(BookmarkItem bookmark : remoteBookmarks) {
            // Skip rules as in mergeFolders, but the match key is parent id and url joined by a
            // dot.
            if (!bookmark.isMerged()) {
                BookmarkItem existing = remoteById.get(bookmark.getUuid());
                if (existing != null && existing.isMerged()) {
                    continue;
                } else {
                    existing = bookmarksByKey.get(String.format("%s.%s", bookmark.getParentId(), bookmark.getUrl()));
                    if (existing != null) {
                        continue;
                    }
                }
            }

            ArrayList<BookmarkItem> parentMatches = bookmarksByParent.get(bookmark.getParentId());
            if(parentMatches != null && parentMatches.size() > 0) {
                ArrayList<BookmarkItem> duplicateBookmarks = new ArrayList<BookmarkItem>();
                BookmarkItem bestBookmark = null;
                for (BookmarkItem localBookmark : parentMatches) {
                    if (bookmark.getUrl().equals(localBookmark.getUrl())) {
                        // The last merged, live local bookmark with the same url is the best
                        // match; the others with that url become duplicate candidates.
                        if (localBookmark.isMerged() && localBookmark.getStatus() != 0) {
                            bestBookmark = localBookmark;
                        } else {
                            duplicateBookmarks.add(localBookmark);
                        }
                    }
                }

                for (BookmarkItem localBookmark : duplicateBookmarks) {
                    if (localBookmark.getStatus() != 0) {
                        if (bestBookmark == null) {
                            // the first remaining duplicate becomes the best match, later ones are removed
                            bestBookmark = localBookmark;
                        } else {
                            // Each further live duplicate with the same url is removed, so one
                            // local copy per url stays under this parent.
                            removedItems.add(localBookmark);
                        }
                    }
                }
                // A remote bookmark already paired by uuid leaves an unmerged best local copy as
                // an extra, which is removed.
                if(bookmark.isMerged()) {
                    if (bestBookmark != null && !bestBookmark.isMerged()) {
                        removedItems.add(bestBookmark);
                    }
                } else {
                    if (bestBookmark != null) {
                        reconcile(bestBookmark, bookmark);
                    } else {
                        // No local match: the remote bookmark is added and claims its key against
                        // later remote entries.
                        addedItems.add(bookmark);
                        bookmarksByKey.put(String.format("%s.%s", bookmark.getParentId(), bookmark.getUrl()), bookmark);
                    }
                }
            } else {
                // With no local bookmarks under that parent, the bookmark is added only if the
                // parent is a known folder.
                if (!bookmark.isMerged() && folderIds.contains(bookmark.getParentId())) {
                    addedItems.add(bookmark);
                    bookmarksByKey.put(String.format("%s.%s", bookmark.getParentId(), bookmark.getUrl()), bookmark);
                }
            }
        }
    }

    //====================================================
    // Write everything out
    //====================================================
    public static void applyChanges() {


        // Writes the results out in four steps: updated items as inserted records, added items
        // with status 1 through saveAll, removed items by version, and remote deletions by uuid.
        for (BookmarkItem item : localUpdated ) {
            AppUtils.log("===== localUpdated ===== "+ item.getTitle() + " / " + item.getVersion() + " / " + item.getPasscode());

            BookmarkProvider.insert(MainActivity.instance.getContentResolver(), new BookmarkRecord(new Date().getTime(), item.getTitle(), item.getUrl(),
                    item.getIndex(),
                    item.getParentId(),
                    item.getFolderFlag() == 1 ? BookmarkRecord.TYPE_FOLDER : BookmarkRecord.TYPE_BOOKMARK,
                    item.getUuid(),
                    item.getStatus(),
                    item.getVersion(),
                    item.getPasscode(), 0));
        }

        for (BookmarkItem item : addedItems)  {
            // Every added item is stored with status 1, including one that reconcile set to status
            // 0.
            item.setStatus(1);
        }

        saveAll(addedItems);

        for (BookmarkItem item : removedItems ) {
            // Version length picks the removal: null or "" gives 0, so the uuid also leaves
            // allIds; 0 or 1 character, such as "7", removes the row; longer, such as "a1b2",
            // marks it deleted.
            int versionLength = item.getVersion() != null && !item.getVersion().equals("") ? item.getVersion().length() : 0;
            if (versionLength == 0) {
                allIds.remove(item.getUuid());
            }
            if (versionLength > 1) {
                // mark these as deleted to make sure to remove them from server
                AppUtils.log("===== markAsDeleteByUUID  ===== " + item.getTitle() + " / " + item.getVersion());
                BookmarkProvider.markDeleted(MainActivity.instance.getContentResolver(), item.getUuid());
            } else {
                // we have no record of them on the server, so we can remove them
                AppUtils.log("===== removeBookmarkByUUID ===== " + item.getTitle() + " / " + item.getVersion());
                BookmarkProvider.removeByUuid(MainActivity.instance.getContentResolver(), item.getUuid());

            }
        }

        // Each remote deletion is removed locally by uuid, without first checking for a local
        // copy.
        for (BookmarkItem item : deletedItems ) {
            BookmarkProvider.removeByUuid(MainActivity.instance.getContentResolver(), item.getUuid());
        }

    }

    //====================================================
    // Get all bookmarks (local)
    //====================================================
    public static ArrayList<BookmarkRecord> getAllBookmarks() {
        // Returns every stored bookmark record read through the main activity's ContentResolver.
        return BookmarkProvider.getAll(MainActivity.instance.getContentResolver());
    }
}
