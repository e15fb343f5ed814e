// Stand-in for the Flutter engine interface io.flutter.embedding.engine.plugins.PluginRegistry. A real
// build registers plugins through a generated registrant, which is not here, so a stand-in engine hosts
// none and remove has nothing to take away.
package io.flutter.embedding.engine.plugins;

public class PluginRegistry {
    public void remove(Class<? extends FlutterPlugin> pluginClass) {
    }
}
