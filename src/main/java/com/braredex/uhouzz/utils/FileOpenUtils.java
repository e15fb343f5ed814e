/*
 * Opens a local file in another app through a chooser. The file is turned into a FileProvider
 * content URI, its MIME type is guessed from the extension, and an ACTION_VIEW intent is started
 * with a read grant. A file outside the provider's configured paths is first copied into the cache
 * by FileUtils2.copyToCache, and the copy is shared instead.
 */
package com.braredex.uhouzz.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.util.Locale;

/**
 * 用其他应用打开本地文件（如 PDF）。
 */
public class FileOpenUtils {

    private static final String AUTHORITY = "com.braredex.uhouzzdis.fileProvider";

    public static void openFile(Context context, String path) {
        File file = new File(path);
        Uri uri;
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // paths, which sends control to the cache copy below.
            uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            // 不在 FileProvider 配置的目录下：先复制到缓存目录
            uri = FileProvider.getUriForFile(context, AUTHORITY, FileUtils2.copyToCache(file, context));
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils2.getFileExtension(path).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type != null ? type : "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, file.getName());
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("no app to open " + path);
        }
    }
}
