/*
 * Downloads one URL with OkHttp and streams the body into a file, mirroring progress into the
 * download row, an optional notification and the ConnectionChecker callbacks. run() registers the
 * task and sends the request with cookies and, when resuming, a Range header. It then passes a
 * successful response to saveResponse, whose read loop is where pending pause and cancel requests
 * take effect. pause() and cancel() set FAKE_PAUSED or FAKE_ABANDON, and the loop turns them into
 * PAUSED or ABANDON before returning. run() then settles the final status, handleFinalStatus
 * updates or deletes the row and emits one event, and the handler thread shows the result.
 */
package com.bravavo.mercury.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.ui.activities.filemanager.FileManagerActivity;
import com.bravavo.mercury.ui.activities.filemanager.common.type.FileType;
import com.bravavo.mercury.ui.activities.filemanager.helper.open.FileOpener;
import com.bravavo.mercury.ui.activities.filemanager.helper.open.FileTypeUtils;
import com.bravavo.mercury.ui.widget.popup.PopupManager;
import com.bravavo.mercury.ui.widget.popup.action.ActionListener;
import com.bravavo.mercury.ui.widget.popup.action.ActionPopup;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.StorageUtils;
import com.bravavo.mercury.utils.FileUtils;
import com.bravavo.mercury.utils.media.FileNameUtils;
import com.bravavo.mercury.utils.media.MediaScanner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * DownloadTask
 */
public class DownloadTask implements Runnable, DownloadController{
    
    // 任务类型
    private final int taskType;
    // 下载事件回调开关
    private boolean callbackEnabled = false;
    // 下载通知管理
    private DownloadNotifier notifier = null;
    
    private final DownloadDispatcher manager;
    private final Handler handler;
    private final DownloadRequest request;
    private final DownloadConfig config;
    private final Context context;
    private final ConnectionChecker checker;
    // 下载项
    private final DownloadInfo item;
    private final File saveDir;
    
    /**
     * Set in markStarted; saveResponse measures elapsed whole seconds from it to compute speed.
     */
    private long startTime;
    private long currentTime;
    /**
     * Stays 0 until the first updateProgress call seeds it with the current time, so an unforced
     * first update is dropped.
     */
    private long lastUpdate = 0;
    private OkHttpClient client;
    // 下载任务状态
    private DownloadStatus status = DownloadStatus.UNKOWN;
    // 下载进度
    private double progress = 0;
    // 下载速度
    private double speed = 0;
    
    public DownloadTask(DownloadDispatcher manager, DownloadRequest request, Handler handler) {
        this.client = new OkHttpClient();
        this.manager = manager;
        this.handler = handler;
        this.request = request;
        this.taskType = request.taskType;
        this.config = manager.config;
        this.checker = request.checker;
        this.context = config.context;
        
        // Without a stored item, a new row is created whose name and url are both the request URL;
        // insertItem also gives it a hashed download id.
        if(request.item == null){
            this.item = new DownloadInfo();
            this.item.setName(request.url);
            this.item.setUrl(request.url);
            this.saveDir = request.saveDir;
            DownloadProviderUtils.insertItem(context, this.item);
        }else{
            this.item = request.item;
            // A resumed item keeps writing into its existing file's directory; only items without
            // a path fall back to the default download directory.
            if(!TextUtils.isEmpty(this.item.getFilePath())){
                File filePath = new File(this.item.getFilePath());
                this.saveDir = new File(filePath.getParent());
            }else{
                this.saveDir = StorageUtils.getDownloadDir();
            }
        }
        
        status = DownloadStatus.UNKOWN;
        initNotifier(request.notifierClass);
    }
    
    /**
     * 基于已有任务创建新任务
     * @param task
     */
    public DownloadTask(DownloadTask task) {
        // Shares the old task's DownloadInfo, request and checker, so the byte offset and file
        // path carry over; only the OkHttpClient and notifier are new, and status restarts at
        // UNKOWN from the field initializer.
        this.client = new OkHttpClient();
        this.manager = task.manager;
        this.handler = task.handler;
        this.request = task.request;
        this.taskType = task.taskType;
        this.config = task.config;
        this.context = task.context;
        this.checker = task.checker;
        this.item = task.item;
        this.saveDir = task.saveDir;
        // 先停掉原任务的通知
        task.stopNotifier();
        initNotifier(request.notifierClass);
    }
    
    /**
     * 更新进度
     * @param percent 百分比
     * @param remaining 输入流可读字节数
     * @param speed 速度
     * @param forceUpdate 是否强制刷新
     */
    private void updateProgress(double percent, int remaining, int speed, boolean forceUpdate) {
        // Progress and speed fields always change, but the callback, the database write and the
        // notification are limited to one per 500 ms unless forced.
        if(lastUpdate == 0)
            lastUpdate = System.currentTimeMillis();
        
        this.progress = percent;
        this.speed = speed;
        
        // 隔多少毫秒更新一次, 防止界面更新过快影响性能
        if (!forceUpdate && Math.abs(lastUpdate - System.currentTimeMillis()) < 500)
                return;

        lastUpdate = System.currentTimeMillis();
        // 回调进度
        checker.dispatchProgress(item.getName(), percent, remaining, speed, new File(getFilePath()));
        // 更新数据库
        DownloadProviderUtils.updateItem(context, item);
        
        if (notifier != null) {
            notifier.update(item.getTitle(), speed);
        }
    }
    
    /**
     * 显示文件操作对话框 
     * @param activity
     */
    private void showFileActions(final Activity activity){
        // Skipped when the foreground screen is already FileManagerActivity; the popup action
        // opens the file by its detected type, or opens FileManagerActivity when the type is
        // unknown.
        if(!activity.getClass().getName().equals(FileManagerActivity.class.getName())){
            PopupManager.show(activity, 
                new ActionPopup(DownloadTask.class.getName(), 
                        new ActionListener(){

                        @Override
                        public void onAction(View target, Parcelable info) {
                            if (FileTypeUtils.getFileType(getFilePath())
                                    != FileType.unknown) {
                                FileOpener.open(activity, FileTypeUtils.getFileType(getFilePath()), getFilePath());
                            } else {
                                activity.startActivity(new Intent(
                                        activity, FileManagerActivity.class));
                            }
                        }
                }
            )).show();
        }
    }
    
    /**
     * 保存响应数据, 真正的下载在这里
     * @param response {@link Response}    
     */
    private void saveResponse(Response response) throws IOException {
        Headers headers = response.headers();
        ResponseBody body = response.body();
        
        // 文件大小小于0 或者等于0, 用 headers 中的文件大小
        long contentLength = body.contentLength();
        // A positive size already on the item wins over the body length; the body length is only
        // stored when the item has none, e.g. item size 0 and Content-Length 20000 stores 20000.
        if(item.getFileSize() <= 0 && contentLength > 0){
            item.setTotalBytes(contentLength);
        }else if(item.getFileSize() > 0){
            contentLength = item.getFileSize();
        }
        // 是否支持断点续传
        String acceptRanges = headers.get("Accept-Ranges");
        // 1 records that the server advertised byte ranges, 2 that it did not; run() drops the
        // Range header next time only for 2.
        if ("bytes".equalsIgnoreCase(acceptRanges)) {
            item.setAcceptRanges(1);
        } else {
            item.setAcceptRanges(2);
        }
        // mimeType
        String extension;
        String contentType = headers.get("Content-Type");
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        extension = mtm.getExtensionFromMimeType(contentType);
        if (TextUtils.isEmpty(extension)) {
            extension = FileNameUtils.guessExtension(item.getName());
        }
        // 获取文件存储路径
        File saveFile = null;
        RandomAccessFile out = null;
        BufferedInputStream in = null;
        try {
            String disposition = headers.get("Content-Disposition");
            // A file is created from Content-Disposition, extension and type only on the first
            // attempt; a resumed item reuses its stored path.
            if (TextUtils.isEmpty(item.getFilePath())) {
                saveFile = FileUtils.createDownloadFile(this.saveDir, disposition,
                        extension, contentType, item.getName());
            } else {
                saveFile = new File(item.getFilePath());
            }
            
            // The path reaches the row before any byte is written, so the row points at the
            // partial file; no file means failure.
            if (saveFile != null) {
                item.setFilePath(saveFile.getAbsolutePath());
                DownloadProviderUtils.updateItem(context, item);
            } else {
                markFailed();
                return;
            }
            
            in = new BufferedInputStream(body.byteStream());
            out = new RandomAccessFile(saveFile, "rw");

            // download
            int bytesRead = 0;
            long downloaded = 0;
            double percent = 0;
            double old_percent = 0;
            double old_downloaded = 0;
            byte data[] = new byte[1024];// 文件块

            // breakpoint continuously
            if (item.getCurrentBytes() > 0 && response.code() == 206) {
                out.seek(item.getCurrentBytes());
                downloaded = item.getCurrentBytes();
            }
            // Fixes the starting offset so speed counts only bytes fetched in this run.
            old_downloaded = downloaded;

            while ((bytesRead = in.read(data, 0, data.length)) > 0) {
                // 设置当前时间
                currentTime = System.currentTimeMillis();
                // Under one whole second since start, currentTime is pushed 1000 ms ahead so the
                // integer seconds divisor in the speed formula is at least 1, not 0.
                if ((currentTime - startTime) / 1000 == 0) {
                    currentTime = currentTime + 1000;
                }

                // abandon task
                if (status == DownloadStatus.FAKE_ABANDON) {
                    status = DownloadStatus.ABANDON;
                    return;
                }

                // paused task
                if (status == DownloadStatus.FAKE_PAUSED) {
                    status = DownloadStatus.PAUSED;
                    updateProgress(percent, in.available(), 0, true);
                    return;
                }
                
                out.write(data, 0, bytesRead);
                // 下载进度更新
                downloaded += bytesRead;
                // Example: 5000 of 20000 bytes gives 25.0; with no known length percent stays 0,
                // so only the final forced update reports progress.
                percent = contentLength > 0 ? downloaded * 100.0F / contentLength : 0;
                item.setCurrentBytes(downloaded);

                // Speed is the average KB per whole second since start: 2097152 new bytes after 4
                // s gives 2048 / 4 = 512.
                if (old_percent + 1 < percent) {
                    // 进度增加超过 1% 才刷新
                    updateProgress(percent, in.available(), (int)((downloaded - old_downloaded) 
                            / 1024 / ((currentTime - startTime) / 1000)), false);
                    
                    old_percent = percent;
                }
            }

            // 强制更新一下最后的进度
            updateProgress(percent, in.available(), 0, true);

            String mimeCategory = FileUtils.getMimeCategory(saveFile.getName());
            // Only videos get a 96 by 96 micro thumbnail; images, audio and other categories get
            // none.
            if(mimeCategory != null){
                // 图片和音频不生成缩略图
                if (mimeCategory.contains("image")) {
                } else if (mimeCategory.contains("audio")) {
                } else if (mimeCategory.contains("video")) {
                    AppUtils.makeThumbnail(saveFile.getAbsolutePath(), 96, 96, MediaStore.Video.Thumbnails.MICRO_KIND);
                }
            }
        } catch (Exception e) {
            // Any error while creating, writing or finishing the file marks the task FAIL; a
            // failed close below does the same even after all bytes arrived.
            e.printStackTrace();
            markFailed();
        }finally{
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                markFailed();
            }
        }
    }
    
    /**
     * 初始化通知
     * @param clazz
     */
    private void initNotifier(Class<?> clazz){
        // 先停掉原来的通知
        if (notifier != null) {
            notifier.stop();
        }
        // 仅在指定了通知类且任务类型为 0 时显示通知
        if (clazz != null && taskType == 0) {
            // Notifications and callbacks go together: both are on only for taskType 0 with a
            // notifier class.
            callbackEnabled = true;
            
            notifier = new DownloadNotifier(context, clazz, item);
        } else {
            callbackEnabled = false;
            notifier = null;
        }
    }
    
    /**
     * 根据下载的状态处理下载项
     * @param status
     */
    private void handleFinalStatus(DownloadStatus status){
        // Every branch removes the task from the checker and dispatches one event; FINISH and
        // PAUSED keep the row with status 2 or 1, while ABANDON and the default branch delete the
        // file and the row.
        switch (status) {
        case FINISH:
            if (notifier != null) {
                notifier.complete(item.getTitle());
            }
            
            item.setStatus(2);
            // 完成时间
            item.setFinishTime(System.currentTimeMillis());
            // 更新数据库
            DownloadProviderUtils.updateItem(context, item);
            checker.removeTask(this);
            checker.dispatchEvent(DownloadEvent.COMPLETED, item.getName(), new File(getFilePath()));
            break;
        case ABANDON:
            if (notifier != null) {
                notifier.stop();
            }
            // 放弃的话，本地文件可以直接删除
            new File(getFilePath()).delete();
            DownloadProviderUtils.deleteItem(context, item);
            checker.removeTask(this);
            checker.dispatchEvent(DownloadEvent.CANCELED, item.getName(), new File(getFilePath()));
            break;
            
        case PAUSED:
            if (notifier != null) {
                notifier.stop();
            }
            item.setStatus(1);
            // 更新数据库
            DownloadProviderUtils.updateItem(context, item);
            checker.removeTask(this);
            checker.addToPaused(this);
            checker.dispatchEvent(DownloadEvent.PAUSED, item.getName(), new File(getFilePath()));
            break;

        // Reached for FAIL and any other status, such as a FAKE_PAUSED or FAKE_ABANDON the read
        // loop never consumed; status 3 is set on the item before the row is deleted.
        default:
            if (notifier != null) {
                notifier.stop();
            }
            // 失败了, 标记失败状态
            item.setStatus(3);
            // 本地文件也要删除
            new File(getFilePath()).delete();
            DownloadProviderUtils.deleteItem(context, item);
            
            checker.removeTask(this);
            checker.dispatchEvent(DownloadEvent.FAILED, item.getName(), new File(getFilePath()));
            break;
        }
    }
    
    /**
     * 标识开始下载
     */
    private void markStarted(){
        // 初始化一些变量
        currentTime = startTime = System.currentTimeMillis();
        // Resetting to UNKOWN also clears a PAUSED status when the same task runs again; run()
        // treats UNKOWN after the download as success.
        status = DownloadStatus.UNKOWN;
        // downtasks内 注册下载任务
        checker.registerTask(this);
        // 回调开始下载事件
        checker.dispatchEvent(DownloadEvent.STARTED, item.getName(), null);
    }
    
    /**
     * 标识下载失败
     */
    private void markFailed(){
        status = DownloadStatus.FAIL;
    }
    
    /**
     * 一般用于下载完毕后，弹出一个页面
     */
    private void onFinished() {
        // Runs on the handler thread for taskType 0; a foreground activity is only available when
        // the context is MercuryApplication.
        Activity activity = null;
        if (context instanceof MercuryApplication) {
            MercuryApplication app = ((MercuryApplication) context);
            if (app != null) {
                activity = app.getCurrentActivity();
            }
        }
        
        if (status == DownloadStatus.FINISH) {
            if(TextUtils.isEmpty(getFilePath())){
                showStatusMessage();
            }else{
                // APK files are opened at once; other files get the action popup on the UI thread
                // while an activity is alive, and each other case falls back to a toast.
                if ("apk".equalsIgnoreCase(FileUtils.getExtension(getFilePath()))) {
                    // apk 文件直接打开
                    if (activity != null) {
                            FileOpener.open(activity, FileType.apk, getFilePath());
                    } else {
                        showStatusMessage();
                    }
                } else {
                    if (activity == null || activity.isFinishing()) {
                        showStatusMessage();
                    } else {
                        final Activity a = activity;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFileActions(a);
                            }
                        });
                    }
                }
            }
        } else {
            showStatusMessage();
        }
    }
    
    /**
     * 弹出Toaster
     */
    private void showStatusMessage() {
        // Each of the four outcome statuses has its own string resource; any other status shows
        // nothing.
        switch (status) {
        case FINISH:
            AppUtils.showToast(2131165593);
            break;
        case ABANDON:
            AppUtils.showToast(2131165592);
            break;
        case PAUSED:
            AppUtils.showToast(2131165596);
            break;
        case FAIL:
            AppUtils.showToast(2131165594);
            break;
        default:
            break;
        }
    }
    
    /**
     * 停止通知
     */
    public void stopNotifier(){
        if(notifier != null){
            notifier.stop();
        }
    }
    
    /**
     * 设置下载状态
     * @param status
     */
    public void setStatus(DownloadStatus status) {
        this.status = status;
    }
    
    /**
     * 获取文件路径
     * @return
     */
    public String getFilePath(){
        // Returns an empty string rather than null, so the new File(getFilePath()) calls here
        // never receive null.
        if(TextUtils.isEmpty(item.getFilePath())){
            return "";
        }
        
        return item.getFilePath();
    }

    @Override
    public void cancel() {
        // A running task is only flagged and the read loop finishes the cancel; a paused task has
        // no loop running, so it is finalized here, deleting its file and row.
        if (status != DownloadStatus.PAUSED) {
            status = DownloadStatus.FAKE_ABANDON;
        } else {
            status = DownloadStatus.ABANDON;
        
            handleFinalStatus(status);
        }
    }

    @Override
    public void pause() {
        // Only a request that the loop turns into PAUSED at its next chunk; the zero progress is
        // dispatched right away.
        status = DownloadStatus.FAKE_PAUSED;
        checker.dispatchProgress(item.getName(), 0.0, 0.0, 0, new File(getFilePath()));
    }

    @Override
    public boolean canStart() {
        return  isReady();
    }

    @Override
    public boolean isReady() {
        return status == DownloadStatus.UNKOWN || isPaused();
    }

    @Override
    public boolean isPaused() {
        return status == DownloadStatus.PAUSED || isPausePending();
    }

    @Override
    public boolean isFinished() {
        return status == DownloadStatus.FINISH;
    }

    @Override
    public boolean isPausePending() {
        return status == DownloadStatus.FAKE_PAUSED;
    }

    public DownloadInfo getItem() {
        return item;
    }

    @Override
    public String getSavePath() {
        return getFilePath();
    }

    @Override
    public double getProgress() {
        // Before any progress update, progress is derived from stored bytes, e.g. 300 of 1200
        // gives 25.0; a zero file size leaves it at 0.
        if (progress == 0) {
            if(item.getFileSize() != 0){
                progress = item.getCurrentBytes() * 100.0F / item.getFileSize();
            }
        }
        
        return progress;
    }

    @Override
    public double getSpeed() {
        return speed;
    }

    @Override
    public void run() {
        markStarted();

        // Cookies for the URL come from the WebView cookie store; none yields an empty Cookie
        // header.
        String cookieString = CookieManager.getInstance().getCookie(item.getUrl());
        Request.Builder builder = new Request.Builder()
                .url(item.getUrl())
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                .header("Cookie", cookieString == null ? "" : cookieString)
                .header("Connection", "keep-alive");
        
        Request.Builder request = builder.get();
        // 断点续传
        if (item.getAcceptRanges() != 2
                && item.getCurrentBytes() > 0) {
            request.header("Range", "bytes=" + item.getCurrentBytes() + "-");
        }
        Request httpRequest = request.build();
        Response response;
        try {
            response = client.newCall(httpRequest).execute();
            // A non-2xx reply fails without reading the body; the body is closed either way.
            if(response.isSuccessful()){
                saveResponse(response);
            } else { markFailed(); }
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
            markFailed();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            markFailed();
        }
        
        File file;
        if (status == DownloadStatus.ABANDON) {
            if (!TextUtils.isEmpty(getFilePath())) {
                file = new File(getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
        } else if (status == DownloadStatus.UNKOWN) {
            status = DownloadStatus.FINISH;
            if (item.getFileSize() <= 1) {
                file = new File(getFilePath());
                item.setTotalBytes(file.length());
            }
        }
        
        handleFinalStatus(status);
        
        // The file goes to the media scanner whatever the outcome, even when it was deleted or the
        // path is empty.
        MediaScanner.scanFile(context, new File(getFilePath()), null);
        // 回调, 刷新UI
        handler.post(new Runnable() {
            public void run() {
                // Type 0 shows the popup or toast from onFinished; type 1 shows the same toast id
                // a finished download uses, whatever the outcome, only while the checker reports a
                // connection.
                if(taskType == 0){
                    onFinished();
                }else if(taskType == 1){
                    if (checker.isConnected()) {
                        AppUtils.showToast(2131165593);
                    }
                }
            }
        });
    }
}
