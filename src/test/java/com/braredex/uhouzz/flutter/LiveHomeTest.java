/*
 * Checks the Flutter parts that run beside the app's own engine: the live home fragment on a
 * cached engine of its own, ChannelBridge on an engine made by EngineFactory, and WeakObservable.
 * The call helper sends a MethodCall from Dart on a given messenger and channel, then idles so the
 * returned Reply already holds any answer. The live home talks on com.uhomes/bridge/ followed by
 * its engine id. A ChannelBridge talks on the channel name it was built with.
 */
package com.braredex.uhouzz.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.activitys.FlutterContainer;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.fragments.LiveHomeFragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live home's Flutter page on an engine of its own, the shared channel bridge and the weak observable. */
@RunWith(RobolectricTestRunner.class)
public class LiveHomeTest extends DartSide {

    /**
     * Runs idle after sending so that replies the app posts arrive before the caller reads them.
     * If nothing answered, the reply's kind stays null.
     */
    Reply call(BinaryMessenger messenger, String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.callApp(channel, new MethodCall(method, arguments), reply);
        idle();
        return reply;
    }

    /**
     * Builds the argument map Dart sends with emit. route may be null, as one test sends it.
     */
    static Map<String, Object> emitArgs(String type, String route) {
        Map<String, Object> args = new HashMap<>();
        args.put("type", type);
        args.put("route", route);
        return args;
    }

    @Test
    public void liveHomeTalksOnItsOwnEngineUntilHidden() {
        MainActivity main = startMain(false);
        LiveHomeFragment live = new LiveHomeFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commitNow();
        // The fragment places a Flutter fragment in ll_live_container, and its cached_engine_id
        // argument is the key of that fragment's engine in FlutterEngineCache.
        Fragment flutter = live.getChildFragmentManager().findFragmentById(R.id.ll_live_container);
        String engineId = flutter.requireArguments().getString("cached_engine_id");
        FlutterEngine engine = FlutterEngineCache.getInstance().get(engineId);
        BinaryMessenger liveDart = engine.getDartExecutor().getBinaryMessenger();
        String channel = "com.uhomes/bridge/" + engineId;
        List<MethodCall> calls = new ArrayList<>();
        // Records the app's calls to this Dart side without answering them.
        liveDart.setDartHandler(channel, (c, r) -> calls.add(c));

        assertEquals("success", call(liveDart, channel, "onStart", null).kind);
        assertEquals("initApp", calls.get(0).method);
        // On its own engine, initApp carries the /liveHome route.
        assertEquals("/liveHome", JSON.parseObject((String) calls.get(0).arguments).getString("route"));
        assertEquals("success", call(liveDart, channel, "emit", emitArgs("OpenFlutter", "flutter://uhomes.app/live")).kind);
        assertEquals(FlutterContainer.class.getName(), target(started()));
        assertEquals("success", call(liveDart, channel, "dismiss", null).kind);
        assertEquals("notImplemented", call(liveDart, channel, "pause", null).kind);

        // Hiding the live home removes its Flutter child and stops the channel from answering, so
        // onStart then gets notImplemented.
        main.getSupportFragmentManager().beginTransaction().hide(live).commitNow();
        assertEquals("notImplemented", call(liveDart, channel, "onStart", null).kind);
        assertNull(live.getChildFragmentManager().findFragmentById(R.id.ll_live_container));
    }

    @Test
    public void channelBridgeAnswersItsBuiltInsAndThePagesOwnMethods() {
        startMain(false);
        Pair<FlutterEngine, String> pair = EngineFactory.INSTANCE.createEngine(app, "/lottie?name=bot", "uhomesApp", false);
        BinaryMessenger pageDart = pair.getFirst().getDartExecutor().getBinaryMessenger();
        List<String> dismissed = new ArrayList<>();
        // Methods of the page's own, handled beside the built-ins. Here size answers with its
        // arguments unchanged.
        Map<String, kotlin.jvm.functions.Function2<Object, io.flutter.plugin.common.MethodChannel.Result, Unit>> extra = new HashMap<>();
        extra.put("size", (args, result) -> {
            result.success(args);
            return Unit.INSTANCE;
        });
        // Listens on the lottie channel of the new engine and runs the given callback when Dart
        // sends dismiss.
        ChannelBridge bridge = new ChannelBridge(pair.getFirst(), "lottie", () -> {
            dismissed.add("dismiss");
            return Unit.INSTANCE;
        }, extra);

        assertEquals("success", call(pageDart, "lottie", "onStart", null).kind);
        // The initApp sent from onStart is read with lastToDart, as for the app's own bridge.
        assertEquals("initApp", lastToDart().method);
        call(pageDart, "lottie", "emit", emitArgs("OpenFlutter", "flutter://uhomes.app/chat"));
        assertEquals(FlutterContainer.class.getName(), target(started()));
        // An OpenFlutter emit with a null route still answers success but opens nothing.
        assertEquals("success", call(pageDart, "lottie", "emit", emitArgs("OpenFlutter", null)).kind);
        assertNull(started());
        call(pageDart, "lottie", "dismiss", null);
        assertEquals(List.of("dismiss"), dismissed);
        assertEquals(48, call(pageDart, "lottie", "size", 48).value);
        assertEquals("notImplemented", call(pageDart, "lottie", "play", null).kind);

        // invokeMethod calls Dart on the page's engine. No Dart handler is set here, so the call
        // stays unanswered.
        bridge.invokeMethod("setProgress", 0.5);
        assertEquals("setProgress", pageDart.unanswered.get(0).getValue().method);
        // After dispose, the channel answers notImplemented even for the page's own size method.
        bridge.dispose();
        assertEquals("notImplemented", call(pageDart, "lottie", "size", 48).kind);
    }

    @Test
    public void weakObservableTellsItsObserversUntilRemoved() {
        // An observer hears values only while it is added. The value itself is kept after the
        // observer is removed, so getValue returns 4.
        WeakObservable unread = WeakObservable.Companion.getInstance();
        List<Integer> seen = new ArrayList<>();
        ValueObserver observer = seen::add;
        unread.addObserver(observer);
        unread.setValue(3);
        unread.removeObserver(observer);
        unread.setValue(4);
        assertEquals(List.of(3), seen);
        assertEquals(4, unread.getValue());
    }
}
