/*
 * The file manager's music page, in a FrameLayout it makes, that hosts a grid or list child.
 * showChild loads the audio files from FileManager, sorts them by ActionStateManager's time/name
 * and reverse flags, wraps them in a matching adapter, and replaces the child at once. The
 * activity's menu reaches the page through onActionChange, and leaving the page ends any
 * selection. reload and the rename dialog refresh the child's adapter in place, without building a
 * new child.
 */
package com.bravavo.mercury.ui.activities.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider.ActionStateManager;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider.OnActionChangeListener;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider.TypeButton;
import com.bravavo.mercury.model.adapters.MusicAdapter;
import com.bravavo.mercury.model.adapters.MusicGridAdapter;
import com.bravavo.mercury.model.adapters.MusicListAdapter;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.music.BaseMusicFragment;
import com.bravavo.mercury.ui.activities.filemanager.music.MusicGridFragment;
import com.bravavo.mercury.ui.activities.filemanager.music.MusicListFragment;
import com.bravavo.mercury.utils.data.FileCategory;
import com.bravavo.mercury.utils.data.FileManager;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The file manager's music page: the audio files on the device as a list or a grid, in the file
 * manager's sort order, to play, rename, delete or look up.
 */
public class MusicBrowserFragment extends Fragment implements OnActionChangeListener {

    private BaseMusicFragment child;
    /**
     * Read once when the page is constructed; later changes arrive only through setShowGrid.
     */
    private boolean showGrid = ActionStateManager.getInstance().isShowGrid();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        // The id lets the child transaction in showChild find this frame.
        frame.setId(R.id.music_browser_container);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because the child's container exists only once the view has been created.
        showChild();
    }

    /** Shows the tracks as a grid or as a list. */
    public void setShowGrid(boolean grid) {
        showGrid = grid;
        // Before the view exists, only the flag is stored, and onViewCreated applies it.
        if (getView() != null) {
            showChild();
        }
    }

    private void showChild() {
        List<FileItem> files = loadFiles();
        MusicAdapter adapter;
        if (showGrid) {
            child = new MusicGridFragment();
            adapter = new MusicGridAdapter(getActivity(), files);
        } else {
            child = new MusicListFragment();
            adapter = new MusicListAdapter(getActivity(), files);
        }
        child.setAdapter(adapter);
        // commitNow puts the new child in place at once, so child and its adapter can be used
        // right after. replace removes the previous child.
        getChildFragmentManager().beginTransaction().replace(R.id.music_browser_container, child).commitNow();
    }

    /** The audio files, in the file manager's sort order. */
    private List<FileItem> loadFiles() {
        List<FileItem> files = FileManager.getInstance().getFiles(FileCategory.TYPE_AUDIO);
        final ActionStateManager state = ActionStateManager.getInstance();
        Collections.sort(files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                // Time order is oldest first and name order ignores case; reverse negates either.
                // Unlike FileItemComparable, there is no folders-first rule.
                int order = state.isTimeSort() ? Long.compare(a.getModifiedTime(), b.getModifiedTime())
                        : a.getName().compareToIgnoreCase(b.getName());
                return state.isReverse() ? -order : order;
            }
        });
        return files;
    }

    /** Reads the audio files again. */
    public void reload() {
        // Uses the current child's adapter; child is set only in showChild, so this needs the view
        // to have been created.
        child.getAdapter().setFiles(loadFiles());
    }

    /** The file manager's menu: select, sort order, grid or list. */
    @Override
    public void onActionChange(TypeButton action) {
        // Grid or list rebuilds the child; edit starts selection; any other action reads and sorts
        // the files again with the current state.
        if (action == TypeButton.BTN_GRID || action == TypeButton.BTN_LIST) {
            setShowGrid(action == TypeButton.BTN_GRID);
        } else if (action == TypeButton.BTN_EDIT) {
            // The adapter is put into selection mode before the child starts its selection.
            child.getAdapter().setSelectionMode(true);
            child.startSelection();
        } else {
            reload();
        }
    }

    @Override
    public void onPageSwitch() {
        // Called by the activity when the pager leaves this page, so no selection stays open on a
        // hidden page.
        child.finishSelection();
    }

    /** Asks for the track's new name and renames its file. */
    public void renameItem(int position) {
        // The adapter's entry at the position wraps the FileItem in its item field.
        final File file = new File(child.getAdapter().getItem(position).item.getPath());
        final EditText input = new EditText(getActivity());
        input.setText(file.getName());
        new AlertDialog.Builder(getActivity()).setTitle(R.string.music_rename).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        // A blank name or a failed renameTo closes the dialog with nothing changed
                        // and no message.
                        if (name.length() > 0 && file.renameTo(new File(file.getParentFile(), name))) {
                            // Ends the selection and reloads, so the new name shows in its sorted
                            // place.
                            child.finishSelection();
                            reload();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
