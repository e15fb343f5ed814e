/*
 * The bridge keeps this screen as its current activity from onCreate and each onResume until
 * onDestroy, and as a push listener over the same span. The cached engine must already be running,
 * because the channel and fragment are built on it. Several containers can share one engine.
 */
package com.braredex.uhouzz.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.flutter.FlutterHost;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Shows a Flutter page on the app's running engine (cached as FlutterBridge.ENGINE_ID). The page
 * is named by the "route" extra, sent to Dart as "callFlutter" on the bridge channel; push
 * messages FlutterBridge hands its hosts go to Dart as method {type} with {data}. Opened from a
 * push (from_push) as the only screen, closing it opens the main screen.
 */
public class FlutterContainer extends AppCompatActivity implements FlutterHost {

    private MethodChannel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        FlutterBridge bridge = FlutterBridge.getInstance();
        bridge.attachActivity(this);
        bridge.addPushListener(this);
        // The engine must already be in the cache under ENGINE_ID; this lookup does not create it.
        FlutterEngine engine = FlutterEngineCache.getInstance().get(FlutterBridge.ENGINE_ID);
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), FlutterBridge.CHANNEL_NAME);
        String route = getIntent().getStringExtra("route");
        if (route != null) {
            // The route is sent on the shared engine before the fragment attaches.
            channel.invokeMethod("callFlutter", route);
        }
        getSupportFragmentManager().beginTransaction()
                .add(root.getId(), FlutterFragment.withCachedEngine(FlutterBridge.ENGINE_ID).build())
                .commit();
    }

    @Override
    public void onPushMessage(Map<String, Object> message) {
        // String.valueOf turns a missing type into the method name "null".
        channel.invokeMethod(String.valueOf(message.get("type")), message.get("data"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching again on resume makes the bridge point at the container in front when several
        // are stacked.
        FlutterBridge.getInstance().attachActivity(this);
    }

    @Override
    public void finish() {
        // The main screen is opened only when nothing lies beneath this screen in the task.
        if (getIntent().getBooleanExtra("from_push", false) && isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        FlutterBridge bridge = FlutterBridge.getInstance();
        bridge.removePushListener(this);
        // The bridge is cleared only if it still points here, so a newer container stays attached.
        if (bridge.getCurrentActivity() == this) {
            bridge.attachActivity(null);
        }
        super.onDestroy();
    }
}
