/*
 * Callback contract that mirrors the Android activity lifecycle for a MQConversationActivity, so
 * outside code can observe each stage of that screen. The Bundle arguments carry the activity's
 * saved state.
 */
package callbacks;

import android.os.Bundle;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public interface ActivityLifecycleCallbacks {
    void onCreate(MQConversationActivity mQConversationActivity, Bundle bundle);

    void onDestroy(MQConversationActivity mQConversationActivity);

    void onPause(MQConversationActivity mQConversationActivity);

    void onResume(MQConversationActivity mQConversationActivity);

    void onSaveInstanceState(MQConversationActivity mQConversationActivity, Bundle bundle);

    void onStart(MQConversationActivity mQConversationActivity);

    void onStop(MQConversationActivity mQConversationActivity);
}
