/*
 * Drives multi-selection in a music list or grid through a support ActionMode whose callbacks this
 * fragment implements. The adapter calls startSelection, updateSelection and finishSelection as
 * the selection changes. Menu clicks then select all, rename one item through the parent fragment,
 * delete after confirmation, or show file info. The host must be an ActionBarActivity and the
 * parent a MusicBrowserFragment, since both are cast directly.
 */
package com.bravavo.mercury.ui.activities.filemanager.music;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapters.MusicAdapter;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.MusicBrowserFragment;
import com.bravavo.mercury.ui.widget.common.listener.ActionListener;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.SelectAllToggle;
import com.bravavo.mercury.utils.SelectionHints;
import com.bravavo.mercury.utils.actionmode.SelectionModeCallback;
import com.bravavo.mercury.utils.files.FileManager;
import com.bravavo.mercury.utils.files.FileType;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shared action-mode selection handling for the music list and grid. Subclasses set listView, and
 * setAdapter must supply the adapter.
 */
public abstract class BaseMusicFragment extends Fragment implements SelectionModeCallback {
	
	protected MusicAdapter adapter;
	protected AbsListView listView;
	/**
	 * Non-null only between startSelection and finishSelection; updateSelection and
	 * finishSelection do nothing while it is null.
	 */
	private ActionMode actionMode;
	
	
	@SuppressWarnings("unchecked")
	private void  showSelectedInfo(){		
		ArrayList<SelectableItem> items = adapter.getItems();
		ArrayList<String> filePaths = new ArrayList<String>();
		// Collects the paths of selected entries in list order; each entry's item is cast to
		// FileItem.
		for (int i = 0; i < items.size(); i ++) {
			if (items.get(i).selected) {
				filePaths.add(((FileItem) items.get(i).item).getPath());
			}
		}
		
		AppUtils.showInfoDialog(getActivity(), 
				   getString(R.string.music_action_fileinfo), 
				   "",  
				   getString(R.string.music_action_info_name), 
				   getString(R.string.music_action_info_filepath), filePaths);
	}
	
	
	@SuppressWarnings("unchecked")
	private void deleteSelected(){
        Iterator<SelectableItem> iterator = adapter.getAllItems().iterator();
        ArrayList<String> filesToDelete = new ArrayList<String>();
        
        while (iterator.hasNext()) {
        	SelectableItem entry = iterator.next();
            if (entry.selected) { //wanna delete
                filesToDelete.add(((FileItem) entry.item).getPath());
                // Selected entries leave the adapter's list as their paths are collected, before
                // deleteFiles is even called.
                iterator.remove();
            }
        }
 
        FileManager.getInstance().deleteFiles(getActivity(),
                filesToDelete,
                FileType.FILE_AUDIO,
                new ActionListener(){
                    @Override
                    public void onAction(View view, Parcelable oldParcelable) {
                        // Once deletion reports back, the parent browser reloads its contents.
                        MusicBrowserFragment parent = (MusicBrowserFragment) BaseMusicFragment.this.getParentFragment();
                        parent.reload();
                    }
                });
 
        // Ending the action mode here triggers onDestroyActionMode, which switches the adapter out
        // of selection mode.
        finishSelection();
    }
	
	public MusicAdapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(MusicAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void startSelection() {
		// The returned mode is kept so finishSelection and updateSelection can reach it;
		// onCreateActionMode inflates its menu.
		actionMode = ((ActionBarActivity)getActivity()).startSupportActionMode(this);
	}

	@Override
	public void finishSelection() {
		if(actionMode != null){
			actionMode.finish();
			// Cleared so a repeated finishSelection does nothing.
			actionMode = null;
		}
	}

	@Override
	public void updateSelection() {
		if(actionMode != null){
			MenuItem item = actionMode.getMenu().findItem(R.id.item_list_action_mode_rename);
			// rename is only offered for a single selected item
			switch (adapter.getSelectedPositions().size()) {		
                // With nothing selected, rename keeps its current visibility; with two or more it
                // is hidden.
                case 0: 
            	    return;
            	    
                case 1:
                	item.setVisible(true);
                	break;
                	
                default:
                	item.setVisible(false);
                	break;
			}
		}
		
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter may still be unset here if setAdapter was not called first.
		if(adapter != null)
			adapter.setSelectionCallback(this);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater menuInflater = mode.getMenuInflater();
		menuInflater.inflate(R.menu.activity_fileexplorer_list_action_mode_menu, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Runs however the mode ends, including through finishSelection, so selection mode is
		// always switched off.
		adapter.setSelectionMode(false);		
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false leaves the menu untouched; rename visibility is changed in
		// updateSelection instead.
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// With no selection, every action except select all shows a hint and is consumed.
		if(adapter.getSelectedPositions().size() <= 0 && item.getItemId() != R.id.item_list_action_mode_selectAll){
			SelectionHints.showSelectionHint(getActivity());
			return true;
		}
		
		switch (item.getItemId()) {
		    case R.id.item_list_action_mode_selectAll:
		    	// State 0 selects everything and 1 clears it; any other value only refreshes the
		    	// view.
		    	int selectState = SelectAllToggle.toggle(item);
		    	
		    	if(selectState == 0){
		    		adapter.setAllSelected(true);
		    	} else if (selectState == 1) {
		    		adapter.setAllSelected(false);
		    	} 
		    	
		    	adapter.notifyDataSetChanged();
		    	return true;
		    	
		    case R.id.item_list_action_mode_rename:
		    	if (adapter.getSelectedPositions().size() == 1) {
		    		MusicBrowserFragment musicFragment = (MusicBrowserFragment)getParentFragment();
		    		// Passes the only selected position to the parent for renaming.
		    		musicFragment.renameItem(adapter.getSelectedPositions().get(0));
		    	}
		    	return true;
		    	
		    case R.id.item_list_action_mode_delete:
		    	AppUtils.showConfirmDialog(getActivity(), 
		    			0, 
		    			R.string.delete_selected_files_msg, 
		    			R.string.delete_selected_files_hint,
		    			new DialogInterface.OnClickListener() {
				 			@Override
				 			public void onClick(DialogInterface dialog, int which) {
				 				// Deletion happens only inside the dialog's click listener.
				 				deleteSelected();
				 			}
				 		});return true;
		 	case R.id.item_list_action_mode_info:
			    showSelectedInfo();
			    return true;
				
			default:
				// Unknown items are reported as unhandled.
				return false;
		}
	}

}
