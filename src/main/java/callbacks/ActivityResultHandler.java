/*
 * Single-method hook that gets an activity result Intent and a string for a
 * MQConversationActivity.
 */
package callbacks;

import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public interface ActivityResultHandler {
    void onActivityResult(MQConversationActivity mQConversationActivity, Intent intent, String str);
}
