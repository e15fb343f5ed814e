// Plain stand-in for the UnionPay payment SDK's entry point com.unionpay.UPPayAssistEx (SDK not served here).
// Billing stays unpaid: the UnionPay payment app is not installed here, so startPay opens nothing, answers
// PLUGIN_NOT_FOUND and never reports a payment.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;

    /** mode "00" is the production server, "01" the test server. */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
