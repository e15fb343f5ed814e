// Stand-in for the Flutter engine interface io.flutter.embedding.engine.plugins.FlutterPlugin (a plugin
// an engine hosts); no engine runs here, so it has no attach callbacks.
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {
}
