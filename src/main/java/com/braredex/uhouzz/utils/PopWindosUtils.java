/*
 * Shows a single-choice dialog of subtitle names. Picking a row marks only that subtitle as
 * selected, closes the dialog, and passes the subtitle and its index to the listener.
 */
package com.braredex.uhouzz.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.braredex.uhouzz.model.bean.SubTitleBean;

import java.util.List;

/**
 * 字幕语言选择：单选列表，选中后关闭并回调（url 为空的一项是"关闭字幕"）。
 */
public class PopWindosUtils {

    public interface OnSubtitleSelectListener {
        void onSelect(SubTitleBean subtitle, int position);
    }

    public static void showSubtitlePopup(Activity activity, final List<SubTitleBean> subtitles, int selected,
                                         final OnSubtitleSelectListener listener) {
        String[] names = new String[subtitles.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = subtitles.get(i).text;
        }
        // selected is the row checked when the dialog opens; -1 leaves no row checked.
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, selected, (dialog, which) -> {
                    for (int i = 0; i < subtitles.size(); i++) {
                        // Every entry's flag is rewritten, so exactly one stays selected even if
                        // the flags were out of step with the list.
                        subtitles.get(i).select = i == which;
                    }
                    dialog.dismiss();
                    listener.onSelect(subtitles.get(which), which);
                })
                .show();
    }
}
