/*
 * Shows a system notification for a new customer-service message, but only while the app is in the
 * background. There is one process-wide instance, holding the application context and the id of
 * the last message handled. Agent changes are only logged.
 */
package chat;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.utils.NotificationUtils;

/**
 * 美洽客服消息的处理：应用在后台时收到新消息弹出通知
 */
public class ChatManager {

    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a
     * half-built instance.
     */
    private static volatile ChatManager instance;

    private final Context context;
    private String lastMessageId;

    private ChatManager(Context context) {
        // It keeps the application context, not the caller's, so the singleton never holds an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static ChatManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager(context);
                }
            }
        }
        return instance;
    }

    public void handleNewMessage(String msgId) {
        // 同一条消息只提醒一次
        if (msgId != null && msgId.equals(lastMessageId)) {
            return;
        }
        // Only the latest id is remembered, so the sequence A, B, A notifies three times. A null
        // id is never treated as a repeat.
        lastMessageId = msgId;
        ZZApplication app = ZZApplication.getInstance();
        if (app != null && app.inBackground) {
            // The launch intent reopens the app at its default entry screen when the notification
            // is tapped.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            NotificationUtils.showNotification(context, title, "您有一条新的客服消息", null, intent, null);
        }
    }

    public void handleAgentChanged() {
        LogUtils.v("美洽客服已变更");
    }
}
