/*
 * Hosts one file browser page in a FrameLayout, built from the intent extras that start puts in.
 * Only the storage source has a page here; any other source closes the screen.
 */
package com.bravavo.mercury.ui.activities.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.FileItem;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;

/**
 * A folder opened from a file browser page: the page of the folder's source ("_type") on the
 * folder ("_path"), titled with its name ("_title").
 */
public class SubFolderActivity extends BaseActivity2 {

    /** Opens the folder for the page's request 6. */
    public static void start(Fragment page, FileItem folder, FileSourceType sourceType) {
        // The caller's onActivityResult receives request code 6.
        page.startActivityForResult(new Intent(page.getActivity(), SubFolderActivity.class)
                .putExtra("_title", folder.getName()).putExtra("_path", folder.getPath())
                .putExtra("_type", sourceType.getTypeId()), 6);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.filemanager_fragment);
        setContentView(content);
        setActionBarTitle(getIntent().getStringExtra("_title"));
        // Only on first creation; after a recreation the fragment manager restores the page.
        if (savedInstanceState == null) {
            Fragment page;
            // A missing "_type" is read as STORAGE.
            switch (FileSourceType.fromTypeId(getIntent().getIntExtra("_type", FileSourceType.STORAGE.getTypeId()))) {
                case STORAGE:
                    page = new FileBrowserFragment();
                    break;
                default:
                    finish();
                    return;
            }
            Bundle args = new Bundle();
            // The folder reaches FileBrowserFragment as its "_path" argument.
            args.putString("_path", getIntent().getStringExtra("_path"));
            page.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.filemanager_fragment, page).commit();
        }
    }
}
