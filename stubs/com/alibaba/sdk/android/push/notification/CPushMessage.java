// Plain stand-in for the Aliyun mobile push SDK's message bean,
// com.alibaba.sdk.android.push.notification.CPushMessage (SDK not served here).
package com.alibaba.sdk.android.push.notification;

/**
 * Only title and content here; the SDK's message also carries a message id and an app id.
 */
public class CPushMessage {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
