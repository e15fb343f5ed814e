package com.braredex.uhouzz.activitys;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

/**
 * The customer-service chat screen, opened through MQIntentBuilder with the user's client info
 * (ZZApplication.openCustomerService). It is the chat SDK's conversation screen as it comes.
 */
public class CustomizedMQConversationActivity extends MQConversationActivity {
}
