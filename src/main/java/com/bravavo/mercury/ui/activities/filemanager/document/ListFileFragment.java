/*
 * Shows the document items of the parent DocumentListFragment as a list. onViewCreated finds the
 * list, gives it an empty view, sends its action-mode and item-click events to the parent and
 * wraps the parent's item list in a DocumentListAdapter. The parent then updates the list through
 * setItems, refresh and reload. refresh and reload use fields that are set only in onViewCreated,
 * while setItems does nothing until the adapter exists.
 */
package com.bravavo.mercury.ui.activities.filemanager.document;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapter.DocumentListAdapter;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.DocumentListFragment;
import com.bravavo.mercury.ui.activities.filemanager.FileManagerBaseFragment;
import com.bravavo.mercury.ui.widget.EmptyViewHelper;
import com.bravavo.mercury.ui.widget.listview.ListViewCompat;

import java.util.List;

public class ListFileFragment extends FileManagerBaseFragment {

	private DocumentListAdapter adapter;
	private ListViewCompat listView;

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void setItems(List<FileItem> files) {
		if (adapter != null) {
			adapter.setItems(files);
		}
	}

	@Override
	public void reload() {
		listView.refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_file_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListViewCompat) view.findViewById(R.id.list_file_list);
		listView.setEmptyView(EmptyViewHelper.createEmptyView(getActivity(), listView));
		// The cast assumes this fragment is nested in a DocumentListFragment; any other parent
		// makes it throw ClassCastException here.
		DocumentListFragment parent = (DocumentListFragment) getParentFragment();
		listView.setActionModeListener(parent);
		listView.setOnItemClickListener(parent);
		adapter = new DocumentListAdapter(getActivity(), parent.getItems());
		listView.setAdapter(adapter);
	}
}
