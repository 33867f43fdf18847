/*
 * Shows the document items of the parent DocumentListFragment as a grid. onViewCreated finds the
 * grid, gives it an empty view, sends its action-mode and item-click events to the parent and
 * wraps the parent's item list in a DocumentGridAdapter. The parent then updates the grid through
 * setItems, refresh and reload. refresh and reload use fields that are set only in onViewCreated,
 * while setItems does nothing until the adapter exists.
 */
package com.bravavo.mercury.ui.activities.filemanager.document;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.adapter.DocumentGridAdapter;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.filemanager.DocumentListFragment;
import com.bravavo.mercury.ui.activities.filemanager.FileManagerBaseFragment;
import com.bravavo.mercury.ui.widget.EmptyViewHelper;
import com.bravavo.mercury.ui.widget.listview.GridViewCompat;

import java.util.List;

public class GridFileFragment extends FileManagerBaseFragment {

	private DocumentGridAdapter adapter;
	private GridViewCompat gridView;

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
		gridView.refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_file_grid, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = (GridViewCompat) view.findViewById(R.id.grid_file_list);
		gridView.setEmptyView(EmptyViewHelper.createEmptyView(getActivity(), gridView));
		// The cast assumes this fragment is nested in a DocumentListFragment; any other parent
		// makes it throw ClassCastException here.
		DocumentListFragment parent = (DocumentListFragment) getParentFragment();
		gridView.setActionModeListener(parent);
		gridView.setOnItemClickListener(parent);
		adapter = new DocumentGridAdapter(getActivity(), parent.getItems());
		gridView.setAdapter(adapter);
	}
}
