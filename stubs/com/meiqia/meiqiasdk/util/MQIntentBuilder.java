// Plain stand-in for the Meiqia chat SDK's com.meiqia.meiqiasdk.util.MQIntentBuilder (SDK not served here):
// builds the Intent that opens the conversation screen, with the client's info and the app's own user id.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;

public class MQIntentBuilder {
    private final Intent intent;

    public MQIntentBuilder(Context context, Class<? extends MQConversationActivity> activityClass) {
        intent = new Intent(context, activityClass);
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        intent.putExtra(MQConversationActivity.CLIENT_INFO, clientInfo);
        return this;
    }

    public MQIntentBuilder setCustomizedId(String customizedId) {
        intent.putExtra(MQConversationActivity.CUSTOMIZED_ID, customizedId);
        return this;
    }

    public Intent build() {
        return intent;
    }
}
