package com.braredex.uhouzz.appupdate;

import android.content.Context;

import com.braredex.uhouzz.ZZApplication;

import java.io.File;

/**
 * 应用的存储根目录（外部私有目录，不可用时用内部目录）
 */
public class AppStorageConfig {

    public static String rootPath = resolveRootPath();

    private static String resolveRootPath() {
        Context context = ZZApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
