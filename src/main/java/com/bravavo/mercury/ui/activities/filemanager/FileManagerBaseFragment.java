package com.bravavo.mercury.ui.activities.filemanager;

import android.support.v4.app.Fragment;
import android.view.View;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.filemanager.browse.model.FileItemComparable;
import com.bravavo.mercury.ui.widget.listview.GridViewCompat;
import com.bravavo.mercury.ui.widget.listview.ListViewCompat;

import java.util.Comparator;

/**
 * Base of the file manager's pages and of their grid and list children.
 */
public class FileManagerBaseFragment extends Fragment {

    private boolean timeSort;
    private boolean reverse;

    /** Reloads the shown list. */
    public void reload() {
    }

    /** Where a page sorts its items; pages that sort themselves leave it. */
    protected void setComparator(Comparator<FileItemComparable> comparator) {
    }

    public void setSortMode(boolean timeSort, boolean reverse) {
        this.timeSort = timeSort;
        this.reverse = reverse;
    }

    public void applySort() {
        setComparator(FileItemComparable.comparator(timeSort, reverse));
    }

    public void sortByTime() {
        setSortMode(true, false);
        applySort();
    }

    public void sortByName() {
        setSortMode(false, false);
        applySort();
    }

    public void sortByTimeReverse() {
        setSortMode(true, true);
        applySort();
    }

    public void sortByNameReverse() {
        setSortMode(false, true);
        applySort();
    }

    /** Puts this child's grid or list into its selection mode. */
    public void startEditMode() {
        View view = getView();
        if (view == null) {
            return;
        }
        View list = view.findViewById(R.id.list_file_list);
        View grid = view.findViewById(R.id.grid_file_list);
        if (list instanceof ListViewCompat) {
            ((ListViewCompat) list).startSelectionMode();
        } else if (grid instanceof GridViewCompat) {
            ((GridViewCompat) grid).startSelectionMode();
        }
    }
}
