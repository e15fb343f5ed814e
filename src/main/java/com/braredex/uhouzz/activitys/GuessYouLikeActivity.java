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
 * 房源消息 list (FlutterBridge /notifyMessageDetail, type 6): the Weex page guessYouLike, given the
 * "title" and "type" extras.
 */
public class GuessYouLikeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> params = new HashMap<>();
        params.put("title", getIntent().getStringExtra("title"));
        // The type defaults to 0 when the extra is missing.
        params.put("type", getIntent().getIntExtra("type", 0));
        WXPageActivity.openPage(this, "guessYouLike", params);
        finish();
    }
}
