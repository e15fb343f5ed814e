// Stand-in for the Meiqia chat SDK's conversation screen, com.meiqia.meiqiasdk.activity.MQConversationActivity
// (the SDK is not served here). A plain Activity that the app's customized chat screen extends.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;

public class MQConversationActivity extends Activity {
}
