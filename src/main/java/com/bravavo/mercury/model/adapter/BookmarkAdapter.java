/*
 * Binds one bookmark folder's records to rows, setting icon, title, URL visibility and drag handle
 * on every bind so recycled rows carry nothing over. Edit mode is a single flag shared by all
 * rows. setEditMode redraws right away, while resetEditMode can change the flag silently for a
 * later refresh.
 */
package com.bravavo.mercury.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.BookmarkRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one bookmark folder: icon (bookmark, folder, folder with passcode), title, URL, and in
 * edit mode the drag handle.
 */
public class BookmarkAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Replaced wholesale by setItems, which keeps the caller's list rather than copying it.
     */
    private List<BookmarkRecord> items = new ArrayList<BookmarkRecord>();
    private boolean editMode;

    public BookmarkAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<BookmarkRecord> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Always redraws; use resetEditMode with notify false to defer.
     */
    public void setEditMode(boolean editMode) {
        resetEditMode(editMode, true);
    }

    /** Sets the edit mode; the rows are redrawn only when asked. */
    public void resetEditMode(boolean editMode, boolean notify) {
        this.editMode = editMode;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the records' own ids, not positions.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.bookmarks_list_item, parent, false);
        BookmarkRecord record = items.get(position);
        // Folder records get a folder icon, locked when the passcode is non-empty and plain when
        // it is empty or null; every other type gets the bookmark icon.
        boolean folder = record.getType() == BookmarkRecord.TYPE_FOLDER;
        ((ImageView) view.findViewById(R.id.bookmarksListIcon)).setImageResource(!folder ? R.drawable.ic_bookmark_item
                : TextUtils.isEmpty(record.getPasscode()) ? R.drawable.ic_bookmark_folder : R.drawable.ic_bookmark_folder_locked);
        ((TextView) view.findViewById(R.id.bookmarksListTitle)).setText(record.getTitle());
        TextView url = (TextView) view.findViewById(R.id.bookmarksListUrl);
        url.setText(record.getUrl());
        // Folders have no URL line, so it is hidden for them and shown again when a recycled row
        // binds a bookmark.
        url.setVisibility(folder ? View.GONE : View.VISIBLE);
        // The drag handle is shown on every row while in edit mode and on none otherwise.
        view.findViewById(R.id.bookmarksListHandle).setVisibility(editMode ? View.VISIBLE : View.GONE);
        return view;
    }
}
