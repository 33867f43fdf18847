/*
 * Wraps ContentResolver calls on DownloadProvider.CONTENT_URI, where download rows are matched by
 * download_id, file_name or status. Query methods return open cursors. cursorToItems and findItem
 * turn those cursors into DownloadInfo objects and close them. insertItem, updateItem,
 * markDeletedByFileName and deleteCompletedAndFailed are static synchronized, so they share the
 * class lock and their lookups and writes do not interleave with each other.
 */
package com.bravavo.mercury.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bravavo.image.utils.HashUtils;
import com.bravavo.mercury.providers.DownloadProvider;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.CursorUtils;
import com.bravavo.mercury.utils.database.QueryUtils;

import java.util.ArrayList;

/**
 * DownloadProviderUtils
 */
public class DownloadProviderUtils {
    
    /**
     * 删除状态
     * 查询未删除的数据
     * @param context
     * @return {@link Cursor}
     */
    public static Cursor queryNotDeleted(Context context){
        // Status 5 is the value markDeletedByFileName writes, so rows it marked are left out; the
        // caller owns the returned cursor and must close it.
        return QueryUtils.query(context.getContentResolver(), DownloadProvider.CONTENT_URI, 
            DownloadInfo.PROJECTION, 
            "status != ? ", 
            new String[] { "5" }, null);
    }
    
    /**
     * 根据download id 查询
     * @param context
     * @param downloadId
     * @return {@link Cursor}
     */
    public static Cursor queryByDownloadId(Context context, String downloadId){
        return QueryUtils.query(context.getContentResolver(), DownloadProvider.CONTENT_URI, 
            DownloadInfo.PROJECTION, 
            "download_id = ? ", 
            new String[] { downloadId }, null);
    }

    /**
     * 数据插入
     * @param context
     * @param downloadInfo
     * @return
     */
    public static synchronized Uri insertItem(Context context, DownloadInfo downloadInfo){
        // A missing id is made by hashing the name plus the current time in milliseconds, so the
        // same name inserted at different moments gets different ids; with both id and name empty,
        // the empty id is looked up as is.
        if(TextUtils.isEmpty(downloadInfo.getDownloadId()) && !TextUtils.isEmpty(downloadInfo.getName())){
            downloadInfo.setDownloadId(
                    HashUtils.hash(downloadInfo.getName() +System.currentTimeMillis()));
        }
        
        AppUtils.log("DownloadProviderUtils---->insertItem:" + downloadInfo.toString());
        
        ContentResolver resolver = context.getContentResolver();
        // When a row with this id already exists, nothing is written and its row URI is returned,
        // so later changes to downloadInfo must be saved through updateItem.
        DownloadInfo existing = findItem(context, downloadInfo.getDownloadId());
        Uri uri;
        if(existing == null){
            downloadInfo.setCreateTime(System.currentTimeMillis());
            uri = resolver.insert(DownloadProvider.CONTENT_URI, downloadInfo.toContentValues());
        }else{
            uri = ContentUris.withAppendedId(DownloadProvider.CONTENT_URI, existing.getRowId());
        }
        
        return uri;
    }
    
    /**
     * 把Cursor转换成List
     * @param cursor
     * @return {@link List}
     */
    public static ArrayList<DownloadInfo> cursorToItems(Cursor cursor){
        ArrayList<DownloadInfo> entities = new ArrayList<DownloadInfo>();
        try{
            // A null or empty cursor yields an empty list; the finally block closes the cursor in
            // every case, even when a DownloadInfo constructor throws, so callers must not reuse
            // it.
            if(cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()) {
                    entities.add(new DownloadInfo(cursor));
                }
            }
        }finally{
            CursorUtils.close(cursor);
        }
        
        return entities;
    }
    
    /**
     * 查询未完成的
     * @param context
     * @return {@link Cursor}
     */
    public static Cursor queryPending(Context context){
        // Status 1 is what DownloadTask.handleFinalStatus writes for a paused task; status 0 rows
        // are included too.
        return QueryUtils.query(context.getContentResolver(), DownloadProvider.CONTENT_URI, 
            DownloadInfo.PROJECTION, 
            "status = ? or status = ? ", 
            new String[] { "0", "1" }, null);
    }

    /**
     * 根据下载文件id找到对应的下载项
     * @param context
     * @param downloadId
     * @return {@link DownloadInfo}   
     */
    public static DownloadInfo findItem(Context context, String downloadId){
        DownloadInfo item = null;
        Cursor cursor = queryByDownloadId(context, downloadId);
        try{
            // Only the first matching row is read; null means no row has this id.
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToNext();
                item = new DownloadInfo(cursor);
            }
        }finally{
            CursorUtils.close(cursor);
        }
        
        return item;
    }

    /**
     * 更新下载
     * @param context
     * @param downloadInfo
     */
    public static synchronized void updateItem(Context context, DownloadInfo downloadInfo){
        
        AppUtils.log("DownloadProviderUtils---->updateItem:" + downloadInfo.toString());
        
        ContentResolver resolver = context.getContentResolver();
        // Rows are only updated, never created: an item without a row is skipped, and every row
        // with this id receives the full set of values.
        if (findItem(context, downloadInfo.getDownloadId()) != null) {
            resolver.update(DownloadProvider.CONTENT_URI, downloadInfo.toContentValues(),
                    "download_id = ? ",
                    new String[]{downloadInfo.getDownloadId()});
        }
    }
    
    /**
     * 查询未完成的
     * @param context
     * @return {@link List}
     */
    public static ArrayList<DownloadInfo> getPendingItems(Context context){
        return cursorToItems(queryPending(context));
    }
    
    /**
     * 根据文件名 标示已删除
     * @param context
     * @param name
     */
    public static synchronized void markDeletedByFileName(Context context, String name){
        // A null or empty name is ignored; otherwise every row with that file_name gets status 5
        // but stays in the table.
        if(!TextUtils.isEmpty(name)){
            ContentValues values = new ContentValues();
            values.put("status", 5);
            context.getContentResolver().update(DownloadProvider.CONTENT_URI, values,
                "file_name = ? ", 
                new String[]{name});
        }
    }
    
    /**
     * 根据下载文件id 删除数据项
     * @param context
     * @param downloadInfo
     */
    public static void deleteItem(Context context, DownloadInfo downloadInfo){
        context.getContentResolver().delete(DownloadProvider.CONTENT_URI, 
            "download_id = ? ", 
            new String[]{downloadInfo.getDownloadId()});
    }
    
    /**
     * 获取未删除的
     * @param context
     * @return {@link List}
     */
    public static ArrayList<DownloadInfo> getNotDeletedItems(Context context){
        return cursorToItems(queryNotDeleted(context));
    }
    
    /**
     * 删除状态为 2 或 4 的下载项
     * @param context
     */
    public static synchronized void deleteCompletedAndFailed(Context context){
        // Status 2 is the value a finished DownloadTask writes, so completed rows are cleared here
        // along with status 4 rows.
        context.getContentResolver().delete(DownloadProvider.CONTENT_URI, 
                "status = ? or status = ? ", 
                new String[]{"2", "4"});
    }

}
