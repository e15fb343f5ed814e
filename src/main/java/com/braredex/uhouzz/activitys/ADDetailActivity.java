/*
 * Passes the ad through to the web screen and closes, leaving only the web screen in the back
 * stack.
 */
package com.braredex.uhouzz.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from an ad notification: shows the ad's link ("adlink") in the app's web screen with its
 * "title".
 */
public class ADDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, VRWebviewActivity.class);
        // The "adlink" extra is sent on as "url". If it is missing, null is passed along.
        intent.putExtra("url", getIntent().getStringExtra("adlink"));
        intent.putExtra("title", getIntent().getStringExtra("title"));
        startActivity(intent);
        finish();
    }
}
