package com.evnora.utils;

import android.content.Context;

import com.evnora.activity.PhotoPickerActivity;

public class PhotoPickerHelper {

    /**
     * All arguments go unchanged to PhotoPickerActivity.start.
     */
    public static void openPhotoPicker(Context context, int selectType, boolean isAddThumb, int maxCount, String text) {
        PhotoPickerActivity.start(context, selectType, isAddThumb, maxCount, text);
    }
}
