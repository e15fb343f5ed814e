/*
 * Turns ContextCompat.checkSelfPermission into a yes-or-no answer: true only for
 * PERMISSION_GRANTED, false for anything else.
 */
package com.evnora.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * 是否已授予该权限
     */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
