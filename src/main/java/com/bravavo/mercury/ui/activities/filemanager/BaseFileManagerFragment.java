/*
 * Hosts a file browser screen that keeps a grid child fragment and a list child fragment, shows
 * one of them at a time, and routes user actions to a FileManagerPresenter built in onCreate from
 * the argument path or the subclass's initial path. A tapped item either opens a folder, gets a
 * pause, resume or cancel dialog when it is an active download, or is opened as a file. The
 * contextual action mode turns rename, properties and drive items on or off by selection count. It
 * forwards operations to the presenter or to DriveManager with request codes that onActivityResult
 * maps back to presenter calls. Listeners on SyncManager and DriveManager are registered in
 * onResume, and download events trigger presenter refreshes or data-change notifications.
 * showFileLists in onViewCreated must run before onResume, which shows and hides the child
 * fragments it assigns.
 */
package com.bravavo.mercury.ui.activities.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider.ActionStateManager;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider.OnActionChangeListener;
import com.bravavo.mercury.model.menu.FileManagerMenuProvider.TypeButton;
import com.bravavo.mercury.download.DownloadController;
import com.bravavo.mercury.download.DownloadListener;
import com.bravavo.mercury.download.DownloadStateListener;
import com.bravavo.mercury.download.DownloadTask;
import com.bravavo.mercury.download.SyncManager;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.filemanager.browse.FileListView;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.browse.model.FileItemComparable;
import com.bravavo.mercury.ui.activities.filemanager.browse.model.FileItemType;
import com.bravavo.mercury.ui.activities.filemanager.helper.open.FileOpener;
import com.bravavo.mercury.ui.activities.filemanager.drive.DriveListener;
import com.bravavo.mercury.ui.activities.filemanager.drive.DriveManager;
import com.bravavo.mercury.ui.widget.listview.GridViewCompat;
import com.bravavo.mercury.ui.widget.listview.ListViewCompat;
import com.bravavo.mercury.ui.widget.listview.SelectionListener;
import com.bravavo.mercury.utils.FragmentUtils;
import com.bravavo.mercury.utils.SelectionHints;
import com.bravavo.mercury.utils.folder.FolderOpener;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public abstract class BaseFileManagerFragment extends FileManagerBaseFragment implements OnItemClickListener, DownloadListener, DownloadStateListener, 
	OnActionChangeListener, DriveListener, SelectionListener {
	
	
	/**
	 * Whichever child fragment is visible; set in onResume and on BTN_LIST or BTN_GRID, and every
	 * item lookup and view refresh goes through it.
	 */
	protected FileListView currentView;
	/**
	 * Created in onCreate; most callers check for null so calls made before that do nothing or
	 * fall back to zero.
	 */
	protected FileManagerPresenter presenter = null;
	/**
	 * Used by onCreate when the fragment arguments carry no "_path" key.
	 */
	protected abstract String getInitialPath();
	/**
	 * Passed to FolderOpener and into the sub-folder intent; a null value makes openSubFolder do
	 * nothing.
	 */
	protected abstract FileSourceType getSourceType();
	/**
	 * Captured in onCreateActionMode and later shown or hidden by onItemCheckedStateChanged and
	 * toggleSelectAll.
	 */
	private MenuItem singleSelectItem,allSelectedItem;
	private MenuItem driveUploadItem,driveDownloadItem,driveBackupItem;
	private MenuItem driveSyncItem;
	private com.bravavo.mercury.ui.activities.filemanager.browse.FileGridFragment gridFragment;
	private com.bravavo.mercury.ui.activities.filemanager.browse.FileListFragment listFragment;
	/**
	 * Kept so finishActionMode can close the mode; reset to null after finishing so a second call
	 * does nothing.
	 */
	private ActionMode actionMode;
	
	/**
	 * Inflates the contextual menu and stores its items for later visibility changes; each drive
	 * item starts visible only if DriveManager reports that capability for the activity. Returning
	 * true lets the mode start.
	 */
	@Override
	public boolean onCreateActionMode(AdapterView<?> parent, ActionMode mode, Menu menu) {
		actionMode = mode;
		MenuInflater menuInflater = mode.getMenuInflater();
		menuInflater.inflate(2131689475, menu);
		
		singleSelectItem = menu.findItem(R.id.browser_action_rename);
		allSelectedItem = menu.findItem(R.id.browser_action_properties);
		
		driveUploadItem = menu.findItem(R.id.browser_action_grive_upload);
		driveUploadItem.setVisible(DriveManager.canUpload(getActivity()));
		
		driveDownloadItem = menu.findItem(R.id.browser_action_grive_download);
		driveDownloadItem.setVisible(DriveManager.canDownload(getActivity()));
		
		driveBackupItem = menu.findItem(R.id.browser_action_grive_backup);
		driveBackupItem.setVisible(DriveManager.canBackup(getActivity()));
		
		driveSyncItem = menu.findItem(R.id.browser_action_grive_sync);
		driveSyncItem.setVisible(DriveManager.canSync(getActivity()));
		
		return true;
	}

	
	/**
	 * Returning false tells the action mode the menu was not changed here; visibility updates
	 * happen in onItemCheckedStateChanged instead.
	 */
	@Override
	public boolean onPrepareActionMode(AdapterView<?> parent, ActionMode mode, Menu menu) {
		return false;
	}
	
	/**
	 * Select-all works with no selection; every other action needs at least one selected item,
	 * otherwise a hint is shown and the click is consumed. Drive actions pass request codes 7 to
	 * 10, which onActivityResult turns into the matching presenter drive call. Unknown ids return
	 * false so the click is not consumed.
	 */
	@Override
	public boolean onActionItemClicked(AdapterView<?> parent, ActionMode mode, MenuItem menuItem) {
		int menuItemId = menuItem.getItemId();
			
		if (menuItemId == R.id.browser_action_select_all) {
			toggleSelectAll(parent, menuItem);
			
		}else if (getSelectedCount() == 0) {
			SelectionHints.showSelectionHint(getActivity());
			return true;
		
		}else if (menuItemId == R.id.browser_action_rename) {
			if (presenter != null) {
				presenter.rename();
				return true;
			}
			
		}else if (menuItemId == R.id.browser_action_copy) {
			if (presenter != null) {
				presenter.copyOrMove(true);
				return true;
			}
			
		}else if (menuItemId == R.id.browser_action_move) {
			if (presenter != null) {
				presenter.copyOrMove(false);
				return true;
			}
			
		}else if (menuItemId == R.id.browser_action_delete) {
			if (presenter != null) {
				presenter.delete();
				return true;
			}
			
		}else if (menuItemId == R.id.browser_action_compress) {
			if (presenter != null) {
				presenter.compress();
				return true;
			}
			
		}else if (menuItemId == R.id.browser_action_properties) {
			if (presenter != null) {
				presenter.showProperties();
				return true;
			}
			
		}else if (menuItemId == R.id.browser_action_grive_upload) {
			DriveManager.startUpload(this, null, 7);
			return true;
			
		}else if (menuItemId == R.id.browser_action_grive_download) {
			DriveManager.startDownload(this, null, 8);
			return true;
			
		}else if (menuItemId == R.id.browser_action_grive_backup) {
			DriveManager.startBackup(this, null, 9);
			return true;
			
		}else if (menuItemId == R.id.browser_action_grive_sync) {
			DriveManager.startSync(this, null, 10);
			return true;
		}else {
			return false;
		}
		
		// Reached after toggling select-all, or when a presenter action finds no presenter; the
		// click is still reported as handled.
		return true;
	}


	/**
	 * Clears the presenter's selection so items do not stay marked once the mode closes.
	 */
	@Override
	public void onDestroyActionMode(AdapterView<?> parent, ActionMode mode) {
		if (presenter != null) {
			presenter.clearSelection();
		}
	}
	

	/**
	 * Copies the checked state onto the item, then recounts. Example: 1 of 5 selected shows rename
	 * but hides properties and drive items because 1 != 5; 1 of 1 shows all of them, drive items
	 * only where DriveManager allows; 2 selected hides every one.
	 */
	@Override
	public void onItemCheckedStateChanged(AdapterView<?> parent, ActionMode mode, int position, long id,
			boolean checked) {
		currentView.getItem(position).setSelected(checked);
		
		int selectedCount = getSelectedCount();
		int totalCount = getTotalCount();
		
		singleSelectItem.setVisible(selectedCount == 1);
		allSelectedItem.setVisible((selectedCount == totalCount && selectedCount == 1));
		
		driveUploadItem.setVisible((DriveManager.canUpload(getActivity()) && (selectedCount == totalCount && selectedCount == 1)));
		driveDownloadItem.setVisible((DriveManager.canDownload(getActivity()) && (selectedCount == totalCount && selectedCount == 1)));
		driveBackupItem.setVisible((DriveManager.canBackup(getActivity()) && (selectedCount == totalCount && selectedCount == 1)));
		driveSyncItem.setVisible((DriveManager.canSync(getActivity()) && (selectedCount == totalCount && selectedCount == 1)));
		
	}
	
	
	public void refreshView(boolean changed) {
		// Both children are refreshed, so a switch to the hidden one shows the folder's entries.
		gridFragment.refresh(changed);
		listFragment.refresh(changed);
	}
	
	/**
	 * Folders are opened and the method returns; non-folders get a download dialog when a download
	 * is running, otherwise the file opener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final FileItem item = currentView.getItem(position);
		// A non-empty hash stored for the item's path means the folder needs a passcode before
		// opening.
		final String passcodeHash = AppSettings2.getInstance().lookup(item.getPath());
		
		if (item.getType() == FileItemType.folder) {
			if (!TextUtils.isEmpty(passcodeHash)) {
				FolderOpener.open(this, item, passcodeHash, getSourceType());
			}else {
				openSubFolder(item);
			}
			return;
		}
		
		final DownloadController controller = item.getDownloadController();
		// Both conditions are needed: the dialog acts on the controller, so an item reporting a
		// download without a controller is opened as a file instead.
		if (item.isDownloading() && controller != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			CharSequence[] items;
			// Only the first entry's label depends on the paused state; the second entry, mapped
			// to cancel below, is the same in both cases.
			if (!controller.isPaused()) {
				items = new CharSequence[2];
				items[0] = getString(2131165574);
				items[1] = getString(2131165562);
			}else {
				items = new CharSequence[2];
				items[0] = getString(2131165576);
				items[1] = getString(2131165562);
			}
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Entry 0 pauses a running download or resumes a paused one; entry 1 cancels
					// it.
					if (which == 0) {
						// A download that finished while the dialog was open is left untouched.
						if (!controller.isFinished()) {
							if (!controller.isPaused()) {
								controller.pause();
							} else {
								// a paused download is resumed as a new task copied from the old one
								final DownloadTask resumeTask = new DownloadTask((DownloadTask) controller);
								item.setDownloadTask(resumeTask);
								SyncManager.getInstance().addTask(resumeTask);
							}
						}
					} else if (1 == which) {
						controller.cancel();
					}
				}
			});
			builder.show();
		}else {
			FileOpener.open(getActivity(), item);
		}
	}
	
	
	/**
	 * Ends the action mode 300 ms after a page switch, posted on a Handler bound to the calling
	 * thread's looper.
	 */
	@Override
	public void onPageSwitch() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finishActionMode();
			}
		}, 300);
	}
	
	
	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	
	/**
	 * Ignored until the presenter exists.
	 */
	@Override
	protected void setComparator(final Comparator<FileItemComparable> comparator) {
		if (presenter != null) {
			presenter.setComparator(comparator);
		}
	}
	
	
	/**
	 * The icon's level (0 or 1) is the toggle state. The level is flipped first, but the switch
	 * reads the old value: level 0 becomes 1 and selects all; level 1 becomes 0 and clears. An
	 * icon that is not a LevelListDrawable makes this do nothing.
	 */
	private void toggleSelectAll(AdapterView<?> parent, MenuItem menuItem) {
		Drawable icon = menuItem.getIcon();
		if (null != icon && icon instanceof LevelListDrawable) {
			int level = icon.getLevel();
			icon.setLevel((level + 1) % 2);
			
			switch (level) {
			case 0:// select all
				menuItem.setTitle(2131165760);

				// The presenter reports how many items it marked, so rename stays visible only
				// when exactly one item exists to select.
				int count = setAllSelected(true);
				singleSelectItem.setVisible(count == 1);

				// The adapter view's own check state is updated too, but only for ListViewCompat
				// and GridViewCompat.
				if (parent instanceof ListViewCompat) {
					((ListViewCompat)parent).setAllItemSelected(true);
				}else if (parent instanceof GridViewCompat) {
					((GridViewCompat)parent).setAllItemSelected(true);
				}
				
				currentView.refresh(false);
				break;
			case 1:// no select all
				menuItem.setTitle(2131165754);

				setAllSelected(false);
				if (parent instanceof ListViewCompat) {
					((ListViewCompat)parent).setAllItemSelected(false);
				}else if (parent instanceof GridViewCompat) {
					((GridViewCompat)parent).setAllItemSelected(false);
				}
				currentView.refresh(false);
				break;
			default:
				break;
			}
		}
	}


	/**
	 * The source type id travels with the intent so the sub-folder screen browses the same source.
	 * Request code 6 makes onActivityResult refresh the presenter whatever the result.
	 */
	private void openSubFolder(FileItem item) {
		FileSourceType sourceType = getSourceType();
		if (null == sourceType) {
			return;
		}
		
		Intent intent = new Intent(getActivity(), SubFolderActivity.class);
		intent.putExtra("_title", item.getName());
		intent.putExtra("_path", item.getPath());
		intent.putExtra("_type", sourceType.getTypeId());
		startActivityForResult(intent, 6);
	}
	
	

	/**
	 * setHasOptionsMenu is needed for onCreateOptionsMenu and onOptionsItemSelected to be called
	 * for this fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		String path = null;
		Bundle bundle = getArguments();
		if (null != bundle) {
			// The key test means a present key holding null yields a null path rather than the
			// initial path.
			if (bundle.containsKey("_path")) {
				path = bundle.getString("_path");
			}else {
				path = getInitialPath();
			}
		}else {
			path = getInitialPath();
		}
		presenter = new FileManagerPresenter(this, path);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(2130903174, null);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(2131689481, menu);
	}
	
	
	/**
	 * Each known item is consumed even when the presenter is null; other items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.file_manager_menu_select:
			FileManagerMenuProvider.startActionMode(BaseFileManagerFragment.this);
			return true;
			
		case R.id.file_manager_menu_sort:
			FileManagerMenuProvider.showOrderDialog(getActivity(), BaseFileManagerFragment.this);
			return true;
			
		case R.id.file_manager_menu_new_folder:
			if (presenter != null) {
				presenter.createFolder();
			}
			return true;
			
		case R.id.file_manager_menu_view:
			FileManagerMenuProvider.switchDisplay(getActivity(), item, BaseFileManagerFragment.this);
			return true;
			
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each sort choice is followed by refresh(true) of the visible view. List and grid switches
	 * show one child and hide the other in a single transaction, then repoint currentView so later
	 * taps and refreshes reach the visible child.
	 */
	@Override
	public void onActionChange(TypeButton type) {
		switch (type) {
		case BTN_TIMESORT:
			sortByTime();
			currentView.refresh(true);
			break;
		case BTN_NAMESORT:
			sortByName();
			currentView.refresh(true);
			break;
		case BTN_TIMESORT_REVERSE:
			sortByTimeReverse();
			currentView.refresh(true);
			break;
		case BTN_NAMESORT_REVERSE:
			sortByNameReverse();
			currentView.refresh(true);
			break;
			
		case BTN_EDIT:
			// Edit mode starts 300 ms later on the current thread's looper, not during this
			// callback.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					currentView.startEditMode();
				}
			}, 300);
			break;
			
		case BTN_LIST:
			FragmentTransaction listTransaction = getChildFragmentManager().beginTransaction();
			FragmentUtils.show(listTransaction, listFragment);
			FragmentUtils.hide(listTransaction, gridFragment).commit();
			currentView = listFragment;
			break;
			
		case BTN_GRID:
			FragmentTransaction gridTransaction = getChildFragmentManager().beginTransaction();
			FragmentUtils.show(gridTransaction, gridFragment);
			FragmentUtils.hide(gridTransaction, listFragment).commit();
			currentView = gridFragment;
			break;
			
		default:
			break;
		}
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showFileLists();
	}
	
	/**
	 * Children found by tag are reused, so a recreated fragment does not stack duplicate grid and
	 * list children in the container. Missing ones are created and added together, and one commit
	 * covers both adds.
	 */
	protected void showFileLists() {
		FragmentManager fragmentManager = BaseFileManagerFragment.this.getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Fragment grid = fragmentManager.findFragmentByTag("download_grid");
		if (null == grid) {
			gridFragment = new com.bravavo.mercury.ui.activities.filemanager.browse.FileGridFragment();
			transaction.add(R.id.download_multito_tab_container, gridFragment, "download_grid");
		}else {
			gridFragment = (com.bravavo.mercury.ui.activities.filemanager.browse.FileGridFragment) grid;
		}
		
		Fragment list = fragmentManager.findFragmentByTag("download_list");
		if (null == list) {
			listFragment = new com.bravavo.mercury.ui.activities.filemanager.browse.FileListFragment();
			transaction.add(R.id.download_multito_tab_container, listFragment, "download_list");
		}else {
			listFragment = (com.bravavo.mercury.ui.activities.filemanager.browse.FileListFragment) list;
		}
		transaction.commit();
	}
	
	
	/**
	 * Restores the grid or list choice and the time or reverse sort flags from the shared
	 * ActionStateManager, applies the sort, registers listeners, resumes the presenter, and calls
	 * super last.
	 */
	@Override
	public void onResume() {
		ActionStateManager stateManager = ActionStateManager.getInstance();
		FragmentTransaction tabTransaction = getChildFragmentManager().beginTransaction();
		boolean isGrid = stateManager.isShowGrid();
		if (isGrid) {
			FragmentUtils.show(tabTransaction, gridFragment);
			FragmentUtils.hide(tabTransaction, listFragment).commit();
			currentView = gridFragment;
		}else {
			FragmentUtils.show(tabTransaction, listFragment);
			FragmentUtils.hide(tabTransaction, gridFragment).commit();
			currentView = listFragment;
		}
		setSortMode(stateManager.isTimeSort(), stateManager.isReverse());
		applySort();
		
		SyncManager.getInstance().addDownloadListener(this);
		SyncManager.getInstance().addStateListener(this);
		DriveManager.addListener(this);
		
		if (presenter != null) {
			presenter.onResume();
		}
		
		super.onResume();
	}

	
	/**
	 * Calls super first, then detaches from DriveManager and SyncManager and pauses the presenter,
	 * matching the presenter.onResume call in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SyncManager.getInstance().addDownloadListener(this);
		SyncManager.getInstance().removeListener(this);
		DriveManager.removeListener(this);
		
		if (presenter != null) {
			presenter.onPause();
		}	
	}
	
	
	/**
	 * Codes 1 to 4 and 7 to 10 act only on RESULT_OK and read their values from intent extras.
	 * Code 6 is checked separately, so a canceled return from the sub-folder screen still
	 * refreshes the presenter.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			
			case 1:
				if (presenter != null) {
					presenter.applyFileResult(
							intent.getStringExtra("filename"),
							intent.getStringExtra("path"),
							intent.getStringExtra("password"));
				}
				break;
			case 2:
				if (presenter != null) {
					presenter.applyFolderResult(
							intent.getStringExtra("folder"),
							intent.getStringExtra("path"),
							intent.getStringExtra("password"));
				}
				break;
			case 3:
				if (presenter != null) {
					presenter.handlePathResult(intent.getStringExtra("path"));
				}
				break;
			case 4:
				if (presenter != null) {
					presenter.handleTargetPathResult(intent.getStringExtra("path"));
				}
				break;
				
			case 7:
				if (presenter != null) {
					presenter.driveUpload(intent.getStringExtra("_path"));
				}
				break;
			case 8:
				if (presenter != null) {
					presenter.driveDownload(intent.getStringExtra("_path"));
				}
				break;
			case 9:
				if (presenter != null) {
					presenter.driveBackup(intent.getStringExtra("_path"));
				}
				break;
			case 10:
				if (presenter != null) {
					presenter.driveSync(intent.getStringExtra("_path"));
				}
				break;
				
			default:
				break;
			}
		}
		
		if (requestCode == 6) {
			if (presenter != null) {
				presenter.refresh();
			}
		}
	}
	
	
	/**
	 * Events that change the set of tasks reload through presenter.refresh; progress and update
	 * events only notify that data changed.
	 */
	@Override
	public void onTaskAdded(String name) {
		refreshList();
	}

	@Override
	public void onTaskUpdated(String name) {
		presenter.notifyDataChanged();
	}

	@Override
	public void onTasksUpdated() {
		presenter.notifyDataChanged();
	}

	@Override
	public void onTasksChanged() {
		refreshList();		
	}

	@Override
	public void onTaskCompleted(String name, File file) {
		refreshList();		
	}

	@Override
	public void onTaskFailed(String name, File file) {
		refreshList();		
	}

	@Override
	public void onTaskCanceled(String name, File file) {
		refreshList();		
	}

	/**
	 * No action when a task's file becomes ready.
	 */
	@Override
	public void onTaskFileReady(String name, File file) {		
	}

	@Override
	public void onTaskRemoved(String name) {
		refreshList();
	}

	@Override
	public void onTaskProgress(String name, double percent, double remaining,
			int speed, File file) {
		presenter.notifyDataChanged();
	}
	
	
	
	/**
	 * Falls back to 0 without a presenter, which makes onActionItemClicked show the selection
	 * hint.
	 */
	private int getSelectedCount() {
		return presenter != null ? presenter.getSelectedItems().size() : 0;
	}

	
	
	public FileManagerPresenter getPresenter() {
		return presenter;
	}
	
	public boolean hasSelection() {
		return presenter != null ? presenter.hasSelection() : false;
	}


	/**
	 * Compared with the selected count to decide when the properties and drive items appear.
	 */
	private int getTotalCount() {
		return presenter != null ? presenter.getItems().size() : 0;
	}
	
	/**
	 * Returns the count the presenter reports, or 0 without a presenter.
	 */
	private int setAllSelected(boolean isSelected) {
		return presenter != null ? presenter.setAllSelected(isSelected) : 0;
	}

	private void refreshList() {
		presenter.refresh();
	}
	/**
	 * Returns an immutable empty set; subclasses can override this method to supply ids.
	 */
	public Set<Integer> getHiddenIds() {
		return Collections.<Integer>emptySet();
	}

}
