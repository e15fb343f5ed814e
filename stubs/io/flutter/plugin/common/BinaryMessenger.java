// Stand-in for the Flutter interface io.flutter.plugin.common.BinaryMessenger (the engine can't run
// here): one engine's in-memory messenger, passing MethodCalls as they are instead of encoded bytes.
// Whoever plays Dart's side (a test) calls the app's handlers with callApp and answers the app's
// invokeMethod calls with setDartHandler; calls nobody answers are kept in unanswered and get
// notImplemented, as Flutter answers a channel with no handler.
package io.flutter.plugin.common;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();
    /** The app's calls nobody on Dart's side answered, in order: channel name and call. */
    public final List<Map.Entry<String, MethodCall>> unanswered = Collections.synchronizedList(new ArrayList<>());

    /** Names of the channels the app handles now. */
    public Set<String> getAppChannels() {
        return appHandlers.keySet();
    }

    /** Dart's side calls the app; an exception in the app's handler is answered as an error. */
    public void callApp(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = appHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** Dart's side answers the app's calls on channel (null: stops answering). */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(dartHandlers, channel, handler);
    }

    /** The engine is gone: nobody calls or answers on any channel. */
    public void clear() {
        appHandlers.clear();
        dartHandlers.clear();
    }

    void setAppHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(appHandlers, channel, handler);
    }

    /**
     * Runs Dart's handler at once on the calling thread, so the result can fire before
     * invokeMethod returns; in Flutter the call goes to Dart asynchronously and the reply comes
     * back later.
     */
    void callDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler == null) {
            unanswered.add(new AbstractMap.SimpleEntry<>(channel, call));
            if (result != null) {
                result.notImplemented();
            }
            return;
        }
        handler.onMethodCall(call, result != null ? result : new MethodChannel.Result() {
            @Override
            public void success(Object o) {
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }

    private static void put(Map<String, MethodChannel.MethodCallHandler> map, String channel,
                            MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            map.remove(channel);
        } else {
            map.put(channel, handler);
        }
    }
}
