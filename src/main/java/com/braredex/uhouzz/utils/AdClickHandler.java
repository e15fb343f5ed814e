package com.braredex.uhouzz.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.braredex.uhouzz.activitys.VRWebviewActivity;
import com.braredex.uhouzz.model.bean.GuangGao;

/**
 * 广告点击：网页广告在网页页打开（带上广告，供分享用），其他链接按 IntentHelper 打开。
 */
public class AdClickHandler {

    public static void handleClick(Activity activity, GuangGao ad) {
        if (ad == null || StringUtils2.isBlank(ad.adlink)) {
            return;
        }
        if (ad.adlink.startsWith("http")) {
            Intent intent = new Intent(activity, VRWebviewActivity.class);
            intent.putExtra("url", ad.adlink);
            intent.putExtra("title", ad.remark);
            intent.putExtra("guangGaoJson", new Gson().toJson(ad));
            activity.startActivity(intent);
        } else {
            IntentHelper.openUrl(activity, ad.adlink);
        }
    }
}
