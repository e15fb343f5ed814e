/*
 * The positive button of the missing-Alipay dialog.
 */
package com.braredex.uhouzz.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "立即安装" of the missing-Alipay prompt in WebPageClient: opens Alipay's download page in the
 * browser.
 */
class AlipayInstallListener implements DialogInterface.OnClickListener {
    private static final String ALIPAY_DOWNLOAD_URL = "https://d.alipay.com";

    /**
     * It reaches the hosting activity through the client's package-visible activity field.
     */
    final WebPageClient client;

    AlipayInstallListener(WebPageClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An ACTION_VIEW intent with an https URI opens the page in the browser. Which button was
        // pressed is ignored.
        client.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ALIPAY_DOWNLOAD_URL)));
    }
}
