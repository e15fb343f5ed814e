/*
 * Handles the page's "toGroupDetail" bridge call, which WebPageClient registers after each page
 * load. It reads theme_id from the JSON payload and opens the native "gbStoreGoods" page, using
 * the activity held by the client.
 */
package com.braredex.uhouzz.activitys;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.braredex.uhouzz.model.bean.StoregoodesThemeBean;
import com.braredex.uhouzz.weexbase.WXPageActivity;

import java.util.HashMap;
import java.util.Map;

class GroupDetailHandler implements BridgeHandler {
    final WebPageClient webPageClient;

    GroupDetailHandler(WebPageClient webPageClient) {
        this.webPageClient = webPageClient;
    }

    @Override
    public void handler(String data, CallBackFunction callback) {
        StoregoodesThemeBean storegoodesThemeBean = new Gson().fromJson(data, StoregoodesThemeBean.class);

        Map<String, Object> dataMap = new HashMap<>(10);
        dataMap.put("theme_id", storegoodesThemeBean.theme_id);
        // The page gets no reply: the callback is never invoked.
        WXPageActivity.openPage(webPageClient.activity, "gbStoreGoods", dataMap);
    }
}
