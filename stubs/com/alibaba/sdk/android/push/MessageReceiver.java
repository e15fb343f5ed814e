// Plain stand-in for the Aliyun mobile push SDK's receiver base, com.alibaba.sdk.android.push.MessageReceiver
// (SDK not served here). The real base turns the push service's broadcasts into the callbacks below; the
// stand-in push service sends none, so onReceive has nothing to dispatch.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /** A pass-through message (not shown as a notification). */
    protected abstract void onMessage(Context context, CPushMessage message);

    /** A notification arrived; extraMap holds its custom parameters. */
    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    /** A notification arrived while the app was in the foreground. */
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    /** A notification without an open action was tapped. */
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    /** A notification was tapped; extra is its custom parameters as JSON. */
    protected abstract void onNotificationOpened(Context context, String title, String summary, String extra);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
