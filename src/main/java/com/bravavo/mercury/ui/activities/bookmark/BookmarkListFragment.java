package com.bravavo.mercury.ui.activities.bookmark;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapter.BookmarkAdapter;
import com.bravavo.mercury.model.items.BookmarkRecord;
import com.bravavo.mercury.model.items.SyncEntity;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.settings.Settings;
import com.bravavo.mercury.ui.widget.listview.DraggableListView;
import com.bravavo.mercury.ui.widget.listview.GridViewCompat;
import com.bravavo.mercury.ui.widget.listview.ItemPosition;
import com.bravavo.mercury.ui.widget.listview.ListViewCompat;
import com.bravavo.mercury.ui.widget.listview.OnItemPositionChangedListener;
import com.bravavo.mercury.ui.widget.listview.SelectionListener;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.CacheKeyUtils;
import com.bravavo.mercury.utils.CursorUtils;
import com.bravavo.mercury.utils.SelectionHints;
import com.bravavo.mercury.utils.bookmarksync.BookmarkManager;
import com.bravavo.mercury.utils.bookmarksync.BookmarkMerger;
import com.bravavo.mercury.utils.bookmarksync.BookmarkProvider;
import com.bravavo.mercury.utils.sync.AccessTokenStore;
import com.bravavo.mercury.utils.sync.ApiUrls;
import com.bravavo.mercury.utils.sync.CloudApi;
import com.bravavo.mercury.utils.sync.PendingSyncQueue;
import com.bravavo.mercury.utils.sync.SyncManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览器界面书签列表
 */
public class BookmarkListFragment extends Fragment implements AdapterView.OnItemClickListener, SelectionListener, OnItemPositionChangedListener, BookmarkPanel {

    private DraggableListView listView;
	private BookmarkAdapter adapter;
	private MenuItem editMenuItem;
    private MenuItem privacyMenuItem;
	private RequestQueue requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
        // Held weakly so this static reference never keeps a destroyed fragment alive; onDestroy
        // clears it.
        SyncManager.bookmarkPanel = new WeakReference<>(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bookmarks_main_panel, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (DraggableListView) view.findViewById(R.id.bookmarksList);
        listView.setHandleId(R.id.bookmarksListHandle);
        listView.setEmptyView(view.findViewById(R.id.bookmarksEmptyView));
        listView.setActionModeListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemPositionChangedListener(this);
        adapter = new BookmarkAdapter(getActivity());
        listView.setAdapter(adapter);
        // Every new view starts at the root folder, so which folder was open is not kept when the
        // view is recreated.
        BookmarkManager.currentFolderId = "UUID_ROOT_ID";
		reload();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.bookmarks_main_option, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.bookmarksMenuAdd:
			startAddBookmark();
			return true;
		case R.id.bookmarksMenuAddFolder:
			startAddCategory();
			return true;
		case R.id.bookmarksMenuSync:
			syncWithServer();
			return true;
        case R.id.bookmarksMenuEditMode:
            listView.startSelectionMode();
            return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        SyncManager.bookmarkPanel = null;
        if (requestQueue != null) {
            requestQueue.stop();
        }
	}

	@Override
    public void onResume() {
        // Runs before super.onResume, so a queued sync request is handled as soon as the panel
        // returns.
        handlePendingSync();
	    super.onResume();
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    handleItemClick(position);
    }

    /**
     * Type 1 records return their URL to the activity. Type 2 records open as the current folder,
     * directly when they have no passcode or are already unlocked (lock state 1).
     */
    private void handleItemClick(int position) {
        final BookmarkRecord record = (BookmarkRecord) adapter.getItem(position);
        switch (record.getType()) {
        case 1:
            ((BookmarksActivity) getActivity()).finishWithResult(record.getUrl(), false);
            break;
        case 2:
            if (TextUtils.isEmpty(record.getPasscode()) || record.getLockState() == 1) {
                BookmarkManager.currentFolderId = record.getUuid();
                reload();
                break;
            }
            AppUtils.log("==== passcode ====");
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.category_privacy_verify_dialog, null);
            final EditText passwordInput = (EditText) dialogView.findViewById(R.id.categoryPrivacyPassword);
            // The positive button gets a null listener here and its real one in onShow, where the
            // button exists. That replaces the default handler, which would dismiss the dialog on
            // every click, so a wrong password leaves it open with a toast.
            final AlertDialog passdwordDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).setTitle(R.string.bookmarks_category_privacy_title)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                }).create();
            passdwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    passdwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the hash of the typed text is compared, so getPasscode must
                            // hold the hashed form.
                            if (CacheKeyUtils.hash(passwordInput.getText().toString()).equals(record.getPasscode())) {
                                BookmarkManager.getInstance();
                                BookmarkManager.currentFolderId = record.getUuid();
                                reload();
                                // Saving lock state 1 lets later clicks on this folder skip the
                                // dialog.
                                record.setLockState(1);
                                BookmarkProvider.updateBookmark(getActivity().getContentResolver(), record);
                                passdwordDialog.dismiss();
                            } else {
                                AppUtils.showToast(R.string.bookmarks_category_password_error);
                            }
                        }
                    });
                }
            });
            passdwordDialog.show();
            break;
        }
    }
	
	private void startAddCategory() {
		Intent intent = new Intent(getActivity(), BookmarksCategoryActivity.class);
		// "bi" is the parent folder for the new item. Method 1 means add and method 0 means edit.
		// Request code 1 is matched in onActivityResult.
		intent.putExtra("bi", BookmarkManager.currentFolderId);
		intent.putExtra("method", 1);
		startActivityForResult(intent, 1);
	}

	private void onAddCategoryResult() {
		reload();
	}
	
	private void startAddBookmark() {
		Intent intent = new Intent(getActivity(), BookmarksAddActivity.class);
		intent.putExtra("bi", BookmarkManager.currentFolderId);
		intent.putExtra("method", 1);
		intent.putExtra("title", "");
		intent.putExtra("url", "");
		startActivityForResult(intent, 2);
	}

	private void onAddBookmarkResult() {
		reload();
	}
	
	/**
	 * Only the first checked item is edited; the break after the switch ends the loop. Bookmarks
	 * return on request code 4 and folders on 3.
	 */
	private void editSelectedItem() {
        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.isItemChecked(i)) {
                final BookmarkRecord record = (BookmarkRecord) adapter.getItem(i);
                switch (record.getType()) {
                case 1:
                    final Intent intent = new Intent(getActivity(), BookmarksAddActivity.class);
                    intent.putExtra("bi", record.getUuid());
                    intent.putExtra("title", record.getTitle());
                    intent.putExtra("url", record.getUrl());
                    intent.putExtra("method", 0);
                    startActivityForResult(intent, 4);
                    break;
                case 2:
                    if (TextUtils.isEmpty(record.getPasscode())) {
                        Intent intentCateogry = new Intent(getActivity(), BookmarksCategoryActivity.class);
                        intentCateogry.putExtra("bi", record.getUuid());
                        intentCateogry.putExtra("method", 0);
                        intentCateogry.putExtra("title", record.getTitle());
                        startActivityForResult(intentCateogry, 3);
                    } else {
                        AppUtils.log("==== passcode ====");
                        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                        View dialogView = layoutInflater.inflate(R.layout.category_privacy_verify_dialog, null);
                        final EditText passwordInput = (EditText) dialogView.findViewById(R.id.categoryPrivacyPassword);
                        final AlertDialog passdwordDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).setTitle(R.string.bookmarks_category_privacy_title)
                            .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                }
                            }).create();
                        passdwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                passdwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (CacheKeyUtils.hash(passwordInput.getText().toString()).equals(record.getPasscode())) {
                                            Intent intentCateogry = new Intent(getActivity(), CategoryPrivacyEditActivity.class);
                                            intentCateogry.putExtra("bi", record.getUuid());
                                            intentCateogry.putExtra("method", 0);
                                            intentCateogry.putExtra("title", record.getTitle());
                                            startActivityForResult(intentCateogry, 3);
                                            passdwordDialog.dismiss();
                                        } else {
                                            AppUtils.showToast(R.string.bookmarks_category_password_error);
                                        }
                                    }
                                });
                            }
                        });
                        passdwordDialog.show();
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    private void onEditResult() {
		reload();
	}
    
	/**
	 * Categories are prepared before the chooser opens, because onActivityResult maps the returned
	 * position back through getCategories.
	 */
	private void chooseMoveCategory() {
		BookmarkManager manager = BookmarkManager.getInstance();
		manager.prepareCategories();
		Intent intent = new Intent(getActivity(), BookmarksCategoryChooseActivity.class);
		intent.putExtra("id", "UUID_BAR_ID");
		intent.putExtra("choose", BookmarkManager.currentFolderId);
		startActivityForResult(intent, 5);
	}
	
	private void confirmDelete() {
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.bookmarks_delete_title)
		.setMessage(R.string.bookmarks_delete_confirm)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSelected();
			}
		})
		.setNegativeButton(android.R.string.no, null)
		.create()
		.show();
	}

	/** 每个选中项都要先通过密码验证，再打开其中的书签 */
	private void verifyAndOpenSelected() {
		// One dialog is shown for each checked item that has a passcode; one without opens at
		// once. The menu item only shows when exactly one folder is checked, though.
		for (int i = 0; i < listView.getCount(); i++) {
			if (listView.isItemChecked(i)) {
				final BookmarkRecord record = (BookmarkRecord) adapter.getItem(i);
				if (TextUtils.isEmpty(record.getPasscode())) {
					openSelectedBookmarks();
					refreshList();
					continue;
				}
				LayoutInflater layoutInflater = getActivity().getLayoutInflater();
				View dialogView = layoutInflater.inflate(R.layout.category_privacy_verify_dialog, null);
				final EditText passwordInput = (EditText) dialogView.findViewById(R.id.categoryPrivacyPassword);
				final AlertDialog passdwordDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).setTitle(R.string.bookmarks_category_privacy_title)
					.setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
						}
					}).create();
				passdwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						passdwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (CacheKeyUtils.hash(passwordInput.getText().toString()).equals(record.getPasscode())) {
									// Runs before dismiss and refresh; it does nothing unless
									// exactly one item is still checked.
									openSelectedBookmarks();
									passdwordDialog.dismiss();
									refreshList();
								} else {
									AppUtils.showToast(R.string.bookmarks_category_password_error);
								}
							}
						});
					}
				});
				passdwordDialog.show();
			}
		}
	}

	/**
	 * Items are removed from the database and from the manager's cache. The list is refreshed
	 * once, after the loop.
	 */
	private void deleteSelected() {
		for (int i = 0; i < listView.getCount(); i++) {
			if (listView.isItemChecked(i)) {
				BookmarkRecord item = (BookmarkRecord) adapter.getItem(i);
				String id = item.getUuid();
				// These two top-level folders are never deleted, even when checked.
				if ("UUID_BAR_ID".equals(id) || "UUID_OTHERS_ID".equals(id)) {
					continue;
				}
				ContentResolver contentResolver = getActivity().getContentResolver();
				// Logged-in deletes go by uuid; otherwise by the local row id.
				if (CloudApi.isLoggedIn()) {
				    BookmarkProvider.deleteBookmark(contentResolver, id);
				} else {
				    BookmarkProvider.deleteBookmark(contentResolver, item.getId());
				}
				BookmarkManager.getInstance().removeItem(id);
			}
		}
		refreshList();
	}
	
	/**
	 * Counts only type 1 children of the single checked folder and opens each one in a new tab.
	 * Nested folders are not counted. Nothing happens without a MainActivity instance.
	 */
	private void openSelectedBookmarks() {
		if (MainActivity.instance == null) {
			return;
		}
		List<BookmarkRecord> openList = getCheckedItems();
		if (openList.size() != 1) {
			return;
		}
		BookmarkRecord folder = openList.get(0);
		String folderId = folder.getUuid();
		Cursor cursor = BookmarkProvider.queryChildren(getActivity().getContentResolver(), 3, folderId);
		List<BookmarkRecord>releatedBookmarks = new ArrayList<BookmarkRecord>();
		if (cursor != null) {
            BookmarkManager.loadFromCursor(cursor, releatedBookmarks, false);
			CursorUtils.close(cursor);
		}
		int count = 0;
		for (BookmarkRecord record : releatedBookmarks) {
			if (record.getType() == 1) {
				count++;
				PrivateDataCleaner.getInstance().openInNewTab(record.getUrl(), false);
			}
		}
		String message = "";
		if (count == 0) {
			message = getString(R.string.bookmarks_open_all_tip_empty);
		} else {
			message = getString(R.string.bookmarks_open_all_tip, Integer.valueOf(count));
		}
		AppUtils.showToast(message);
	}

	private List<BookmarkRecord> getCheckedItems() {
		List<BookmarkRecord> checkedItems = new ArrayList<BookmarkRecord>();
		for (int i = 0; i < listView.getCount(); i++) {
			if (listView.isItemChecked(i)) {
			    checkedItems.add((BookmarkRecord) adapter.getItem(i));
			}
		}
		return checkedItems;
	}

	/**
	 * Created on first network use and reused for every later request from this fragment.
	 */
	private RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity());
		}
		return requestQueue;
	}

    @Override
    public boolean onCreateActionMode(AdapterView<?> parent, ActionMode mode, Menu menu) {
        if (adapter != null) {
            adapter.setEditMode(true);
        }
        mode.getMenuInflater().inflate(R.menu.bookmarks_item_option, menu);
        // These items are cached for onItemCheckedStateChanged and toggleSelectAll. Both stay null
        // until an action mode has been created.
        editMenuItem = menu.findItem(R.id.bookmarksMenuEdit);
        privacyMenuItem = menu.findItem(R.id.bookmarksMenuOpenAll);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(AdapterView<?> parent, ActionMode mode, Menu menu) {
        // False reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(AdapterView<?> parent, ActionMode mode, MenuItem item) {
        final int itemId = item.getItemId();
        // Select-all is handled before the empty-selection check, so it still works when nothing
        // is checked.
        if (itemId == R.id.bookmarksMenuSelectAll) {
            toggleSelectAll(parent, item);
            return true;
        }
        int count = getCheckedItems() == null ? 0 : getCheckedItems().size();
        // Every other action needs at least one checked item; otherwise only a hint is shown.
        if (count == 0) {
            SelectionHints.showSelectionHint(getActivity());
            return true;
        }
        switch (itemId) {
        case R.id.bookmarksMenuEdit:
            editSelectedItem();
            return true;
        case R.id.bookmarksMenuMove:
            chooseMoveCategory();
            return true;
        case R.id.bookmarksMenuDelete:
            confirmDelete();
            return true;
        case R.id.bookmarksMenuOpenAll:
            verifyAndOpenSelected();
            return true;
        }
        return false;
    }

    /**
     * The icon level flips between 0 and 1 (0 -> 1 selects all, 1 -> 0 clears). Icons that are not
     * a LevelListDrawable make this a no-op.
     */
    private void toggleSelectAll(AdapterView<?> parent, MenuItem item) {
        final Drawable icon = item.getIcon();
        if (icon == null || !(icon instanceof LevelListDrawable)) {
            return;
        }
        int current = icon.getLevel();
        int next = (current + 1) % 2;
        icon.setLevel(next);
        switch (current) {
        case 0:
            item.setTitle(R.string.menu_edit_deselect_all);
            // Edit stays available after select-all only when the list holds exactly one item.
            editMenuItem.setVisible(adapter.getCount() == 1);
            if (parent instanceof ListViewCompat) {
                ((ListViewCompat) parent).setAllItemSelected(true);
            } else if (parent instanceof GridViewCompat) {
                ((GridViewCompat) parent).setAllItemSelected(true);
            }
            adapter.notifyDataSetChanged();
            break;
        case 1:
            item.setTitle(R.string.menu_edit_select_all);
            if (parent instanceof ListViewCompat) {
                ((ListViewCompat) parent).setAllItemSelected(false);
            } else if (parent instanceof GridViewCompat) {
                ((GridViewCompat) parent).setAllItemSelected(false);
            }
            adapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void onDestroyActionMode(AdapterView<?> parent, ActionMode mode) {
        // Posted so the reset and reload run after the action mode has finished tearing down.
        // Passing true also syncs when logged in.
        listView.post(new Runnable() {

            @Override
            public void run() {
                adapter.resetEditMode(false, false);
                reloadBookmarks(true);
            }
        });
    }

    @Override
    public void onItemCheckedStateChanged(AdapterView<?> parent, ActionMode mode, int position, long id, boolean checked) {
        int count = listView == null ? 0 : listView.getCheckedItemCount();
        // A count of 0 leaves visibility as it was.
        switch (count) {
        case 0:
            break;
        case 1:
            editMenuItem.setVisible(true);
            // Open-all is offered only when the single checked item is a folder (type 2).
            privacyMenuItem.setVisible(getCheckedItems().get(0).getType() == 2);
            break;
        default:
            editMenuItem.setVisible(false);
            privacyMenuItem.setVisible(false);
            break;
        }
    }
    
    public boolean isSelectionMode() {
        if (listView == null) {
            return false;
        }
        return listView.isSelectionMode();
    }
	
    public void refreshList() {
        listView.refresh();
    }
    
	/**
	 * Returns false at the root so the caller can handle back itself.
	 */
	public boolean navigateToParent() {
		final String id = BookmarkManager.currentFolderId;
		if ("UUID_ROOT_ID".equals(id)) {
			return false;
		}
		String parentId = BookmarkManager.getInstance().getBookmark(id).getParentUuid();
		// A parent that is one of the two top-level folders sends navigation to the root rather
		// than into that folder.
		if ("UUID_BAR_ID".equals(parentId)
				|| "UUID_OTHERS_ID".equals(parentId)) {
			BookmarkManager.currentFolderId = "UUID_ROOT_ID";
		} else {
			BookmarkManager.currentFolderId = parentId;
		}
		reload();
		return true;
	}

	/** 从数据库加载当前目录信息 */
	public void reload() {
        reloadBookmarks(false);
    }

    @Override
    public void reloadBookmarks() {
        reload();
    }

    @Override
    public void onBookmarkSyncRequested() {
        syncWithServer();
    }

    /**
     * Rebuilds from the database on every call. Any exception is only logged, so the adapter keeps
     * its previous items.
     */
    private void reloadBookmarks(boolean isCheckSync) {
        try {
            BookmarkManager bookmarkManager = BookmarkManager.getInstance();
            bookmarkManager.reloadFromDatabase();
            bookmarkManager.loadFolder(BookmarkManager.currentFolderId);
            if (adapter != null) {
                adapter.setItems(bookmarkManager.getChildren());
            }
            if (isCheckSync && CloudApi.isLoggedIn()) {
                syncWithServer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * With no account id, this only logs in. Pulling happens on a later call, once logged in with
	 * a sync passcode; without a passcode the passcode setting is shown instead.
	 */
	public void syncWithServer() {
		CloudApi.ensureInitialized();

		String accountId = CloudApi.getAccountId();
		if (TextUtils.isEmpty(accountId)) {
		    final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.sync_logging_in));
			Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					AppUtils.log("====== Response Data =======");
					progressDialog.dismiss();
					// Without a token in the response no account id is set and no setting is shown.
					try {
                        String token = response.getString("accessToken");
                        CloudApi.setAccountId(CloudApi.getUsername() + "@" + CloudApi.getDomain());
                        AccessTokenStore.saveAccessToken(token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
					// After login the account setting is shown; no sync starts from this call.
					Settings.launch(getActivity(), R.id.settingsAccount);
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
                    AppUtils.log("====== Response Data =======" + error.getMessage());
                    NetworkResponse networkResponse = error.networkResponse;
                    // With no HTTP response there is no body to show, so the progress dialog just
                    // closes.
                    if (networkResponse == null) {
                        return;
                    }
                    try {
                        JSONObject response = new JSONObject(new String(networkResponse.data));
                        AppUtils.showToast(response.optString("errorMessage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppUtils.log("====== Response Data =======" + new String(error.networkResponse.data));
				}
			};

			JsonObjectRequest createAccount = CloudApi.createJsonRequest(CloudApi.getLoginUrl(), CloudApi.getLoginPayload(), responseListener, errorListener);
			getRequestQueue().add(createAccount);
			return;
		}
		if (CloudApi.isLoggedIn()) {
		    if (SyncManager.isPasscodeEnabled()) {
		        BookmarkMerger.init();
				pullBookmarks();
		    } else {
		        Settings.launch(getActivity(), R.id.settingsSyncPasscode);
		    }
		} else {
		    Settings.launch(getActivity(), R.id.settingsAccount);
		}
	}

	private void pullBookmarks() {

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			    try {
    				try {
    				    String data = response.toString();
    					// Turns each char back into one byte and decodes those bytes as UTF-8.
    					// This is correct only when the text was first decoded as ISO-8859-1.
    					data = new String(data.getBytes("ISO-8859-1"),"UTF-8");
    					AppUtils.log("====== Response Data =======" + data);
    
    					JSONObject jsonObject = new JSONObject(data);
    					 
    					String lastVersion = jsonObject.getString("lastVersion");
    
    					JSONArray entities = null;
    					if (jsonObject.has("entities"))
    						entities = jsonObject.getJSONArray("entities");
    					else
    						entities = new JSONArray();
    
    					// getString returns "null" for a JSON null, hence the string check. No
    					// version or no entities means pulling is done: merge local data, then
    					// push.
    					if (TextUtils.isEmpty(lastVersion) || lastVersion.equals("null") || entities.length() == 0) {
    						AppUtils.log("===== need no data to pull ======");
    						prepareLocalData();
    						pushLocalChanges();
    						SyncManager.notifySyncCompleted();
    						return;
    					}
    					// Stored before the next request, so each pull continues from the newest
    					// version received.
    					CloudApi.setLastVersion(jsonObject.getString("lastVersion"));
    
    					JSONArray newJsonarray = jsonObject.getJSONArray("entities");
    					for (int i = 0; i < newJsonarray.length(); i++) {
    						// Entities build up in BookmarkMerger.remoteJson across pages.
    						// BookmarkMerger.init runs before the first pull.
    						BookmarkMerger.remoteJson.put(newJsonarray.get(i));
    					}
    
    					// Pulls again until a response has no version or no entities.
    					pullBookmarks();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
			    } finally {
		            // Runs after every page, and after parse errors too, so the list always shows
		            // the database state.
		            reload();
			    }
			}
		};

		JsonObjectRequest syncRequest = CloudApi.createPullRequest(CloudApi.buildPullUrl(250), responseListener, ApiUrls.errorListener);
		getRequestQueue().add(syncRequest);
	}

	private void prepareLocalData() {
		BookmarkMerger.parseRemoteJson();
		BookmarkMerger.loadLocalBookmarks();

		BookmarkMerger.classifyBookmarks();
		// With no entries counted, the local data is left unmerged.
		if (BookmarkMerger.tempCount < 1) {
			return;
		}
		BookmarkMerger.mergeMatchedItems();
		BookmarkMerger.remapParents();
		// Folders merge before bookmarks. Parents are remapped after each merge step, so parent
		// uuids point at the merged items.
		if (BookmarkMerger.tempFolders.size() > 0) {
			BookmarkMerger.mergeFolders2();
			BookmarkMerger.remapParents();
		}
		BookmarkMerger.mergeBookmarks();
		BookmarkMerger.applyChanges();
	}

	private void pushLocalChanges() {
		// No push is sent when the merger holds no bookmarks.
		if (BookmarkMerger.getAllBookmarks().size() == 0) {
			return;
		}

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppUtils.log("====== Response Data =======" + response.toString());
			}
		};

		JsonObjectRequest syncRequest = CloudApi.createJsonRequest(CloudApi.getPushUrl(), CloudApi.getPushPayload(), responseListener, ApiUrls.errorListener);
		getRequestQueue().add(syncRequest);
	}

	/**
	 * Handles at most one bookmark sync entry per resume.
	 */
	private void handlePendingSync() {
	    for (SyncEntity entity : PendingSyncQueue.entries) {
	        if (!"bookmark".equals(entity.getEntityType())) {
                continue;
            }
	        if (!"sync".equals(entity.getAction())) {
	            continue;
	        }
	        // Without a passcode no sync can run, so the entry stays for a later resume. The break
	        // right after removing avoids iterating a list that was just changed.
	        if (SyncManager.isPasscodeEnabled()) {
	            syncWithServer();
	            PendingSyncQueue.entries.remove(entity);
	        }
	        break;
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 5: {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// -1 is the default when no position is returned. Position 0 and out-of-range
			// positions are ignored.
			int choose = data.getIntExtra("position", -1);
			List<BookmarkRecord> categories = BookmarkManager.getInstance().getCategories();
			if (choose <= 0 || choose >= categories.size()) {
				return;
			}
			moveCheckedItems(categories.get(choose).getUuid());
			break;
		}
		case 1: // 添加书签目录
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			onAddCategoryResult();
			break;
		case 2: // 添加书签
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			onAddBookmarkResult();
			break;
		case 3:
		case 4: // 编辑完成
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			onEditResult();
			break;
		}
	}
	
	private void moveCheckedItems(String parent) {
		int incI = 0;
		for (int i = 0; i < listView.getCount(); i++) {
			if (!listView.isItemChecked(i)) {
				continue;
			}
			BookmarkRecord bookmark = (BookmarkRecord) adapter.getItem(i);
			// A checked folder is skipped when isInSubtree holds for it and the target, so it is
			// left where it is.
			if (bookmark.getType() == 2
					&& BookmarkManager.getInstance().isInSubtree(bookmark.getUuid(), parent)) {
				continue;
			}
			bookmark.setParentUuid(parent);
			// The k-th moved item gets base + SORT_STEP*k. For example, with base 100 and step 10,
			// three items get 110, 120 and 130, in list order. Skipped items do not advance k.
			bookmark.setSortOrder(BookmarkManager.getInstance().nextSortOrder(parent) + BookmarkRecord.SORT_STEP * ++incI);
			BookmarkProvider.updateBookmark(getActivity().getContentResolver(), bookmark);
		}
		refreshList();
	}

    @Override
    public void onItemPositionChanged(int formPosition, int toPosition, ItemPosition position) {
        // Every checked item moves to the resolved drop target, not only the dragged one.
        moveCheckedItems(BookmarkManager.getInstance().resolveDropTarget(formPosition, toPosition, position));
    }

}
