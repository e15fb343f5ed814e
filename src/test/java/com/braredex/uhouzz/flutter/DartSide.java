/*
 * Base class for the Flutter bridge tests: it starts the app as if the user had just agreed, and
 * lets the test act as Dart. Before each test it clears preferences and the bootstrap flag, runs
 * AppBootstrap.initApp, and takes the binary messenger of the engine cached under
 * FlutterBridge.ENGINE_ID. On that messenger it installs a Dart-side handler for the main channel
 * that records every call and answers through answer. callApp and emit send calls from the Dart
 * side to the app and collect the outcome in a Reply. startMain and started let the tests see
 * which screens the app opens in response.
 */
package com.braredex.uhouzz.flutter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.activitys.MainActivity;
import com.braredex.uhouzz.model.bean.LoginData;
import com.braredex.uhouzz.utils.AppBootstrap;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app started and agreed to, with the test playing Dart on the engine the app cached at start. */
abstract class DartSide {
    static final String MAIN = FlutterBridge.CHANNEL_NAME;
    /**
     * Every call the app sends to Dart on the main channel, in arrival order.
     */
    final List<MethodCall> toDart = new ArrayList<>();
    Application app;
    BinaryMessenger dart;

    @Before
    public void startApp() {
        // blankj's SPUtils and the bootstrap's flag outlive a Robolectric test; a real start is a new process
        SPUtils.getInstance().clear();
        // Reset so initApp runs its full setup again; otherwise it would skip setup left from an
        // earlier test.
        ReflectionHelpers.setStaticField(AppBootstrap.class, "initialized", false);
        app = RuntimeEnvironment.getApplication();
        // as SplashActivity does once the user agrees
        AppBootstrap.setPrivacyAccepted(true);
        AppBootstrap.getInstance().initApp(app);
        // The cached engine exists only after initApp, so this lookup must follow it.
        dart = FlutterEngineCache.getInstance().get(FlutterBridge.ENGINE_ID).getDartExecutor().getBinaryMessenger();
        dart.setDartHandler(MAIN, (call, result) -> {
            toDart.add(call);
            answer(call, result);
        });
    }

    /** How Dart answers the app's calls on the main channel. */
    void answer(MethodCall call, MethodChannel.Result result) {
        // Answers every call with success(null); subclasses override this to answer as their Dart
        // would.
        result.success(null);
    }

    MainActivity startMain(boolean loggedIn) {
        // Login data is stored before the activity is built, so MainActivity starts signed in.
        if (loggedIn) {
            LoginData login = new LoginData();
            login.access_token = "at-1";
            login.uhouzz_token = "ut-1";
            ZZApplication.getInstance().setLoginData(login);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Forgets the activities started during startup, so started only sees later ones.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, draining the looper and sleeping 20 ms each time, so about 5 s.
        // It then asserts once more, with what as the failure message.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity most recently started, forgetting the others. */
    Intent started() {
        // After taking one intent it clears the rest, so the next call only sees later starts; it
        // is null if nothing was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return intent;
    }

    static String target(Intent intent) {
        // An implicit intent has no component, so its action is returned instead.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    MethodCall lastToDart() {
        return toDart.get(toDart.size() - 1);
    }

    Reply callApp(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        dart.callApp(channel, new MethodCall(method, arguments), reply);
        // The looper is drained so the app's main-thread handler has answered before the Reply is
        // returned.
        idle();
        return reply;
    }

    Reply emit(String type, String route) {
        // emit sends a map with "type" and "route" to the main channel.
        Map<String, Object> args = new HashMap<>();
        args.put("type", type);
        args.put("route", route);
        return callApp(MAIN, "emit", args);
    }

    static class Reply implements MethodChannel.Result {
        /**
         * The last outcome: success, error or notImplemented.
         */
        String kind;
        /**
         * The success result, or the error code; notImplemented leaves it unchanged.
         */
        Object value;
        /**
         * How many times the app answered, so a second reply to one call can be caught.
         */
        int count;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
            count++;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            value = errorCode;
            count++;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
            count++;
        }
    }
}
