/*
 * Opens the PDF elsewhere and closes, whichever path was taken.
 */
package com.braredex.uhouzz.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows an uploaded PDF ("link") in the device's PDF viewer, or in the app's web screen when no
 * viewer is installed.
 */
public class PdfScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra("link");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(link), "application/pdf"));
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(this, VRWebviewActivity.class);
            intent.putExtra("url", link);
            startActivity(intent);
        }
        // Reached on both paths, so this screen never stays behind.
        finish();
    }
}
