/*
 * Opens the host home page in Weex with no parameters and closes itself.
 */
package com.braredex.uhouzz.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.braredex.uhouzz.weexbase.WXPageActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Main screen of a logged-in live host (identity 5; MainActivity hands over to it and closes): the
 * Weex page liveMain.
 */
public class LiveMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> params = new HashMap<>();
        WXPageActivity.openPage(this, "liveMain", params);
        // Finishing right away keeps this screen out of the back stack.
        finish();
    }
}
