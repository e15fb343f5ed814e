/*
 * Opens the pay page in the web screen and closes itself.
 */
package com.braredex.uhouzz.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * PayPal and card payments: their checkout is a web page ("url" extra), opened in the app's web
 * screen with the pay method ("payMethod") as its title.
 */
public class DisPaypalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, VRWebviewActivity.class);
        intent.putExtra("url", getIntent().getStringExtra("url"));
        // The pay method name becomes the title of the web screen.
        intent.putExtra("title", getIntent().getStringExtra("payMethod"));
        startActivity(intent);
        finish();
    }
}
