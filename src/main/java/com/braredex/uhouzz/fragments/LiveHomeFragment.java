/*
 * Hosts a Flutter "/liveHome" screen as a child FlutterFragment inside R.id.ll_live_container and
 * talks to it over a MethodChannel. attachFlutter runs when the view is created and whenever the
 * fragment is shown again. It gets an engine and its cache key from EngineFactory. detachFlutter
 * runs on hide and drops the channel handler and the child fragment. Both methods do nothing until
 * AppBootstrap.isAllAgreed() is true. Dart calls arrive in onMethodCall, which answers "onStart"
 * by invoking "initApp" back over the same channel.
 */
package com.braredex.uhouzz.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.braredex.uhouzz.BaseFragment;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.flutter.EngineFactory;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.utils.AppBootstrap;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Pair;

public class LiveHomeFragment extends BaseFragment {
    private static final String TAG = "LiveHomeFragment";
    /**
     * Key returned by EngineFactory together with the engine; it names the cached engine for
     * withCachedEngine and is also the suffix of the channel id.
     */
    private String channelName;
    private FlutterFragment flutterFragment;
    private MethodChannel methodChannel;
    private View rootView;

    public LiveHomeFragment() {
    }

    @Override
    public void firstRequest(int loadType) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_home, null);
        attachFlutter();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            detachFlutter();
        } else {
            attachFlutter();
        }
    }

    private void attachFlutter() {
        if (!AppBootstrap.isAllAgreed()) {
            return;
        }

        if (flutterFragment != null && flutterFragment.isAdded()) {
            // 防止重复附加
            return;
        }

        // 通过 EngineFactory 创建 engine
        Pair<FlutterEngine, String> pair =
                EngineFactory.INSTANCE.createEngine(
                        requireContext(),
                        "/liveHome",
                        "uhomesApp",
                        true
                );

        FlutterEngine engine = pair.getFirst();
        channelName = pair.getSecond();

        // Example: a key of "abc" gives the channel "com.uhomes/bridge/abc", and the Dart side
        // must open a channel with the same name for calls to meet.
        String channelId = "com.uhomes/bridge/" + channelName;
        methodChannel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), channelId);

        methodChannel.setMethodCallHandler(this::onMethodCall);

        // withCachedEngine looks the engine up by channelName, so createEngine must already have
        // stored it under that key.
        flutterFragment = FlutterFragment
                .withCachedEngine(channelName)
                .renderMode(RenderMode.texture)
                .build();

        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.ll_live_container, flutterFragment)
                .commit();
    }

    private void detachFlutter() {
        if (!AppBootstrap.isAllAgreed()) {
            return;
        }

        // The handler is cleared before the child is removed, so Dart calls made after hiding
        // reach no Java code; the next attach builds a fresh channel.
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
            methodChannel = null;
        }

        // If the child was never added, flutterFragment is kept; the next attach then sees it as
        // not added and builds a new one.
        if (flutterFragment != null && flutterFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(flutterFragment).commit();
            flutterFragment = null;
        }
    }


    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        Log.d(TAG, "onMethodCall: " + method + ", args=" + call.arguments);
        switch (method) {
            case "onStart":
                FlutterBridge flutterBridge = FlutterBridge.getInstance();
                // "onStart" sends "initApp" with the FlutterBridge auth data and the fixed route
                // as one JSON string, then result.success(null) completes Dart's pending onStart
                // call.
                String authParams = flutterBridge.buildAuthParams();
                JSONObject params = new JSONObject();
                params.put("authData", authParams);
                // 设置首页当前路由
                params.put("route", "/liveHome");
                methodChannel.invokeMethod("initApp", params.toString());
                result.success(null);
                break;

            case "emit":
                Object args = call.arguments;
                // Non-map arguments are skipped but still answered with success. A missing "type"
                // becomes the string "null" through String.valueOf, while "route" has to be a
                // String or null for the cast.
                if (args instanceof Map) {
                    Map<String, Object> eventArgs = (Map<String, Object>) args;
                    String event = String.valueOf(eventArgs.get("type"));
                    String to = (String) eventArgs.get("route");
                    FlutterBridge.getInstance().emitEvent(event, to);
                }
                result.success(null);
                break;

            case "dismiss":
                // Flutter 通知要关闭
                result.success(null);
                break;

            default:
                // Unknown method names are answered with notImplemented, which the Dart caller
                // sees as a MissingPluginException.
                result.notImplemented();
        }
    }
}
