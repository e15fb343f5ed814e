/*
 * Hands the title and type to the Weex page and closes itself.
 */
package com.braredex.uhouzz.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.braredex.uhouzz.weexbase.WXPageActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单助手 / 通知消息 list (FlutterBridge /notifyMessageDetail): the Weex page orderNotifyMessage,
 * given the "title" and "type" extras.
 */
public class OrderNotifyMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> params = new HashMap<>();
        params.put("title", getIntent().getStringExtra("title"));
        // The type defaults to 0 when the extra is missing.
        params.put("type", getIntent().getIntExtra("type", 0));
        WXPageActivity.openPage(this, "orderNotifyMessage", params);
        finish();
    }
}
