/*
 * No-op implementation of ActivityLifecycleCallbacks. Every method is empty, so a subclass
 * overrides only the lifecycle stages it needs instead of all seven.
 */
package callbacks;

import android.os.Bundle;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

/**
 * The class is not abstract, so it can also be passed directly wherever a callback that ignores
 * every event is needed.
 */
public class EmptyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
    @Override
    public void onCreate(MQConversationActivity mQConversationActivity, Bundle bundle) {
    }

    @Override
    public void onDestroy(MQConversationActivity mQConversationActivity) {
    }

    @Override
    public void onPause(MQConversationActivity mQConversationActivity) {
    }

    @Override
    public void onResume(MQConversationActivity mQConversationActivity) {
    }

    @Override
    public void onSaveInstanceState(MQConversationActivity mQConversationActivity, Bundle bundle) {
    }

    @Override
    public void onStart(MQConversationActivity mQConversationActivity) {
    }

    @Override
    public void onStop(MQConversationActivity mQConversationActivity) {
    }
}
