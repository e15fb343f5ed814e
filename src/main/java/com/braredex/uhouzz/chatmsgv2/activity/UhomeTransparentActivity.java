package com.braredex.uhouzz.chatmsgv2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braredex.uhouzz.SplashActivity;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.flutter.FlutterBridge;

/**
 * Target of a chat push: opens the conversation of the "convId" extra. When the Flutter side is
 * running (ZZApplication.flutterStarted, set on its onStart) the chat opens now; otherwise the id
 * is kept and the app is started, and FlutterBridge opens the kept chat once Flutter starts, then
 * clears it.
 */
public class UhomeTransparentActivity extends Activity {
    private static final String PREFS = "uhome_push_chat";
    private static final String KEY_CONV_ID = "conv_id";

    public static String getCachedConvId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONV_ID, "");
    }

    public static void clearCachedChat(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_CONV_ID).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String convId = getIntent().getStringExtra("convId");
        if (convId != null && !convId.isEmpty()) {
            if (ZZApplication.getInstance().flutterStarted) {
                FlutterBridge.getInstance().openChatFromPush(convId);
            } else {
                getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_CONV_ID, convId).apply();
                startActivity(new Intent(this, SplashActivity.class));
            }
        }
        finish();
    }
}
