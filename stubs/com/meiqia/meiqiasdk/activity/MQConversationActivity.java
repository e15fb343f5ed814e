// Stand-in for the Meiqia chat SDK's conversation screen, com.meiqia.meiqiasdk.activity.MQConversationActivity
// (the SDK is not served here). A plain Activity that the app's customized chat screen extends.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;

public class MQConversationActivity extends Activity {
    /** Intent extras MQIntentBuilder fills: the app's user id, and the client's info (HashMap<String, String>). */
    public static final String CUSTOMIZED_ID = "customizedId";
    public static final String CLIENT_INFO = "clientInfo";
}
