/*
 * Downloads a URL into the app's external "Download" files directory through the system
 * DownloadManager and reports the result to a callback. download() deletes any old file of that
 * name, enqueues a request with a hidden notification, stores the returned id, and registers a
 * receiver for completion broadcasts. The receiver ignores broadcasts for other ids and
 * unregisters itself. It then queries the status: on success it resolves the local URI to a path
 * for onSuccess, and otherwise it calls onFailure.
 */
package com.braredex.uhouzz.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DownloadHelper {

    private DownloadManager downloadManager;
    /**
     * Id of the most recent enqueue; another download() call overwrites it, so the receiver
     * matches only the latest request.
     */
    private long downloadId;
    private DownloadCallback callback;

    public interface DownloadCallback {
        void onSuccess(String filePath);
        void onFailure();
        void onProgress(int progress);
    }

    public DownloadHelper(Context context, DownloadCallback callback) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.callback = callback;
    }

    /**
     * Returns the COLUMN_STATUS value of the row for this id, or -1 when no row matches, such as a
     * download that was removed.
     */
    private int getDownloadStatus(Context mContext, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            c.close();
            return status;
        } else {
            c.close();
            return -1;
        }
    }

    /**
     * Reads COLUMN_LOCAL_URI (a URI string) and turns it into a file path with
     * FileUtils2.getPathFromUri; returns null when no row matches.
     */
    private String getDownloadedFilePath(Context mContext, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            String filePath = cursor.getString(columnIndex);
            cursor.close();
            return FileUtils2.getPathFromUri(mContext, Uri.parse(filePath));
        } else {
            cursor.close();
            return null;
        }
    }

    public void download(Context mContext, String url, String localFileName) {
        Uri uri = Uri.parse(url);

        // Points at the same place as the request destination below, DIRECTORY_DOWNLOADS under
        // getExternalFilesDir, so any earlier file with this name is cleared before the new
        // download.
        File file = new File(mContext.getExternalFilesDir(null) + "/Download/" + localFileName);
        FileUtils2.deleteFile(file);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalFilesDir(mContext,
                Environment.DIRECTORY_DOWNLOADS, localFileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        downloadId = downloadManager.enqueue(request);

        // The receiver stays registered until a completion broadcast with the matching id arrives.
        mContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // DownloadManager sends completion broadcasts for all downloads, so ones for other ids
            // are ignored and the receiver stays registered.
            if (downloadId != DownloadHelper.this.downloadId) {
                return;
            }

            // Unregistering before the callback makes the result reported once per download.
            mContext.unregisterReceiver(downloadReceiver);

            if (getDownloadStatus(mContext, DownloadHelper.this.downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                String filePath = getDownloadedFilePath(mContext, DownloadHelper.this.downloadId);
                callback.onSuccess(filePath);
            } else {
                callback.onFailure();
            }
        }
    };
}
