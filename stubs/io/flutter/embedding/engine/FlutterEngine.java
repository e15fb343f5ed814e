// Stand-in for the Flutter engine class io.flutter.embedding.engine.FlutterEngine (the engine can't run
// here): runs no Dart; its DartExecutor's in-memory messenger links the app's MethodChannels with whoever
// plays Dart's side (a test).
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins = new PluginRegistry();

    /**
     * The context is ignored and nothing starts; Flutter's constructor loads and attaches the
     * native engine.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Dart stops: nothing answers the app's calls any more and the app's handlers get no calls. */
    public void destroy() {
        dartExecutor.getBinaryMessenger().clear();
    }
}
