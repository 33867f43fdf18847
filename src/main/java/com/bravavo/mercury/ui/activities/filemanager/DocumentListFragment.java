/*
 * Shows the document files in two child views, a grid and a list, over one shared items list, and
 * lets the user select, open, edit, share and delete them. loadItems fetches the documents from
 * FileManager and sorts them by the stored sort state. setupFragments adds or reuses the tagged
 * child fragments and shows one of them. refreshFragments redraws both. Selection state lives on
 * the FileItem objects themselves, set by the action-mode callbacks and select-all, and each
 * action reads it back through getSelectedItems; deletion is handed to FileOperationTask.
 */
package com.bravavo.mercury.ui.activities.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider.ActionStateManager;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider.OnActionChangeListener;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider.TypeButton;
import com.bravavo.mercury.ui.activities.file.FileEditActivity;
import com.bravavo.mercury.ui.activities.filemanager.helper.open.FileOpener;
import com.bravavo.mercury.ui.activities.filemanager.helper.open.FileTypeUtils;
import com.bravavo.mercury.ui.activities.filemanager.document.GridFileFragment;
import com.bravavo.mercury.ui.activities.filemanager.document.ListFileFragment;
import com.bravavo.mercury.ui.widget.listview.GridViewCompat;
import com.bravavo.mercury.ui.widget.listview.ListViewCompat;
import com.bravavo.mercury.ui.widget.listview.SelectionListener;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.AsyncExecutor;
import com.bravavo.mercury.utils.FileUtils;
import com.bravavo.mercury.utils.FragmentUtils;
import com.bravavo.mercury.utils.SelectionHints;
import com.bravavo.mercury.utils.files.FileManager;
import com.bravavo.mercury.utils.files.FileCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DocumentListFragment extends FileManagerBaseFragment implements OnItemClickListener,
        OnActionChangeListener, SelectionListener {

    /**
     * Request code for FileEditActivity. onActivityResult can match it in a switch case because a
     * final int field with a constant initializer is a compile-time constant.
     */
    private final int editRequestCode = 200;

    /**
     * Kept from onCreateActionMode so finishActionMode can end the mode later, after a delete or a
     * page switch.
     */
    private ActionMode actionMode;
    /**
     * The edit menu item (see onCreateActionMode). It is shown only
     * while exactly one item is selected.
     */
    private MenuItem editItem;

    /**
     * Both children show the same items and are refreshed together, but only one is visible at a
     * time.
     */
    GridFileFragment gridFragment;
    ListFileFragment listFragment;
    /**
     * Documents in display order. Positions from the child views index straight into this list in
     * onItemClick and onItemCheckedStateChanged, so each sort changes what a given position refers
     * to.
     */
    List<FileItem> items;

    public DocumentListFragment() {
    }

    /**
     * Called from onViewCreated. It looks up the child fragments by tag first, so children
     * restored after recreation are reused instead of being added a second time; only missing ones
     * are added. It then shows the grid or the list as ActionStateManager says, all in one
     * committed transaction.
     */
    private void setupFragments() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        gridFragment = (GridFileFragment) fm.findFragmentByTag("grid");
        listFragment = (ListFileFragment) fm.findFragmentByTag("list");
        // add grid fragment to current child manager
        if (gridFragment == null) {
            gridFragment = new GridFileFragment();
            ft.add(R.id.filemanager_fragment, gridFragment, "grid");
        }

        if (listFragment == null) {
            listFragment = new ListFileFragment();
            ft.add(R.id.filemanager_fragment, listFragment, "list");
        }

        ActionStateManager stateManager = ActionStateManager.getInstance();
        if (stateManager.isShowGrid()) {
            FragmentUtils.hide(ft, listFragment);
            FragmentUtils.show(ft, gridFragment);
        } else {
            FragmentUtils.hide(ft, gridFragment);
            FragmentUtils.show(ft, listFragment);
        }

        ft.commit();
    }

    final void loadItems() {
        // The list is fetched only on Honeycomb and later; below that, items keeps whatever value
        // it already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            items = FileManager.getInstance().getFiles(FileCategory.TYPE_DOC);
        }

        // Sort key (time or name) and direction both come from the shared ActionStateManager.
        ActionStateManager stateManager = ActionStateManager.getInstance();
        if (stateManager.isTimeSort()) {
            sortByTime(stateManager.isReverse());
        } else {
            sortByName(stateManager.isReverse());
        }
    }

    /**
     * Refreshes both children, visible or hidden. The null checks cover calls made before
     * setupFragments has run.
     */
    final void refreshFragments() {
        if (gridFragment != null) {
            gridFragment.refresh();
        }

        if (listFragment != null) {
            listFragment.refresh();
        }
    }

    final void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            // Cleared after finish so that a second call does nothing.
            actionMode = null;
        }
    }

    /**
     * The select-all item's icon is a LevelListDrawable used as a two-state toggle: level 0 offers
     * "select all" and level 1 offers "deselect all". An item whose icon is anything else is
     * ignored.
     */
    private void toggleSelectAll(AdapterView<?> list, MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon == null || !(icon instanceof LevelListDrawable)) {
            return;
        }

        int currentLevel = icon.getLevel();
        // Example: level 0 gives (0+1)%2 = 1 and level 1 gives 0. The switch below acts on the old
        // level.
        int nextLevel = (currentLevel + 1) % 2;
        icon.setLevel(nextLevel);
        switch (currentLevel) {
            default:
                break;
            case 0:
                item.setTitle(R.string.all_deselect);
                int count = this.selectAll(true);
                // selectAll returns items.size(), so edit stays visible only when the list holds
                // exactly one document.
                editItem.setVisible(count == 1);
                // The adapter view's own checked state is set as well, so its display matches the
                // FileItem flags.
                if (list instanceof ListViewCompat) {
                    ((ListViewCompat) list).setAllItemSelected(true);
                } else if (list instanceof GridViewCompat) {
                    ((GridViewCompat) list).setAllItemSelected(true);
                }
                refreshFragments();
                break;
            case 1:
                item.setTitle(R.string.all_select);
                selectAll(false);
                if (list instanceof ListViewCompat) {
                    ((ListViewCompat) list).setAllItemSelected(false);
                } else if (list instanceof GridViewCompat) {
                    ((GridViewCompat) list).setAllItemSelected(false);
                }
                refreshFragments();
                break;
        }
    }

    /**
     * Applies the result of FileEditActivity to the first selected item by rebuilding its path as
     * dir/title.ext. For example, "/sdcard/docs", "a" and "txt" give "/sdcard/docs/a.txt". Nothing
     * happens if no item is selected.
     */
    private void renameItem(String path, String title, String ext) {
        FileItem item = getSelectedItem();
        if (item != null) {
            item.setPath(path + "/" + title + "." + ext);
            refreshFragments();
        }
    }

    /**
     * Sorts items in place by the name part of each path. String.compareTo makes the order
     * case-sensitive, with uppercase before lowercase; reverse swaps the operands.
     */
    private void sortByName(final boolean reverse) {
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                String name0 = FileUtils.getFileName(a.getPath());
                String name1 = FileUtils.getFileName(b.getPath());
                return reverse ? name1.compareTo(name0) : name0.compareTo(name1);
            }
        });
    }

    private void sortByTime(final boolean reverse) {
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                // The times are compared rather than subtracted, so a large long difference cannot
                // overflow an int. Ascending order puts the older file first; reverse puts the
                // newer file first.
                return a.getModifiedTime() == b.getModifiedTime() ? 0
                        : a.getModifiedTime() > b.getModifiedTime() ? (reverse ? -1 : 1) : (reverse ? 1 : -1);
            }
        });
    }

    /**
     * Sets the flag on every item and returns how many were touched, which is always items.size().
     */
    private int selectAll(boolean sel) {
        int counter = 0;
        for (FileItem item : items) {
            item.setSelected(sel);
            counter++;
        }

        return counter;
    }

    /**
     * Opens FileEditActivity for the first selected item. It passes the base name, the extension
     * and the directory, which is the path up to but not including the last '/'. The result comes
     * back through onActivityResult under editRequestCode.
     */
    private void editSelectedFile() {
        FileItem item = getSelectedItem();
        if (item != null) {
            String path = item.getPath();
            Intent intent = new Intent(getActivity(), FileEditActivity.class);
            intent.putExtra("filename", FileUtils.getBaseName(path));
            intent.putExtra("extension", FileUtils.getExtension(path));
            intent.putExtra("path", path.subSequence(0, path.lastIndexOf("/")));
            intent.putExtra("dirs", new String[0]);
            startActivityForResult(intent, editRequestCode);
        }
    }

    /**
     * Files are deleted only from the positive button. The negative button just closes the dialog.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.filemanager_ac_delete_file)
                .setMessage(R.string.filemanager_ac_delete_file_warning)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedFiles();
                    }
                }).setNegativeButton(android.R.string.no, null).create().show();
    }

    private void deleteSelectedFiles() {
        // The selected paths are collected here on the UI thread before the task starts; the task
        // then deletes them and refreshes the views.
        AsyncExecutor.execute(new FileOperationTask(this, getSelectedPaths()), new Void[0]);
    }

    private void shareSelectedFiles() {
        AppUtils.shareFiles(getActivity(), getString(R.string.filemanager_ac_share_file_warning),
                "", getString(R.string.filemanager_ac_share_file),
                getString(R.string.filemanager_share_via), getSelectedPaths());
    }

    /**
     * Returns the first selected item in items order, or null when nothing is selected. Edit and
     * rename use this, and they are meant for a single selection.
     */
    private FileItem getSelectedItem() {
        List<FileItem> selectedFileItems = getSelectedItems();
        if (selectedFileItems.size() > 0) {
            return selectedFileItems.get(0);
        }
        return null;
    }

    /**
     * get selected FileItems list.
     */
    private List<FileItem> getSelectedItems() {
        List<FileItem> selectedFileItems = new ArrayList<FileItem>();
        for (FileItem item : items) {
            if (item.isSelected()) {
                selectedFileItems.add(item);
            }
        }
        return selectedFileItems;
    }

    /**
     * Paths of the selected items, in items order, used by share and delete.
     */
    private List<String> getSelectedPaths() {
        List<String> selectedPaths = new ArrayList<String>();
        for (FileItem item : getSelectedItems()) {
            selectedPaths.add(item.getPath());
        }
        return selectedPaths;
    }

    /**
     * removeAll matches by equals against the selected objects. FileOperationTask calls this after
     * it asks for the deletion.
     */
    final void removeSelectedItems() {
        items.removeAll(getSelectedItems());
    }

    private void deselectAll() {
        for (FileItem item : getSelectedItems()) {
            item.setSelected(false);
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later sorts and removals.
     */
    public List<FileItem> getItems() {
        return items;
    }

    @Override
    public void onDestroyActionMode(AdapterView<?> view, ActionMode mode) {
        // Clears every selection flag when the action mode ends, so the next mode starts with
        // nothing selected.
        deselectAll();
    }

    @Override
    public void onItemCheckedStateChanged(AdapterView<?> view, ActionMode mode, int pos, long itemId,
            boolean val) {
        // pos indexes items directly, so the adapter must present items in the same order. Edit
        // visibility is recomputed on every change.
        items.get(pos).setSelected(val);
        editItem.setVisible(getSelectedItems().size() == 1);
    }

    @Override
    public boolean onPrepareActionMode(AdapterView<?> view, ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(AdapterView<?> list, ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_select_all) {
            toggleSelectAll(list, item);
            return true;
        }

        // Every action except select-all needs at least one selected item. With none, a hint is
        // shown and the click is still reported as handled.
        if (getSelectedItems().size() == 0) {
            SelectionHints.showSelectionHint(getActivity());
            return true;
        }

        switch (item.getItemId()) {
            default:
                // Unknown ids return false so the framework does not treat them as handled.
                return false;
            case R.id.action_delete_onefile:
                confirmDelete();
                return true;
            case R.id.action_edit_onefile:
                editSelectedFile();
                return true;
            case R.id.action_share_onefile:
                shareSelectedFiles();
                return true;
        }
    }

    @Override
    public boolean onCreateActionMode(AdapterView<?> view, ActionMode mode, Menu menu) {
        // Stores the mode and the edit item for later toggling. Returning true lets the mode
        // start.
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.filemanager_onefile_contentview, menu);
        editItem = menu.findItem(R.id.action_edit_onefile);
        return true;
    }

    @Override
    public void onActionChange(TypeButton action) {
        // Handles the toolbar buttons. Grid and list switch which child is shown; the sort buttons
        // re-sort items in an explicit direction; edit starts edit mode in the shown child. Every
        // case ends in refreshFragments so both views reflect the change.
        FragmentTransaction ft = null;
        switch (action) {
            case BTN_GRID:
                ft = getChildFragmentManager().beginTransaction();
                FragmentUtils.show(ft, gridFragment);
                FragmentUtils.hide(ft, listFragment).commit();
                break;
            case BTN_LIST:
                ft = getChildFragmentManager().beginTransaction();
                FragmentUtils.hide(ft, gridFragment);
                FragmentUtils.show(ft, listFragment).commit();
                break;
            case BTN_NAMESORT:
                sortByName(false);
                break;
            case BTN_TIMESORT:
                sortByTime(false);
                break;
            case BTN_NAMESORT_REVERSE:
                sortByName(true);
                break;
            case BTN_TIMESORT_REVERSE:
                sortByTime(true);
                break;
            case BTN_EDIT:
                // Edit mode starts 300 ms later on the main thread. Whether the grid or the list
                // is shown is read when the runnable runs, not when the button is pressed.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (ActionStateManager.getInstance().isShowGrid()) {
                            gridFragment.startEditMode();
                        } else {
                            listFragment.startEditMode();
                        }
                    }
                }, 300);
            default:
                break;
        }
        refreshFragments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading happens here, after onViewCreated has already set up the child fragments.
        loadItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful edits are applied. data supplies the new directory, name and extension
        // for renameItem.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case editRequestCode:
                    renameItem(data.getStringExtra("path"), data.getStringExtra("filename"),
                            data.getStringExtra("extension"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onefilecontent, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes items, and the file type is derived from the path.
        String path = items.get(position).getPath();
        FileOpener.open(getActivity(), FileTypeUtils.getFileType(path), path);
    }

    @Override
    public void onPageSwitch() {
        // On a page switch, any open action mode is finished 300 ms later on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishActionMode();
            }
        }, 300);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup waits until the view exists, because the children are placed inside
        // R.id.filemanager_fragment in this layout.
        setupFragments();
    }
}
