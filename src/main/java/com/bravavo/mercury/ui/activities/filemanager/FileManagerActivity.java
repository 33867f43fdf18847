package com.bravavo.mercury.ui.activities.filemanager;

import android.os.Bundle;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.utils.StorageUtils;

/**
 * The file manager screen, opened after a download and from its notification. For now it shows
 * where downloads are saved.
 */
public class FileManagerActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.file_manager_title);
        TextView folder = new TextView(this);
        folder.setText(StorageUtils.getDownloadDir().getAbsolutePath());
        setContentView(folder);
    }
}
