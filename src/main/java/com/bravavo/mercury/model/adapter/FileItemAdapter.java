/*
 * Base for the file pages: subclasses pick only the layout, and this class binds each FileItem
 * into it. A cell gets a folder or file icon and the name. If the layout has a details view, it
 * also gets size and date for files and date alone for folders. Selection is shown through the
 * view's activated state.
 */
package com.bravavo.mercury.model.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.browse.model.FileItemType;

import java.util.Date;
import java.util.List;

/**
 * Cells or rows of a file list over a live list of items: icon, name and, where the layout has
 * room, size and date. A selected item is drawn activated.
 */
public abstract class FileItemAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    private final int layout;
    /**
     * May be null, in which case the adapter reports no items; it is the caller's list, not a
     * copy.
     */
    private List<FileItem> items;

    protected FileItemAdapter(FragmentActivity activity, List<FileItem> items, int layout) {
        this.activity = activity;
        this.items = items;
        this.layout = layout;
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public FileItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a slot, not a file.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
        FileItem item = getItem(position);
        boolean folder = item.getType() == FileItemType.folder;
        ((ImageView) view.findViewById(R.id.file_icon)).setImageResource(folder ? R.drawable.filemanager_folder : R.drawable.filemanager_file);
        ((TextView) view.findViewById(R.id.file_name)).setText(item.getName());
        TextView details = (TextView) view.findViewById(R.id.file_details);
        // Layouts without a file_details view skip size and date entirely.
        if (details != null) {
            // Date takes milliseconds, so getModifiedTime must return milliseconds since the
            // epoch; the date is formatted in the user's short date format.
            String date = DateFormat.getDateFormat(activity).format(new Date(item.getModifiedTime()));
            // Files show the formatted size, two spaces, then the date; folders show only the
            // date.
            details.setText(folder ? date : Formatter.formatFileSize(activity, item.getSize()) + "  " + date);
        }
        // Set on every bind so a recycled view does not keep another item's activated state.
        view.setActivated(item.isSelected());
        return view;
    }
}
