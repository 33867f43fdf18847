/*
 * Deletes the selected files off the UI thread while a progress dialog is shown. onPreExecute
 * opens the dialog. doInBackground asks FileManager to delete the paths and removes the selected
 * items from the fragment's list. onPostExecute closes the dialog, ends the action mode and
 * refreshes both child views. When FileManager reports back through its listener, the fragment
 * reloads its items and hands that list to both children.
 */
package com.bravavo.mercury.ui.activities.filemanager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.widget.common.listener.ActionListener;
import com.bravavo.mercury.utils.files.FileManager;
import com.bravavo.mercury.utils.files.FileType;

import java.util.List;

class FileOperationTask extends AsyncTask<Void, Void, Void> {
    final DocumentListFragment fragment;
    private List<String> paths;
    private ProgressDialog progressDialog;

    public FileOperationTask(DocumentListFragment fragment, List<String> paths) {
        this.fragment = fragment;
        this.paths = paths;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runOperation(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishOperation(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No title, indeterminate and not cancelable, so the user waits until finishOperation
        // dismisses it.
        progressDialog = ProgressDialog.show(fragment.getActivity(), null,
                fragment.getString(R.string.filemanager_ac_delete_progress), true, false);
    }

    private void deleteFiles() {
        FileManager.getInstance().deleteFiles(fragment.getActivity(), paths, FileType.FILE_IMAGE,
                new ActionListener() {

                    @Override
                    public void onAction(View view, Parcelable parcelable) {
                        fragment.loadItems();
                        fragment.gridFragment.setItems(fragment.items);
                        fragment.listFragment.setItems(fragment.items);
                    }
                });
        fragment.removeSelectedItems();
    }

    protected Void runOperation(Void... params) {
        deleteFiles();
        return null;
    }

    protected void finishOperation(Void result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        fragment.finishActionMode();
        fragment.refreshFragments();
    }

}
