/*
 * Opens the photo picker screen, passing every argument unchanged to PhotoPickerActivity.start.
 */
package com.evnora.utils;

import android.content.Context;

import com.evnora.activity.PhotoPickerActivity;

public class PhotoPickerHelper {

    public static void openPhotoPicker(Context context, int maxCount, boolean containVideo, int fromType, String tagIndex) {
        PhotoPickerActivity.start(context, maxCount, containVideo, fromType, tagIndex);
    }
}
