/*
 * Starts one download from a typed address. Either the keyboard's action or the start button calls
 * startDownload, which accepts only http or https addresses. It builds a DownloadRequest aimed at
 * the download folder, with FileManagerActivity as the notification's target, queues a
 * DownloadTask on SyncManager and closes the screen.
 */
package com.bravavo.mercury.ui.activities.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.download.DownloadRequest;
import com.bravavo.mercury.download.DownloadTask;
import com.bravavo.mercury.download.SyncManager;
import com.bravavo.mercury.ui.activities.base.BaseActivity2;
import com.bravavo.mercury.ui.activities.filemanager.FileManagerActivity;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.StorageUtils;

/**
 * The function menu's "new download": enter an address and the download starts in the download
 * folder, with a notification that opens the file manager.
 */
public class NewDownloadTaskActivity extends BaseActivity2 {

    private EditText urlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_download);
        setActionBarTitle(R.string.download_new_title);
        urlView = (EditText) findViewById(R.id.download_url);
        urlView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                startDownload();
                // Returning true consumes every editor action, so any action key starts the
                // download instead of doing its default action.
                return true;
            }
        });
        findViewById(R.id.download_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
    }

    private void startDownload() {
        String url = urlView.getText().toString().trim();
        // Any other input, including an empty field, shows an error on the field and keeps the
        // screen open.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            urlView.setError(getString(R.string.download_bad_url));
            return;
        }
        SyncManager manager = SyncManager.getInstance();
        DownloadRequest request = new DownloadRequest();
        request.taskType = 0;
        // SyncManager serves both as the request's checker and as the task's manager.
        request.checker = manager;
        request.url = url;
        request.saveDir = StorageUtils.getDownloadDir();
        request.notifierClass = FileManagerActivity.class;
        // The handler is bound to the main looper, so whatever the task posts to it runs on the UI
        // thread.
        manager.addTask(new DownloadTask(manager, request, new Handler(Looper.getMainLooper())));
        AppUtils.showToast(R.string.download_started);
        finish();
    }
}
